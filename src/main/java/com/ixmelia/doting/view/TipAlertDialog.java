/*
 * Wraps a Dialog with a message and two text buttons, configured through chained setters and shown
 * with show(). builder must be called first, because it inflates the layout and creates the dialog
 * that every setter and show rely on. The card is sized to three quarters of the display width;
 * for example, a 1080-pixel display gives an 810-pixel card.
 */
package com.ixmelia.doting.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelia.doting.R;

/**
 * 自定义Dialog弹出框
 *
 */

public class TipAlertDialog {

    private Context context;
    private Dialog dialog;
    private TextView btn_sure;
    private TextView btn_canel;
    private TextView tvTime;
    private TextView tvContent;
    private LinearLayout lLayout_bg;
    private Display display;

    public TipAlertDialog(Context context) {
        this.context = context;
        // Only the display is captured here. The views and the dialog don't exist until builder
        // runs.
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public TipAlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_offline_layout, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        btn_sure = (TextView) view.findViewById(R.id.offline_sure);
        btn_canel = (TextView) view.findViewById(R.id.offline_canel);

        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvContent = (TextView) view.findViewById(R.id.tv_tip);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // The system-alert window type lets the dialog appear without an activity window. Android
        // allows this only for apps that hold the system alert window permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        btn_canel.setVisibility(View.VISIBLE);
        // The time line starts hidden, and none of the setters here shows it again.
        tvTime.setVisibility(View.GONE);
        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.75), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public TipAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public TipAlertDialog setContent(String str){
        tvContent.setText(str);
        return this;
    }

    /**
     * Labels and wires the btn_canel view, falling back to a fixed default label when the text is
     * empty. The listener runs before the dialog is dismissed and must be non-null.
     */
    public TipAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {

            if ("".equals(text)) {
                btn_canel.setText("取消");
            } else {
                btn_canel.setText(text);
            }

            btn_canel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dialog.dismiss();
                }
            });

        return this;
    }

    /**
     * Labels and wires btn_sure the same way, with its own default label for empty text.
     */
    public TipAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
            if ("".equals(text)) {
                btn_sure.setText("重新登录");
            } else {
                btn_sure.setText(text);
            }
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dialog.dismiss();
                }
            });
        return this;
    }

    public void show() {
        dialog.show();
    }

}
