/*
 * Decides whether the notification shade is dark by measuring the brightness of the system's
 * notification title text colour.
 */
package com.ixmelia.doting.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

public class NotificationUtil {

    /**
     * 系统通知标题的文字颜色为浅色时，通知栏为深色
     */
    public static boolean isDarkNotificationBar(Context context) {
        TypedArray a = context.obtainStyledAttributes(android.R.style.TextAppearance_StatusBar_EventContent_Title,
                new int[]{android.R.attr.textColor});
        int color = a.getColor(0, Color.BLACK);
        a.recycle();
        // Weighted brightness from 0 to 255, using weights of 299, 587 and 114 per thousand. White
        // gives 255, so true; black, the fallback colour, gives 0.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness > 128;
    }
}
