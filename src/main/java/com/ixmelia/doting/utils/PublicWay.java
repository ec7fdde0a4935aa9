/*
 * Holds app-wide static state: a shared list of activities and a number set to 9.
 */
package com.ixmelia.doting.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 包括所有项目中公用的数据和常量
 */

public class PublicWay {

	public static List<Activity> activityList = new ArrayList<>();

	public static
		int num = 9;
}
