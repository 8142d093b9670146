/*
 * Places every child on a virtual ring by setting its translation, scale, alpha and Z from one
 * angle. setAngle is the single place that recomputes these and picks the front item. Adapter
 * rebuilds, radius and tilt changes, the auto-rotation task and the select animator all go through
 * it. Auto-rotation is a Runnable reposted every 16 ms while it is enabled and the view is
 * attached.
 */
package com.fendadex.obberen.pad.ui.view.loopview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fendadex.obberen.pad.ui.view.loopview.adapter.BaseLoopAdapter;
import com.fendadex.obberen.pad.ui.view.loopview.listener.ItemSelectListener;

/**
 * A 3D carousel: the adapter's views stand on a ring of radius R seen slightly from above
 * (loopRotationX degrees); the ring can turn by itself, and the item facing the viewer is the
 * selected one, reported to the listener whenever it changes.
 */
public class LoopViewLayout extends FrameLayout {

    public enum AutoScrollDirection {
        LEFT, RIGHT
    }

    private static final long FRAME_MS = 16;

    private BaseLoopAdapter<?> loopAdapter;
    private ItemSelectListener selectListener;
    private AutoScrollDirection direction = AutoScrollDirection.LEFT;
    private float angle;
    private float loopRotationX;
    private float radius;
    private float multiple = 1f;
    private boolean autoRotation;
    /**
     * -1 means no front item has been reported yet, so the next setAngle notifies the listener.
     */
    private int selectItem = -1;
    private ValueAnimator selectAnimator;

    private final Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            if (!autoRotation) {
                return;
            }
            // Auto-rotation pauses while a select animation runs, so the two don't fight over the
            // angle. At 1 degree a frame, a full turn takes 360 * 16 ms, about 5.8 s.
            if (selectAnimator == null || !selectAnimator.isRunning()) {
                setAngle(angle + (direction == AutoScrollDirection.LEFT ? -multiple : multiple));
            }
            postDelayed(this, FRAME_MS);
        }
    };

    public LoopViewLayout(Context context) {
        this(context, null);
    }

    public LoopViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, children moved or scaled past the layout's bounds would be cut off.
        setClipChildren(false);
    }

    public BaseLoopAdapter<?> getLoopAdapter() {
        return loopAdapter;
    }

    public void setAdapter(BaseLoopAdapter<?> adapter) {
        loopAdapter = adapter;
        adapter.setDataSetListener(this::rebuild);
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < loopAdapter.getCount(); i++) {
            View child = loopAdapter.getView(i, null, this);
            // Keeps the child's own width and height when it has layout params, else wraps
            // content. Every child is centred, so the ring comes purely from translations.
            LayoutParams params = new LayoutParams(child.getLayoutParams() != null ? child.getLayoutParams().width : LayoutParams.WRAP_CONTENT,
                    child.getLayoutParams() != null ? child.getLayoutParams().height : LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
            addView(child, params);
        }
        // Reset so the listener hears about the front item even when its index is unchanged.
        selectItem = -1;
        setAngle(angle);
    }

    public void setLoopRotationX(float degrees) {
        loopRotationX = degrees;
        setAngle(angle);
    }

    public void setR(float r) {
        radius = r;
        setAngle(angle);
    }

    public void setAutoScrollDirection(AutoScrollDirection direction) {
        this.direction = direction;
    }

    /** How many degrees the ring turns a frame while it turns by itself. */
    public void setMultiple(float multiple) {
        this.multiple = multiple;
    }

    public void setAutoRotation(boolean autoRotation) {
        this.autoRotation = autoRotation;
        removeCallbacks(rotateTask);
        if (autoRotation) {
            post(rotateTask);
        }
    }

    public void setOnItemSelectedListener(ItemSelectListener listener) {
        selectListener = listener;
    }

    public int getSelectItem() {
        return Math.max(selectItem, 0);
    }

    /** Turns the ring the shorter way until the given item faces the viewer. */
    public void setSelectItem(int index) {
        int n = getChildCount();
        if (n == 0) {
            return;
        }
        // Item i faces the viewer when angle + i * 360 / n is a multiple of 360, so the given
        // index needs angle -index * 360 / n.
        float target = -index * 360f / n;
        // Wraps the difference into [-180, 180) so the ring takes the shorter way. With n 4, index
        // 3 and angle 0: target -270, delta 90, ending at 90, where item 3 sits at 360.
        float delta = ((target - angle) % 360 + 540) % 360 - 180;
        if (selectAnimator != null) {
            selectAnimator.cancel();
        }
        selectAnimator = ValueAnimator.ofFloat(angle, angle + delta);
        selectAnimator.setDuration(300);
        selectAnimator.addUpdateListener(a -> setAngle((float) a.getAnimatedValue()));
        selectAnimator.start();
    }

    private void setAngle(float newAngle) {
        angle = newAngle % 360;
        int n = getChildCount();
        if (n == 0) {
            return;
        }
        int front = 0;
        float frontZ = -Float.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            // n 4, angle 0, radius 200: item 0 at z 200 gets scale 1 and alpha 1, item 1 at x 200,
            // z 0 gets 0.75 and 0.7, and item 2 at z -200 gets 0.5 and 0.4.
            double rad = Math.toRadians(angle + i * 360f / n);
            float x = (float) (radius * Math.sin(rad));
            float z = (float) (radius * Math.cos(rad));
            float depth = radius == 0 ? 1f : (z / radius + 1f) / 2f;
            float scale = 0.5f + 0.5f * depth;
            child.setTranslationX(x);
            // The tilt lifts near items and lowers far ones: a 10-degree tilt with radius 300
            // moves the front up about 52 px and the back down by as much.
            child.setTranslationY((float) (-z * Math.sin(Math.toRadians(loopRotationX))));
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setAlpha(0.4f + 0.6f * depth);
            // Z ordering makes nearer items draw over farther ones.
            child.setTranslationZ(z);
            if (z > frontZ) {
                frontZ = z;
                front = i;
            }
        }
        if (front != selectItem) {
            selectItem = front;
            if (selectListener != null) {
                selectListener.onItemSelect(front, getChildAt(front));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(rotateTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the task removed on detach if auto-rotation is still on.
        setAutoRotation(autoRotation);
    }
}
