/*
 * Draws a row of numbered circles, one per step, straight in onDraw. setProgress records a step's
 * pass or fail result and moves the progress marker to that step, and resetProgress clears both.
 * Each of them calls invalidate, so the next draw recolours the circles: steps up to the current
 * progress take green or red from the results array, and later steps are grey.
 */
package com.fendadex.obberen.pad.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Arrays;

/**
 * The step indicator of the device test: numbered circles, one a step. setProgress(step, ok)
 * marks step 1..n as passed (green) or failed (red); steps not reached yet stay grey.
 */
public class NumberNavigationView extends LinearLayout {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One result per step, at index step - 1; its length is the step count and is fixed at
     * construction.
     */
    private final boolean[] results;
    /**
     * Number of steps coloured by their result; 0 leaves every circle grey. Setting step 3
     * directly also colours steps 1 and 2, red unless they were set true earlier.
     */
    private int currentProgress;

    public NumberNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 5);
    }

    NumberNavigationView(Context context, AttributeSet attrs, int steps) {
        super(context, attrs);
        results = new boolean[steps];
        // A LinearLayout skips onDraw by default, so without this the circles would never be
        // painted.
        setWillNotDraw(false);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int step, boolean success) {
        // Steps outside 1..length are ignored without notice.
        if (step < 1 || step > results.length) {
            return;
        }
        results[step - 1] = success;
        currentProgress = step;
        invalidate();
    }

    public void resetProgress() {
        Arrays.fill(results, false);
        currentProgress = 0;
        invalidate();
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    /**
     * Returns the live array, not a copy, so writes to it show at the next redraw.
     */
    public boolean[] getResultArray() {
        return results;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = results.length;
        float cell = getWidth() / (float) n;
        // With width 400, height 60 and 4 steps: cell 100, radius min(100, 60) / 2 * 0.8 = 24,
        // circle centres at 50, 150, 250 and 350.
        float radius = Math.min(cell, getHeight()) / 2f * 0.8f;
        float cy = getHeight() / 2f;
        textPaint.setTextSize(radius);
        for (int i = 0; i < n; i++) {
            float cx = cell * i + cell / 2f;
            if (i < currentProgress) {
                circlePaint.setColor(results[i] ? Color.parseColor("#4CD964") : Color.parseColor("#FB4040"));
            } else {
                circlePaint.setColor(Color.parseColor("#CCCCCC"));
            }
            canvas.drawCircle(cx, cy, radius, circlePaint);
            // Ascent is negative, so subtracting half of descent plus ascent centres the digit
            // vertically on cy.
            canvas.drawText(String.valueOf(i + 1), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        }
    }
}
