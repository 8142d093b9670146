/*
 * A CloudAnimCallback with no animation: each method that takes a listener calls it at once when
 * it is non-null, so callers waiting for an animation end continue immediately. The two disperse
 * methods do nothing.
 */
package com.fendadex.obberen.pad.ui.laya2;

import com.fendadex.obberen.pad.ui.LottieAnimationActivity;

public class EmptyCloudAnimCallback implements CloudAnimCallback {
    @Override
    public void enterProgressCloudAnim(LottieAnimationActivity.AnimationEndListener listener) {
        if (null != listener) {
            listener.endAnimation();
        }
    }

    @Override
    public void enterCloudAnim(LottieAnimationActivity.AnimationEndListener listener) {
        if (null != listener) {
            listener.endAnimation();
        }
    }

    @Override
    public void endCloudAnim(LottieAnimationActivity.AnimationEndListener listener) {
        if (null != listener) {
            listener.endAnimation();
        }
    }

    @Override
    public void disperseCloudAnim() {

    }

    @Override
    public void disperseCloudAnimFromEnter() {

    }
}
