package com.ixmelia.doting.view.svfade;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A small box over the activity's content with a spinner or a mark and a status text.
 * The plain and progress forms stay until dismiss(); the success, error and info forms go away by
 * themselves after a moment. One box per activity: a new one replaces the last.
 * The box is a view tagged "SVProgressHUD" in the content view; its status text is the TextView
 * tagged "SVProgressHUD.status". A context that is not an Activity gets a Toast instead.
 */
public class SVProgressHUD {

    /**
     * None: clear, touches reach the screen. Black: dimmed, touches blocked. BlackCancel and
     * GradientCancel: dimmed, a touch closes the box.
     */
    public enum SVProgressHUDMaskType {
        None, Black, BlackCancel, GradientCancel
    }

    private static final String TAG = "SVProgressHUD";
    private static final int AUTO_DISMISS_MS = 1500;

    public static void showWithStatus(Context context, String status) {
        show(context, status, SVProgressHUDMaskType.None, null);
    }

    public static void showWithStatus(Context context, String status, SVProgressHUDMaskType maskType) {
        show(context, status, maskType, null);
    }

    public static void showWithMaskType(Context context, SVProgressHUDMaskType maskType) {
        show(context, null, maskType, null);
    }

    public static void showWithProgress(Context context, String status, SVProgressHUDMaskType maskType) {
        show(context, status, maskType, null);
    }

    public static void showSuccessWithStatus(Context context, String status) {
        show(context, status, SVProgressHUDMaskType.None, "✓");
    }

    public static void showSuccessWithStatus(Context context, String status, SVProgressHUDMaskType maskType) {
        show(context, status, maskType, "✓");
    }

    public static void showErrorWithStatus(Context context, String status) {
        show(context, status, SVProgressHUDMaskType.None, "✕");
    }

    public static void showErrorWithStatus(Context context, String status, SVProgressHUDMaskType maskType) {
        show(context, status, maskType, "✕");
    }

    public static void showInfoWithStatus(Context context, String status, SVProgressHUDMaskType maskType) {
        show(context, status, maskType, "!");
    }

    public static void dismiss(Context context) {
        if (context instanceof Activity) {
            remove(find((Activity) context));
        }
    }

    private static View find(Activity activity) {
        return activity.findViewById(android.R.id.content).findViewWithTag(TAG);
    }

    private static void remove(View hud) {
        if (hud != null && hud.getParent() != null) {
            ((ViewGroup) hud.getParent()).removeView(hud);
        }
    }

    /** mark null: a spinner that stays; otherwise the mark, and the box closes itself. */
    private static void show(Context context, String status, SVProgressHUDMaskType maskType, String mark) {
        if (!(context instanceof Activity)) {
            if (!TextUtils.isEmpty(status)) {
                Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        Activity activity = (Activity) context;
        dismiss(activity);
        float dp = activity.getResources().getDisplayMetrics().density;

        final FrameLayout hud = new FrameLayout(activity);
        hud.setTag(TAG);
        if (maskType != SVProgressHUDMaskType.None) {
            hud.setBackgroundColor(0x66000000);
            hud.setClickable(true);
        }
        if (maskType == SVProgressHUDMaskType.BlackCancel || maskType == SVProgressHUDMaskType.GradientCancel) {
            hud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(hud);
                }
            });
        }

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * dp);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (100 * dp));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * dp);
        box.setBackgroundDrawable(bg);

        if (mark == null) {
            box.addView(new ProgressBar(activity));
        } else {
            TextView markView = new TextView(activity);
            markView.setText(mark);
            markView.setTextColor(Color.WHITE);
            markView.setTextSize(32);
            box.addView(markView);
        }
        TextView statusView = new TextView(activity);
        statusView.setTag(TAG + ".status");
        statusView.setText(status);
        statusView.setTextColor(Color.WHITE);
        statusView.setGravity(Gravity.CENTER);
        statusView.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
        box.addView(statusView);

        hud.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(hud,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        if (mark != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    remove(hud);
                }
            }, AUTO_DISMISS_MS);
        }
    }
}
