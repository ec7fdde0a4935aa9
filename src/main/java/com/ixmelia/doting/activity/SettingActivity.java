/*
 * Shows the settings menu: each row, and the arrow button beside some rows, opens another screen,
 * and the logout button ends the session. onCreate finds the views, makes this activity their
 * click listener, then builds the dialog popup with a 200 dp width and registers this activity for
 * its confirm button. Logout finishes the collected activities, blanks the saved user name and
 * password, stops HeartbeatService and opens LoginMainActivity in a new task. Page views and time
 * are reported to the analytics agent on resume and pause.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.ActivityCollector;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.popwindow.DialogPopwindiow;
import com.ixmelia.doting.service.HeartbeatService;
import com.ixmelia.doting.utils.FileUtils;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;

/**
 * @TODO 系统设置界面
 */
public class SettingActivity extends BaseActivity implements android.view.View.OnClickListener,
        DialogPopwindiow.onBtnClickListener {
    private final String TAG = "SettingActivity";
    private RelativeLayout relaSettingMain, relVersionUpDate;
    private ImageView ivBack;
    private TextView tvTitle;
    private View headView,l1_rela_change_baby, l1_rela_add_baby,
            l2_rela_device_update, l2_rela_change_device,
            l3_rela_user_feedback, l3_rela_about_us, l4_rela_offinemap, relaClock;
    private Button update_baby_info_right_icon, add_baby_right_icon,
            feedback_right_icon, aboutus_right_icon,loginOutBut;
    private DialogPopwindiow mDialogPopwindiow;
    /**
     * Popup width in pixels, set by initPopupWindow from 200 dp.
     */
    private int mWidth;
    /**
     * Header height in pixels, set by initPopupWindow from 48 dp.
     */
    private int mHeaderHeight;
    private FileUtils fileUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        // initEvents attaches listeners to the views that initViews finds, so it must run second.
        // initPopupWindow then replaces the popup made in initViews with one that uses the
        // computed width.
        initViews();
        initEvents();
        initPopupWindow();
        fileUtils=new FileUtils(this);
    }

    @Override
    protected void initViews() {
        relaSettingMain = (RelativeLayout) findViewById(R.id.rela_setting_main);
        update_baby_info_right_icon = (Button) findViewById(R.id.update_baby_info_right_icon);
        add_baby_right_icon = (Button) findViewById(R.id.add_baby_right_icon);
        feedback_right_icon = (Button) findViewById(R.id.feedback_right_icon);
        aboutus_right_icon = (Button) findViewById(R.id.aboutus_right_icon);
        l1_rela_change_baby = findViewById(R.id.l1_rela_change_baby);
        l1_rela_add_baby = findViewById(R.id.l1_rela_add_baby);
        l2_rela_device_update = findViewById(R.id.l2_rela_device_update);
        l2_rela_change_device = findViewById(R.id.l2_rela_change_device);
        l3_rela_user_feedback = findViewById(R.id.l3_rela_user_feedback);
        l3_rela_about_us = findViewById(R.id.l3_rela_about_us);
        l4_rela_offinemap = findViewById(R.id.l4_rela_offinemap);
        relaClock = findViewById(R.id.l5_rela_clock);
        loginOutBut = (Button) findViewById(R.id.login_out_ok);
        relVersionUpDate = (RelativeLayout) findViewById(R.id.l3_rela_version_update);
        getHeadView(R.id.head_setting);
        ivBack = showBackImg();
        tvTitle = showTitle("设置");
        mDialogPopwindiow = new DialogPopwindiow(SettingActivity.this, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initEvents() {
        update_baby_info_right_icon.setOnClickListener(this);
        add_baby_right_icon.setOnClickListener(this);
        feedback_right_icon.setOnClickListener(this);
        aboutus_right_icon.setOnClickListener(this);
        l1_rela_change_baby.setOnClickListener(this);
        l1_rela_add_baby.setOnClickListener(this);
        l2_rela_device_update.setOnClickListener(this);
        l2_rela_change_device.setOnClickListener(this);
        l3_rela_user_feedback.setOnClickListener(this);
        l3_rela_about_us.setOnClickListener(this);
        l4_rela_offinemap.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        relaClock.setOnClickListener(this);
        loginOutBut.setOnClickListener(this);
        relVersionUpDate.setOnClickListener(this);
    }

    protected void initPopupWindow() {
        // applyDimension scales dp by the screen density; at density 2.0, 200 dp gives 400 px and
        // 48 dp gives 96 px, and the int cast drops any fraction.
        mWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        mHeaderHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        mDialogPopwindiow = new DialogPopwindiow(SettingActivity.this, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Registers this activity so the popup's confirm button calls btnOk.
        mDialogPopwindiow.setMonBtnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intentToClock;
        // A row and its arrow button share one case, so either opens the same screen; ids without
        // a case fall to default and do nothing.
        switch (v.getId()) {

            case R.id.img_back:
                finish();
                break;

            case R.id.update_baby_info_right_icon:
            case R.id.l1_rela_change_baby:
                startActivity(UpdateBadyInfoActivity.class);
                break;

            case R.id.add_baby_right_icon:
            case R.id.l1_rela_add_baby:
                startActivity(AddBabyActivity.class);
                break;

            case R.id.l2_rela_change_device:
                startActivity(UpdateDeviceInfoActivity.class);
                break;

            case R.id.l5_rela_clock:
                intentToClock = new Intent(SettingActivity.this, ClockChooesActivity.class);
                startActivity(intentToClock);
                break;

            case R.id.feedback_right_icon:
            case R.id.l3_rela_user_feedback:
                startActivity(FeedbackActivity.class);
                break;

            case R.id.l4_rela_offinemap:
                startActivity(OfflineMapActivity.class);
                break;

            case R.id.l3_rela_version_update:
             Intent   intentToDownAPK= new Intent(SettingActivity.this, DownloadAPKActivity.class);
                startActivity(intentToDownAPK);
                break;

            case R.id.aboutus_right_icon:
            case R.id.l3_rela_about_us:
                startActivity(AboutUsActivity.class);
                break;

            case R.id.login_out_ok:
                // Logout clears the collected activities, writes empty strings over the saved user
                // name and password so they read back as empty, stops the heartbeat service, and
                // opens the login screen with FLAG_ACTIVITY_NEW_TASK before finishing this one.
                ActivityCollector.finishAll();
                SharePreferenceUtils sp=SharePreferenceUtils.getInstance(SettingActivity.this);
                sp.saveString("userName","");
                sp.saveString("passWord","");
                //停止心跳服务
                Intent intentToStop = new Intent(SettingActivity.this, HeartbeatService.class);
                stopService(intentToStop);
                Intent intentToLogin=new Intent(SettingActivity.this,LoginMainActivity.class);
                intentToLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentToLogin);
                finish();
                break;

            default:
                break;

        }
    }

    @Override
    public void btnOk() {
        LogUtils.e(TAG, "点了对话框的确定");
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 友盟统计
         */
        MobclickAgent.onPageStart(TAG); // 统计页面
        // The page start and session resume are reported under TAG and are matched by the page end
        // and pause calls in onPause.
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        /**
         * 友盟统计
         */
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);// 保证 onPageEnd 在 onPause 之前调用
    }

}
