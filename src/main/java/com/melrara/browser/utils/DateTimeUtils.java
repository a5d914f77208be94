/*
 * Converts between date strings, epoch milliseconds and clock-style durations. Each call builds
 * its own SimpleDateFormat with the default locale and time zone.
 */
package com.melrara.browser.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateTimeUtils {
    /**
     * 字符串转long时间戳
     * @param pattern  时间格式
     * @param time  时间字符串
     * @return long 时间戳，失败则为0
     */
    public static long parseTime(String pattern, String time) {
        // An invalid pattern throws from this constructor; only a ParseException is turned into 0.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            return sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 根据long类型时长，格式化之后的字符串
     * @param time long类型的时间
     * @return "mm:ss" "hh:mm:ss"
     */
    public static String formatDuration(long time) {
        StringBuilder stringBuilder = new StringBuilder();
        long t = time / 1000;
        long day = t / (60 * 60 * 24);
        long hour = t % (60 * 60 * 24) / (60 * 60);
        long minute = t % (60 * 60) / 60;
        long second = t % 60;

        DecimalFormat decimalFormat = new DecimalFormat("00");
        // Days are computed but never printed; they only force the hour field. For example,
        // 3,725,000 ms gives 01:02:05, 65,000 gives 01:05, and 90,000,000 (25 h) gives 01:00:00.
        if (day > 0 || hour > 0) {
            stringBuilder.append(decimalFormat.format(hour)).append(":");
        }

        return stringBuilder
                .append(decimalFormat.format(minute))
                .append(":")
                .append(decimalFormat.format(second))
                .toString();
    }

    public static String formatTime(long time, String pattern) {
        Date date = new Date(time);
        return formatDate(date, pattern);
    }

    private static String formatDate(Date date, String pattern) {
        SimpleDateFormat mts = new SimpleDateFormat(pattern);
        return mts.format(date);
    }
}
