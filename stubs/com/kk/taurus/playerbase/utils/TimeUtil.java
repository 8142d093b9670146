// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): formats play times as mm:ss, or HH:mm:ss for an hour or more.
package com.kk.taurus.playerbase.utils;

import java.util.Locale;

public final class TimeUtil {
    public static final String TIME_FORMAT_01 = "%02d:%02d";
    public static final String TIME_FORMAT_02 = "%02d:%02d:%02d";

    public static String getFormat(long maxTimeMs) {
        return maxTimeMs >= 3600_000L ? TIME_FORMAT_02 : TIME_FORMAT_01;
    }

    public static String getTime(String format, long timeMs) {
        long s = Math.max(0, timeMs) / 1000;
        if (TIME_FORMAT_02.equals(format)) return String.format(Locale.US, format, s / 3600, s / 60 % 60, s % 60);
        return String.format(Locale.US, TIME_FORMAT_01, s / 60, s % 60);
    }
}
