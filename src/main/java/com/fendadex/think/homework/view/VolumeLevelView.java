/*
 * updateLevel clamps a level to 0..100 and turns it into a count of lit bars. onDraw then paints
 * BARS rounded bars from the bottom up, with that many lit.
 */
package com.fendadex.think.homework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The microphone volume indicator of the little-video recording: a column of bars, lit from the
 * bottom up in proportion to the sampled volume (0..100 dB).
 */
public class VolumeLevelView extends View {

    private static final int BARS = 5;
    private static final double MAX_LEVEL = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int litBars;

    public VolumeLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateLevel(double level) {
        double clamped = Math.max(0, Math.min(MAX_LEVEL, level));
        // Any level above 0 lights at least one bar: 45 gives 45 / 100 * 5 = 2.25, rounded up to
        // 3.
        litBars = (int) Math.ceil(clamped / MAX_LEVEL * BARS);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bars and the gaps between them are equally tall: a 90 px view gives barH 10, with bar 0
        // at 80..90 and bar 4 at 0..10.
        float barH = getHeight() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            float bottom = getHeight() - i * barH * 2;
            rect.set(0, bottom - barH, getWidth(), bottom);
            paint.setColor(i < litBars ? Color.parseColor("#4CD964") : Color.parseColor("#33FFFFFF"));
            canvas.drawRoundRect(rect, barH / 2f, barH / 2f, paint);
        }
    }
}
