/*
 * Shows a dismissible banner that cycles an update notice; tapping the notice opens
 * DownloadAPKActivity with a download URL and a note. The constructors only store the context.
 * init must run before setViewShow, because init inflates the layout and finds the views that
 * setViewShow uses. setViewShow stores the URL and note and reveals the banner; tapping either the
 * notice or the cancel icon hides it again.
 */
package com.ixmelia.doting.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.DownloadAPKActivity;

/**
 * 公告的弹出试图
 *
 */
public class PublicNoticeUpDataAppView extends LinearLayout {

	private ViewFlipper mViewFlipper;
	private View mScrollTitleView;
	private Context mContext;
	private LinearLayout layout;
	private ImageView cancel;
	private static final String TAG = "PUBLICNOTICEVIEW";
	
	public PublicNoticeUpDataAppView(Context context) {
		super(context);
		this.mContext = context;
	}

	public PublicNoticeUpDataAppView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public void init() {
		bindLinearLayout();
		bindNotices();
	}


	/**
	 * Sent as the DownUrl and note extras on a tap. Both stay empty strings until setViewShow
	 * supplies values.
	 */
	String DownUrl = "";
	String note = "";

	public void setViewShow(String DownUrl,String note){
		this.DownUrl = DownUrl;
		this.note = note;
		layout.setVisibility(VISIBLE);
	}

	/**
	 * 绑定LinearLayout
	 */
	private void bindLinearLayout() {
		mScrollTitleView = LayoutInflater.from(mContext).inflate(
				R.layout.scroll_noticebar_app_updata, null);
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The inflated layout fills this view. The lookups below search inside it, so those views
		// exist only after this call.
		addView(mScrollTitleView, layoutparams);

		layout = (LinearLayout) mScrollTitleView.findViewById(R.id.scrollnotice_layout);

		cancel = (ImageView) mScrollTitleView.findViewById(R.id.cancel);

		mViewFlipper = (ViewFlipper) mScrollTitleView
				.findViewById(R.id.id_scrollNoticeTitle);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.slide_in_bottom));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.slide_out_top));
		mViewFlipper.startFlipping();

		mViewFlipper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("m_tag","点击前往下载..");
				// DownUrl and note are read when the click happens, so the values from the latest
				// setViewShow call are the ones sent.
				Intent intentToUpdata = new Intent(mContext,DownloadAPKActivity.class);
				intentToUpdata.putExtra("DownUrl",DownUrl);
				intentToUpdata.putExtra("note",note);
				mContext.startActivity(intentToUpdata);
				layout.setVisibility(GONE);
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.setVisibility(GONE);
			}
		});

	}

	/**
	 * 动态Notices绑定
	 */
	protected void bindNotices() {
		// Old children are cleared first, so repeated calls don't pile up notices. Three identical
		// notices are then added, giving the flipper entries to slide between.
		mViewFlipper.removeAllViews();
		for (int i = 0; i < 3; i++) {
			String strNote = "公告:发现新版本，请点击前往下载...";
			TextView mTextView = new TextView(mContext);
			mTextView.setText(strNote);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			mViewFlipper.addView(mTextView, params);
		}
	}


	

}
