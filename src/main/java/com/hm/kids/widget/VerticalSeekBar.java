/*
 * Width and height are swapped at measure and size time, so the inherited SeekBar lays out its
 * track along the view's height, and onDraw turns the canvas to match. This class reads the
 * touches itself and turns the y position into progress. That progress goes through
 * updateProgress, the same path setProgress takes, to the listener kept here.
 */
package com.hm.kids.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: drawn turned by -90 degrees, so the bottom is 0 and the top is max,
 * and touches along its height move the progress. Used for the volume bars of the video.
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * The only listener this class reports to; SeekBar's own stays unset.
     */
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // Kept here and not handed to SeekBar, which would report touches along the wrong axis.
        mListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Handing SeekBar the swapped size makes it treat the height as the track length.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measured as a horizontal bar with swapped specs, then the result is swapped back into
        // the upright size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90 degree turn, moving left by the height brings the drawing back inside the
        // view.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        updateProgress(progress, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                setPressed(true);
                setProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                setProgressFromTouch(event);
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // Every event is consumed while enabled, so SeekBar's horizontal touch handling does not
        // run.
        return true;
    }

    private void setProgressFromTouch(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return;
        }
        float y = Math.max(0, Math.min(height, event.getY() - getPaddingTop()));
        // The top is max: with 200 px of track and a touch 50 px below the top padding, a max of
        // 100 gives 100 × 150 / 200 = 75.
        updateProgress(Math.round(getMax() * (height - y) / height), true);
    }

    private void updateProgress(int progress, boolean fromUser) {
        super.setProgress(progress);
        // Re-running the swapped size pass makes SeekBar place its thumb for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (mListener != null) {
            mListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }
}
