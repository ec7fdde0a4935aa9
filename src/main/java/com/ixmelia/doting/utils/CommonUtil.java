/*
 * Static helpers: short toasts, a time-based file name, format checks for email and phone, sending
 * an SMS to the watch, and shifting a WGS-84 coordinate to GCJ-02 for the map.
 */
package com.ixmelia.doting.utils;

import android.content.Context;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

    public static void showMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showNetWorkDownMsg(Context context) {
        showMsg(context, "网络连接不可用，请检查您的网络");
    }

    /**
     * 按时间生成的文件名，如 20160101120000
     */
    public static String fileTimeName() {
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between threads.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    public static boolean checkEmail(String email) {
        // The local part allows word characters, dot, plus and hyphen. The domain needs at least
        // one dot-separated label after the first, so a domain with no dot fails.
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static boolean isPhoneNum(String phone) {
        return Utils.isMobileNO(phone);
    }

    /**
     * 给手表发短信指令，发送成功返回 true
     */
    public static boolean sendSms(String phone, String text) {
        try {
            // With no sent or delivery intents, true only means the system accepted the message,
            // not that the watch received it.
            SmsManager.getDefault().sendTextMessage(phone, null, text, null, null);
            return true;
        } catch (Exception e) {
            LogUtils.e("CommonUtil", "短信发送失败:" + e);
            return false;
        }
    }

    /**
     * 手表上报的 GPS 坐标（WGS-84）纠偏为地图坐标（GCJ-02）。shifting 为 1 的点不需纠偏，调用方不会传入
     */
    public static LatLng ConverterLatLng(LatLng source, int shifting, Context context) {
        double lat = source.latitude;
        double lng = source.longitude;
        // Offsets are taken from 105°E, 35°N, the origin used by the polynomial terms below.
        double x = lng - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + wave(x) + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + wave(x) + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        // a is the semi-major axis in metres and ee the eccentricity squared. The next lines turn
        // the metre-scale offsets into degrees at this latitude.
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        // Every input point is shifted; there is no test for whether the point lies inside any
        // region.
        return new LatLng(lat + dLat, lng + dLng);
    }

    /**
     * A periodic term that both the latitude and the longitude offset add.
     */
    private static double wave(double x) {
        return (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
    }
}
