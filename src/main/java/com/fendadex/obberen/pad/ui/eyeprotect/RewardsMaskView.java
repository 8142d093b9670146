/*
 * Shows a reward layer with the reward count, prefixed by a plus sign, and a single button. The
 * button calls notifyHost and then the callback when one was given.
 */
package com.fendadex.obberen.pad.ui.eyeprotect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.ui.laya2.BaseLayer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RewardsMaskView extends BaseLayer {

    private final OnFinishListener callback;
    /**
     * Fixed at construction; the text is built once in createView and does not change afterwards.
     */
    private final int rewardCount;

    public RewardsMaskView(int rewardCount, OnFinishListener callback) {
        this.rewardCount = rewardCount;
        this.callback = callback;
    }

    @Override
    protected View createView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_mask_rewards, null);

        TextView starCountText = contentView.findViewById(R.id.tv_starCount);
        // For a count of 3 the text reads +3.
        starCountText.setText("+"+rewardCount);

        contentView.findViewById(R.id.btn_again).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The host is notified before the callback runs, and a null callback leaves only
                // that notification.
                notifyHost();
                if (callback != null) {
                    callback.onFinished();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return contentView;
    }
}
