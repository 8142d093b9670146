package com.fendadex.obberen.pad.ui.view.calendarkit;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the marked days of the calendar: "yyyy-MM-dd" → the day's course status.
 */
public final class CalendarUtils {

    private static final Map<String, String> markData = new HashMap<>();

    private CalendarUtils() {
    }

    public static void setMarkData(Map<String, String> data) {
        markData.clear();
        markData.putAll(data);
    }

    public static Map<String, String> getMarkData() {
        return markData;
    }
}
