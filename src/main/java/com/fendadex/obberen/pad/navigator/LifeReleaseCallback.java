/*
 * Laya life callback that completes a start deferred by AnimationEndCallback. On release it
 * removes the navigator's subscription, clears ActivityUtil's finishing flag, and calls
 * dispatchIntent with the stored intent, request code and animations; onStarted is ignored.
 */
package com.fendadex.obberen.pad.navigator;

import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.util.app.ActivityUtil;

import layaair.game.LayaInstance;

class LifeReleaseCallback implements LayaInstance.LifeCallBack {
    AnimationEndCallback callback;

    LifeReleaseCallback(AnimationEndCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onRelease() {
        LogUtil.logInfo("KlzzNavigator", "onRelease!");
        LayaInstance.unSubLayaLife(callback.navigator);
        ActivityUtil.setFinishing(false);
        callback.navigator.dispatchIntent(callback.intent, callback.requestCode, callback.enterAnim, callback.exitAnim);
    }

    @Override
    public void onStarted() {

    }
}
