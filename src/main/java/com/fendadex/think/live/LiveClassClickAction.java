/*
 * Adapts a star-animation call to RxJava's two-argument function so it can combine a Long tick
 * with a View. The constructor captures the animator, index, start and end locations, scales,
 * count and activity; apply passes all of them plus the tick and view to the animator's
 * buildStarAnimatorSafe, then returns the same view so it continues downstream.
 */
package com.fendadex.think.live;

import android.view.View;

import io.reactivex.functions.BiFunction;

import com.fendadex.obberen.core.base.BaseActivity;

public final class LiveClassClickAction implements BiFunction {
    public final LiveRewardAnimator animator;
    public final int index;
    public final int[] startLocation;
    public final float[] scales;
    public final int[] endLocation;
    public final int count;
    public final BaseActivity activity;

    public LiveClassClickAction(LiveRewardAnimator animator, int index, int[] startLocation, float[] scales, int[] endLocation, int count, BaseActivity activity) {
        this.animator = animator;
        this.index = index;
        this.startLocation = startLocation;
        this.scales = scales;
        this.endLocation = endLocation;
        this.count = count;
        this.activity = activity;
    }

    @Override
    public final Object apply(Object tickObj, Object viewObj) {
        LiveRewardAnimator animator = this.animator;
        int index = this.index;
        int[] startLocation = this.startLocation;
        float[] scales = this.scales;
        int[] endLocation = this.endLocation;
        int count = this.count;
        BaseActivity activity = this.activity;
        // These casts are unchecked: the first argument must be a Long and the second a View, or
        // apply throws ClassCastException before the animator is called.
        Long l = (Long) tickObj;
        View view = (View) viewObj;
        animator.buildStarAnimatorSafe(index, startLocation, scales, endLocation, count, activity, l, view);
        return view;
    }
}
