/*
 * Shows a layer with retry and skip buttons and plays a sound when it becomes active. Each button
 * calls notifyHost before the matching callback, so the host learns of the click before the caller
 * acts. A null callback is skipped. The audio controller must be non-null, since activate uses it
 * without a check.
 */
package com.fendadex.obberen.pad.ui.eyeprotect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.function.audio.AudioController;
import com.fendadex.obberen.pad.ui.laya2.BaseLayer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TimeoutMaskView extends BaseLayer {

    private final OnFinishListener againCallback;
    private final OnFinishListener skipCallback;
    private final AudioController audioPlayer;

    public TimeoutMaskView(AudioController audioPlayer, OnFinishListener againCallback, OnFinishListener skipCallback) {
        this.againCallback = againCallback;
        this.skipCallback = skipCallback;
        this.audioPlayer = audioPlayer;
    }

    @SensorsDataInstrumented
    private void onSkipClicked(View view) {
        notifyHost();
        if(skipCallback != null){
            skipCallback.onFinished();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onAgainClicked(View view) {
        // The host is notified first; the retry callback runs only when one was given.
        notifyHost();
        if(againCallback != null){
            againCallback.onFinished();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void activate() {
        super.activate();
        // The sound plays after the base activation on every activate, so showing the layer again
        // replays it.
        audioPlayer.playRaw(R.raw.answer_timeout);
    }

    @Override
    protected View createView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_mask_timeout, null);
        contentView.findViewById(R.id.btn_again).setOnClickListener(v -> onAgainClicked(v));
        contentView.findViewById(R.id.btn_skip).setOnClickListener(v -> onSkipClicked(v));
        return contentView;
    }
}
