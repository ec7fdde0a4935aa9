package com.ixmelia.doting.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

public class AddBabyAsynTask extends AsyncTask<String, Void, String> {
    private String TAG = "UpdateBadyInfoAsynTask";
    private Context context;
    private Handler handler;

    private AddBabyAsynTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Returns a new task for this context and handler on each call, as an AsyncTask can be
     * executed only once.
     */
    public static AddBabyAsynTask getInsance(Context context, Handler handler) {
        return new AddBabyAsynTask(context, handler);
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
