/*
 * Draws the trim selection and handles it in pixels. leftX and rightX hold the two marks, the area
 * outside them is shaded, and the listener gets the new mark positions with the view width so it
 * can turn them into times. A ValueAnimator moves playX linearly from leftX to rightX over the
 * selection's length, which is derived from videoDuration. The run can be paused, read back with
 * getAnimatorCurrentPlayTime and restarted at that time. It reports onPlayComplete only when it
 * ends by itself.
 */
package com.luck.picture.lib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The trim bar over the frame strip: two marks (left = start, right = end) the user drags, and a
 * play mark that runs from the left mark to the right one while the selection plays.
 */
public class VideoSeekBarView extends View {

    public interface OnMarkListener {
        void onMarkChanged(boolean isLeft, int leftViewCurrentX, int rightViewCurrentX, int viewWidth);

        void onPlayComplete();
    }

    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint playPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markWidth;
    /**
     * -1 means the mark is not placed yet; onSizeChanged then spreads the marks over the whole
     * width.
     */
    private int leftX = -1;
    private int rightX = -1;
    private float playX = -1;
    private boolean draggingLeft;
    private long videoDuration;
    private ValueAnimator playAnimator;
    private OnMarkListener listener;

    public VideoSeekBarView(Context context) {
        this(context, null);
    }

    public VideoSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp in pixels, e.g. 18 px at density 3; it also sets the play line's stroke and the
        // minimum gap between the marks.
        markWidth = 6 * getResources().getDisplayMetrics().density;
        markPaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
        playPaint.setColor(Color.YELLOW);
        playPaint.setStrokeWidth(markWidth / 2);
    }

    public void setOnMarkListener(OnMarkListener listener) {
        this.listener = listener;
    }

    /** Length in ms that the full width of the bar stands for. */
    public void setVideoDuration(long duration) {
        videoDuration = duration;
    }

    /** Puts the marks at both ends, selecting the whole window, and shows them. */
    public void startAnimatePlay() {
        leftX = 0;
        rightX = getWidth();
        playX = -1;
        invalidate();
    }

    /** Starts (from the left mark) or stops the play mark; duration 0 means the selection's length. */
    public void setPlayMarkState(boolean playing, long duration) {
        setPlayMarkState(playing, duration, 0);
    }

    /** Like above, resuming at currentPlayTime ms into the run. */
    public void setPlayMarkState(boolean playing, long duration, long currentPlayTime) {
        if (!playing) {
            // Stopping only pauses the animator, so it keeps its play time for a later resume.
            if (playAnimator != null) playAnimator.pause();
            return;
        }
        cancelAnimatePlay();
        // Derives the run time from the selected share of the width, e.g. marks at 150 and 450 on
        // a 600 px bar with videoDuration 10000 give 300 / 600 × 10000 = 5000 ms.
        if (duration <= 0 && getWidth() > 0) duration = (long) ((rightX - leftX) / (float) getWidth() * videoDuration);
        playAnimator = ValueAnimator.ofFloat(leftX, rightX);
        // Clamped to at least 1 ms, so a duration that stays 0, as it does while the width is
        // still 0, still gives a valid animation.
        playAnimator.setDuration(Math.max(duration, 1));
        playAnimator.setInterpolator(new LinearInterpolator());
        playAnimator.addUpdateListener(a -> {
            playX = (float) a.getAnimatedValue();
            invalidate();
        });
        playAnimator.addListener(new AnimatorListenerAdapter() {
            // Set by cancel, which ValueAnimator follows with onAnimationEnd, so a cancelled run
            // hides the line without reporting completion.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                playX = -1;
                invalidate();
                if (!cancelled && listener != null) listener.onPlayComplete();
            }
        });
        playAnimator.start();
        // Jumps forward after start, so a resumed run continues from the earlier point instead of
        // from leftX.
        if (currentPlayTime > 0) playAnimator.setCurrentPlayTime(currentPlayTime);
    }

    /** How far (ms) the play mark has run. */
    public long getAnimatorCurrentPlayTime() {
        return playAnimator != null ? playAnimator.getCurrentPlayTime() : 0;
    }

    public void cancelAnimatePlay() {
        if (playAnimator != null) {
            playAnimator.cancel();
            playAnimator = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Resets the marks to the full width when they are unset or no longer fit inside the new
        // width.
        if (leftX < 0 || rightX > w || rightX < 0) {
            leftX = 0;
            rightX = w;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        canvas.drawRect(0, 0, leftX, h, shadePaint);
        canvas.drawRect(rightX, 0, getWidth(), h, shadePaint);
        canvas.drawRect(leftX, 0, leftX + markWidth, h, markPaint);
        canvas.drawRect(rightX - markWidth, 0, rightX, h, markPaint);
        if (playX >= 0) canvas.drawLine(playX, 0, playX, h, playPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = Math.round(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer mark is dragged; on a tie, e.g. a touch at 300 with marks at 0 and
                // 600, the left mark wins.
                draggingLeft = Math.abs(x - leftX) <= Math.abs(x - rightX);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Keeps the marks at least two mark widths apart and inside the view, e.g. with
                // markWidth 18 and rightX 600, the left mark stops at 564.
                int gap = (int) (markWidth * 2);
                if (draggingLeft) leftX = Math.max(0, Math.min(x, rightX - gap));
                else rightX = Math.min(getWidth(), Math.max(x, leftX + gap));
                invalidate();
                if (listener != null) listener.onMarkChanged(draggingLeft, leftX, rightX, getWidth());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
