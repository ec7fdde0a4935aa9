/*
 * A popup dialog inflated from a layout, with a fixed title and one OK button. The constructor
 * inflates the layout, then runs initViews before initEvents, because initEvents attaches the
 * click listener to the button that initViews looks up. A click on OK notifies the optional
 * callback and then dismisses the popup.
 */
package com.ixmelia.doting.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.popwindow.base.BasePopupWindow;
import com.ixmelia.doting.utils.LogUtils;

/**
 * <p>Description : 对话框弹窗</p>
 */
public class DialogPopwindiow  extends BasePopupWindow implements View.OnClickListener {
    private Button btnOk;
    private View head;
    private TextView tvTitle;
    /**
     * Optional; when it is null, clicking OK only logs and dismisses.
     */
    onBtnClickListener monBtnClickListener;

    public DialogPopwindiow(Context context, int w, int h) {
        super(LayoutInflater.from(context).inflate(R.layout.dialoglayout, null), w, h);
        setAnimationStyle(R.style.Popup_Animation_Alpha);
        initViews();
        initEvents();
    }

    @Override
    public void initViews() {
        head = findViewById(R.id.head_dialog_update_watch);
        // The title view sits inside the header view, so it is looked up through head.
        tvTitle = (TextView) head.findViewById(R.id.txt_title);

        tvTitle.setText("提醒");
        btnOk = (Button) findViewById(R.id.btn_dialog_ok);
    }

    @Override
    public void init() {

    }

    @Override
    public void initEvents() {
        btnOk.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_ok:
                LogUtils.e("DialogPopwindiow","对话框按钮的点击事件");
                if (monBtnClickListener != null) {
                    monBtnClickListener.btnOk();
                }
                break;

        }
        // Runs after any click, so the popup closes even when no callback is set.
        dismiss();

    }

    public onBtnClickListener getMonBtnClickListener() {
        return monBtnClickListener;
    }

    public void setMonBtnClickListener(onBtnClickListener monBtnClickListener) {
        this.monBtnClickListener = monBtnClickListener;
    }

    public interface onBtnClickListener {
        public void btnOk();

    }
}
