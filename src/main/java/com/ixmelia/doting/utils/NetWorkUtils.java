/*
 * Reports whether the device is on WIFI, mobile data or no network, and opens the system settings
 * screen. One shared instance keeps the context from its first getInstance call. getConnectState
 * reads the connectivity service through that context on each call and stores the raw states in
 * the public fields. The static helpers take their own context.
 */
package com.ixmelia.doting.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * 判断和检测网络的工具类
 */
public class NetWorkUtils {
	//定义网络状态的枚举
	public enum NetWorkState {
		WIFI, MOBILE, NONE
	}

	// 连接的状态
	public NetworkInfo.State wifiState = null;
	public NetworkInfo.State mobileState = null;
	// 上下文Context
	private  Context mContext;
	//单例模式
	private static NetWorkUtils netWorkUtils;

	private NetWorkUtils(Context context) {
		this.mContext = context;
	}

	/**
	 * 静态工厂方法
	 * @param mContext
	 * @return
	 */
	public static NetWorkUtils getInstance(Context mContext) {
		if (netWorkUtils == null) {
			// Later calls return this instance and ignore their context argument.
			netWorkUtils = new NetWorkUtils(mContext);
		}
		return netWorkUtils;

	}

	/**
	 * 获取网络的状态
	 *
	 * @return
	 */
	public NetWorkState getConnectState() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivityManager.getActiveNetworkInfo();
		// These public fields are overwritten on each call. A connected WIFI wins over MOBILE,
		// which is reported only when WIFI is not connected. A radio the phone lacks has no info
		// and counts as disconnected.
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiState = wifi == null ? NetworkInfo.State.DISCONNECTED : wifi.getState();
		mobileState = mobile == null ? NetworkInfo.State.DISCONNECTED : mobile.getState();
		// Both states are set non-null above, so only CONNECTED matters. WIFI CONNECTING with
		// mobile CONNECTED gives MOBILE, and both DISCONNECTED gives NONE.
		if (wifiState != null && mobileState != null
				&& NetworkInfo.State.CONNECTED != wifiState
				&& NetworkInfo.State.CONNECTED == mobileState) {
			return NetWorkState.MOBILE;
		} else if (wifiState != null && mobileState != null
				&& NetworkInfo.State.CONNECTED != wifiState
				&& NetworkInfo.State.CONNECTED != mobileState) {
			return NetWorkState.NONE;
		} else if (wifiState != null
				&& NetworkInfo.State.CONNECTED == wifiState) {
			return NetWorkState.WIFI;
		}
		return NetWorkState.NONE;
	}

	/**
	 * 版本判断打开网络设置
	 *
	 */
	public static void openSetNetWork(Context context) {
		// Above API 10 the general settings screen opens, otherwise the wireless settings. The
		// new-task flag lets a non-activity context start it.
		if (Build.VERSION.SDK_INT > 10) {

			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		} else {
			Intent intent = new Intent(
					Settings.ACTION_WIRELESS_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	/**
	 * 判断是否连接网络
	 * @param c
	 * @return
	 */
	public static boolean isNetworkAvailable(Context c) {
		boolean result = false;
		ConnectivityManager connectivity = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Returns true at the first network found in the CONNECTED state; a missing
					// service or an empty list leaves the result false.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return result;
	}

}
