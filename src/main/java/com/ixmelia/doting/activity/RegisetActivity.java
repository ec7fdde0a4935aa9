/*
 * Registers a new account from the form fields and then logs the same user straight in. A click on
 * the register button checks the fields in a fixed order, then calls toRegiset at once or, when no
 * device token is stored yet, polls the preferences every two seconds until one appears. toRegiset
 * posts the hashed password to the register endpoint. On success it posts a login request, keeps
 * the session values in preferences, inserts or refreshes the local User row, and after a delay
 * starts HeartbeatService and MainActivity. A separate countdown changes only the look of the
 * send-code button.
 */
package com.ixmelia.doting.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.User;
import com.ixmelia.doting.service.HeartbeatService;
import com.ixmelia.doting.utils.CommonMsg;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.CommonUtil;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.Md5Utils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.utils.Utils;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.ixmelia.doting.view.svfade.SVProgressHUD.SVProgressHUDMaskType;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

/**
 * @TODO 注册界面
 */
public class RegisetActivity extends BaseActivity implements android.view.View.OnClickListener {
    /**
     * Used as the log tag and also as the page name sent on page start and page end, so both
     * lifecycle calls report under the same name.
     */
    private String TAG = "RegisetActivity";
    private View register_hand;
    private EditText etRegUsername, etRegPassword, etRegRepassword, etPhone, etCode;
    private Button send_code_btn, btnRegRegister, btnClearUsername, btnClearPassword,
            btnClearRepassword;
    private TextView tv_title;
    private ImageView iv_back;
    private SharePreferenceUtils sp;
    /**
     * Countdown for the send-code button, created on the first click and kept for later clicks;
     * onDestroy cancels it.
     */
    private MyCount mc;
    /**
     * Timer and task for the device-token poll. Both are null when no poll is running, and
     * stopTimer sets them back to null because a cancelled Timer or an already scheduled TimerTask
     * cannot be scheduled again.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // sp is read in onClick and from the timer thread inside startTimer's task, so it must be
        // set before any click can arrive.
        sp = SharePreferenceUtils.getInstance(this);
        // initEvents attaches listeners to the views found here, so this call must come first or
        // the listener calls would hit null fields.
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        register_hand = findViewById(R.id.register_hand);
        getHeadView(R.id.register_hand);
        iv_back = showBackImg();
        tv_title = showTitle(getString(R.string.register));
        etRegUsername = (EditText) findViewById(R.id.rg_et_name);
        etRegPassword = (EditText) findViewById(R.id.rg_et_pwd);
        etRegRepassword = (EditText) findViewById(R.id.rg_et_pwd1);
        etPhone = (EditText) findViewById(R.id.rg_et_phone);
        etCode = (EditText) findViewById(R.id.rg_et_code);
        send_code_btn = (Button) findViewById(R.id.send_code_btn);
        btnRegRegister = (Button) findViewById(R.id.register_btn);
    }

    @Override
    protected void initEvents() {
        iv_back.setOnClickListener(this);
        btnRegRegister.setOnClickListener(this);
        send_code_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The back image closes the screen without keeping any typed input.
            case R.id.img_back:
                finish();
                break;

            case R.id.send_code_btn:
                // 30000 ms in total with a 1000 ms tick, so the label counts down through the
                // remaining seconds before the resend text appears.
                if (mc == null) {
                    mc = new MyCount(30000, 1000);
                }
                mc.start();
                break;

            case R.id.register_btn:
                // All four fields are trimmed, so a field of only spaces counts as empty and no
                // surrounding spaces are ever sent.
                String userName = etRegUsername.getText().toString().trim();
                String pwd = etRegPassword.getText().toString().trim();
                String rePwd = etRegRepassword.getText().toString().trim();
                String phone = etPhone.getText().toString().trim();

                // Checks run in this order and only the first failure is shown: a missing field,
                // the user name format, the phone format, the password format for both entries,
                // then a mismatch between them.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(
                        rePwd) || TextUtils.isEmpty(phone)) {
                    SVProgressHUD.showErrorWithStatus(this, "注册信息不完整",
                            SVProgressHUDMaskType.GradientCancel);
                } else if (!Utils.isUserName(userName)) {
                    SVProgressHUD.showInfoWithStatus(this, "用户名需字母开头，支持字母、数字、下划线，6-16的长度",
                            SVProgressHUDMaskType.BlackCancel);
                } else if (!Utils.isMobileNO(phone)) {
                    SVProgressHUD.showInfoWithStatus(this, "请输入正确的手机号码...",
                            SVProgressHUDMaskType.BlackCancel);
                } else if (!Utils.isPassWord(pwd) || !Utils.isPassWord(rePwd)) {
                    SVProgressHUD.showInfoWithStatus(this, "密码支持字母、数字、下划线，6-16的长度",
                            SVProgressHUDMaskType.BlackCancel);
                } else if (!pwd.equals(rePwd)) {
                    SVProgressHUD.showErrorWithStatus(this, "两次输入密码不一致",
                            SVProgressHUDMaskType.GradientCancel);
                    // Only the confirmation field is cleared on a mismatch, so the user retypes it
                    // against the password that is kept.
                    clearText(etRegRepassword);
                } else {
                    // This progress HUD stays up until a response handler in toRegiset dismisses
                    // it, including while the token poll is still waiting.
                    SVProgressHUD.showWithStatus(this, "注册中...");
                    LogUtils.e(TAG, "友盟的token " + sp.readString("deviceToken"));
                    // The device token becomes part of the register URL, so without it the request
                    // is deferred. Any earlier poll is stopped first so startTimer builds a fresh
                    // Timer and task that capture the current field values.
                    if (TextUtils.isEmpty(sp.readString("deviceToken"))) {
                        stopTimer();
                        startTimer(userName, pwd, phone);
                    } else {
                        toRegiset(userName, pwd, phone);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the registration and, on success, the automatic login. The password is hashed with
     * Md5Utils before it is sent, and the stored device token is appended as the last path
     * segment, as in REGIST + "/" + token. Status 0 means success in both responses; any other
     * status is turned into a message by CommonMsg.getMessageToast.
     */
    private void toRegiset(final String username, final String pwd, final String phone) {
        String deviceToken = SharePreferenceUtils.getInstance(this).readString("deviceToken");
        JSONObject json = new JSONObject();
        LogUtils.e(TAG,"etRegUsername  "+username);
        json.put("userName", username);
        json.put("password", Md5Utils.encodeMD5(pwd));
        json.put("phone", phone);
        // The callback either reports a network error or handles the parsed MyJsonMessage; each
        // path dismisses the HUD shown in onClick.
        new OkHttpUtils(this).Post(CommonURL.REGIST + "/" + deviceToken, json,
                new ResultCallback<MyJsonMessage<User>>() {
                    @Override
                    public void onError(Request arg0, Exception arg1) {
                        SVProgressHUD.dismiss(RegisetActivity.this);
                        SVProgressHUD.showErrorWithStatus(RegisetActivity.this,
                                "获取数据失败，请检查您的网络....", SVProgressHUDMaskType.GradientCancel);
                    }

                    @Override
                    public void onResponse(MyJsonMessage<User> response) {
                        SVProgressHUD.dismiss(RegisetActivity.this);
                        // On success the 1000 ms delayed HUD appears while the login request below
                        // is already in flight, since the login is sent right away and not after
                        // the delay.
                        if (response.getStatus() == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SVProgressHUD.showWithStatus(RegisetActivity.this, "注册成功,自动登录中...",
                                            SVProgressHUDMaskType.BlackCancel);
                                }
                            }, 1000);

                            JSONObject loginJson = new JSONObject();
                            // The login body reads the edit texts again instead of the method
                            // arguments, so it uses whatever the fields hold when the registration
                            // answers. loginType is sent as 1.
                            loginJson.put("userName", etRegUsername.getText().toString().trim());
                            loginJson.put("password",
                                    Md5Utils.encodeMD5(etRegPassword.getText().toString().trim()));
                            loginJson.put("loginType", 1);
                            // The login URL is built the same way as the register URL, with the
                            // device token read from preferences again.
                            new OkHttpUtils(RegisetActivity.this).Post(CommonURL.LOGIN + "/" +
                                    SharePreferenceUtils.getInstance(RegisetActivity.this).readString
                                            ("deviceToken"), loginJson, new ResultCallback<MyJsonMessage<User>>() {
                                @Override
                                public void onError(Request arg0, Exception arg1) {
                                    CommonUtil.showNetWorkDownMsg(
                                            RegisetActivity.this.getApplicationContext());
                                    SVProgressHUD.dismiss(RegisetActivity.this);
                                }

                                @Override
                                public void onResponse(MyJsonMessage<User> response) {
                                    SVProgressHUD.dismiss(RegisetActivity.this);
                                    // On login success the session is kept in preferences: the
                                    // user name, the hashed password, the server token and the
                                    // user id as a string.
                                    if (response.getStatus() == 0) {
                                        SharePreferenceUtils sp = SharePreferenceUtils.getInstance(RegisetActivity.this);
                                        sp.saveString("userName", etRegUsername.getText().toString().trim());
                                        sp.saveString("passWord",
                                                Md5Utils.encodeMD5(etRegPassword.getText().toString().trim()));
                                        sp.saveString("token", response.getToken());
                                        sp.saveString("userId", String.valueOf(response.getData().getId()));
                                        // Looks up a cached User row whose userdbid equals the
                                        // server id; the id is passed as a string argument to the
                                        // where clause.
                                        List<User> userList = DataSupport.where(
                                                " userdbid == ?",
                                                response.getData().getId() + "").find(
                                                User.class);
                                        // No cached row: every field of the response is copied
                                        // into a new User, with the server id stored as userDBid,
                                        // and the row is saved.
                                        if (userList.size() == 0) {
                                            User u = new User();
                                            u.setAddr(response.getData().getAddr());
                                            u.setCreateTime(response.getData().getCreateTime());
                                            u.setEmail(response.getData().getEmail());
                                            u.setIcon(response.getData().getIcon());
                                            u.setUserDBid(response.getData().getId());
                                            u.setPassword(response.getData().getPassword());
                                            u.setPhone(response.getData().getPhone());
                                            u.setSex(response.getData().getSex());
                                            u.setTel(response.getData().getTel());
                                            u.setUpdateTime(response.getData().getUpdateTime());
                                            u.setUserName(response.getData().getUserName());
                                            u.setBellTime(response.getData().getBellTime());
                                            u.save();
                                        } else {
                                            String updateTime = userList.get(0).getUpdateTime();
                                            // A cached row is rewritten only when its updateTime
                                            // differs from the server's value, so an unchanged
                                            // profile causes no write.
                                            if (!updateTime.equals(
                                                    response.getData().getUpdateTime())) {
                                                // The keys name the User table columns; updateAll
                                                // writes these values to every row that has this
                                                // userdbid.
                                                ContentValues values = new ContentValues();
                                                values.put("addr",
                                                        response.getData().getAddr());
                                                values.put("createtime",
                                                        response.getData().getCreateTime());
                                                values.put("email",
                                                        response.getData().getEmail());

                                                values.put("icon",
                                                        response.getData().getIcon());
                                                values.put("password",
                                                        response.getData().getPassword());

                                                values.put("phone",
                                                        response.getData().getPhone());
                                                values.put("sex",
                                                        response.getData().getSex());
                                                values.put("tel",
                                                        response.getData().getTel());
                                                values.put("updatetime",
                                                        response.getData().getUpdateTime());
                                                values.put("username",
                                                        response.getData().getUserName());
                                                values.put("userdbid",
                                                        response.getData().getId());
                                                values.put("belltime",
                                                        response.getData().getBellTime());

                                                DataSupport.updateAll(User.class,
                                                        values, "userdbid==? ",
                                                        response.getData().getId() + "");
                                            }
                                        }
                                        // After 2000 ms the heartbeat service starts, MainActivity
                                        // opens and this screen finishes.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                //把心跳服务跑起来
                                                Intent intentToService = new Intent(RegisetActivity.this, HeartbeatService.class);
                                                startService(intentToService);
                                                //跳转到首页
                                                Intent intentToMain = new Intent(RegisetActivity.this, MainActivity.class);
                                                startActivity(intentToMain);
                                                finish();
                                            }
                                        }, 2000);
                                    } else {
                                        // The HUD was already dismissed above, so the message for
                                        // the login status replaces it, and the user stays on this
                                        // screen with the fields still filled in.
                                        SVProgressHUD.showErrorWithStatus(
                                                RegisetActivity.this,
                                                CommonMsg.getMessageToast(response.getStatus()),
                                                SVProgressHUDMaskType.GradientCancel);
                                    }
                                }
                            });
                        } else if (response.getStatus() == 111) {
                            // Status 111 and any other non-zero status both show the message that
                            // CommonMsg maps the status to.
                            SVProgressHUD.showErrorWithStatus(RegisetActivity.this,
                                    CommonMsg.getMessageToast(response.getStatus()),
                                    SVProgressHUDMaskType.GradientCancel);
                        } else {
                            SVProgressHUD.showErrorWithStatus(RegisetActivity.this,
                                    CommonMsg.getMessageToast(response.getStatus()),
                                    SVProgressHUDMaskType.GradientCancel);

                        }

                    }

                });
    }

    private void clearText(EditText tv) {
        tv.getText().clear();
    }

    /**
     * Changes only the look of the send-code button. Each tick shows the remaining whole seconds:
     * 29400 ms left gives 29400 / 1000 = 29 and the label (29)秒. On finish the button gets the
     * resend label and its finished colours.
     */
    private class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            send_code_btn.setBackgroundColor(0xff45eac8);
            send_code_btn.setTextColor(0xffffffff);
            send_code_btn.setText("重发验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button switches to the drawable background and lighter text colour while
            // counting, and onFinish sets the solid colours back.
            send_code_btn.setBackgroundResource(R.drawable.main_et_bg);
            send_code_btn.setTextColor(0xff8ff1dc);
            send_code_btn.setText("(" + millisUntilFinished / 1000 + ")秒");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 友盟统计
         */
        MobclickAgent.onPageStart(TAG); // 统计页面
        // The page start and the session resume are both reported under TAG, and onPause ends the
        // same page name.
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The token poll and the countdown are stopped here so neither acts after the screen is
        // gone; the poll would otherwise still post toRegiset.
        stopTimer();
        if (mc != null) mc.cancel();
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

    /**
     * 如果取不到友盟的token每两秒检测一次随后在停止定时任务
     */
    private void startTimer(final String username, final String pwd, final String phone) {
        LogUtils.e(TAG, "  startTimer ");
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    LogUtils.e(TAG, "定时器中检测token ");
                    if (!TextUtils.isEmpty(sp.readString("deviceToken"))) {
                        LogUtils.e(TAG, "获取到token ");
                        // The registration touches the screen (its messages), so it runs on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toRegiset(username, pwd, phone);
                            }
                        });
                        // Cancelling from inside run makes this run the last one. Because
                        // toRegiset is posted and not run here, it may execute after this call
                        // returns.
                        stopTimer();
                    }
                }
            };
        }

        // A delay of 0 and a period of 2000 ms check once right away, then every two seconds until
        // stopTimer.
        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, 0, 2000);
    }

    /**
     * Can be called when nothing is running, since each part is cancelled only if present. Setting
     * both fields to null lets the next startTimer create new ones.
     */
    private void stopTimer() {
        LogUtils.e(TAG, "  stopTimer ");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
}
