/*
 * Shows a star-reward layer: a Lottie animation and a reward sound, then stars flying from the
 * reward icon to the total icon, with the total text going up as each star lands. The Lottie end
 * sets lottieDone and the fly end sets flyDone, and tryFinish closes the layer only when both are
 * true. Until then a tap on the mask does nothing unless readyToDismiss has been set, either by
 * tryFinish or by the timer armed in activate. deactivate passes the dismissal on to the caller's
 * listener.
 */
package com.fendadex.obberen.pad.ui.eyeprotect;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.audio.AudioController;
import com.fendadex.obberen.pad.ui.laya2.BaseLayer;
import com.fendadex.obberen.pad.ui.view.anim.StageListener;
import com.fendadex.obberen.pad.ui.view.anim.StageView;
import com.fendadex.obberen.pad.ui.view.anim.StarField;
import com.fendadex.obberen.pad.ui.view.anim.StarListener;
import com.fendadex.obberen.pad.ui.view.anim.Tickable;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class StarRewardView extends BaseLayer {
    private final AudioController soundPlayer;
    /**
     * Both flags start false, and each is set once by its own callback and never reset.
     */
    private boolean lottieDone, flyDone;
    private Context context;
    private View starIcon;
    private View targetStarIcon;
    private StageView stageView;
    private int starTotal;
    private final int rewardCount;
    private TextView starTotalText;
    private final OnDismissListener dismissListener;
    /**
     * Gates mask taps. It becomes true through tryFinish, the 8-second timer, or the Lottie end
     * when the reward is zero.
     */
    private boolean readyToDismiss = false;

    public StarRewardView(AudioController soundPlayer, int total, int currentIncrease, OnDismissListener onDismissListener) {
        this.starTotal = total;
        KLConfigs.isDebug();
        this.rewardCount = currentIncrease;
        this.soundPlayer = soundPlayer;
        this.dismissListener = onDismissListener;
    }

    /**
     * With a zero reward no fly runs, so flyDone stays false and this method never closes the
     * layer; the Lottie listener closes it in that case.
     */
    private void tryFinish() {
        if (lottieDone && flyDone) {
            readyToDismiss = true;
            notifyHost();
        }
    }

    @SensorsDataInstrumented
    private void onMaskClick(View v) {
        //播放动画结束,星星飞动结束方可消失
        if (readyToDismiss) {
            notifyHost();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void markReady() {
        readyToDismiss = true;
    }

    private void startStarFly(int[] location, int[] target) {
        //星星的初始位置和终点位置,然后飞舞过去
        starIcon.getLocationOnScreen(location);
        targetStarIcon.getLocationOnScreen(target);
        // Screen positions are read only after both icons have a width, so the start and end
        // points come from the laid-out views.
        StarField field = new StarField(context.getResources(), rewardCount, location[0], location[1], target[0], target[1]);
        field.setStageListener(new StageListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                //星星飞完
                flyDone = true;
                tryFinish();
            }
        });
        field.setStarListener(new StarListener() {
            private ScaleAnimation scaleAnimation;

            @Override
            public void onStarStart(Tickable<?> star) {

            }

            @Override
            public void onStarEnd(Tickable<?> star) {
                //1代表每颗星星落地的时候的缩放比例
                if (scaleAnimation == null) {
                    scaleAnimation = new ScaleAnimation(1, 1.4f, 1, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(100);
                    scaleAnimation.setFillAfter(false);//不保持
                    scaleAnimation.setRepeatCount(0);//不循环
                }
                targetStarIcon.startAnimation(scaleAnimation);
                // Each landing adds one to the shown total: starting from x 10, three landings
                // show x 11, x 12 and then x 13.
                starTotalText.setText("x " + (++starTotal));
            }
        });
        stageView.setACT(field);
        stageView.start();
    }

    @Override
    public void activate() {
        super.activate();
        //8秒后允许点击关闭
        ThreadUtils.runOnUiThreadDelayed(() -> {
            markReady();
        }, 8000L);
        //播放奖励音效
        soundPlayer.playRaw(R.raw.answer_wonderful);
        // A zero or negative reward skips the fly. A negative reward also keeps the star icon
        // visible and gets no automatic close, so only the timer lets a tap dismiss the layer.
        if (rewardCount <= 0) {
            return;
        }
        //播放星星飞行
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                int[] target = new int[2];
                // Waiting 500 ms and then, if needed, for a layout pass avoids reading zero
                // positions. The global layout listener removes itself on the first pass where
                // both icons have a width, so the fly starts only once.
                if (starIcon.getWidth() > 0 && targetStarIcon.getWidth() > 0) {
                    startStarFly(location, target);
                } else {
                    starIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (starIcon.getWidth() > 0 && targetStarIcon.getWidth() > 0) {
                                starIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                startStarFly(location, target);
                            }
                        }
                    });
                }
            }
        }, 500);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    protected View createView(Context context) {
        this.context = context;
        View star = LayoutInflater.from(context).inflate(R.layout.layout_mask_wonderful, null);
        LottieAnimationView lottie = star.findViewById(R.id.iv_main);
        starIcon = star.findViewById(R.id.iv_star);
        targetStarIcon = star.findViewById(R.id.iv_targetStar);
        stageView = star.findViewById(R.id.stageView);
        ((TextView) star.findViewById(R.id.tv_starCount)).setText("+ " + rewardCount);
        starTotalText = star.findViewById(R.id.tv_starTotal);
        starTotalText.setText("x " + starTotal);

        lottie.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lottieDone = true;
                tryFinish();
                // With no reward there is no fly to wait for, so the layer closes as soon as the
                // animation ends.
                if (rewardCount == 0) {
                    //没有奖励的话，就直接关闭
                    readyToDismiss = true;
                    notifyHost();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        star.setOnClickListener(this::onMaskClick);

        if (rewardCount == 0) {
            star.findViewById(R.id.tv_starCount).setVisibility(View.GONE);
            starIcon.setVisibility(View.GONE);
        }

        return star;
    }


    public interface OnDismissListener {
        void onDismiss();
    }
}
