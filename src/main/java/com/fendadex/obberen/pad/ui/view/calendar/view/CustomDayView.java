/*
 * Paints one day into a given cell rectangle. One instance serves every month page: today is fixed
 * at construction, and the mark set is read from CalendarUtils at each draw.
 */
package com.fendadex.obberen.pad.ui.view.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.fendadex.obberen.pad.ui.view.calendarkit.CalendarUtils;
import com.fendadex.obberen.pad.ui.view.calendarkit.model.CalendarDate;

/**
 * Draws one day cell of the month calendar: the day number, a ring around today and around the
 * selected day, and a dot under a day that has a course (from the mark data).
 */
public class CustomDayView {

    private final CalendarDate today;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomDayView(Context context, CalendarDate today) {
        this.today = today;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public CalendarDate getToday() {
        return today;
    }

    public void drawDay(Canvas canvas, RectF cell, CalendarDate date, boolean inMonth, boolean selected) {
        float cx = cell.centerX();
        float cy = cell.centerY();
        // A 100 x 80 cell gives radius 32, text size 32 and, for a marked day, a dot of radius
        // 3.84 at cy + 24.
        float radius = Math.min(cell.width(), cell.height()) * 0.4f;
        if (selected || date.isSameDay(today)) {
            // A selected day gets a filled circle and today a ring; the fill wins when both apply.
            // Style and colour are set before every use because markPaint is shared by the ring
            // and the dot.
            markPaint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            markPaint.setColor(Color.parseColor("#FFC93C"));
            canvas.drawCircle(cx, cy, radius, markPaint);
        }
        textPaint.setTextSize(radius);
        textPaint.setColor(inMonth ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
        canvas.drawText(String.valueOf(date.day), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        // Days of neighbouring months never get the dot; the lookup key is the "yyyy-MM-dd" text
        // of the date.
        if (inMonth && CalendarUtils.getMarkData().containsKey(date.toString())) {
            markPaint.setStyle(Paint.Style.FILL);
            markPaint.setColor(Color.parseColor("#4CD964"));
            canvas.drawCircle(cx, cy + radius * 0.75f, radius * 0.12f, markPaint);
        }
    }
}
