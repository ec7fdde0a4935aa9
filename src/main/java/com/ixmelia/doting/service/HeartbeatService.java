/*
 * Keeps a self-reposting Runnable on a main-thread Handler. Each run sends a keep-alive request
 * and schedules the next run INTERVAL later. onStartCommand removes any pending run before
 * posting, so repeated starts do not stack loops. onDestroy removes it to end the cycle.
 */
package com.ixmelia.doting.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.ixmelia.doting.utils.CommonURL;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.OkHttpUtils;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.callback.ResultCallback;

/**
 * 心跳服务：登录后启动，每隔一段时间向服务器报到，保持登录（token 由 OkHttpUtils 放在 x-auth-token 中）
 */
public class HeartbeatService extends Service {
    private static final String TAG = "HeartbeatService";
    /**
     * 60 × 1000 = 60,000 ms, one beat per minute.
     */
    private static final long INTERVAL = 60 * 1000;//心跳间隔

    private final Handler handler = new Handler();
    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            keepAlive();
            // The next beat is scheduled when the request is sent, not when it returns, so a slow
            // or failed request does not delay the cycle.
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(beat);
        handler.post(beat);
        // START_STICKY has the system restart the service after it is killed, which calls this
        // again and restarts the beat.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(beat);
        super.onDestroy();
    }

    private void keepAlive() {
        new OkHttpUtils(this).Post(CommonURL.KEEP_ALIVE, new JSONObject(), new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LogUtils.e(TAG, "心跳失败:" + e);
            }

            @Override
            public void onResponse(String response) {
                LogUtils.d(TAG, "心跳:" + response);
            }
        });
    }
}
