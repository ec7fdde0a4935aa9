/*
 * Runs one download per start command on a background thread. It copies the HTTP response body to
 * a file, reports whole-percent progress through a Handler kept in the application's shared map,
 * and opens the installer when the copy finishes. A volatile stopped flag, set in onDestroy, lets
 * the thread leave the copy loop early and skip the install. The thread calls stopSelf after both
 * success and failure.
 */
package com.ixmelia.doting.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.ixmelia.doting.MyApp.MyApp;
import com.ixmelia.doting.utils.FileUtils;
import com.ixmelia.doting.utils.LogUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载新版APK：extra "url" 下载到存储目录下的 "apkName"，进度（0-100）通过 MyApp 中 "handler" 的
 * what=2 消息交给下载界面，下载完成后打开安装界面
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    /**
     * Volatile because onDestroy writes it on the main thread while the download thread reads it
     * in its loop.
     */
    private volatile boolean stopped;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent or no url the service stops at once. START_NOT_STICKY means the
        // system does not restart the service to redo a download it killed.
        final String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // The target file is resolved on the calling thread, before the worker starts.
        final File file = new File(new FileUtils(this).getStorageDirectory(), intent.getStringExtra("apkName"));
        new Thread() {
            @Override
            public void run() {
                download(url, file);
            }
        }.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }

    private void download(String url, File file) {
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // contentLength is -1 when the server sends no length. In that case progress stays 0
            // until the final report of 100.
            long total = response.body().contentLength();
            file.getParentFile().mkdirs();
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int last = -1;
            int n;
            while (!stopped && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // For example, 4,096,000 of 8,192,000 bytes gives 50. A report is sent only when
                // this whole percent changes, so each download sends at most 101 reports.
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != last) {
                    last = progress;
                    report(progress);
                }
            }
            out.close();
            in.close();
            // If a stop came during the copy, the partial file stays on disk and no install is
            // started.
            if (!stopped) {
                // Makes sure the screen sees 100 even when the length was unknown or rounding
                // never reached it.
                if (last != 100) {
                    report(100);
                }
                install(file);
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "下载失败:" + e);
        }
        // Reached after success and after an IOException alike.
        stopSelf();
    }

    private void report(int progress) {
        // The handler is looked up on each report, so a screen that registers or removes it during
        // the download is respected. A missing entry, or an entry that is not a Handler, drops the
        // report.
        Object handler = ((MyApp) getApplication()).getHashMap().get("handler");
        if (handler instanceof Handler) {
            ((Handler) handler).obtainMessage(2, progress).sendToTarget();
        }
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is needed because a Service has no activity task of its own to start into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
