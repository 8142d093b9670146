/*
 * Shows the result of a free-practice answer as a Lottie animation with again and close buttons.
 * When the view is built, the constructor's resultType picks the animation and an analytics tag;
 * activate plays the animation and deactivate cancels it. Either button calls notifyHost, then its
 * own listener if one was given, and then reports the click to Sensors analytics.
 */
package com.fendadex.obberen.pad.ui.eyeprotect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.airbnb.lottie.LottieAnimationView;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.ui.laya2.BaseLayer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ExerciseResultView extends BaseLayer {
    private final OnFinishListener onAgainListener;
    private final int resultType;
    private final OnFinishListener onCloseListener;
    private LottieAnimationView resultAnimation;

    public ExerciseResultView(int resultType, OnFinishListener onAgainListener, OnFinishListener onCloseListener) {
        this.resultType = resultType;
        this.onAgainListener = onAgainListener;
        this.onCloseListener = onCloseListener;
    }

    /**
     * The Sensors annotation and the trackViewOnClick call go together for click auto-tracking,
     * and the click is reported only after the listener returns.
     */
    @SensorsDataInstrumented
    private void onAgainClick(View v) {
        notifyHost();
        if (onAgainListener != null) {
            onAgainListener.onFinished();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onCloseClick(View v) {
        notifyHost();
        if (onCloseListener != null) {
            onCloseListener.onFinished();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void activate() {
        super.activate();
        if (resultAnimation != null) {
            resultAnimation.playAnimation();
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();
        if (resultAnimation != null) {
            resultAnimation.cancelAnimation();
        }
    }

    @Override
    protected View createView(Context context) {
        View star = LayoutInflater.from(context).inflate(R.layout.layout_mask_exercise, null);
        resultAnimation = star.findViewById(R.id.iv_result_lottie);
        Button btnAgain = star.findViewById(R.id.btn_again);
        Button btnClose = star.findViewById(R.id.btn_close);
        String resultType_tag = "";
        // 0 means a wrong answer, 1 a correct one and 2 a skipped one. Any other value sets no
        // animation and leaves the tag empty, and that empty tag is still sent in the event below.
        switch (resultType) {
            case 0:
                resultAnimation.setAnimation(R.raw.exercise_error);
                resultType_tag = "自由练习错误";
                break;
            case 1:
                resultAnimation.setAnimation(R.raw.exercise_right);
                resultType_tag = "自由练习正确";
                break;
            case 2:
                resultAnimation.setAnimation(R.raw.exercise_no_answer);
                resultType_tag = "自由练习跳过";
                break;
        }
        // Event 88 is sent each time the view is created, not each time it is shown.
        EventTracker.track(88,"page_name","内容巩固-自由练习结果弹窗","freeexcise_result",resultType_tag);
        btnAgain.setOnClickListener(this::onAgainClick);
        btnClose.setOnClickListener(this::onCloseClick);
        return star;
    }
}
