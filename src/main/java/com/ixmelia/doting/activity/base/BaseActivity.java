/*
 * Abstract base for the app's activities. Each instance registers with ActivityCollector in
 * onCreate and is removed in onDestroy, where any loading dialog is also dismissed. Subclasses
 * implement initViews and initEvents. They must call getHeadView with the header's id before any
 * show helper, because those helpers find header children through the stored view. It also offers
 * toast and startActivity shortcuts, an animated loading dialog and a foreground check.
 */
package com.ixmelia.doting.activity.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelia.doting.R;
import com.ixmelia.doting.utils.LogUtils;

import java.util.List;

/**
 * 所有的Activity均要继承这个抽象类，并重写其中的初始化方法。
 * 
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Null until getHeadView runs; every show helper dereferences it.
	 */
	private View HeadView;
	// ——————————————————————————加载框——————————————————————
	private Dialog loadingDialog = null;
	/**
	 * The frame animation from the most recent showCustomLoading call; it is started there.
	 */
	AnimationDrawable ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityCollector.addActivity(this);

	}

	/**
	 * 
	 * @param headId
	 *            导入的头布局ID
	 */
	protected void getHeadView(int headId) {
		HeadView = findViewById(headId);
	}

	/**
	 * 
	 * 显示左返回按钮，并返回该按钮，用于设置其他效果
	 */
	protected ImageView showBackImg() {
		// The header layout must contain img_back, or findViewById returns null and the cast value
		// fails on setVisibility.
		ImageView ivBack = (ImageView) HeadView.findViewById(R.id.img_back);
		ivBack.setVisibility(View.VISIBLE);
		return ivBack;
	}

	protected ImageView showIvDown() {
		ImageView ivDown = (ImageView) HeadView.findViewById(R.id.img_down);
		ivDown.setVisibility(View.VISIBLE);

		return ivDown;
	}

	/**
	 * 
	 * 显示右上角图标，并返回该按钮，用于设置其他效果
	 */
	protected ImageView showRightIcon() {
		ImageView ivRight = (ImageView) HeadView.findViewById(R.id.img_right);
		ivRight.setVisibility(View.VISIBLE);
		return ivRight;
	}

	/**
	 * 
	 * 显示右上角图标，并返回该按钮，用于设置其他效果
	 */
	protected ImageView showRightIconWithRes(int id) {
		// Sets the image resource first and then makes the icon visible, so it never shows a stale
		// image.
		ImageView ivRight = (ImageView) HeadView.findViewById(R.id.img_right);
		ivRight.setImageResource(id);
		ivRight.setVisibility(View.VISIBLE);
		return ivRight;
	}

	/**
	 * 
	 * 显示左上角文字
	 */
	protected TextView showLeftTxt(String s) {
		TextView txtLeft = (TextView) HeadView.findViewById(R.id.txt_left);
		txtLeft.setVisibility(View.VISIBLE);
		txtLeft.setText(s);
		return txtLeft;
	}

	/**
	 * 
	 * 显示标题
	 */
	protected TextView showTitle(String s) {
		TextView txtTitle = (TextView) HeadView.findViewById(R.id.txt_title);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(s);
		return txtTitle;
	}

	/**
	 * 
	 * 显示右上角文字
	 */
	protected TextView showRightTxt(String s) {
		TextView txtRight = (TextView) HeadView.findViewById(R.id.txt_right);
		txtRight.setVisibility(View.VISIBLE);
		txtRight.setText(s);
		return txtRight;
	}

	// 初始化 view，具体化View
	protected abstract void initViews();

	// 初始化 监听事件
	protected abstract void initEvents();

	protected void startActivity(String action) {
		this.startActivity(action, null);
	}

	protected void showMsg(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	protected void showMsg(String s, int time) {
		Toast.makeText(this, s, time).show();
	}

	/**
	 * Builds an implicit intent from the action string; extras are copied only when bundle is
	 * non-null.
	 */
	protected void startActivity(String action, Bundle bundle) {
		Intent intent = new Intent();
		intent.setAction(action);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		this.startActivity(intent);
	}

	protected void startActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		this.startActivity(intent);
	}

	private static final String TAG = "BaseActivity";

	// ——————————————————————————————————————————加载组件—————————————————————————————
	protected void showCustomLoading(Context context) {
		// Inflates loading_item, then takes its loading_fram child and starts its frame animation
		// before the dialog is shown.
		View v = LayoutInflater.from(context).inflate(R.layout.loading_item,
				null);
		RelativeLayout layout = (RelativeLayout) v
				.findViewById(R.id.loading_fram);
		ProgressBar bar = (ProgressBar) v.findViewById(R.id.loading_circle);
		ImageView ivAnim = (ImageView) v.findViewById(R.id.loading_ainm);
		ivAnim.setImageResource(R.drawable.custom_loading_bak);
		ad = (AnimationDrawable) ivAnim.getDrawable();
		ad.start();
		// Each call dismisses the previous dialog, then creates a new one and replaces the reference.
		closeCustomLoading();
		// Cancelable is set to true, so the back key can dismiss the dialog without
		// closeCustomLoading.
		loadingDialog = new Dialog(context, R.style.CustomLoading);

		loadingDialog.setCancelable(true);
		((ViewGroup) v).removeView(layout);
		// loading_fram is detached from its inflated parent first, because Android refuses to add
		// a view that already has a parent to another window.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	protected void closeCustomLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isBackground(this)) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Scans running processes for the one named after this package. It returns true when that
	 * process's importance is anything other than FOREGROUND, and false when the process is
	 * foreground or not found.
	 */
	public static boolean isBackground(Context context) {
		boolean flag = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					LogUtils.e(TAG, "程序后台运行");
					flag = true;
				}
				break;
			}
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any showing dialog so it does not outlive the activity's window.
		closeCustomLoading();
		ActivityCollector.removeActivity(this);
	}
}
