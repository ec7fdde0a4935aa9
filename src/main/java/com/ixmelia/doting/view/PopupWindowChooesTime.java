/*
 * Shows a popup with five time choices, from one hour to one day. The caller supplies the size and
 * one shared click listener, which tells the items apart by view id; opening and closing use a
 * dedicated animation style.
 */
package com.ixmelia.doting.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmelia.doting.R;

/**
 * PopuWindow的布局设计
 */
public class PopupWindowChooesTime extends PopupWindow{

    private View mainView;
    private TextView layoutOne;//选择一小时
    private TextView layoutTwo;//选择两小时
    private TextView layoutThree;//选择三小时
    private TextView layoutFive;//选择五小时
    private TextView layoutOneDay;//选择一天

    public PopupWindowChooesTime(Activity context, View.OnClickListener itemsOnClick, int width, int height){
        super(context);
        mainView = LayoutInflater.from(context).inflate(R.layout.popwin_chooes_time, null);
        layoutOne = (TextView) mainView.findViewById(R.id.one_hour);
        layoutTwo = (TextView) mainView.findViewById(R.id.two_hour);
        layoutThree = (TextView) mainView.findViewById(R.id.three_hour);
        layoutFive = (TextView) mainView.findViewById(R.id.five_hour);
        layoutOneDay = (TextView) mainView.findViewById(R.id.one_day);

        // With a null listener, no click handler is attached to any of the five items.
        if (itemsOnClick != null) {
            layoutOne.setOnClickListener(itemsOnClick);
            layoutTwo.setOnClickListener(itemsOnClick);
            layoutThree.setOnClickListener(itemsOnClick);
            layoutFive.setOnClickListener(itemsOnClick);
            layoutOneDay.setOnClickListener(itemsOnClick);
        }

        this.setContentView(mainView);
        this.setWidth(width);
        this.setHeight(height);
        this.setAnimationStyle(R.style.PopChooesAnimTools);
        // Color 0 is fully transparent, so only the inflated layout's own background shows. Width
        // and height are passed through unchanged, so pixel sizes and LayoutParams constants both
        // work.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
    }

}
