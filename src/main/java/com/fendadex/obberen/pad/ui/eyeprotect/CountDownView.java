/*
 * Runs a four-second countdown layer: activate starts a CountDownTimer that swaps the image
 * through 3, 2, 1 and a start frame, while a repeating ValueAnimator pulses the scale of the same
 * image. When the timer finishes, the listener is called, the pulse is cancelled and notifyHost
 * runs. deactivate instead cancels the timer and the pulse and drops the listener, so a cancelled
 * countdown does not report completion. The timer and the animator both write to countImage, which
 * createView assigns, so they depend on the view having been created first.
 */
package com.fendadex.obberen.pad.ui.eyeprotect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.ui.laya2.BaseLayer;

public class CountDownView extends BaseLayer {

    private ImageView countImage;
    private ValueAnimator pulseAnimator;
    private CountDownListener onFinishListener;

    public CountDownView(CountDownListener onFinishListener) {
        this.onFinishListener=onFinishListener;
    }

    /**
     * The timer runs for 4000 ms with 1000 ms ticks, and the branches split the remaining time
     * into bands: more than 3000 ms left shows 3, 2001 to 3000 shows 2, 1001 to 2000 shows 1, and
     * anything lower shows the start image.
     */
    CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long l) {
            LogUtil.logNativeInfo("倒计时：" + l);
            if (l > 3000) {
                countImage.setBackgroundResource(R.drawable.bg_count_down_3);

            } else if (l > 2000) {
                countImage.setBackgroundResource(R.drawable.bg_count_down_2);

            } else if (l > 1000) {
                countImage.setBackgroundResource(R.drawable.bg_count_down_1);

            } else {
                countImage.setBackgroundResource(R.drawable.bg_count_down_start);
            }
        }

        @Override
        public void onFinish() {
            LogUtil.logNativeInfo("回调倒数完成");
            if (onFinishListener != null) {
                onFinishListener.onFinish();
            }
            if (pulseAnimator != null) {
                pulseAnimator.cancel();
            }
            notifyHost();
        }
    };


    private void startCountDown() {
        countDownTimer.start();
        startPulse();
        LogUtil.logNativeInfo("倒计时开始");
    }

    /**
     * Any earlier pulse is cancelled first so that two animators never drive the scale at once.
     * Each 1000 ms cycle goes from 1.0 to 1.25 to 0.75 and repeats until onFinish or
     * cancelCountDown cancels it.
     */
    private void startPulse() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 1.25f, 0.75f);
        pulseAnimator = valueAnimator;
        valueAnimator.setDuration(1000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(this::applyScale);
        valueAnimator.start();
    }

    private void applyScale(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        countImage.setScaleX(value);
        countImage.setScaleY(value);
    }

    @Override
    public void activate() {
        super.activate();
        startCountDown();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        cancelCountDown();
    }

    @Override
    protected View createView(Context context) {
        View star = LayoutInflater.from(context).inflate(R.layout.layout_count_down_view, null);
        countImage = star.findViewById(R.id.iv_count_down);
        return star;
    }

    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        if (onFinishListener!=null){
            onFinishListener = null;
        }
    }

    public interface CountDownListener {
        void onFinish();
    }
}
