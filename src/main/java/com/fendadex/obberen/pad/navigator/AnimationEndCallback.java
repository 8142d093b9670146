/*
 * Resumes an intent start that dispatchIntent deferred behind the cloud animation. When the
 * animation ends, it releases the Laya instance if no page is showing, or asks a showing Laya page
 * to exit. In both cases it waits for the Laya release through LifeReleaseCallback before
 * dispatching. With any other page showing, it dispatches at once. All fields are fixed at
 * construction.
 */
package com.fendadex.obberen.pad.navigator;

import android.content.Intent;

import com.fendadex.obberen.pad.base.LayaManageActivityWrapper;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.fendadex.obberen.pad.ui.laya2.BaseLayaFragment;
import com.fendadex.obberen.pad.ui.laya2.LayaVase;
import com.fendadex.obberen.pad.helper2.FragmentUtils;
import com.fendadex.obberen.pad.util.app.ActivityUtil;

import layaair.game.LayaInstance;

class AnimationEndCallback implements LottieAnimationActivity.AnimationEndListener {

    final KlzzNavigator navigator;
    /**
     * Snapshot taken when dispatchIntent created this callback; endAnimation decides from this
     * value and does not read the wrapper's vase again.
     */
    final LayaVase vase;
    final LayaManageActivityWrapper wrapper;
    final Intent intent;
    final int requestCode;
    final int enterAnim;
    final int exitAnim;

    AnimationEndCallback(KlzzNavigator navigator, LayaVase vase, LayaManageActivityWrapper wrapper,
                         Intent intent, int requestCode, int enterAnim, int exitAnim) {
        this.navigator = navigator;
        this.vase = vase;
        this.wrapper = wrapper;
        this.intent = intent;
        this.requestCode = requestCode;
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }

    @Override
    public void endAnimation() {
        boolean needWait = false;
        if (FragmentUtils.isEmpty(vase)) {
            //没有显示任何页面
            wrapper.releaseLaya();
            needWait = true;
        } else if (vase instanceof BaseLayaFragment) {//显示了页面，并且是Laya页面，则尝试调用退出
            ActivityUtil.setFinishing(true);
            ((BaseLayaFragment) vase).callExitPage();
            needWait = true;
        }
        if (needWait) {
            //需要等待业务层退出当前页面
            LogUtil.logInfo("KlzzNavigator", "StartActivityReleaseFlag, wait for exitPage!");
            // The subscription is keyed by the navigator. LifeReleaseCallback unsubscribes that
            // key and clears ActivityUtil's finishing flag before dispatching the stored intent
            // again.
            LayaInstance.subLayaLife(navigator, new LifeReleaseCallback(this));
        } else {
            navigator.dispatchIntent(intent, requestCode, enterAnim, exitAnim);
        }
    }
}
