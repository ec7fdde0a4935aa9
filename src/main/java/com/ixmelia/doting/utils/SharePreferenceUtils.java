/*
 * One shared instance wraps the private settings preferences file, opened with the context from
 * the first getInstance call. Reads return false, an empty string or -1 for a missing key, and
 * each save commits synchronously before returning.
 */
package com.ixmelia.doting.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *  共享参数的处理函数
 */
public class SharePreferenceUtils {

	private static SharePreferenceUtils instance;
	private SharedPreferences sp ;

	private SharePreferenceUtils(Context c){
		sp = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static SharePreferenceUtils getInstance(Context c){
		if(instance == null) instance = new SharePreferenceUtils(c);
		return  instance;
	}

	public boolean readBoolean(String key){
		return sp.getBoolean(key, false);
	}

	public String readString(String key){
		return sp.getString(key, "");
	}

	public int readInteger(String key){
		return sp.getInt(key,-1);
	}

	public void saveBoolean(String key, boolean values){
		sp.edit().putBoolean(key, values).commit();
	}

	public void saveString(String key, String values){
		sp.edit().putString(key, values).commit();
	}

	/**
	 * A null Integer fails when it is unboxed for putInt.
	 */
	public void saveInteger(String key,Integer values){
		sp.edit().putInt(key,values).commit();
	}

}
