// Replaces LitePal's Connector; written from the app's callers. Opens the app's SQLite database on
// LitePalApplication's context; DataSupport creates each model's table when it is first used.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

public class Connector {
    private static Context helperContext;
    private static SQLiteOpenHelper helper;

    public static synchronized SQLiteDatabase getDatabase() {
        Context c = LitePalApplication.getContext();
        if (helper == null || c != helperContext) {
            helperContext = c;
            helper = new SQLiteOpenHelper(c, "data.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }
}
