/*
 * Draws a tube, its fill, two optional icons and an optional percentage label from a few fields.
 * setProgressAnim is the only way progress changes: it animates the stored value over 500 ms and
 * invalidates on each frame. The icon and mode setters only store their value and redraw. Layout
 * comes from the view height: the icons are height-square and the tube is a third as tall, centred
 * vertically.
 */
package com.fendadex.obberen.pad.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thermometer-like progress bar of the review stages: a rounded tube filled from the left up
 * to the progress (0..100, animated), the user's icon riding at the end of the filling and the
 * target icon at the end of the tube. Outside level mode the percentage is written beside it.
 */
public class ThermometerProgress extends View {

    private final Paint tubePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Bitmap subIcon;
    private Bitmap targetIcon;
    private float progress;
    private boolean levelMode;
    /**
     * Kept so that a new call can cancel an animation still running.
     */
    private ValueAnimator animator;

    public ThermometerProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        tubePaint.setColor(Color.parseColor("#33FFFFFF"));
        fillPaint.setColor(Color.parseColor("#FDF475"));
        textPaint.setColor(Color.WHITE);
    }

    public void setProgressSubIconBitmap(Bitmap bitmap) {
        subIcon = bitmap;
        invalidate();
    }

    public void setProgressSubIconResource(int resId) {
        setProgressSubIconBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setTargetIconResource(int resId) {
        targetIcon = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void setLevelMode(boolean levelMode) {
        this.levelMode = levelMode;
        invalidate();
    }

    /** Moves the filling from where it stands to the given percentage. */
    public void setProgressAnim(int target) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current value, which may be mid-animation, so a new target moves on
        // smoothly; the target is clamped to 0..100.
        animator = ValueAnimator.ofFloat(progress, Math.max(0, Math.min(100, target)));
        animator.setDuration(500);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float iconSize = h;
        float left = iconSize / 2f;
        // The tube starts half an icon in from the left and stops one icon short of the right
        // edge, leaving room for the target icon there.
        float right = getWidth() - iconSize;
        float tubeH = h / 3f;
        float top = (h - tubeH) / 2f;
        rect.set(left, top, right, top + tubeH);
        canvas.drawRoundRect(rect, tubeH / 2f, tubeH / 2f, tubePaint);
        // With width 400 and height 60: the tube runs from 30 to 340, 20 tall at top 20, and
        // progress 50 puts the fill end at 30 + 310 * 0.5 = 185.
        float end = left + (right - left) * progress / 100f;
        rect.right = end;
        canvas.drawRoundRect(rect, tubeH / 2f, tubeH / 2f, fillPaint);
        if (targetIcon != null) {
            rect.set(right, 0, right + iconSize, iconSize);
            canvas.drawBitmap(targetIcon, null, rect, null);
        }
        if (subIcon != null) {
            // The sub icon is centred on the fill end, spanning 155..215 in that example; it is
            // drawn after the target icon, so it covers it where they overlap.
            rect.set(end - iconSize / 2f, 0, end + iconSize / 2f, iconSize);
            canvas.drawBitmap(subIcon, null, rect, null);
        }
        if (!levelMode) {
            textPaint.setTextSize(tubeH);
            // Progress is truncated, so 49.7 reads as 49%; the baseline sits 2 px above the tube.
            canvas.drawText((int) progress + "%", left, top - 2, textPaint);
        }
    }
}
