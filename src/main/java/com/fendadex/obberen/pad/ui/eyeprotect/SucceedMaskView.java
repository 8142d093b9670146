/*
 * Shows a success layer with one button that notifies the host and then runs the optional finish
 * callback.
 */
package com.fendadex.obberen.pad.ui.eyeprotect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.ui.laya2.BaseLayer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SucceedMaskView extends BaseLayer {

    private final OnFinishListener callback;

    public SucceedMaskView( OnFinishListener callback) {
        this.callback = callback;
    }


    @Override
    protected View createView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_mask_succeed, null);
        contentView.findViewById(R.id.btn_toReport).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // notifyHost runs first, so the host sees the click before the callback acts; a
                // null callback only notifies the host.
                notifyHost();
                if(callback != null){
                    callback.onFinished();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return contentView;
    }
}
