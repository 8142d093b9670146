package com.fendadex.obberen.pad.ui.view.calendar.component;

/**
 * The day a calendar week starts on.
 */
public final class CalendarWeekType {

    public enum WeekDay {
        Sunday, Monday
    }

    private CalendarWeekType() {
    }
}
