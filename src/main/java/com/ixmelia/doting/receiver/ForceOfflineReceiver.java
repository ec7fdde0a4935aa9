/*
 * Handles a forced-logout broadcast by showing a non-cancelable system-alert dialog that displays
 * the optional "time" extra. Both dialog buttons run the same steps: blank the saved password,
 * broadcast the logout action, finish the collected activities and open the login screen in a new
 * task. The inner dialog reads the receiver's time field, so onReceive stores it before building
 * the dialog. Its builder() creates the views that every setter and show() use, so builder() must
 * be called first. autoLogin posts the stored credentials to the login endpoint and, on status 0,
 * saves the new token and userId and restarts the socket connection.
 */
package com.ixmelia.doting.receiver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.LoginMainActivity;
import com.ixmelia.doting.activity.MainActivity;
import com.ixmelia.doting.activity.base.ActivityCollector;
import com.ixmelia.doting.bean.json.MyJsonMessage;
import com.ixmelia.doting.bean.json.User;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.zhy.http.okhttp.callback.ResultCallback;

/**
 * 强制下线的广播，弹出对话框，两个按钮都清除密码并跳转到登录界面
 */

public class ForceOfflineReceiver extends BroadcastReceiver {
    private String TAG = "ForceOfflineReceiver";
    /**
     * Action string for addressing this receiver; onReceive does not check the intent's action
     * itself.
     */
    public final static String ACTION_OFFLINE = "android.intent.action.OFF_LINE";
    /**
     * Kept on the receiver instance, so an intent without the extra shows whatever this instance
     * last stored, or the empty string.
     */
    private String time = "";

    @Override
    public void onReceive(final Context context, Intent intent) {
        LogUtils.e(TAG,"强制下线的广播");
        if (intent.getStringExtra("time") != null) {
            time = intent.getStringExtra("time");
        }
        // The chain order matters because builder() creates the views the setters use. The
        // "positive" setter labels the cancel view and the "negative" setter labels the sure view.
        new OfflineAlertDialog(context).builder().setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.e(TAG,"点击取消");
                // Only the "passWord" key is blanked; other saved values such as the token are
                // left as they are.
                SharePreferenceUtils.getInstance(context).saveString("passWord", "");
                Intent intentToLoginReceiver = new Intent(CommonURL.LOGIN_OUT_RECEIVRR);
                context.sendBroadcast(intentToLoginReceiver);
                ActivityCollector.finishAll();
                Intent intent = new Intent(context, LoginMainActivity.class);
                // The Context here is the one handed to the receiver and may not be an Activity,
                // and starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }).setNegativeButton("重新登录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the cancel button, so either choice ends on the login screen
                // without a saved password.
                SharePreferenceUtils.getInstance(context).saveString("passWord", "");
                Intent intentToLoginReceiver = new Intent(CommonURL.LOGIN_OUT_RECEIVRR);
                context.sendBroadcast(intentToLoginReceiver);
                ActivityCollector.finishAll();
                Intent intent = new Intent(context, LoginMainActivity.class);
                intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }).show();
    }

    //直接走服务端的登录
    private void autoLogin(final Context context, String userName, String passWord) {
        // loginType is fixed at 1; the stored deviceToken is appended as a path segment, so a
        // token "d1" gives a URL ending in "/d1".
        JSONObject json = new JSONObject();
        json.put("userName", userName);
        json.put("password", passWord);
        json.put("loginType", 1);
        new OkHttpUtils(context).Post(CommonURL.LOGIN+"/"+SharePreferenceUtils.getInstance(context).readString("deviceToken"), json, new ResultCallback<MyJsonMessage<User>>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(MyJsonMessage<User> response) {
                // Only status 0 changes state; any other status, and any error, leaves the saved
                // values and the connection as they were.
                if (response.getStatus()==0){
                    LogUtils.e(TAG,"下线提示自动登录    成功了");
                    SharePreferenceUtils SpUtil = SharePreferenceUtils.getInstance(context);
                    SpUtil.saveString("token", response.getToken());
                    SpUtil.saveString("userId", String.valueOf(response.getData().getId()));

                    // Runs after the new token and userId are saved; MainActivity.binder is read
                    // statically here and must already be set.
                    MainActivity.binder.getService().disConnent();
                    MainActivity.binder.getService().initWebSocket();
                }
            }
        });
    }

    /**
     * Inner, non-static class, so tvTime can read the enclosing receiver's time field.
     */
    class OfflineAlertDialog {
        private Context context;
        private Dialog dialog;
        private LinearLayout lLayout_bg;
        private TextView btn_sure, btn_canel, tvTime;
        private Display display;

        public OfflineAlertDialog(Context context) {
            this.context = context;
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            // The default display is read once and later used to size the dialog width.
            display = windowManager.getDefaultDisplay();
        }

        public OfflineAlertDialog builder() {
            // 获取Dialog布局
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_offline_layout, null);

            // 获取自定义Dialog布局中的控件
            lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
            btn_sure = (TextView) view.findViewById(R.id.offline_sure);
            btn_canel = (TextView) view.findViewById(R.id.offline_canel);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            // 定义Dialog布局和参数
            dialog = new Dialog(context, R.style.AlertDialogStyle);
            dialog.setContentView(view);
            // TYPE_SYSTEM_ALERT lets the dialog appear from a receiver Context that has no
            // activity window, which requires the system alert window permission.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

            // 调整dialog背景大小
            dialog.setCancelable(false);

            btn_canel.setVisibility(View.VISIBLE);
            tvTime.setText(time);
            // Width is 75% of the display, truncated to int, e.g. 1080 px gives 810 px; height
            // wraps the content.
            lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                    (int) (display.getWidth() * 0.75), FrameLayout.LayoutParams.WRAP_CONTENT));
            return this;
        }

        public OfflineAlertDialog setCancelable(boolean cancel) {
            dialog.setCancelable(cancel);
            return this;
        }

        public OfflineAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
            // An empty label falls back to the default text; any other string is used as given.
            if ("".equals(text)) {
                btn_canel.setText("取消");
            } else {
                btn_canel.setText(text);
            }
            // The caller's listener runs before the dialog is dismissed, so its activity switch
            // starts while the dialog is still showing.
            btn_canel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dialog.dismiss();
                }
            });

            return this;
        }

        public OfflineAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
            if ("".equals(text)) {
                btn_sure.setText("重新登录");
            } else {
                btn_sure.setText(text);
            }
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dialog.dismiss();
                }
            });

            return this;
        }

        public void show() {
            dialog.show();
        }
    }
}
