/*
 * Shows a message given by the caller in a dialog whose OK button closes it.
 */
package com.fendadex.obberen.pad.ui.dialog2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.obberen.pad.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TestSpeedReportDialog extends CommonDialog {

    /**
     * Fixed at construction; afterInit copies it into the content view.
     */
    private final String message;
    private TextView contentView;
    private Button okButton;


    public TestSpeedReportDialog(Context context, FragmentManager fragmentManager, String message) {
        super(context, fragmentManager);
        this.message = message;
    }

    @Override
    protected void afterInit() {
        // Relies on initView having already found contentView.
        contentView.setText(message);
    }

    @Override
    protected View initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_test_speed_report, null);
        contentView = v.findViewById(R.id.tv_content);
        okButton = (Button) v.findViewById(R.id.btn_ok);
        // Closing runs before the click is reported to the analytics helper.
        okButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return v;
    }

    /**
     * Adds nothing to the base dialog setup, so the base defaults apply.
     */
    @Override
    protected void setMore(BaseDialog dialog) {

    }
}
