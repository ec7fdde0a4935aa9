/*
 * Base for fragment-hosting activities, providing a long-duration toast helper and a
 * running-process foreground check. onStop and onRestart both call that check.
 */
package com.ixmelia.doting.activity.base;

import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.List;

/**
 * FragmentActivity的基类。
 * 
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected void showMsg(String s) {
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isBackground(this)) {
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (isBackground(this)) {
		}
	}

	

	/**
	 * Example: if this package's process reports VISIBLE importance, the loop matches it and
	 * returns true; if no process matches, it returns false.
	 */
	public static boolean isBackground(Context context) {
		boolean flag = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					flag = true;
				}
				break;
			}
		}
		return flag;
	}

}
