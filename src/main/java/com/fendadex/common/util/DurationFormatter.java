/*
 * Turns second counts and millisecond timestamps into display strings. format builds mm:ss or
 * HH:mm:ss by integer division. The three date methods each pass a pattern to one shared helper,
 * which formats with the device's default locale and time zone.
 */
package com.fendadex.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时长与日期的显示格式
 */
public class DurationFormatter {

    /** 秒数 → mm:ss, 满一小时为 HH:mm:ss */
    public static String format(long seconds) {
        // Negative input is clamped to zero, so -5 shows as 00:00.
        seconds = Math.max(0, seconds);
        if (seconds >= 3600) {
            // Example: 3725 seconds gives 3725 / 3600 = 1, 3725 / 60 % 60 = 2 and 3725 % 60 = 5,
            // so the result is 01:02:05.
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 毫秒时间戳 → 日期, 年月日之间用 separator 分隔 */
    public static String formatDate(long millis, String separator) {
        return pattern("yyyy" + separator + "MM" + separator + "dd", millis);
    }

    /** 毫秒时间戳 → 年/月, 如 2024/03 */
    public static String formatMonth(long millis) {
        return pattern("yyyy/MM", millis);
    }

    /** 毫秒时间戳 → HH:mm */
    public static String formatTime(long millis) {
        return pattern("HH:mm", millis);
    }

    private static String pattern(String pattern, long millis) {
        // A new SimpleDateFormat is built per call, so no instance of that non-thread-safe class
        // is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
