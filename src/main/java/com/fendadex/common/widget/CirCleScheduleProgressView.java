/*
 * Draws a square progress ring: a background circle, an arc that sweeps clockwise from the three
 * o'clock point by progress as a percent of 360 degrees, a title below the centre, and the
 * formatted progress with its unit at the centre. Colours, text, sizes, gradient stops and cap
 * style come from XML attributes in the constructor. onSizeChanged derives the ring width, arc
 * bounds and gradient from the view size, and onDraw uses them. An animated setProgress only
 * prepares a 200 ms animator from 0; it runs when show or showDelay posts it, or when the next
 * size change calls show.
 */
package com.fendadex.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.fendadex.common.R;
import com.fendadex.common.util.DeviceUtils2;

public class CirCleScheduleProgressView extends View {
    private int mForegroundColor;
    private int mBackgroundColor;
    private String mTitle;
    private String mUnits;
    private int mTitleColor;
    private int mProgressTextColor;
    private int mProgressTextSize;
    private int mTitleTextSize;
    private int mCirclePadding;
    private int[] mGradientColors;
    private float[] mPositions;
    /**
     * Percent shown, where 100 is a full ring; the animator overwrites it on each frame.
     */
    private float mProgress;
    private ValueAnimator mValueAnimator;
    private RectF mRectFloat;
    private Paint mPaint;
    private TextPaint mTextPaint;
    private Rect mRect;
    private LinearGradient mGradient;
    /**
     * Posted to the view's handler to start the animator, and removed again on detach.
     */
    private Runnable mRunnable;

    public CirCleScheduleProgressView(Context context) {
        this(context, null);
    }

    public CirCleScheduleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirCleScheduleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CirCleScheduleProgressView);

        mBackgroundColor = typedArray.getColor(
                R.styleable.CirCleScheduleProgressView_backgroundColor,
                Color.parseColor("#F1F1F1"));
        mForegroundColor = typedArray.getColor(
                R.styleable.CirCleScheduleProgressView_foregroundColor,
                Color.parseColor("#63C397"));
        mProgressTextColor = typedArray.getColor(
                R.styleable.CirCleScheduleProgressView_progressTextColor,
                Color.parseColor("#63C397"));
        mTitleColor = typedArray.getColor(
                R.styleable.CirCleScheduleProgressView_titleTextColor,
                Color.parseColor("#666666"));
        mTitle = typedArray.getString(R.styleable.CirCleScheduleProgressView_titleText);
        // -1 means no size was set; onDraw then scales the text with the view width.
        mTitleTextSize = typedArray.getInt(R.styleable.CirCleScheduleProgressView_titleTextSize, -1);
        mProgressTextSize = typedArray.getInt(R.styleable.CirCleScheduleProgressView_progressTextSize, -1);
        mUnits = typedArray.getString(R.styleable.CirCleScheduleProgressView_progressTextUnit);
        int c1 = typedArray.getColor(R.styleable.CirCleScheduleProgressView_foregroundStartColor, 0);
        int c2 = typedArray.getColor(R.styleable.CirCleScheduleProgressView_foregroundCenterColor, 0);
        int c3 = typedArray.getColor(R.styleable.CirCleScheduleProgressView_foregroundEndColor, 0);
        // A colour of 0 counts as unset. Three colours give stops 0, 0.5 and 1; start and end
        // alone give stops 0 and 1; any other combination leaves the arc a solid foreground
        // colour.
        if ((c1 != 0) && (c2 != 0) && (c3 != 0)) {
            mGradientColors = new int[3];
            mGradientColors[0] = c1;
            mGradientColors[1] = c2;
            mGradientColors[2] = c3;
            mPositions = new float[3];
            mPositions[0] = 0;
            mPositions[1] = 0.5f;
            mPositions[2] = 1f;
        } else if ((c1 != 0) && (c3 != 0)) {
            mGradientColors = new int[2];
            mGradientColors[0] = c1;
            mGradientColors[1] = c3;
            mPositions = new float[2];
            mPositions[0] = 0;
            mPositions[1] = 1f;
        }
        int mProgressStyle = typedArray.getInteger(R.styleable.CirCleScheduleProgressView_progressStyle, 0);
        typedArray.recycle();
        init(mProgressStyle);
        // Defaults are applied after the attributes are read, so only an empty or missing
        // attribute gets the built-in title or the percent unit.
        if (TextUtils.isEmpty(mTitle)) {
            this.mTitle = "进度";
        }

        if (TextUtils.isEmpty(mUnits)) {
            this.mUnits = "%";
        }
    }

    /**
     * get the font distance
     *
     * @param text text
     * @return int
     */
    private int getFontDistance(String text) {
        // Reuses mRect and the paint's current size, so the height depends on whichever text size
        // was set last.
        mRect.setEmpty();
        mTextPaint.getTextBounds(text, 0, text.length(), mRect);
        return mRect.bottom - mRect.top;
    }

    private void init(int progressStyle) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        // Style 1 gives rounded arc ends; any other value gives flat ends.
        mPaint.setStrokeCap(progressStyle == 1 ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mRectFloat = new RectF();
        mRect = new Rect();
        // Posted only by show and showDelay, which first check that the animator exists.
        mRunnable = () -> mValueAnimator.start();
    }

    private void initAnimator() {
        // Built once. Each animated setProgress sets it to animate from 0 to that progress. Each
        // frame writes mProgress and redraws.
        if (mValueAnimator == null) {
            mValueAnimator = new ValueAnimator();
            mValueAnimator.setDuration(200);
            mValueAnimator.addUpdateListener(animation -> {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            });
        }
        // Example: setProgress(75) makes the animator run from 0 to 75 over 200 ms.
        mValueAnimator.setFloatValues(0, mProgress);
    }

    /**
     * Truncates to at most one decimal and drops trailing zeros and a bare point: 75.0 gives 75,
     * 33.333 gives 33.3, 12.56 gives 12.5 (no rounding), and 100.0 gives 100.
     */
    protected String format2String(float f) {
        String s = String.valueOf(f);
        if (s.indexOf(".") > 0) {
            if (s.substring(s.indexOf(".")).length() > 2) {
                s = s.substring(0, s.indexOf(".") + 2);
            }
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mRunnable != null) {
            getHandler().removeCallbacks(mRunnable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String progress = format2String(mProgress) + mUnits;
        mPaint.setShader(null);
        mPaint.setColor(mBackgroundColor);
        // The shader is cleared first so the gradient colours only the arc. The background
        // circle's radius is half the width minus the padding, the same circle the arc follows,
        // and the stroke is as wide as the padding.
        canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, (getWidth() >> 1) - mCirclePadding, mPaint);
        if (mGradientColors == null) {
            mPaint.setColor(mForegroundColor);
        } else {
            mPaint.setShader(mGradient);
        }
        // The sweep is progress/100 of a full turn; for example, 25 gives 90 degrees.
        canvas.drawArc(mRectFloat,
                0,
                (mProgress / 100f) * 360f,
                false,
                mPaint);

        mTextPaint.setColor(mTitleColor);
        // Example at width 300: the automatic title size is 30 px, the automatic progress size is
        // 60 px and the padding is 30. The title baseline sits 40 px below the centre, just under
        // the progress text, whose baseline is the centre.
        if (mTitleTextSize == -1) {
            mTextPaint.setTextSize(getWidth() / 10f);
            mTextPaint.setFakeBoldText(false);
        } else {
            mTextPaint.setFakeBoldText(true);
            mTextPaint.setTextSize(DeviceUtils2.sp2px(getContext(), mTitleTextSize));
        }
        canvas.drawText(this.mTitle,
                getWidth() >> 1,
                (getHeight() >> 1) + mCirclePadding + 10,
                mTextPaint);

        mTextPaint.setColor(mProgressTextColor);
        if (mProgressTextSize == -1) {
            mTextPaint.setTextSize(getWidth() / 5f);
        } else {
            mTextPaint.setTextSize(DeviceUtils2.sp2px(getContext(), mProgressTextSize));
        }
        mTextPaint.setFakeBoldText(true);
        canvas.drawText(progress,
                getWidth() >> 1,
                (getHeight() >> 1),
                mTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Uses the smaller offered size for both sides, so 400 by 300 measures 300 by 300 and the
        // ring stays circular.
        int mix = Math.min(width, height);
        setMeasuredDimension(mix, mix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posts the animator start if a progress was set with animation before layout; the
        // runnable runs later, after the fields below are set.
        show();
        mCirclePadding = w / 10;
        mRectFloat.set(mCirclePadding, mCirclePadding, w - mCirclePadding, h - mCirclePadding);
        mPaint.setStrokeWidth(mCirclePadding);
        if (mGradientColors != null) {
            // The gradient runs from the bottom-right corner to the top-left corner and mirrors
            // beyond them.
            mGradient = new LinearGradient(w,
                    h,
                    0,
                    0,
                    mGradientColors,
                    mPositions,
                    Shader.TileMode.MIRROR);
        }
    }

    /**
     * Animates by default, so show or showDelay is still needed to start the animation.
     */
    public void setProgress(float progress) {
        setProgress(progress, true);
    }

    public void show() {
        // Does nothing before any animated setProgress, while the animator is running, or when
        // getHandler returns null.
        if (mValueAnimator != null && !mValueAnimator.isRunning() && getHandler() != null) {
            getHandler().post(mRunnable);
        }
    }

    public void showDelay(long delay) {
        if (mValueAnimator != null && !mValueAnimator.isRunning() && getHandler() != null) {
            getHandler().postDelayed(mRunnable, delay);
        }
    }

    public void setProgress(float progress, boolean animation) {
        this.mProgress = progress;
        // Without animation, the new value is drawn on the next frame; with animation, nothing
        // redraws until the animator starts.
        if (animation) {
            initAnimator();
        } else {
            invalidate();
        }
    }
}
