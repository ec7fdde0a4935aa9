/*
 * Runs the "me" tab: the inflated view is cached and reused, four views get click handling in
 * onActivityCreated, and each resume refills the username and avatar from the local User record
 * matching the stored userId. Clicking the user header opens the user info screen, txt_smail opens
 * settings, and the other two show a "功能开发中..." notice.
 */
package com.ixmelia.doting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.SettingMainActivity;
import com.ixmelia.doting.activity.UserInfoActivity;
import com.ixmelia.doting.bean.json.User;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.view.CircleImageView;
import com.ixmelia.doting.view.svfade.SVProgressHUD;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 我的主界面
 */
public class Fragment_Me extends Fragment implements View.OnClickListener{
	private Activity ctx;
	private View layout; 
	private TextView txt_album;
	private TextView txt_collect;
	private TextView txt_smail;
	
	private EditText etUserName;//用户名
	private TextView tv_accout;//账号
	private View view_user;
	private TextView tvname;
	
	CircleImageView ivUserIcon;//用户头像

	private String TAG = "Fragment_Me";

	private String userId;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates once. Later calls detach the cached view from its old parent so it can be
		// returned again.
		if (layout == null) {
			ctx = getActivity();
			layout = ctx.getLayoutInflater().inflate(R.layout.fragment_me, null);
		}else {
			ViewGroup parent = (ViewGroup) layout.getParent();
			if (parent!=null) {
				parent.removeView(layout);
			}
		}
		return layout;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd(TAG);

	}
	
	@Override
	public void onResume() {
		super.onResume();
	    MobclickAgent.onPageStart(TAG);
		// Runs on every resume, so a User record changed while another screen was in front is
		// shown on return. It relies on init having set the views and userId in onActivityCreated.
		inittData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first, because setOnClick attaches listeners to the views it finds.
		init();
		setOnClick();
	}

	private void init() {
		txt_album = (TextView) layout.findViewById(R.id.txt_album);
		txt_collect = (TextView) layout.findViewById(R.id.txt_collect);
		txt_smail = (TextView) layout.findViewById(R.id.txt_smail);
		view_user = layout.findViewById(R.id.view_user);
		etUserName= (EditText) view_user.findViewById(R.id.et_me_username);
		ivUserIcon= (CircleImageView) view_user.findViewById(R.id.ci_usrimg);

		// Read once, when the activity is created; inittData queries with this value on every
		// resume.
		userId=SharePreferenceUtils.getInstance(getActivity()).readString("userId");
	}
	
	private void setOnClick() {
		txt_album.setOnClickListener(this);
		txt_collect.setOnClickListener(this);
		txt_smail.setOnClickListener(this);
		view_user.setOnClickListener(this);
	}
	
	public void inittData() {
		// Only the first matching record is used. With no match, the name and avatar keep whatever
		// they last showed. The avatar loads from DOWNLOAD_BASE_URL plus the stored icon path and
		// is skipped when that path is empty.
		List<User> userDB= DataSupport.where("userdbid =?",userId).find(User.class);
		if(userDB!=null&&userDB.size()!=0){
			etUserName.setText(userDB.get(0).getUserName());
			LogUtils.e(TAG, " userId "+userDB.get(0).getId()+"  "+userId);
			if(!TextUtils.isEmpty(userDB.get(0).getIcon()))
			ImageLoader.getInstance().displayImage(CommonURL.DOWNLOAD_BASE_URL+userDB.get(0).getIcon(),ivUserIcon);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clicks are routed by view id; txt_album and txt_collect only show a notice.
		case R.id.view_user://跳转到用户信息页面
					Intent intent_to_userinfo=new Intent(getActivity(),UserInfoActivity.class);
					startActivity(intent_to_userinfo);
				break;
		case R.id.txt_album:
			SVProgressHUD.showInfoWithStatus(getActivity(), "功能开发中...", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
			break;
		case R.id.txt_collect:
			SVProgressHUD.showInfoWithStatus(getActivity(), "功能开发中...", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
			break;
		case R.id.txt_smail:
			//设置
			Intent intent_to_setting=new Intent(getActivity(),SettingMainActivity.class);
			startActivity(intent_to_setting);
			break;
		}
	}
	
}
