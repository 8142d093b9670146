/*
 * Formats an epoch-millisecond timestamp as local date-time text using DateUtils' shared pattern.
 */
package com.fendadex.common.time;

import com.fendadex.common.util.DateUtils;

import java.util.Date;

public class TimeUtils {

    /** 毫秒时间戳 → yyyy-MM-dd HH:mm:ss */
    public static String formatTime(long millis) {
        return DateUtils.format(new Date(millis), DateUtils.DATE_TIME_PATTERN);
    }
}
