/*
 * Keeps one process-wide manager that shows a HeadsUp's custom view as its own overlay window
 * across the top of the screen. notify first cancels the banner in view, then adds the new view to
 * the WindowManager and records it in current, so at most one banner is attached at a time. cancel
 * removes that recorded view and clears current.
 */
package com.ixmelia.doting.view.headsup;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Shows one HeadsUp at a time as an overlay window at the top of the screen (needs SYSTEM_ALERT_WINDOW).
 * A new notify replaces the banner shown; cancel takes it away.
 */
public class HeadsUpManager {
    private static HeadsUpManager instance;
    private final WindowManager windowManager;
    private HeadsUp current;

    private HeadsUpManager(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized HeadsUpManager getInstant(Context context) {
        if (instance == null) {
            // Only the first call's context is used, and its application context is the one kept;
            // contexts passed on later calls are ignored.
            instance = new HeadsUpManager(context.getApplicationContext());
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public void notify(int id, HeadsUp headsUp) {
        cancel();
        // API 26 and up take TYPE_APPLICATION_OVERLAY, older levels take TYPE_PHONE, which is the
        // deprecated constant the annotation above covers.
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP;
        windowManager.addView(headsUp.getCustomView(), lp);
        current = headsUp;
    }

    public void cancel() {
        if (current != null) {
            windowManager.removeView(current.getCustomView());
            current = null;
        }
    }
}
