/*
 * Classifies by parsing the bean's start and end strings with a fixed pattern and comparing them
 * with the device clock. Checks run in a set order, end passed, no start, within 15 minutes, same
 * calendar day, so an earlier rule wins.
 */
package com.fendadex.obberen.pad.enums;

import android.text.TextUtils;

import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Where a live lesson stands against the clock: on a later day (Future), later today (TODAY),
 * starting within 15 minutes or running (WAITING), or over (OUT_DATE).
 */
public enum CourseStatus {
    Future, TODAY, WAITING, OUT_DATE;

    private static final long READY_MILLIS = 15 * 60 * 1000L;

    public static CourseStatus checkStates(CourseAdapterClassBean bean) {
        Date start = parse(bean.getStartTime());
        Date end = parse(bean.getEndTime());
        long now = System.currentTimeMillis();
        // A missing or unparsable end never counts as over.
        if (end != null && now > end.getTime()) {
            return OUT_DATE;
        }
        if (start == null) {
            // An unknown start is treated as joinable rather than as future.
            return WAITING;
        }
        // Example: start 10:10, now 10:00, gap 600000 ms is at most 900000, so WAITING; a start
        // already passed gives a negative gap and also WAITING.
        if (start.getTime() - now <= READY_MILLIS) {
            return WAITING;
        }
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(start);
        if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return TODAY;
        }
        return Future;
    }

    private static Date parse(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            // A new formatter per call, since SimpleDateFormat must not be shared across threads;
            // parsed in the default time zone, and unparsable text returns null.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
