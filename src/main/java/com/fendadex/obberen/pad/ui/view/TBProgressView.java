/*
 * Draws a full-width translucent track and then a yellow fill over it. setProgress clamps the
 * value to 0..100 and invalidates, and onDraw derives the fill width from the stored value.
 */
package com.fendadex.obberen.pad.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The progress bar of the download / upload / course-progress dialogs: a rounded track
 * filled from the left by the progress, 0 to 100.
 */
public class TBProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public TBProgressView(Context context) {
        this(context, null);
    }

    public TBProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setColor(Color.parseColor("#FFC93C"));
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, not rejected: 150 stores 100 and -5 stores 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // The same rect is reused with only its right edge moved: width 300 at progress 40 fills
        // to 120.
        rect.right = getWidth() * progress / 100f;
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }
}
