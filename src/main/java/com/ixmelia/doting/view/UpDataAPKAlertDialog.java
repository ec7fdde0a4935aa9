/*
 * Builds a dialog whose title, message and two buttons all start hidden and are revealed at show
 * time, depending on which setters were called. builder must run before the setters, because it
 * inflates the views and creates the dialog. Each setter fills its view and records a flag. show
 * runs those flags through setLayout before displaying, so the visible parts reflect every setter
 * called before show.
 */
package com.ixmelia.doting.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelia.doting.R;

/**
 * 自定义Dialog
 *
 */

public class UpDataAPKAlertDialog {

    private Context context;
    private Dialog dialog;
    private ImageView img_line;
    private Button btn_neg;
    private Button btn_pos;
    private TextView txt_msg;
    private TextView txt_title;
    private LinearLayout lLayout_bg;
    private Display display;
    /**
     * These four flags start false and are only ever set to true, so a part requested once stays
     * requested for any later show call.
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public UpDataAPKAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public UpDataAPKAlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_updata_apk_alertdialog, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        // Every part starts GONE so that setLayout alone decides what appears.
        txt_title.setVisibility(View.GONE);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        txt_msg.setVisibility(View.GONE);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);
        btn_neg.setVisibility(View.GONE);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        btn_pos.setVisibility(View.GONE);
        img_line = (ImageView) view.findViewById(R.id.img_line);
        img_line.setVisibility(View.GONE);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The card below is sized to 85% of the display width; for example, 918 pixels on a
        // 1080-pixel display.
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public UpDataAPKAlertDialog setTitle(String title) {
        showTitle = true;
        // An empty title is replaced by a fixed default text. setMsg and both button setters
        // handle empty strings the same way.
        if ("".equals(title)) {
            txt_title.setText("\ufffd\ufffd\ufffd\ufffd");
        } else {
            txt_title.setText(title);
        }
        return this;
    }

    public UpDataAPKAlertDialog setMsg(String msg) {
        showMsg = true;
        if ("".equals(msg)) {
            txt_msg.setText("\ufffd\ufffd\ufffd\ufffd");
        } else {
            txt_msg.setText(msg);
        }
        return this;
    }

    public UpDataAPKAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public UpDataAPKAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        if ("".equals(text)) {
            btn_pos.setText("\u0237\ufffd\ufffd");
        } else {
            btn_pos.setText(text);
        }
        // The listener runs first and must be non-null; the dialog is dismissed after it returns.
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public UpDataAPKAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        if ("".equals(text)) {
            btn_neg.setText("\u0221\ufffd\ufffd");
        } else {
            btn_neg.setText(text);
        }
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Reveals parts by flag. With neither title nor message, the title shows a fixed default text.
     * With no buttons, only the positive button appears, with a default label, and it just
     * dismisses. With both buttons, both appear with the divider line between them; with one
     * button, only that one appears. For example, setMsg plus setPositiveButton shows the message
     * and one button, with no title.
     */
    private void setLayout() {
        if (!showTitle && !showMsg) {
            txt_title.setText("\ufffd\ufffd\u02be");
            txt_title.setVisibility(View.VISIBLE);
        }
        if (showTitle) {
            txt_title.setVisibility(View.VISIBLE);
        }
        if (showMsg) {
            txt_msg.setVisibility(View.VISIBLE);
        }
        if (!showPosBtn && !showNegBtn) {
            btn_pos.setText("\u0237\ufffd\ufffd");
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        if (showPosBtn && showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_neg.setVisibility(View.VISIBLE);
            img_line.setVisibility(View.VISIBLE);
        }
        if (showPosBtn && !showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
        }
        if (!showPosBtn && showNegBtn) {
            btn_neg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setLayout must run first so that the requested parts are visible before the dialog appears.
     */
    public void show() {
        setLayout();
        dialog.show();
    }
}
