/*
 * Small helpers: regex checks on user input, dp-to-pixel conversion, random UUIDs, the last
 * segment of a path, and short toasts.
 */
package com.ixmelia.doting.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.UUID;

public class Utils {

    /**
     * 用户名：字母开头，支持字母、数字、下划线，6-16的长度
     */
    public static boolean isUserName(String userName) {
        // matches requires the whole string to fit the pattern: one letter plus 5 to 15 more
        // characters gives a length of 6 to 16.
        return userName != null && userName.matches("[A-Za-z][A-Za-z0-9_]{5,15}");
    }

    /**
     * 密码：支持字母、数字、下划线，6-16的长度
     */
    public static boolean isPassWord(String passWord) {
        return passWord != null && passWord.matches("[A-Za-z0-9_]{6,16}");
    }

    /**
     * 手机号码：1 开头，第二位 3-9，共11位数字
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9][0-9]{9}");
    }

    public static int dipToPixel(Context context, int dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values: 10 dp at
        // density 1.5 gives 15.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 路径或地址的最后一段
     */
    public static String getFileName(String path) {
        // With no slash, lastIndexOf returns -1 and the whole string comes back. A trailing slash
        // gives an empty string.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
