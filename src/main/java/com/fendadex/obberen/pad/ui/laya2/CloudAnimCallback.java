/*
 * Contract for a cloud transition animation: the enter methods and endCloudAnim report completion
 * through an AnimationEndListener, while the two disperse methods take no callback.
 */
package com.fendadex.obberen.pad.ui.laya2;

import com.fendadex.obberen.pad.ui.LottieAnimationActivity;

public interface CloudAnimCallback {
    /**
     * 进入时进度动画
     */
    void enterProgressCloudAnim(LottieAnimationActivity.AnimationEndListener listener);

    void enterCloudAnim(LottieAnimationActivity.AnimationEndListener listener);

    /**
     * 收起动画
     */
    void endCloudAnim(LottieAnimationActivity.AnimationEndListener listener);

    /**
     * 散开动画
     */
    void disperseCloudAnim();

    /**
     * 进入页面时完成过渡动画
     */
    void disperseCloudAnimFromEnter();
}
