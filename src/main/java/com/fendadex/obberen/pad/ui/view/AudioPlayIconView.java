/*
 * Draws a small speaker-style icon made of a filled dot and two concentric 90-degree arcs, and
 * animates them while audio plays. start() posts the tick runnable every 400 ms on the view's
 * handler; each tick advances mStatus, redraws, and calls start() again, so the loop runs until
 * pause() or detach clears the handler's queue. onDraw reads mStatus and mStartPlay to decide how
 * many arcs to show, and pause() resets the icon to its full, static form.
 */
package com.fendadex.obberen.pad.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class AudioPlayIconView extends View {

    private int mWidth;
    private int mHeight;

    private Paint mPaint;
    private RectF mRectF;
    /**
     * Animation stage. It starts at 0, pause() sets it to 1, and while playing tick cycles it 1,
     * 2, 3, 1.
     */
    private int mStatus;

    private boolean mStartPlay;

    public AudioPlayIconView(Context context) {
        this(context, null);
    }

    public AudioPlayIconView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#4bc53b"));

        mRectF = new RectF();

        mStatus = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        getHandler().removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // Geometry comes only from the height. With h = 80, index = 40 is the centre, step = 10,
        // the dot radius is 5, and the arcs have radii 20 and 40.
        int index = mHeight >> 1;
        int step = index >> 2;
        // Unary minus binds before the shift, so this is (-w) >> 1, which is minus half the width.
        int dx = -mWidth >> 1;
        canvas.translate(dx + (step >> 1), 0);

        mPaint.setStyle(Paint.Style.FILL);
        // This stroke width also applies to both arcs drawn below, because the same paint is
        // reused.
        mPaint.setStrokeWidth(step);
        canvas.drawCircle(index, index, step >> 1, mPaint);

        // While playing, the arcs appear one after another according to mStatus
        if (mStatus <= 1 && mStartPlay) {
            canvas.restore();
            return;
        }

        mPaint.setStyle(Paint.Style.STROKE);
        // Inner arc of radius 2*step, sweeping from -45 to +45 degrees so that it opens to the
        // right of the dot.
        mRectF.set(index - step * 2, index - step * 2, index + step * 2, index + step * 2);
        canvas.drawArc(mRectF, -45, 90, false, mPaint);

        if (mStatus <= 2 && mStartPlay) {
            canvas.restore();
            return;
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mRectF.set(index - step * 4, index - step * 4, index + step * 4, index + step * 4);
        canvas.drawArc(mRectF, -45, 90, false, mPaint);

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    /**
     * Because mStartPlay becomes false, onDraw skips both early returns and draws the full icon.
     */
    public void pause() {
        getHandler().removeCallbacksAndMessages(null);

        mStartPlay = false;
        mStatus = 1;
        invalidate();
    }

    public void start() {
        mStartPlay = true;
        // Removing any pending tick first keeps repeated start() calls from running parallel loops
        // that would speed up the animation.
        getHandler().removeCallbacks(tick);
        getHandler().postDelayed(tick, 400);
    }

    /**
     * Cycles the stage through 1, 2 and 3: playing shows the dot only, then the dot with the inner
     * arc, then all three parts.
     */
    private final Runnable tick = () -> {
        if (mStatus < 3) {
            mStatus++;
        } else {
            mStatus = 1;
        }

        invalidate();
        start();
    };
}
