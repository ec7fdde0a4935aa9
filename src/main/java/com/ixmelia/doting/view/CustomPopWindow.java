/*
 * Builds a popup of up to three text buttons over a semi-transparent dark background. The labels
 * come from a list of NormalData, and every click goes to one listener as the tapped button's view
 * id. The constructor inflates the layout and wires the buttons before returning, so setColor and
 * setmData always find their views. Callers set the listener and the data, then show the window
 * through the inherited PopupWindow methods.
 */
package com.ixmelia.doting.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.bean.NormalData;

import java.util.List;

public class CustomPopWindow extends PopupWindow implements
        View.OnClickListener {

    private Context mContext;
    /**
     * Receives every button click. It must be set through setItemClickListner before the first
     * tap, because onClick calls it directly.
     */
    private mOnItemClickListner itemClickListner;
    private Button firstBtn, secondBtn, thirdBtn;
    private TextView divder;
    private List<NormalData> mData;

    public CustomPopWindow(Context context) {
        mContext = context;
        initView();
        initEvent();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.layout_of_mul_item_popuwindow, null);
        view.startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.fade_ins));
        firstBtn = (Button) view.findViewById(R.id.item_popupwindows_first);
        secondBtn = (Button) view.findViewById(R.id.item_popupwindows_second);
        thirdBtn = (Button) view.findViewById(R.id.item_popupwindows_third);
        divder = (TextView) view.findViewById(R.id.head_divider);
        // 设置视图
        setContentView(view);
        // Focusable lets the popup take focus, so touches and the back key go to it rather than to
        // the window underneath.
        this.setFocusable(true);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0xaa000000));
        // 刷新状态
        this.update();
    }

    /**
     * Applies one color to all three button texts and to the header divider's background. It can
     * be called any time after construction.
     */
    public void setColor(int color) {
        firstBtn.setTextColor(color);
        secondBtn.setTextColor(color);
        thirdBtn.setTextColor(color);
        divder.setBackgroundColor(color);
    }

    private void initEvent() {
        firstBtn.setOnClickListener(this);
        secondBtn.setOnClickListener(this);
        thirdBtn.setOnClickListener(this);
    }

    public interface mOnItemClickListner {
        void mOnitemClick(int id);
    }

    @Override
    public void onClick(View v) {
        // Each case passes the button's own resource id, so the listener tells items apart by
        // comparing against the three R.id.item_popupwindows ids.
        switch (v.getId()) {
            case R.id.item_popupwindows_first:
                itemClickListner.mOnitemClick(R.id.item_popupwindows_first);
                break;
            case R.id.item_popupwindows_second:
                itemClickListner.mOnitemClick(R.id.item_popupwindows_second);
                break;
            case R.id.item_popupwindows_third:
                itemClickListner.mOnitemClick(R.id.item_popupwindows_third);
                break;

            default:
                break;
        }
    }

    // 设置按钮文字的数据集合
    public void setmData(List<NormalData> data) {
        this.mData = data;
        // An empty list leaves the layout's labels untouched. With exactly two items, the third
        // button is hidden. Otherwise the first three items fill the three buttons and any extra
        // items are ignored; for example, five items label the buttons with items 0, 1 and 2.
        if (mData.size() != 0) {
            if (mData.size() > 1 && mData.size() <= 2) {
                firstBtn.setText(mData.get(0).getData());
                secondBtn.setText(mData.get(1).getData());
                thirdBtn.setVisibility(View.GONE);
            } else {
                firstBtn.setText(mData.get(0).getData());
                secondBtn.setText(mData.get(1).getData());
                thirdBtn.setText(mData.get(2).getData());
            }
        }
    }

    public void setItemClickListner(mOnItemClickListner itemClickListner) {
        this.itemClickListner = itemClickListner;
    }

    /**
     * Builds a vertical-only slide: x stays at 0 while y moves from start to end pixels over
     * `during` milliseconds. Fill-after keeps the view at the end offset once the animation
     * finishes.
     */
    protected Animation getTranslateAnimation(int start, int end, int during) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                start, end);
        translateAnimation.setDuration(during);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        return translateAnimation;
    }

}
