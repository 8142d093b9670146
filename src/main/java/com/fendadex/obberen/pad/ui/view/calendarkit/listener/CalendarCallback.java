package com.fendadex.obberen.pad.ui.view.calendarkit.listener;

import com.fendadex.obberen.pad.ui.view.calendarkit.model.CalendarDate;

/**
 * Told when the user taps a day of the calendar.
 */
public interface CalendarCallback {

    default void onSelectDate(CalendarDate date) {
    }
}
