package com.ixmelia.doting.utils;

import android.widget.EditText;
import android.widget.TextView;

/**
 * 自定义的一些字符工具包，用于判定内容是否为空
 */
public class TextUtil {

	private static final String TAG = "TextUtils";
	/**
	 * 验证Text 的是否为空
	 * 
	 * @param content
	 * 
	 * @return boolean
	 */
	public static boolean isNull(String content) {
		LogUtils.e(TAG, "字符串是否为空:"+String.valueOf(content == null || content.equals("")));
		// This overload does not trim, so "  " counts as non-empty here, unlike the TextView and
		// EditText versions.
		return content == null || content.equals("");
	}

	/**
	 * 验证 TextView 的是否为空
	 * 
	 * @param tv
	 * 
	 * @return boolean
	 */
	public static boolean isNull(TextView tv) {
		// After trimming, whitespace-only text counts as empty. tv must be non-null.
		final String content = tv.getText().toString().trim();
		LogUtils.e(TAG, "字符串是否为空:"+String.valueOf(content == null || content.equals("")));
		return content == null || content.equals("");
	}

	/**
	 * 验证 EditText 的是否为空
	 * 
	 * @param et
	 * 
	 * @return boolean
	 */
	public static boolean isNull(EditText et) {
		final String content = et.getText().toString().trim();
		LogUtils.e(TAG, "字符串是否为空:"+String.valueOf(content == null || content.equals("")));
		return content == null || content.equals("");
	}

}
