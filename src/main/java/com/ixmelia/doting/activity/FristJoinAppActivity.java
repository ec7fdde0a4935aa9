/*
 * Launch screen that starts analytics, push and database services, then forwards either to a
 * first-run guide or to the welcome screen. onCreate logs device details and any intent extras,
 * enables the push agent with mRegisterCallback and creates the database through Connector. It
 * then posts a zero-delay runnable that picks the next activity from the "firststart" preference
 * and finishes this one. Push callbacks hop onto handler and call updateStatus, which stores the
 * registration id under "deviceToken". onResume and onPause report this screen to MobclickAgent
 * under TAG.
 */
package com.ixmelia.doting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.ixmelia.doting.R;
import com.ixmelia.doting.utils.Bimp;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;

import java.util.Set;

import org.json.JSONObject;
import org.litepal.tablemanager.Connector;

/*************    加载页   ******************/
public class FristJoinAppActivity extends Activity {
    /**
     * Used both as the log tag and as the page name for manual page statistics.
     */
    private String TAG = "FristJoinAppActivity";
    private PushAgent mPushAgent;
    private SharePreferenceUtils preferences;
    private SharedPreferences.Editor editor;
    /**
     * Created on the thread that builds the activity, so runnables posted to it run there;
     * handleMessage does nothing and only post is used.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.setDebugMode(true);  // 设置模式debug 调试模式
        MobclickAgent.openActivityDurationTrack(false); // 默认情况，Activity统计若是通过声明每个Activity类来调用页面统计的API，统计就会变成按Activity归类
        // Logs the JSON from getDeviceInfo, or an empty string if gathering it failed.
        LogUtils.e(TAG, getDeviceInfo(this));

        preferences = SharePreferenceUtils.getInstance(this);

        printKeyValue();
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();

        // Registration reports arrive in mRegisterCallback, which leads to the token being stored.
        mPushAgent.enable(mRegisterCallback);
        // 注册推送服务 每次调用register都会回调该接口
        UmengRegistrar.getRegistrationId(this);
        //创建数据库
        Connector.getDatabase();

        // Even with a zero delay, routing is deferred until onCreate and the current main-thread
        // work have finished.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The flag is set only when it reads false, so the guide is shown once and later
                // launches go to the welcome screen.
                if (!preferences.readBoolean("firststart")) {
                    preferences.saveBoolean("firststart", true);
                    // 新手引导
                    Intent intent = new Intent();
                    intent.setClass(FristJoinAppActivity.this, GuideActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so back does not return
                    // to it.
                    finish();
                } else {
                    // 欢迎页
                    Intent intent = new Intent();
                    intent.setClass(FristJoinAppActivity.this, WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);  // 统计页面
        MobclickAgent.onPause(this);  // 统计时长

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);  // 统计页面
        MobclickAgent.onResume(this);  // 统计时长
    }


    /**
     * 按屏幕尺寸加载欢迎页背景图
     */
    private Bitmap getWelcomeBG() {
        // The requested size is the pixel size multiplied by density; for example, 1080 x 1920 at
        // density 3 targets 3240 x 5760.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = (int) (dm.widthPixels * dm.density); // 屏幕宽度
        int height = (int) (dm.heightPixels * dm.density); // 屏幕高度

        LogUtils.e("WH", "Second method:" + "Y=" + width + ";X=" + height);
        return Bimp.decodeSampledBitmapFromResource(this.getResources(), R.drawable.main_index, width, height);
    }

    // 获取设备信息
    public static String getDeviceInfo(Context context) {
        // Builds JSON with "mac" and "device_id". device_id falls back from the telephony id to
        // the MAC, then to ANDROID_ID, each time the previous value is empty. Any exception, such
        // as a missing service or permission, is printed and an empty string is returned.
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);

            String device_id = tm.getDeviceId();

            WifiManager wifi = (WifiManager) context.getSystemService(
                    Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void printKeyValue() {
        // Each extra is read with getString, so values stored under other types are logged as
        // null.
        Bundle bun = getIntent().getExtras();
        if (bun != null) {
            Set<String> keySet = bun.keySet();
            for (String key : keySet) {
                String value = bun.getString(key);
                Log.e(TAG, key + ":" + value);
            }

        }
    }

    /**
     * Posts to handler so that updateStatus runs on the activity's thread, whichever thread the
     * push library calls back on.
     */
    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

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
    /**
     * Mirrors mRegisterCallback for unregistration.
     */
    public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {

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

    private void updateStatus() {
        // Reads the id from the agent rather than from the callback argument, and saves it under
        // "deviceToken".
        String deviceToken = mPushAgent.getRegistrationId();

        Log.e(TAG, "友盟token:" + deviceToken);
        SharePreferenceUtils.getInstance(this).saveString("deviceToken", deviceToken);

        String pkgName = this.getApplicationContext().getPackageName();
        String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s",
                mPushAgent.isEnabled(), mPushAgent.isRegistered(), mPushAgent.getRegistrationId());
        Log.e(TAG, "updateStatus:" + String.format("enabled:%s  isRegistered:%s", mPushAgent.isEnabled(), mPushAgent.isRegistered()));
        Log.e(TAG, "=============================");
    }
}
