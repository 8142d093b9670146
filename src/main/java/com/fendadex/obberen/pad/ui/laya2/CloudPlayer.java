/*
 * Drives a Lottie cloud clip through a small state machine held in state. The enter methods play
 * the clip up to progress 0.58 and park in LOADING. endCloudAnim and the disperse methods play on
 * to 1, return to NONE and hide the view. Listeners are either called at once, when there is
 * nothing to animate, or queued in pendingActions and flushed when the relevant animation ends or
 * is interrupted. enterProgressCloudAnim also shows a ProgressDialog, which the closing methods
 * dismiss; all calls touch the view directly, so they belong on the UI thread.
 */
package com.fendadex.obberen.pad.ui.laya2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.fendadex.common.aop.LogTag;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.fendadex.obberen.pad.ui.dialog2.ProgressDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class CloudPlayer implements CloudAnimCallback {

    private static final String TAG = "CloudPlayer";

    private final FragmentActivity activity;
    /**
     * When this is null, every public method takes its no-animation path.
     */
    private LottieAnimationView lottieView;
    /**
     * Holds one of the STATE_* constants at the bottom of the class; it starts at STATE_NONE.
     */
    private int state = 0;

    private boolean progressStarted = false;
    /**
     * Callbacks waiting for the running animation. Each runs once, when an enter animation ends,
     * when endCloudAnim's closing animation ends, or when an end or disperse call cuts an enter
     * short.
     */
    private List<Runnable> pendingActions = new ArrayList<>();
    /**
     * Created lazily by showLoadingDialog and reused; it stays null until the first progress
     * enter.
     */
    private ProgressDialog loadingDialog;

    public CloudPlayer(FragmentActivity activity, LottieAnimationView imageView) {
        this.activity = activity;
        lottieView = imageView;
        if (lottieView == null) return;

        // Plays 20% faster than authored. The view stays hidden and idle until an enter or
        // disperse method shows it.
        lottieView.setSpeed(1.2f);
        lottieView.setClickable(true);
        lottieView.cancelAnimation();
        lottieView.setVisibility(View.GONE);
        // The clickable view absorbs taps that reach it; they are only logged and reported to
        // analytics.
        lottieView.setOnClickListener(v -> {
            LogUtil.logNativeRecord("Cloud.OnClick!!!!!!", false);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    @LogTag(tag = TAG)
    public void enterCloudAnim(LottieAnimationActivity.AnimationEndListener listener) {

        // There is nothing to play when the clip is already parked (LOADING), closing (RELEASE) or
        // has no view, so the caller continues immediately.
        if (lottieView == null || state == STATE_LOADING || state == STATE_RELEASE) {
            if (state == STATE_RELEASE) {
                LogUtil.logError("enterProgressCloudAnim:", "云状态严重错误!");
            }
            if (listener != null) {
                listener.endAnimation();
            }
            return;
        }
        // An enter is already playing, so the listener joins it instead of restarting the clip.
        if (state == STATE_LIGHTENING) {
            if (listener != null) {
                pendingActions.add(listener::endAnimation);
            }
            return;
        }
        // Only NONE or DISPERSE reach this point. The cap of 0.58 is where the disperse methods
        // later resume.
        setState(STATE_LIGHTENING);

        lottieView.setVisibility(View.VISIBLE);
        lottieView.setMinProgress(0f);
        lottieView.setProgress(0.2f);
        lottieView.setMaxProgress(0.58f);

        if (listener != null) {
            pendingActions.add(listener::endAnimation);
        }

        // One-shot listener: it removes itself so later plays don't set LOADING again, then
        // releases the queued callers.
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setState(STATE_LOADING);
                lottieView.removeAnimatorListener(this);
                runPendingActions();
            }
        });
        lottieView.playAnimation();
    }

    // 流转动画
    @Override
    @LogTag(tag = TAG)
    public void enterProgressCloudAnim(LottieAnimationActivity.AnimationEndListener listener) {
        // Uses the same fallbacks as enterCloudAnim, except that the loading dialog is shown even
        // when nothing animates.
        if (lottieView == null || state == STATE_LOADING || state == STATE_RELEASE) {
            if (state == STATE_RELEASE) {
                LogUtil.logError("enterProgressCloudAnim:", "云状态严重错误!");
            }
            showLoadingDialog();
            if (listener != null) {
                listener.endAnimation();
            }
            return;
        }
        if (state == STATE_LIGHTENING) {
            if (listener != null) {
                // Each queued listener is posted to the UI thread 500 ms after the flush.
                pendingActions.add(() -> ThreadUtils.runOnUiThreadDelayed(listener::endAnimation, 500));
            }
            return;
        }
        setState(STATE_LIGHTENING);

        lottieView.setVisibility(View.VISIBLE);
        lottieView.setMinProgress(0f);
        lottieView.setProgress(0.2f);
        lottieView.setMaxProgress(0.58f);

        if (!progressStarted) {
            progressStarted = true;
        }

        if (listener != null) {
            pendingActions.add(() -> ThreadUtils.runOnUiThreadDelayed(listener::endAnimation, 500));
        }
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The dialog is shown before the flush, so the delayed listeners fire about 500 ms
                // after it appears.
                setState(STATE_LOADING);
                lottieView.removeAnimatorListener(this);
                showLoadingDialog();
                runPendingActions();
            }
        });
        lottieView.playAnimation();
    }

    // 收起动画
    @Override
    @LogTag(tag = TAG)
    public void endCloudAnim(LottieAnimationActivity.AnimationEndListener listener) {
        // Nothing is on screen, so the method only clears the dialog and lets the caller continue.
        if (lottieView == null || state == STATE_NONE) {
            postDismissDialog();
            if (listener != null) listener.endAnimation();
            return;
        }

        // A close is already underway, so the listener waits for that close to finish.
        if (state == STATE_RELEASE) {
            if (listener != null) {
                pendingActions.add(listener::endAnimation);
            }
            return;
        }

        // Interrupting an enter: the clip stops where it is and its end listener is dropped, so
        // LOADING is never set. Its waiting callers are released now rather than after the close.
        if (state == STATE_LIGHTENING) {
            lottieView.pauseAnimation();
            lottieView.removeAllAnimatorListeners();
            runPendingActions();
        }

        setState(STATE_RELEASE);
        lottieView.setVisibility(View.VISIBLE);
        postDismissDialog();

        // A running clip, such as a disperse in progress, is cancelled. Otherwise the cap rises to
        // 1 and resume plays on from the current frame; from LOADING, for example, that means 0.58
        // to 1.
        if (lottieView.isAnimating()) {
            lottieView.cancelAnimation();
        } else {
            lottieView.setMaxProgress(1f);
        }
        if (listener != null) {
            pendingActions.add(listener::endAnimation);
        }
        // onAnimationStart turns RELEASE into DISPERSE, so another endCloudAnim during playback
        // takes the cancel path instead of queueing.
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setState(STATE_DISPERSE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setState(STATE_NONE);
                lottieView.removeAnimatorListener(this);
                runPendingActions();
                // A pending action may start a new enter, which sets LIGHTENING and needs the view
                // visible, so the view is hidden only if the state is still NONE.
                if (state == STATE_NONE) lottieView.setVisibility(View.GONE);
            }
        });
        lottieView.resumeAnimation();
    }

    @Override
    @LogTag(tag = TAG)
    public void disperseCloudAnim() {
        // There is nothing to open, so the method forces NONE, hides the view and logs the call
        // with its stack.
        if (lottieView == null || state == STATE_NONE) {
            LogUtil.logWithStack(TAG, "exitCloudAnim 云状态异常:" + state, false);
            setState(STATE_NONE);
            if (lottieView != null) {
                lottieView.setVisibility(View.GONE);
            }
            postDismissDialog();
            return;
        }

        if (state == STATE_LIGHTENING) {
            lottieView.pauseAnimation();
            lottieView.removeAllAnimatorListeners();
            runPendingActions();
        }

        // A second disperse during a close is ignored. An interrupted enter still falls through,
        // because its state is still LIGHTENING.
        if (state == STATE_RELEASE) {
            return;
        }
        setState(STATE_RELEASE);
        LogUtil.logInfo(TAG, "disperseCloudAnim 开云." + "状态:" + state);

        lottieView.setVisibility(View.VISIBLE);
        // Seeks to the enter cap whatever progress an interrupted enter had reached, then plays
        // 0.58 to 1.
        lottieView.setProgress(0.58f);
        lottieView.setMaxProgress(1f);
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setState(STATE_DISPERSE);
            }

            // Unlike endCloudAnim's closing listener, this one runs no pending actions and always
            // hides the view.
            @Override
            public void onAnimationEnd(Animator animation) {
                setState(STATE_NONE);
                lottieView.removeAnimatorListener(this);
                lottieView.setVisibility(View.GONE);
                LogUtil.logInfo(TAG, "disperseCloudAnim.onAnimationEnd 开云." + "状态:" + state);
            }
        });
        lottieView.resumeAnimation();
        // Dismissal is posted after the closing part has started.
        postDismissDialog();
    }



    /**
     * 进入页面时完成过渡动画*/
    @Override
    public void disperseCloudAnimFromEnter() {
        // Only a missing view short-circuits. Unlike disperseCloudAnim, NONE is not rejected, so
        // from NONE the view is shown at 0.58 and plays to 1.
        if (lottieView == null) {
            postDismissDialog();
            return;
        }
        if (state == STATE_LIGHTENING) {
            lottieView.pauseAnimation();
            lottieView.removeAllAnimatorListeners();
            runPendingActions();
        }

        if (state == STATE_RELEASE) {
            return;
        }
        setState(STATE_RELEASE);
        LogUtil.logInfo(TAG, "disperseCloudAnim 开云." + "状态:" + state);

        lottieView.setVisibility(View.VISIBLE);
        lottieView.setProgress(0.58f);
        lottieView.setMaxProgress(1f);
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setState(STATE_DISPERSE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setState(STATE_NONE);
                lottieView.removeAnimatorListener(this);
                lottieView.setVisibility(View.GONE);
                LogUtil.logInfo(TAG, "disperseCloudAnim.onAnimationEnd 开云." + "状态:" + state);
            }
        });
        lottieView.resumeAnimation();
        postDismissDialog();
    }

    /**
     * Starts an enter from the given progress with no completion callback.
     */
    @LogTag(tag = TAG)
    public void enterCloudAnim(float progress) {
        enterCloudAnimFromProgress(progress, null);
    }

    public void enterCloudAnimFromProgress(float progress, @Nullable LottieAnimationActivity.AnimationEndListener listener) {
        // Refuses while an enter is playing or parked. Unlike enterCloudAnim, it proceeds from
        // NONE, DISPERSE and RELEASE and never touches pendingActions.
        if (lottieView == null || state == STATE_LIGHTENING || state == STATE_LOADING) {
            LogUtil.logWithStack(TAG, "enterCloudAnim 云状态异常:" + state, false);
            return;
        }
        setState(STATE_LIGHTENING);

        lottieView.setVisibility(View.VISIBLE);
        // Plays from progress up to 0.58, so progress 0.4 covers only the last part of the enter.
        lottieView.setMinProgress(progress);
        lottieView.setMaxProgress(0.58f);
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setState(STATE_LOADING);
                lottieView.removeAnimatorListener(this);
                // The listener is called directly rather than queued. If end or disperse
                // interrupts this enter, their removeAllAnimatorListeners drops it and it is never
                // called.
                if (listener != null) listener.endAnimation();
            }
        });
        lottieView.playAnimation();
    }

    private void setState(int state) {
        this.state = state;
    }

    /**
     * Builds the dialog once and afterwards only re-shows it when it is hidden, so only one
     * instance exists.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity, activity.getSupportFragmentManager());
            loadingDialog.show();
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Routes the dismissal through ThreadUtils.runOnUiThread.
     */
    private void postDismissDialog() {
        ThreadUtils.runOnUiThread(this::dismissDialog);
    }

    private void dismissDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The queue is copied and cleared before running, so actions may add to pendingActions.
     */
    private void runPendingActions() {
        List<Runnable> actions = new ArrayList<>(pendingActions);
        pendingActions.clear();
        // Actions queued during this loop wait for the next flush.
        for (Runnable r : actions) {
            r.run();
        }
    }

    /**
     * Lifecycle: NONE, then LIGHTENING (enter playing), LOADING (parked at 0.58), RELEASE (close
     * requested), DISPERSE (close playing), and back to NONE.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_LIGHTENING = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_DISPERSE = 3;
    private static final int STATE_RELEASE = 4;
}
