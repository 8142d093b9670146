package com.fendadex.think.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.core.base.BaseActivity;

/**
 * Flies the reward stars of a live class from where they were won to the team's star counter.
 */
public class LiveRewardAnimator {

    private static final long FLY_DURATION = 600L;

    /**
     * Star number index (of count) starts at startLocation on the activity's content at scale
     * scales[0], flies to endLocation while scaling to the last scale, then leaves the screen.
     * tick is the emission that released this star. A closed activity or a view that can't be
     * placed only logs, so the stream of stars goes on.
     */
    public void buildStarAnimatorSafe(int index, int[] startLocation, float[] scales, int[] endLocation, int count,
                                      BaseActivity activity, Long tick, View view) {
        try {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (view.getParent() == null) {
                content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.setX(startLocation[0]);
            view.setY(startLocation[1]);
            view.setScaleX(scales[0]);
            view.setScaleY(scales[0]);
            view.setVisibility(View.VISIBLE);
            float endScale = scales[scales.length - 1];
            view.animate()
                    .x(endLocation[0])
                    .y(endLocation[1])
                    .scaleX(endScale)
                    .scaleY(endScale)
                    .setDuration(FLY_DURATION)
                    .withEndAction(() -> {
                        if (view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    })
                    .start();
        } catch (Exception e) {
            LogFacade.error("LiveRewardAnimator", "star " + (index + 1) + "/" + count + " (tick " + tick + "): " + e);
        }
    }
}
