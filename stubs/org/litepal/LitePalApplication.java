// Replaces LitePal's LitePalApplication; written from the app's callers: the app's Application extends it,
// and the database opens on the context kept here.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
