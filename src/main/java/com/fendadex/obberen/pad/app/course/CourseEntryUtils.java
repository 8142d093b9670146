package com.fendadex.obberen.pad.app.course;

import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;

/**
 * How a live class is entered.
 */
public final class CourseEntryUtils {

    /** Straight into the class. */
    public static final int ENTRY_CLASS = 0;
    /** Through the pre-class part: the class has not started and supports it. */
    public static final int ENTRY_PRECLASS = 1;

    private CourseEntryUtils() {
    }

    public static int getEntryType(CourseAdapterClassBean bean) {
        return bean.isSupportPreclass() && bean.getStatus() == 0 ? ENTRY_PRECLASS : ENTRY_CLASS;
    }
}
