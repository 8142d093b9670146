/*
 * Shows a month as a 6 x 7 grid of 42 consecutive days. showDate fills the cells from the
 * week-start day on or before the 1st, then invalidates. onDraw hands each cell's rectangle and
 * date to the shared day renderer. A tap on a day of the seed month is stored as selected, redrawn
 * and reported to the callback; before showDate runs, drawing and taps are skipped.
 */
package com.fendadex.obberen.pad.ui.view.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.fendadex.obberen.pad.ui.view.calendar.component.CalendarWeekType;
import com.fendadex.obberen.pad.ui.view.calendarkit.listener.CalendarCallback;
import com.fendadex.obberen.pad.ui.view.calendarkit.model.CalendarDate;

import java.util.Calendar;

/**
 * One month page of the calendar: a 7 x 6 grid of days around the month of its seed date,
 * drawn by the day renderer; tapping a day of the month selects it and tells the callback.
 */
public class CalendarView extends View {

    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private final CustomDayView dayRenderer;
    private final CalendarCallback callback;
    private final CalendarWeekType.WeekDay weekStart;
    /**
     * Row-major: index = row * 7 + column.
     */
    private final CalendarDate[] cells = new CalendarDate[ROWS * COLUMNS];
    private final RectF cellRect = new RectF();
    private CalendarDate seedDate;
    private CalendarDate selectedDate;

    public CalendarView(Context context, CalendarCallback callback, CalendarWeekType.WeekDay weekStart, CustomDayView dayRenderer) {
        super(context);
        this.callback = callback;
        this.weekStart = weekStart;
        this.dayRenderer = dayRenderer;
    }

    public CalendarDate getSeedDate() {
        return seedDate;
    }

    /** Shows the month of the given date. */
    public void showDate(CalendarDate date) {
        seedDate = date;
        Calendar c = Calendar.getInstance();
        // Clearing drops the current time fields. CalendarDate months are 1-based and Calendar's
        // are 0-based, hence month - 1.
        c.clear();
        c.set(date.year, date.month - 1, 1);
        int firstWeekDay = weekStart == CalendarWeekType.WeekDay.Monday ? Calendar.MONDAY : Calendar.SUNDAY;
        // Days to step back to the week start: a month beginning on a Wednesday gives (4 - 1 + 7)
        // % 7 = 3 with a Sunday start and 2 with a Monday start. A Sunday 1st with a Monday start
        // gives 6, a full leading week of the previous month.
        int offset = (c.get(Calendar.DAY_OF_WEEK) - firstWeekDay + COLUMNS) % COLUMNS;
        c.add(Calendar.DAY_OF_MONTH, -offset);
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new CalendarDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (seedDate == null) {
            return;
        }
        float w = getWidth() / (float) COLUMNS;
        float h = getHeight() / (float) ROWS;
        for (int i = 0; i < cells.length; i++) {
            CalendarDate date = cells[i];
            cellRect.set(w * (i % COLUMNS), h * (i / COLUMNS), w * (i % COLUMNS + 1), h * (i / COLUMNS + 1));
            // Comparing only the month number is enough, since 42 days cannot reach the same month
            // of another year.
            dayRenderer.drawDay(canvas, cellRect, date, date.month == seedDate.month, date.isSameDay(selectedDate));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (seedDate == null || getWidth() == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Width 700 and x 350 give column 3; the clamp keeps touches on the very edge inside
            // 0..6.
            int column = Math.max(0, Math.min(COLUMNS - 1, (int) (event.getX() * COLUMNS / getWidth())));
            int row = Math.max(0, Math.min(ROWS - 1, (int) (event.getY() * ROWS / getHeight())));
            CalendarDate date = cells[row * COLUMNS + column];
            if (date.month == seedDate.month) {
                selectedDate = date;
                invalidate();
                callback.onSelectDate(date);
            }
        }
        // Returning true for every event, ACTION_DOWN included, is what keeps the later ACTION_UP
        // coming to this view.
        return true;
    }
}
