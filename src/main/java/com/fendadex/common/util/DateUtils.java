/*
 * Formats, parses and compares dates and turns millisecond durations into clock text, all in the
 * default locale.
 */
package com.fendadex.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具
 */
public class DateUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static Date now() {
        return new Date();
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /** 当前时间, DATE_TIME_PATTERN 格式 */
    public static String getNowString() {
        return format(now(), DATE_TIME_PATTERN);
    }

    public static String format(Date date, String pattern) {
        // A new SimpleDateFormat on each call means no formatter is shared between threads; it
        // uses the default time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** 按 DATE_TIME_PATTERN 解析, 失败返回 null */
    public static Date parse(String text) {
        return parse(text, DATE_TIME_PATTERN);
    }

    public static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            // Unparseable text gives null, the same as null text.
            return null;
        }
    }

    /** date 是否晚于 当前时间 + dayOffset 天 */
    public static boolean isAfterDayOffset(Date date, int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over into other years, and a negative offset looks back in
        // time.
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        return date.after(calendar.getTime());
    }

    /** 毫秒时长 → mm:ss */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis / 1000);
        // millis/1000 truncates and a negative value clamps to 0; e.g. 125900 gives 125 s, shown
        // as "02:05". Minutes are not capped, so 3700000 gives "61:40".
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 毫秒时长 → HH:mm:ss */
    public static String formatMillis(long millis) {
        long seconds = Math.max(0, millis / 1000);
        // Example: 3725000 gives 3725 s, shown as "01:02:05".
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** 毫秒时长 → 有小时时 HH:mm:ss, 否则 mm:ss */
    public static String formatDuration(long millis) {
        // Exactly one hour (3600000) already takes the HH:mm:ss form; 59000 gives "00:59".
        return millis >= 3600_000L ? formatMillis(millis) : formatTime(millis);
    }
}
