/*
 * Shows the portrait layout briefly and closes after one second or at the first tap on the root
 * view, whichever comes first.
 */
package com.fendadex.obberen.pad.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.fendadex.obberen.pad.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PortraitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portrait);

        findViewById(R.id.cl_root).setOnClickListener(v -> finishOnClick(v));

        // Scheduled even if a tap closes the page sooner.
        ThreadUtils.runOnUiThreadDelayed(this::finish, 1000L);
    }

    @SensorsDataInstrumented
    private void finishOnClick(View v) {
        finish();



        // Tracked after finish is requested, so the tap is still recorded.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
