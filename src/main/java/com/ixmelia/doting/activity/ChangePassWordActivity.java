/*
 * Changes the logged-in user's password. Each of the three fields has a TextWatcher that shows the
 * field's clear icon while it holds text and hides it when it is empty. The clear icons empty
 * their fields. The change button runs changePWD, which checks that all fields are filled, that
 * the new password matches its confirmation, that the new password is long enough, and that a
 * network is available. It stops with a message at the first check that fails. When every check
 * passes it posts the user id, the user name and MD5 digests of the old and new passwords, and on
 * success it ends the session and opens the login screen.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.ActivityCollector;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.User;
import com.ixmelia.doting.service.HeartbeatService;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.Md5Utils;
import com.ixmelia.doting.utils.NetWorkUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.utils.TextUtil;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 修改密码
 */

public class ChangePassWordActivity extends BaseActivity implements View.OnClickListener {

    //友盟LOG日志
    private String TAG = "ChangePassWordActivity";
    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etNewRePwd;
    /**
     * Clear icons for the three fields, in the same order as the fields above. Each is toggled by
     * its own TextWatcher and empties its own field when clicked.
     */
    private ImageView cleanOldPwd;
    private ImageView cleadNewPwd;
    private ImageView cleanNewRePwd;
    private Button btnChange;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
        etNewPwd = (EditText) findViewById(R.id.et_new_userpwd);
        etNewRePwd = (EditText) findViewById(R.id.et_new_repwd);
        cleanOldPwd = (ImageView) findViewById(R.id.iv_clean_old_pwd);
        cleadNewPwd = (ImageView) findViewById(R.id.iv_clean_new_pwd);
        cleanNewRePwd = (ImageView) findViewById(R.id.iv_clean_new_repwd);
        btnChange = (Button) findViewById(R.id.btn_change_ok);
        getHeadView(R.id.changeped_head);
        showTitle("修改密码");
        // The back image returned here is matched in onClick by R.id.img_back.
        ivBack = this.showBackImg();
    }

    @Override
    protected void initEvents() {
        etOldPwd.addTextChangedListener(new OnEditOldPassword());
        etNewPwd.addTextChangedListener(new OnEditPassword());
        etNewRePwd.addTextChangedListener(new OnEditRePassword());
        cleanOldPwd.setOnClickListener(this);
        cleadNewPwd.setOnClickListener(this);
        cleanNewRePwd.setOnClickListener(this);
        btnChange.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clean_old_pwd:
                // Setting "" triggers the field's watcher, which hides this icon again because the
                // length drops to 0.
                etOldPwd.setText("");
                break;
            case R.id.iv_clean_new_pwd:
                etNewPwd.setText("");
                break;
            case R.id.iv_clean_new_repwd:
                etNewRePwd.setText("");
                break;
            case R.id.btn_change_ok:
                changePWD();
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    private void changePWD() {
        // Checks run in nesting order and the first failure picks the message. For example, new
        // "abc12" with confirmation "abc12 " passes the match check (both trimmed) but fails the
        // length check, because 5 < 6.
        if (!TextUtil.isNull(etOldPwd) && !TextUtil.isNull(etNewPwd) && !TextUtil.isNull(etNewRePwd)) {
            if (etNewPwd.getText().toString().trim().equals(etNewRePwd.getText().toString().trim())) {
                // Length is measured after trimming, so " 12345 " counts as 5 and is rejected.
                if (etNewPwd.getText().toString().trim().length() >= 6) {
                    if (NetWorkUtils.getInstance(this).getConnectState() != NetWorkUtils.NetWorkState.NONE) {
                        String url = CommonURL.CHANGE_PED;
                        JSONObject jo = new JSONObject();
                        String id = SharePreferenceUtils.getInstance(this).readString("userId");
                        // The user name comes from the first local User row whose userdbid equals
                        // the stored userId.
                        List<User> listu = DataSupport.where("userdbid = ?", String.valueOf(id)).find(User.class);
                        String userName = listu.get(0).getUserName();
                        // Both passwords are sent only as Md5Utils digests of the trimmed input,
                        // never as the typed text.
                        String password = Md5Utils.encodeMD5(etOldPwd.getText().toString().trim());
                        String newpassword = Md5Utils.encodeMD5(etNewPwd.getText().toString().trim());
                        jo.put("id", id);
                        jo.put("userName", userName);
                        jo.put("password", password);
                        jo.put("newPassword", newpassword);
                        // The masked progress HUD blocks input while the request runs. Both
                        // callbacks dismiss it.
                        SVProgressHUD.showWithMaskType(this, SVProgressHUD.SVProgressHUDMaskType.Black);
                        OkHttpUtils okHttp = new OkHttpUtils(this);
                        okHttp.Post(url, jo, new ResultCallback<MyJsonMessage<String>>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                LogUtils.v("pwd", "网络错误");
                                showMsg("修改失败");
                                SVProgressHUD.dismiss(ChangePassWordActivity.this);
                            }

                            @Override
                            public void onResponse(MyJsonMessage<String> result) {
                                // Dismissing first means every status branch below, including
                                // statuses not handled, leaves no HUD on screen.
                                SVProgressHUD.dismiss(ChangePassWordActivity.this);
                                if (result.getStatus() == 0) {
                                    // On success the session is torn down in this order: collected
                                    // activities are finished, the saved password is blanked, the
                                    // heartbeat service is stopped and the logout broadcast is
                                    // sent. Only then is the login screen started.
                                    ActivityCollector.finishAll();
                                    //清空密码
                                    SharePreferenceUtils.getInstance(ChangePassWordActivity.this).saveString("passWord", "");
                                    //关闭心跳服务
                                    Intent intentToStop = new Intent(ChangePassWordActivity.this, HeartbeatService.class);
                                    stopService(intentToStop);
                                    //发送广播关闭接收器
                                    Intent intentToLoginReceiver = new Intent(CommonURL.LOGIN_OUT_RECEIVRR);
                                    // The broadcast uses the LOGIN_OUT_RECEIVRR action, so any
                                    // receiver registered for that action is told the user has
                                    // been logged out.
                                    sendBroadcast(intentToLoginReceiver);
                                    Intent intentToLogin = new Intent(ChangePassWordActivity.this, LoginMainActivity.class);
                                    // NEW_TASK lets the login screen be started as the root of a
                                    // task while the other activities are being finished.
                                    intentToLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intentToLogin);
                                    finish();

                                } else if (result.getStatus() == -1) {
                                    showMsg("修改失败");
                                } else if (result.getStatus() == 114) {
                                    showMsg("密码错误");
                                }
                            }
                        });
                    } else {
                        // Without a connection nothing is posted and the HUD is never shown.
                        showMsg(getResources().getString(R.string.network_not_available));
                    }
                } else {
                    showMsg("密码长度不能小于6位");
                }

            } else {
                showMsg("两个输入的密码不一致");
            }

        } else {
            showMsg("请输入完整信息");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);          //统计页面
        MobclickAgent.onResume(this);     // 友盟统计时长
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);//移动分析(Mobclick Analysis)(友盟统计).Session时长统计功能.
        MobclickAgent.onPause(this);
    }

    private class OnEditOldPassword implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Only onTextChanged acts: length 1 or more shows the icon, and length 0 hides it. For
            // example, deleting the last character hides it. The other two watchers follow the
            // same rule for their own icons.
            if (s.length() >= 1) {
                cleanOldPwd.setVisibility(View.VISIBLE);
            } else {
                cleanOldPwd.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class OnEditPassword implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (s.length() >= 1) {
                // Same rule as the old-password watcher, applied to the new-password clear icon.
                cleadNewPwd.setVisibility(View.VISIBLE);
            } else {
                cleadNewPwd.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class OnEditRePassword implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (s.length() >= 1) {
                // Same rule again, applied to the confirmation field's clear icon.
                cleanNewRePwd.setVisibility(View.VISIBLE);
            } else {
                cleanNewRePwd.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
