/*
 * Parses and formats server time strings with SimpleDateFormat in the China locale, and builds
 * relative labels for display. Null or unparsable input becomes null inside parse, then an empty
 * string or 0 in the public methods, never an exception. The display methods compare against the
 * device clock at the moment of the call.
 */
package com.ixmelia.doting.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间的格式化与计算。服务器的时间为 yyyy-MM-dd HH:mm:ss
 */
public class TimeUtils {
    private static final String FULL = "yyyy-MM-dd HH:mm:ss";
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    private static Date parse(String time, String pattern) {
        if (time == null) {
            return null;
        }
        try {
            // A new formatter is made for each call because SimpleDateFormat keeps internal state
            // and is not thread-safe. Parsing uses the default time zone.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String timeFormat(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * 把 yyyy-MM-dd HH:mm:ss 的时间换成 pattern 格式，无法解析时为 ""
     */
    public static String timeFormat(String time, String pattern) {
        Date date = parse(time, FULL);
        return date == null ? "" : timeFormat(date.getTime(), pattern);
    }

    public static String timeFormatMMdd(String time, String pattern) {
        return timeFormat(time, pattern);
    }

    /**
     * 按 pattern 解析出毫秒数，无法解析时为 0
     */
    public static long timeFormatToLong(String time, String pattern) {
        Date date = parse(time, pattern);
        return date == null ? 0 : date.getTime();
    }

    /**
     * 两个 yyyy-MM-dd HH:mm:ss 时间相差的秒数（now - sendTime）
     */
    public static long getSecond(String now, String sendTime) {
        // A side that fails to parse counts as 0 ms, so one bad string yields a huge difference
        // instead of an error.
        return (timeFormatToLong(now, FULL) - timeFormatToLong(sendTime, FULL)) / 1000;
    }

    public static int getCurrentHour(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 点位时间不早于开始查看的时间即为新的点位
     */
    public static boolean isNewPointTime(long startTime, long pointTime) {
        return pointTime >= startTime;
    }

    private static Calendar dayStart(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * 日期部分，后面接 HH:mm 显示："今天 "、"昨天 "，今年的为 "MM-dd "，其他为 "yyyy-MM-dd "。无法解析时为 ""
     */
    public static String formatDisplayTime(String time, String pattern) {
        Date date = parse(time, pattern);
        if (date == null) {
            return "";
        }
        Calendar day = dayStart(date.getTime());
        Calendar today = dayStart(System.currentTimeMillis());
        // Both ends are set to midnight, so the gap is a whole number of days. Across a
        // daylight-saving change it is off by an hour, which rounding absorbs. For example,
        // yesterday 23:59 and today 00:01 give 1.
        long days = Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / (24.0 * HOUR));
        if (days == 0) {
            return "今天 ";
        } else if (days == 1) {
            return "昨天 ";
        } else if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return timeFormat(date.getTime(), "MM-dd ");
        }
        return timeFormat(date.getTime(), "yyyy-MM-dd ");
    }

    /**
     * 动态的发布时间：一分钟内 "刚刚"，一小时内 "N分钟前"，其他为 formatDisplayTime 加 HH:mm
     */
    public static String formatDisplayTimeIn(String time, String pattern) {
        Date date = parse(time, pattern);
        if (date == null) {
            return "";
        }
        long diff = System.currentTimeMillis() - date.getTime();
        // diff >= 0 keeps future times, such as a server clock ahead of the device, out of "刚刚".
        if (diff >= 0 && diff < MINUTE) {
            return "刚刚";
        } else if (diff >= 0 && diff < HOUR) {
            // Integer division rounds down: 125000 ms gives "2分钟前".
            return diff / MINUTE + "分钟前";
        }
        // formatDisplayTime parses time again and supplies the day part, so the result reads, for
        // example, "昨天 18:30".
        return formatDisplayTime(time, pattern) + timeFormat(date.getTime(), "HH:mm");
    }
}
