/*
 * A two-sided on/off switch built from an inflated layout with a left and a right TextView. mState
 * records which side is active, and a click anywhere on the view flips it. It starts on LEFT with
 * the left side selected. Each flip updates selection, backgrounds and labels, then reports the
 * new side to the registered listener.
 */
package com.ixmelia.doting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.utils.LogUtils;

/**
 * 开关按钮
 */
public class SwitcherButton extends LinearLayout {
	private static final String TAG = "SwitcherButton";
	private LayoutInflater inflater;
	/**
	 * 当前按钮的状态
	 */
	public SwitcherButtonState mState;
	/**
	 * 右按钮
	 */
	public TextView tvRight;
	/**
	 * 左按钮
	 */
	public TextView tvLeft;

	
	private View mView;

	public SwitcherButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SwitcherButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwitcherButton(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		mView = inflater.inflate(R.layout.switcher, null);
		// The layout must be added before initViews, because those lookups search this view's
		// children.
		this.addView(mView);
		initViews();
		initEvents();
		//默认为“开”
		mState = SwitcherButtonState.LEFT;
		tvLeft.setSelected(true);
		tvRight.setBackgroundResource(R.drawable.switcher_right);
		tvLeft.setBackgroundResource(R.drawable.switcher_back);
	}

	public enum SwitcherButtonState {
		LEFT, RIGHT
	};

	/**
	 * 初始化事件
	 */
	private void initEvents() {
		// While no listener is registered, clicks do nothing, and the state does not change
		// either.
		mView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSwitcherButtonClickListener != null) {
					switch (mState) {
					// LEFT moves to RIGHT and reports true; RIGHT moves back to LEFT and reports
					// false. Both branches rewrite the two labels with fixed texts, which replaces
					// anything set through setLeftText or setRightText.
					case LEFT:
						LogUtils.e(TAG, "左边");
						mState = SwitcherButtonState.RIGHT;
						tvRight.setSelected(true);
						tvLeft.setSelected(false);
						tvRight.setBackgroundResource(R.drawable.switcher_back);
						tvRight.setText("关");
						tvLeft.setText("开");
						tvLeft.setBackgroundResource(R.drawable.switcher_left);
						//回调接口
						mSwitcherButtonClickListener.onClick(true);
						break;
					case RIGHT:
						LogUtils.e(TAG, "右边");
						mState = SwitcherButtonState.LEFT;
						tvRight.setSelected(false);
						tvLeft.setSelected(true);
						tvRight.setText("关");
						tvLeft.setText("开");
						tvRight.setBackgroundResource(R.drawable.switcher_right);
						tvLeft.setBackgroundResource(R.drawable.switcher_back);
						//回调接口
						mSwitcherButtonClickListener.onClick(false);
						break;
					}
				}

			}
		});
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		tvRight = (TextView) findViewById(R.id.tv_switch_right);
		tvLeft = (TextView) findViewById(R.id.tv_switch_left);
	}
	/**
	 * 设置左边按钮的文字
	 */
	public void setLeftText(CharSequence text) {
		// A null text is ignored and the current label is kept; setRightText behaves the same way.
		if(text != null){
			tvLeft.setText(text);
		}
	}
	/**
	 * 设置右边按钮的文字
	 */
	public void setRightText(CharSequence text){
		if(text != null){
			tvRight.setText(text);
		}
	}
	
	
	/**
	 * 设置单击事件
	 */
	public void setOnSwitcherButtonClickListener(onSwitcherButtonClickListener listener){
		// Passing null turns clicking off again, because the click handler checks this field
		// before doing anything.
		this.mSwitcherButtonClickListener = listener;
	}
	
	/**
	 * switcherButton的监听
	 */
	private onSwitcherButtonClickListener mSwitcherButtonClickListener;
	public interface onSwitcherButtonClickListener{
		public void onClick(boolean state);
	}

}
