/*
 * Shows an adapter's views stacked in the centre of a FrameLayout and swaps the front two by
 * animation. A Handler message starts a 1200 ms linear animation in which the front child shrinks,
 * fades and slides right by mDistance while the back child grows into the centre. When it ends,
 * the two indices swap and the selection listener fires. Auto rotation re-posts the message 1400
 * ms later, and a horizontal drag past the touch slop asks for one swap at once. setAdapter must
 * be called before startLoop or toggle, and each data change rebuilds all children.
 */
package com.fendadex.obberen.pad.ui.view.loopview.move;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public class LoopMoveView extends FrameLayout implements Handler.Callback {

    private LoopMoveAdapter mAdapter;
    private DataSetObserver mObserver;

    private float mDistance;
    private int mTouchSlop;

    private ValueAnimator mRotationAnimator;

    private int mGoIndex; // 第一个视图的index
    private int mBackIndex;// 第二个视图的index，用于推进

    /**
     * Current animated value, running from 0 to mDistance, which updateViewsStatus turns into
     * scale, alpha and offset.
     */
    private float mMove; // 移动距离

    private Handler mHandler;
    private boolean mAutoRotation;

    private GestureDetector mGestureDetector;

    public LoopMoveView(@NonNull Context context) {
        this(context, null);
    }

    public LoopMoveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopMoveView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mGestureDetector = new GestureDetector(context, getGestureController());

        mDistance = 330;

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Handler(Callback) binds to the Looper of the thread that builds the view, so
        // handleMessage runs on that thread.
        mHandler = new Handler(this);
        mAutoRotation = false;
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        if (getChildCount() == 0) {
            stopLoop();
            return false;
        }
        // A message that arrives while a swap is still animating is dropped without being
        // re-posted.
        if (mRotationAnimator != null && mRotationAnimator.isRunning()) {
            return false;
        }

        startRotationAnim(0, mDistance);
        if (mAutoRotation) { // 开启循环动画
            // Re-posting 1400 ms after starting a 1200 ms animation normally lets the previous
            // swap finish before the next message arrives.
            mHandler.sendEmptyMessageDelayed(0, 1400);
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Returning true consumes ACTION_DOWN, which the view needs in order to keep receiving the
        // move events that GestureDetector turns into onScroll.
        return true;
    }


    public void setAdapter(LoopMoveAdapter adapter) {
        // Detaches from the old adapter so that its later changes no longer rebuild this view.
        if (mAdapter != null && mObserver != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter = null;
            mObserver = null;
        }
        // Throws NullPointerException with this message, after the old adapter has already been
        // detached.
        Objects.requireNonNull(adapter, "BaseLoopAdapter can not be null!!");
        mAdapter = adapter;

        removeAllViews();
        // Builds the children at once and resets the front and back indices to 0 and 1.
        resetLayout();

        mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                removeAllViews();
                resetLayout();
            }
        };

        mAdapter.registerDataSetObserver(mObserver);
    }

    public void setAutoRotation(boolean autoRotation) {
        mAutoRotation = autoRotation;
    }

    public void setDistance(float distance) {
        this.mDistance = distance;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.mOnItemSelectedListener = listener;
    }

    /**
     * 开始循环移动
     */
    public void startLoop() {
        // With one item there is no second child to swap with, so no loop is started.
        if (mAdapter.getCount() == 1) {
            return;
        }
        setAutoRotation(true);
        mHandler.sendEmptyMessageDelayed(0, 1400);
    }

    /**
     * 停止循环移动
     */
    public void stopLoop() {
        // Clears all pending messages, but leaves mAutoRotation unchanged and lets a running
        // animation finish.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 立即转动到下一个
     */
    public void toggle() {
        if (mAdapter.getCount() == 1) {
            return;
        }
        setAutoRotation(true);
        // Sends the message at once and also turns auto rotation on, so the view keeps looping
        // after this swap.
        mHandler.sendEmptyMessage(0);
    }

    private GestureDetector.OnGestureListener getGestureController() {
        return new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the change since the previous scroll event, so only a fast
                // horizontal move counts; pending messages are cleared and one swap is requested,
                // which handleMessage ignores while an animation runs.
                if (Math.abs(distanceX) > mTouchSlop) { // 开始移动
                    LoopMoveView.this.stopLoop();
                    mHandler.sendEmptyMessage(0);
                }
                return true;
            }
        };
    }

    private void resetLayout() {
        // Resets mDistance to 330 on every rebuild, replacing any value given to setDistance
        // before.
        mDistance = 330;
        mGoIndex = 0;
        mBackIndex = 1;
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = mAdapter.getView(i, this);
            // Children are added in adapter order, so the child index, this tag and the adapter
            // position are the same number.
            view.setTag(i);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Keeps the child's own width and height if it has layout params, else wraps content;
            // CENTER gravity stacks every child on the same spot.
            int width = layoutParams != null ? layoutParams.width : LayoutParams.WRAP_CONTENT;
            int height = layoutParams != null ? layoutParams.height : LayoutParams.WRAP_CONTENT;

            LayoutParams lp = new LayoutParams(width, height);
            lp.gravity = Gravity.CENTER;

            addView(view, lp);
        }
        // Puts the second child in its back state, the same one updateViewsStatus gives it at
        // mMove 0: scale and alpha 0.4 and shifted right by mDistance.
        if (count >= 2) {
            View child = getChildAt(1);
            child.setScaleX(.4f);
            child.setScaleY(.4f);
            child.setAlpha(.4f);
            child.setTranslationX(mDistance);
        }

        postInvalidate();
    }

    private void startRotationAnim(float from, float to) {
        mRotationAnimator = ValueAnimator.ofFloat(from, to);
        mRotationAnimator.setInterpolator(new LinearInterpolator());
        mRotationAnimator.setDuration(1200);
        mRotationAnimator.addUpdateListener(animation -> {
            mMove = (float) animation.getAnimatedValue();
            updateViewsStatus(mGoIndex, mBackIndex);
        });
        mRotationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Swaps front and back, so the listener receives the new front child and its
                // position.
                int index = mGoIndex;
                mGoIndex = mBackIndex;
                mBackIndex = index;

                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(mGoIndex, getChildAt(mGoIndex));
                }
            }
        });
        mRotationAnimator.start();
    }

    private void updateViewsStatus(int goIndex, int backIndex) {
        View child = getChildAt(goIndex);
        // The front child's scale and alpha are (mDistance - mMove) / mDistance clamped to [0.4,
        // 1]; with mDistance 330 and mMove 165 they are 0.5, and from mMove 198 on they stay at
        // 0.4.
        child.setScaleX(Math.min(1, Math.max((mDistance - mMove) / mDistance, .4f)));
        child.setScaleY(Math.min(1, Math.max((mDistance - mMove) / mDistance, .4f)));
        child.setAlpha(Math.min(1, Math.max((mDistance - mMove) / mDistance, .4f)));
        child.setTranslationX(mMove);

        View child1 = getChildAt(backIndex);
        // The back child mirrors this with mMove / mDistance and slides from mDistance to 0; at
        // mMove 264 its scale is 0.8 and its offset 66.
        child1.setScaleX(Math.min(1, Math.max(mMove / mDistance, .4f)));
        child1.setScaleY(Math.min(1, Math.max(mMove / mDistance, .4f)));
        child1.setAlpha(Math.min(1, Math.max(mMove / mDistance, .4f)));
        child1.setTranslationX(mDistance - mMove);

        postInvalidate();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, View view);
    }

    private OnItemSelectedListener mOnItemSelectedListener;
}
