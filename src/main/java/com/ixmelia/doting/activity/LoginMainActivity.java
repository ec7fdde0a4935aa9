/*
 * Signs a user in with a username and password, or starts a third-party OAuth flow, and on success
 * opens the main screen. onCreate enables the push agent, and mRegisterCallback stores the push
 * device token in preferences through updateStatus. A connectivity receiver re-enables push
 * whenever a network returns. When the login button is pressed before the token exists, startTimer
 * checks preferences every 2 seconds and calls toLogin once the token appears. toLogin posts the
 * hashed credentials with the token in the URL, stores the session and a local User row, starts
 * the heartbeat service and loads groups.
 */
package com.ixmelia.doting.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.ActivityCollector;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.asynctask.LoadGroupAsynTask;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.User;
import com.ixmelia.doting.service.HeartbeatService;
import com.ixmelia.doting.utils.CommonMsg;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.CommonUtil;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.Md5Utils;
import com.ixmelia.doting.utils.NetWorkUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.view.LoadingDialog;
import com.ixmelia.doting.view.svfade.SVProgressHUD;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class LoginMainActivity extends BaseActivity implements View.OnClickListener {

    private Button Login_btn;// 登陆
    private TextView forget_password_tv;// 忘记密码
    private TextView login_main_regist;//注册

    private ImageView ivThirdLoginQQ, ivThirdLoginWeibo, ivClear;// 友盟里social的登陆
    private AutoCompleteTextView et_userName;// 用户名编辑框
    private EditText et_psw;// 密码编辑框

    /**
     * Preference store shared by every step here: it holds userName, passWord (MD5), token, userId
     * and deviceToken, and the login timer polls deviceToken from it.
     */
    private SharePreferenceUtils sp;

    final private String TAG = "LoginMainActivity";

    /**
     * Social service behind both the OAuth login and the platform user-info request; its config
     * also supplies the SSO handler that onActivityResult forwards results to.
     */
    private UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");

    /**
     * Created in initViews, shown when a password login starts, and dismissed on every outcome of
     * toLogin and in onDestroy.
     */
    private LoadingDialog loadDialog;
    private static final int MSG_NOTREAD_FAIL = 39;// 获取未读信息失败
    private static final int MSG_NOTREAD_SUCCESS = 32;// 获取未读信息成功

    private static final int MSG_GROUP_FAIL = 34;// 获取组信息失败
    private static final int MSG_GROUP_SUCCESS = 35;// 获取组信息成功

    private static final int MSG_GROUP_MEMBER_SUCCESS = 2390;//获取组成员成功
    private static final int MSG_GROUP_MEMBER_FAIL = 2134;//获取组成员错误

    // 消息推送的
    public IUmengRegisterCallback mRegisterCallback;
    /**
     * Both callbacks are assigned in the instance initializer below, which runs before onCreate,
     * so mRegisterCallback is already set when enable is called.
     */
    public IUmengUnregisterCallback mUnregisterCallback;
    private PushAgent mPushAgent;
    /**
     * Created while the Activity is constructed on the main thread, so the Runnables the push
     * callbacks post to it run updateStatus on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Filled in by myNetReceiver on each connectivity broadcast; nothing else reads them.
     */
    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;

    /**
     * Both are null while no poll is running; stopTimer sets them back to null because a cancelled
     * java.util.Timer cannot schedule again, so startTimer must build fresh objects.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        // sp has to exist before initViews, which reads the saved userName into the username
        // field.
        sp = SharePreferenceUtils.getInstance(this);
        initViews();
        initEvents();

        // 消息推送
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        // The register callback fires once the device gets a registration id, and updateStatus
        // then stores that id as deviceToken, the value a pending login waits for.
        mPushAgent.enable(mRegisterCallback);


        // 注册一个监听连接状态的broadcast
        // 网络连接变化的时候，会发送一个ation
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this Activity.
        this.registerReceiver(this.myNetReceiver, mFilter);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending token poll so the timer thread cannot call toLogin after the
        // Activity is gone.
        stopTimer();

        if (loadDialog.isShowing()) loadDialog.dismiss();
        unregisterReceiver(myNetReceiver);
    }

    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //如果相等的话就说明网络状态发生了变化
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                // A null active network means no connection at all and falls through to the
                // disconnected branch.
                mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
                    netInfo.getTypeName();

                    // Push is re-enabled on Wi-Fi, Ethernet or mobile, so a token that could not
                    // be obtained offline at startup can still arrive and unblock a waiting login.
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI || netInfo.getType() == ConnectivityManager.TYPE_ETHERNET || netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // 注册消息推送
                        LogUtils.e(TAG, "有网络网络。。。注册推送");
                        mPushAgent = PushAgent.getInstance(context);
                        mPushAgent.onAppStart();
                        mPushAgent.enable(mRegisterCallback);
                    }
                } else {
                    LogUtils.e("m_tag", "网络断开");
                }
            }
        }
    };


    @Override
    protected void initViews() {
        Login_btn = (Button) findViewById(R.id.login_main_btn);
        forget_password_tv = (TextView) findViewById(R.id.forget_password);
        login_main_regist = (TextView) findViewById(R.id.login_main_regist);
        ivThirdLoginQQ = (ImageView) findViewById(R.id.third_login_qq);
        ivThirdLoginWeibo = (ImageView) findViewById(R.id.third_login_weibo);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        et_userName = (AutoCompleteTextView) findViewById(R.id.login_main_username);
        et_psw = (EditText) findViewById(R.id.login_main_password);
        loadDialog = new LoadingDialog(this);
        loadDialog.setTitle("正在登录...");

        // Prefills the last username that toLogin saved after a successful login; the clear icon
        // is shown only when that text is not empty.
        et_userName.setText(sp.readString("userName"));
        if (TextUtils.isEmpty(et_userName.getText().toString())) {
            ivClear.setVisibility(View.GONE);
        } else {
            ivClear.setVisibility(View.VISIBLE);

        }

        et_userName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including setText calls, so the clear button also hides
                // after the iv_clear click empties the field.
                if (TextUtils.isEmpty(et_userName.getText().toString())) {
                    ivClear.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 按输入前缀查询本地保存过的用户名作为自动补全
                List<User> list = DataSupport
                        .where("username like ? ",
                                (et_userName.getText().toString() + "%"))
                        .find(User.class);
                // An empty result still builds an adapter with a zero-length array, which clears
                // earlier suggestions; for input "ab" the pattern is "ab%", matching stored
                // usernames that start with "ab".
                if (list != null) {
                    LogUtils.e(TAG, "数据库查询到" + list.size() + "   " + et_userName.getText().toString() + "%");
                    String[] name = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        LogUtils.e(TAG, "数据库查询到" + list.get(i).getUserName() + "");
                        name[i] = list.get(i).getUserName();
                    }
                    // The adapter is rebuilt after every keystroke, so suggestions always reflect
                    // the current prefix.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoginMainActivity.this, R.layout.layout_autocompletetextview, name);
                    et_userName.setAdapter(adapter);
                }

            }
        });

    }

    @Override
    protected void initEvents() {
        Login_btn.setOnClickListener(this);
        forget_password_tv.setOnClickListener(this);
        login_main_regist.setOnClickListener(this);
        ivThirdLoginQQ.setOnClickListener(this);
        ivThirdLoginWeibo.setOnClickListener(this);
        ivClear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The two social icons start OAuth, the clear icon empties the username, and the login
        // button runs the password login.
        switch (v.getId()) {
            case R.id.third_login_qq:// qq登陆
                login(SHARE_MEDIA.QQ);
                break;
            case R.id.third_login_weibo:// 新浪登陆
                login(SHARE_MEDIA.SINA);
                break;
            case R.id.forget_password:// 忘记密码
                Intent intent = new Intent(LoginMainActivity.this,
                        ForgetPassWordActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_clear:
                et_userName.setText("");
                break;
            case R.id.login_main_btn:// 登陆
                // Both values are trimmed, so input made only of spaces counts as empty and shows
                // the name_pwd_null toast.
                String username = et_userName.getText().toString().trim();
                final String pwd = et_psw.getText().toString().trim();
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
                    Toast.makeText(this, R.string.name_pwd_null,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Shown before either branch so the user sees progress even while the login
                    // waits for the device token.
                    loadDialog.show();
                    LogUtils.e(TAG, "友盟的token " + sp.readString("deviceToken"));


                    //如果deviceToken为空就等待获取后再登录
                    if (TextUtils.isEmpty(sp.readString("deviceToken"))) {
                        // Stopping first means repeated taps cancel the previous poll and start a
                        // new one with the latest credentials instead of scheduling twice.
                        stopTimer();
                        startTimer(username, pwd);
                    } else {
                        toLogin(username, pwd);
                    }
                }
                break;
            case R.id.login_main_regist://注册
                startActivity(new Intent(LoginMainActivity.this, RegisetActivity.class));
                break;
            default:
                break;
        }

    }


    /**
     * 登录验证
     *
     * @param username
     * @param pwd
     */
    private void toLogin(String username, String pwd) {
        // Only the MD5 of the password is sent, never the plain text; loginType is always 1 on
        // this path.
        JSONObject loginJson = new JSONObject();
        loginJson.put("userName", username);
        loginJson.put("password", Md5Utils.encodeMD5(pwd));
        loginJson.put("loginType", 1);
        // The push token is the last path segment: with deviceToken "abc" the URL is
        // CommonURL.LOGIN + "/abc".
        String url = CommonURL.LOGIN + "/" + sp.readString("deviceToken");

        // With no connection the request is never sent; the dialog is closed and a message is
        // shown in the else branch.
        if (NetWorkUtils.getInstance(this).getConnectState() != NetWorkUtils.NetWorkState.NONE) {
            new OkHttpUtils(this).Post(url, loginJson, new ResultCallback<MyJsonMessage<User>>() {

                @Override
                public void onError(Request arg0, Exception arg1) {
                    LogUtils.e(TAG, "onError");
                    loadDialog.dismiss();

                    CommonUtil.showMsg(getApplicationContext(), getString(R.string.login_error));
                }

                @Override
                public void onResponse(final MyJsonMessage<User> t) {
                    LogUtils.e(TAG, "status = " + t.getStatus());
                    // Status 0 counts as success; any other status is turned into a message
                    // through CommonMsg.getMessageToast.
                    if (t.getStatus() == 0) {
                        // userId is stored first because LoadGroupAsynTask below reads it back
                        // from preferences; userName and the hashed password come from the input
                        // fields, not from the response.
                        sp.saveString("userId", String.valueOf(t.getData().getId()));
                        sp.saveString("userName", et_userName.getText().toString().trim());
                        sp.saveString("passWord", Md5Utils.encodeMD5(et_psw.getText().toString().trim()));
                        sp.saveString("token", t.getToken());

                        //登录成功 开启服务并不停
                        Intent intentToService = new Intent(LoginMainActivity.this, HeartbeatService.class);
                        // Started on each successful login and not stopped here, so it keeps
                        // running after this Activity finishes.
                        startService(intentToService);

                        // Looks up the local copy of this account by its server id, to decide
                        // between insert and update.
                        List<User> userList = DataSupport
                                .where(" userdbid == ?", "" + t.getData().getId())
                                .find(User.class);
                        // No local row yet: every profile field from the response is copied into a
                        // new User and saved.
                        if (userList.size() == 0) {
                            User u = new User();
                            u.setAddr(t.getData().getAddr());
                            u.setCreateTime(t.getData().getCreateTime());
                            u.setEmail(t.getData().getEmail());
                            u.setIcon(t.getData().getIcon());
                            u.setUserDBid(t.getData().getId());
                            u.setPassword(t.getData().getPassword());
                            u.setPhone(t.getData().getPhone());
                            u.setSex(t.getData().getSex());
                            u.setTel(t.getData().getTel());
                            u.setUpdateTime(t.getData().getUpdateTime());
                            u.setUserName(t.getData().getUserName());
                            u.setBellTime(t.getData().getBellTime());
                            u.save();
                        } else {
                            String updateTime = userList.get(0).getUpdateTime();
                            // The stored row is rewritten only when the server's updateTime
                            // differs, so an unchanged profile costs no database write.
                            if (!updateTime.equals(t.getData().getUpdateTime())) {
                                ContentValues values = new ContentValues();
                                values.put("addr", t.getData().getAddr());
                                values.put("createtime", t.getData().getCreateTime());
                                values.put("email", t.getData().getEmail());
                                values.put("icon", t.getData().getIcon());
                                values.put("password", t.getData().getPassword());
                                values.put("phone", t.getData().getPhone());
                                values.put("sex", t.getData().getSex());
                                values.put("tel", t.getData().getTel());
                                values.put("updatetime", t.getData().getUpdateTime());
                                values.put("username", t.getData().getUserName());
                                values.put("userdbid", t.getData().getId());
                                values.put("belltime", t.getData().getBellTime());
                                // Updates every row whose userdbid matches, using the same column
                                // names the insert path fills.
                                DataSupport.updateAll(User.class, values, "userdbid==? ", "" + t.getData().getId());
                            }
                        }

                        // Group loading starts in the background before MainActivity opens and is
                        // not awaited.
                        new LoadGroupAsynTask(sp.readString("userId"), LoginMainActivity.this).execute();

                        Intent intentToMain = new Intent(LoginMainActivity.this, MainActivity.class);
                        startActivity(intentToMain);
                        loadDialog.dismiss();
                        // Finishing removes the login screen, so Back from MainActivity does not
                        // return here.
                        finish();
                    } else {
                        loadDialog.dismiss();
                        // The dialog is closed before the message is shown, so the user can edit
                        // the credentials and retry.
                        SVProgressHUD.showInfoWithStatus(LoginMainActivity.this, CommonMsg.getMessageToast(t.getStatus()), SVProgressHUD.SVProgressHUDMaskType.None);
                    }
                }
            });
        } else {
            loadDialog.dismiss();
            showMsg("网络连接不可用");
        }
    }

    /**
     * On status 0 this callback saves userName, the hashed password and the token (but not
     * userId), then opens MainActivity and finishes; on other statuses it shows the server's
     * message.
     */
    private ResultCallback<MyJsonMessage<User>> stringResultCallback = new MyResultCallback<MyJsonMessage<User>>() {

        @Override
        public void onError(Request request, Exception e) {
            LogUtils.e(TAG, "onError , e = " + e.getMessage());
            CommonUtil.showNetWorkDownMsg(getApplicationContext());
            if (loadDialog.isShowing()) loadDialog.dismiss();
        }

        @Override
        public void onResponse(MyJsonMessage<User> response) {
            if (loadDialog.isShowing()) loadDialog.dismiss();
            if (response.getStatus() == 0) {
                SharePreferenceUtils sp = SharePreferenceUtils.getInstance(LoginMainActivity.this);
                sp.saveString("userName", et_userName.getText().toString().trim());
                sp.saveString("passWord", Md5Utils.encodeMD5(et_psw.getText().toString().trim()));
                sp.saveString("token", response.getToken());
                startActivity(new Intent(LoginMainActivity.this, MainActivity.class));
                finish();
            } else {
                CommonUtil.showMsg(getApplicationContext(), response.getMsg());
            }
        }
    };

    /**
     * Only forwards onBefore and onAfter to ResultCallback, so subclasses still implement just
     * onError and onResponse.
     */
    public abstract class MyResultCallback<T> extends ResultCallback<T> {
        @Override
        public void onBefore(Request request) {
            super.onBefore(request);
        }

        @Override
        public void onAfter() {
            super.onAfter();
        }

    }

    /**
     * @功能描述 : 添加qq平台登录
     */
    private void addQQQZonePlatform() {
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";

        // 添加QQ支持, 并且设置QQ分享内容的target url
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
        qqSsoHandler.setTargetUrl("http://www.umeng.com");
        // Each handler takes effect only once addToSocialSDK registers it; the QQ and QZone
        // handlers share the same id and key.
        qqSsoHandler.addToSocialSDK();

        // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId,
                appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * OAuth result path: onComplete with a non-empty uid goes on to getUserInfo, while an empty
     * uid, an error or a cancel only shows a toast.
     */
    private void login(SHARE_MEDIA platform) {

        mController.doOauthVerify(LoginMainActivity.this, platform,
                new SocializeListeners.UMAuthListener() {

                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        Toast.makeText(LoginMainActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA platform) {
                        Toast.makeText(LoginMainActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {

                        // A completed callback without a uid is still treated as a failed
                        // authorization.
                        String uid = value.getString("uid");
                        if (!TextUtils.isEmpty(uid)) {
                            getUserInfo(platform);

                        } else {
                            Toast.makeText(LoginMainActivity.this, "授权失败...", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(LoginMainActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fetches the platform profile, then only logs it and shows it in a toast; nothing is saved
     * and no server login follows.
     */
    private void getUserInfo(SHARE_MEDIA platform) {
        mController.getPlatformInfo(LoginMainActivity.this,
                platform, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int arg0, Map<String, Object> info) {
                        // A null info map produces no feedback at all.
                        if (info != null) {
                            LogUtils.e(TAG, "获取用户信息成功！" + "----" + info.toString());
                            Toast.makeText(LoginMainActivity.this, "获取用户信息成功！" + "----" + info.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /** 使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        // getSsoHandler returns null for request codes that no SSO handler registered, so other
        // results are ignored here.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics agent can track time on this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 按返回键退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes every collected Activity and then ends the process; other keys return
        // false without calling super, so this Activity leaves them unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityCollector.finishAll();
            finish();
            System.exit(0);
        }
        return false;
    }

    /**
     * 注册消息推送
     */
    {
        // Push callbacks can run off the main thread, so both hand updateStatus to the main-thread
        // handler instead of calling it directly.
        mRegisterCallback = new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String registrationId) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateStatus();
                    }
                });

            }
        };

        mUnregisterCallback = new IUmengUnregisterCallback() {

            @Override
            public void onUnregistered(String registrationId) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateStatus();
                    }
                });
            }
        };
    }

    private void updateStatus() {
        // Writing this value to preferences is what the startTimer poll and later toLogin calls
        // read as deviceToken.
        String deviceToken = mPushAgent.getRegistrationId();
        Log.e(TAG, "友盟token:" + deviceToken);
        SharePreferenceUtils.getInstance(this).saveString("deviceToken", deviceToken);
        final String pkgName = getApplicationContext().getPackageName();
        String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:"
                        + "%s",
                mPushAgent.isEnabled(), mPushAgent.isRegistered(),
                mPushAgent.getRegistrationId());
        Log.e(TAG, "updateStatus:"
                + String.format("enabled:%s  isRegistered:%s",
                mPushAgent.isEnabled(), mPushAgent.isRegistered()));
        Log.e(TAG, "=============================");
    }


    /**
     * The two credentials are captured by the task and reused on every check until the token is
     * found.
     */
    private void startTimer(final String username, final String pwd) {
        LogUtils.e(TAG, "  startTimer ");
        // Reuses a timer that is still live; after stopTimer both fields are null again, so new
        // ones are built here.
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            // 每2秒检查一次deviceToken，取到后登录并停止定时器
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    LogUtils.e(TAG, "定时器中检测token ");
                    // The first check runs right away and then every 2000 ms; if the token is
                    // saved at 3 s, the checks at 0 s and 2 s find nothing and the one at 4 s
                    // starts the login.
                    if (!TextUtils.isEmpty(sp.readString("deviceToken"))) {
                        LogUtils.e(TAG, "获取到token ");
                        // The login touches the screen (its messages and dialog), so it runs on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toLogin(username, pwd);
                            }
                        });
                        // Cancels the timer and task after handing the login to the main thread,
                        // so toLogin is queued only once for this poll.
                        stopTimer();
                    }
                }
            };
        }
        if (mTimer != null && mTimerTask != null) {
            // Delay 0 with a 2000 ms period means the first check runs immediately on the timer's
            // background thread.
            mTimer.schedule(mTimerTask, 0, 2000);
        }
    }

    /**
     * Safe to call when nothing is running: each field is cancelled only if set and then cleared,
     * so startTimer can build new objects afterwards.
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
