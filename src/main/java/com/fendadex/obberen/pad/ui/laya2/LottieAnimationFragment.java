/*
 * Forwards cloud-animation requests to the hosting activity and manages one loading dialog with a
 * delayed dismiss. The activity is looked up on each call. showLoading creates the dialog and its
 * handler on first use and cancels any pending dismiss. scheduleDismiss posts message 888 after
 * 500 ms, and the handler then calls dismissLoading through a soft reference to the fragment.
 */
package com.fendadex.obberen.pad.ui.laya2;

import android.os.Handler;
import android.os.Message;

import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.base.CommonFragment;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.fendadex.obberen.pad.ui.dialog.WaitDialog;

import java.lang.ref.SoftReference;

/**
 * 通过继承这个方法调用播放动画的方法
 * */
public abstract class LottieAnimationFragment<T extends CommonActivity> extends CommonFragment<T> implements CloudAnimCallback {
    private DismissHandler handler;
    private BaseDialog loadingDialog;

    /**
     * There are three cases: an activity implementing the callback is used, any other activity
     * throws, and no activity gives an empty callback so the call does nothing.
     */
    private CloudAnimCallback getLottiePlayer() throws RuntimeException {
        CommonActivity activity = getBaseActivity();
        if (activity instanceof CloudAnimCallback) {
            return ((CloudAnimCallback) activity);
        } else if (activity != null) {
            throw new RuntimeException(activity.getClass().getSimpleName() + " activity must impl ILottiePlayer!");
        }
        return new EmptyCloudAnimCallback();
    }

    @Override
    public void disperseCloudAnim() {
        getLottiePlayer().disperseCloudAnim();
    }

    @Override
    public void disperseCloudAnimFromEnter() {
        getLottiePlayer().disperseCloudAnimFromEnter();
    }

    @Override
    public void endCloudAnim(LottieAnimationActivity.AnimationEndListener endListener) {
        getLottiePlayer().endCloudAnim(endListener);
    }

    @Override
    public void enterCloudAnim(LottieAnimationActivity.AnimationEndListener endListener) {
        getLottiePlayer().enterCloudAnim(endListener);
    }

    @Override
    public void enterProgressCloudAnim(LottieAnimationActivity.AnimationEndListener endListener) {
        getLottiePlayer().enterProgressCloudAnim(endListener);
    }

    public static class DismissHandler extends Handler {
        /**
         * A soft reference, so a pending message does not keep the fragment reachable. If it has
         * been cleared, the message is ignored.
         */
        private final SoftReference<LottieAnimationFragment> fragmentRef;

        public DismissHandler(LottieAnimationFragment fragmentRef) {
            this.fragmentRef = new SoftReference<>(fragmentRef);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the dismiss code posted by scheduleDismiss and cancelled by showLoading is
            // handled.
            if (msg.what != 888) {
                return;
            }
            LottieAnimationFragment fragmentRef = this.fragmentRef.get();
            if (fragmentRef == null) {
                return;
            }
            fragmentRef.dismissLoading();
        }
    }

    public void dismissLoading() {
        // Dismisses only while the dialog is showing, its window has a window manager, and the
        // activity exists and is not finishing.
        if (loadingDialog != null && loadingDialog.isShowing() && loadingDialog.getWindow() != null
                && loadingDialog.getWindow().getWindowManager() != null && getActivity() != null
                && !getActivity().isFinishing()) {
            try {
                loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }

        }
    }

    public void scheduleDismiss() {
        // Before the first showLoading there is no handler, so nothing is scheduled.
        if (handler !=null)
            handler.sendEmptyMessageDelayed(888, 500L);
    }

    public void showLoading() {
        if (loadingDialog == null) {
            // The handler and dialog are created together, on the first call only, and reused
            // afterwards.
            handler = new DismissHandler(this);
            loadingDialog = new WaitDialog(getActivity()).show();
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // This cancels an earlier delayed dismiss. For example, scheduleDismiss at 0 ms followed
        // by showLoading at 300 ms removes the dismiss due at 500 ms, so the newly shown dialog
        // stays open.
        handler.removeMessages(888);
    }

}
