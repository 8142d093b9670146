/*
 * A full-screen, transparent, non-focusable dialog that plays a Lottie cloud animation to cover
 * and uncover the screen. onCreate inflates the layout, finds the animation view and wraps it in a
 * CloudPlayer. The CloudAnimCallback overrides forward to that player; the ones taking a listener
 * call it at once when there is no player, so callers are not left waiting. enterCloud and
 * endCloud drive the view directly: enterCloud plays progress 0.01 to 0.58 to close the clouds,
 * and endCloud continues from 0.58 to 1 to open them and then dismisses. Before onCreate the view
 * is null, and both return without calling their listener.
 */
package com.hm.kids.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.hm.kids.R;
import com.hm.kids.utils.HmLog;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.fendadex.obberen.pad.ui.laya2.CloudAnimCallback;
import com.fendadex.obberen.pad.ui.laya2.CloudPlayer;

public class HmCloudCoverDialog extends AppCompatDialog implements CloudAnimCallback {
    private static final String TAG = "->> ChapterDialog";
    private CloudPlayer mCloudPlayer;
    private FragmentActivity mActivity;
    private LottieAnimationView mAniView;

    public HmCloudCoverDialog(@NonNull FragmentActivity context) {
        super(context);
        this.mActivity = context;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * After clear, each forwarding method acts as if no player exists: endCloudAnim,
     * enterCloudAnim(listener) and enterProgressCloudAnim still invoke their end listener, while
     * the others do nothing.
     */
    public void clear() {
        mCloudPlayer = null;
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        if (mAniView == null) {
            return super.dispatchTouchEvent(ev);
        }
        // 动画未在播放且动画视图已隐藏时，触摸即关闭遮罩
        if (isShowing() && !mAniView.isAnimating() && mAniView.getVisibility() != View.VISIBLE) {
            dismiss();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void disperseCloudAnim() {
        if (mCloudPlayer != null) {
            mCloudPlayer.disperseCloudAnim();
        }
    }

    @Override
    public void disperseCloudAnimFromEnter() {
        if (mCloudPlayer != null) {
            mCloudPlayer.disperseCloudAnimFromEnter();
        }
    }

    /**
     * 开云
     */
    public void endCloud(final IAnimatorListener animatorListener) {
        if (mAniView == null) {
            return;
        }
        HmLog.i(TAG, "enterCloud: 开云 " + mAniView.getDuration());
        mAniView.setVisibility(View.VISIBLE);
        // Starts at 0.58, the frame where enterCloud stops, so the two halves of one animation
        // join without a jump; resumeAnimation then continues from there to 1.
        mAniView.setProgress(0.58f);
        mAniView.setMaxProgress(1f);
        mAniView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAniView == null) {
                    dismiss();
                    return;
                }
                // Each call adds a new listener, so it removes itself to avoid firing again on a
                // later play.
                mAniView.removeAnimatorListener(this);
                mAniView.setVisibility(View.GONE);
                // The dialog is dismissed before the caller's endAnimation runs, so that callback
                // sees the dialog already closed.
                dismiss();
                HmLog.i(TAG, "enterCloud: 开云 ok dismiss");
                if (animatorListener != null) {
                    animatorListener.endAnimation();
                }
            }
        });
        mAniView.resumeAnimation();
    }

    @Override
    public void endCloudAnim(LottieAnimationActivity.AnimationEndListener endListener) {
        if (mCloudPlayer != null) {
            mCloudPlayer.endCloudAnim(endListener);
        } else if (endListener != null) {
            endListener.endAnimation();
        }
    }

    /**
     * 关云
     */
    public void enterCloud(final IAnimatorListener animatorListener) {
        if (mAniView == null) {
            return;
        }
        HmLog.i(TAG, "enterCloud: 关云");
        // 0.01 to 0.58 is the closing half. The max progress set here caps later playback until
        // endCloud raises it to 1.
        mAniView.setMinProgress(0.01f);
        mAniView.setMaxProgress(0.58f);
        mAniView.setVisibility(View.VISIBLE);
        mAniView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAniView == null) {
                    return;
                }
                mAniView.removeAnimatorListener(this);
                // Unlike endCloud, this leaves the dialog showing with the clouds visible,
                // covering the screen until endCloud or dismiss.
                if (animatorListener != null) {
                    animatorListener.endAnimation();
                }
                HmLog.i(TAG, "enterCloud: 关云 ok");
            }
        });
        mAniView.playAnimation();
    }

    @Override
    public void enterCloudAnim(LottieAnimationActivity.AnimationEndListener endListener) {
        if (mCloudPlayer != null) {
            mCloudPlayer.enterCloudAnim(endListener);
        } else if (endListener != null){
            endListener.endAnimation();
        }
    }

    @Override
    public void enterProgressCloudAnim(LottieAnimationActivity.AnimationEndListener endListener) {
        if (mCloudPlayer != null) {
            mCloudPlayer.enterProgressCloudAnim(endListener);
        } else if (endListener != null){
            endListener.endAnimation();
        }
    }

    public void enterCloudAnim(float progress) {
        if (mCloudPlayer != null) {
            mCloudPlayer.enterCloudAnim(progress);
        }
    }

    /**
     * With no player nothing happens and the listener is never called, unlike the
     * CloudAnimCallback overrides.
     */
    public void enterCloudAnim(float progress, LottieAnimationActivity.AnimationEndListener endListener) {
        if (mCloudPlayer != null) {
            mCloudPlayer.enterCloudAnimFromProgress(progress, endListener);
        }
    }

    public CloudPlayer getCloudPlayer() {
        return mCloudPlayer;
    }

    /**
     * Reports the window's current type, or TYPE_APPLICATION when there is no window.
     */
    public int getWindowLevel() {
        Window window = getWindow();
        if (window != null) {
            return window.getAttributes().type;
        }
        return WindowManager.LayoutParams.TYPE_APPLICATION;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hm_dialog_chapter_over_layout);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.HmNoAnimationDialog);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // -1 is MATCH_PARENT, so the window fills the screen in both directions.
            window.setLayout(-1, -1);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Assignment sets exactly these three flags. FLAG_NOT_FOCUSABLE keeps key input with
            // the window underneath, while touches still reach this dialog.
            lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            window.setAttributes(lp);
        }
        mAniView = findViewById(R.id.hmDialogCloudAnim);
        // The CloudPlayer is created only when an activity was given; otherwise every
        // CloudAnimCallback call takes its fallback path.
        if (mActivity != null) {
            mCloudPlayer = new CloudPlayer(mActivity, mAniView);
        }
    }

    public interface IAnimatorListener {
        void endAnimation();
    }
}
