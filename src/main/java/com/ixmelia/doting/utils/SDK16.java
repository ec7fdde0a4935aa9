/*
 * Runs an action on a view's next animation frame; View.postOnAnimation needs API 16.
 */
package com.ixmelia.doting.utils;

import android.annotation.TargetApi;
import android.view.View;

/**
 * 列表动画设置，需在API16之后
 */
@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable action){
        view.postOnAnimation(action);
    }

}
