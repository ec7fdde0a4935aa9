package com.ixmelia.doting.utils;

import android.util.Log;

/**
 * 封装LOG
 * 
 */
public class LogUtils {

	private static final String TAG = "CYB";

	private static int VERBOSE = 1;

	private static int DEBUG = 2;

	private static int INFO = 3;

	private static int WARN = 4;

	private static int ERROR = 5;

	/**
	 * A method logs only when Loglevel is above its own level. At 6, every level from v to e
	 * passes. A value of 3 would let only v and d through.
	 */
	private static int Loglevel = 6;

	/**
	 * Send a VERBOSE log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void v(String tag, String msg) {
		if(Loglevel > VERBOSE){
			Log.v(tag, msg);
		}	
	}

	/**
	 * Send a DEBUG log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void d(String tag, String msg) {
		if (Loglevel > DEBUG) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Send an INFO log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void i(String tag, String msg) {
		if (Loglevel > INFO) {
			Log.i(tag, msg);
		}
	}

	/**
	 * Send a WARN log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void w(String tag, String msg) {
		if (Loglevel > WARN) {
			Log.w(tag, msg);
		}
	}

	/**
	 * Send an ERROR log message.
	 * 
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void e(String tag, String msg) {
		if (Loglevel > ERROR) {
			Log.e(tag, msg);
		}
	}
}
