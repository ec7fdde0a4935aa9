/*
 * Reads a text asset in the background and hands its contents to the caller's Handler as message
 * 110. The first parameter selects the action: "getdata" loads login.txt from the app assets,
 * decoded as GB2312, while "updata" and any other value leave the result null.
 */
package com.ixmelia.doting.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ixmelia.doting.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class UpdateBadyInfoAsynTask extends AsyncTask<String, Void,Object> {
    private String TAG = "UpdateBadyInfoAsynTask";
    private Context context;
    private Handler handler;


    public UpdateBadyInfoAsynTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(String... params) {
        String result = null;
        // The task needs at least one non-null parameter; with none, indexing or equals throws.
        if (params[0].equals("getdata")) {
            result = getJsonFromAssets(context,"login.txt");
        } else if (params[0].equals("updata")) {

        }
        LogUtils.e(TAG, "result的数据"+result);
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (handler != null) {
            // The message object is the asset text, or null when no read was done.
            Message msg = handler.obtainMessage(110, result);
            msg.sendToTarget();
        }
    }

    /**
     * Reads the whole asset in chunks of 8192 chars; after an IOException it returns whatever was
     * read before the error.
     */
    public static String getJsonFromAssets(Context mContext, String filename) {
        Writer writer = new StringWriter();
        char[] buffer = new char[8192];
        Reader reader= null;
        InputStream is =null;
        try {
            is = mContext.getResources().getAssets().open(filename);
            // The asset bytes are decoded as GB2312, not the platform default charset.
            reader = new BufferedReader(new InputStreamReader(is, "GB2312"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }
}
