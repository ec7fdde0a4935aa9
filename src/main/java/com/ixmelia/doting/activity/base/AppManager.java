/*
 * Keeps a static stack of activities: addActivity pushes one, and finishActivity removes it from
 * the stack and finishes it unless it is already finishing.
 */
package com.ixmelia.doting.activity.base;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈（MainActivity 使用）
 */
public class AppManager {
    private static final Stack<Activity> activityStack = new Stack<>();

    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void finishActivity(Activity activity) {
        activityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
