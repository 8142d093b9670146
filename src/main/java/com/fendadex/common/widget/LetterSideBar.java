/*
 * Vertical A-to-Z index that splits its height into 26 equal rows. onDraw centres each letter in
 * its row. onTouchEvent maps the finger's y position to the same row index and calls the listener
 * only when that index changes. Lifting the finger clears the index, so the next press reports its
 * letter again.
 */
package com.fendadex.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排 A-Z 索引条, 手指按下或滑过某个字母时回调该字母
 */
public class LetterSideBar extends View {

    public interface OnLetterTouchListener {
        void onLetterTouch(CharSequence letter);
    }

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterTouchListener listener;
    /**
     * -1 means no letter is currently touched.
     */
    private int touchedIndex = -1;

    public LetterSideBar(Context context) {
        this(context, null);
    }

    public LetterSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        // Twelve scaled pixels, so the letters follow the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnLetterTouchListener(OnLetterTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++) {
            // Subtracting half of descent plus ascent moves the baseline so each glyph is centred
            // vertically on its row; at height 520 the rows are 20 px, so row 0 is centred at y
            // 10.
            float y = itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(LETTERS.charAt(i)), getWidth() / 2f, y, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
            // Returning true for every event keeps this view receiving the rest of the gesture
            // after ACTION_DOWN.
            return true;
        }
        // With height 520, a touch at y 55 gives 55 / 520 * 26 = 2.75, which truncates to index 2,
        // the letter C.
        int index = (int) (event.getY() / getHeight() * LETTERS.length());
        // Dragging above or below the view would give a negative index or one past Z, so the index
        // is clamped to 0..25.
        index = Math.max(0, Math.min(LETTERS.length() - 1, index));
        // Moving within the same row sends no repeated callback.
        if (index != touchedIndex) {
            touchedIndex = index;
            if (listener != null) {
                listener.onLetterTouch(String.valueOf(LETTERS.charAt(index)));
            }
        }
        return true;
    }
}
