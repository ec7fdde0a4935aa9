package com.ixmelia.doting.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

public class AddBabyAsynTask extends AsyncTask<String, Void, String> {
    private String TAG = "UpdateBadyInfoAsynTask";
    private Context context;
    private Handler handler;
    private static AddBabyAsynTask instance;

    private AddBabyAsynTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Returns one shared task; context and handler from later calls are ignored. An AsyncTask can
     * be executed only once, so the shared instance supports a single run.
     */
    public static AddBabyAsynTask getInsance(Context context, Handler handler) {
        if (instance == null) {
            instance = new AddBabyAsynTask(context, handler);
        }
        return instance;
    }

    @Override
    protected String doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
