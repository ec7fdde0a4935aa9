/*
 * Returns a fixed image URL from the background step and delivers it to the given Handler as
 * message 113; no network request is made.
 */
package com.ixmelia.doting.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

public class WelComeNetWorkBGTask extends AsyncTask<String, Void, String> {
    private Handler handler;


    public WelComeNetWorkBGTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        return "http://f2.dn.anqu.com/down/YTcwNA==/allimg/1401/54-140113095500.png";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // With no handler the result is dropped.
        if (handler != null) {
            Message msg = handler.obtainMessage(113, result);
            msg.sendToTarget();
        }
    }
}
