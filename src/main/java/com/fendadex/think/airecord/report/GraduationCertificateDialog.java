/*
 * Builds the dialog entirely in its constructor: it inflates the layout, starts a Glide load of
 * the report's certificate image URL into the ImageView, and wires the close button, so the image
 * may appear after the dialog is already shown.
 */
package com.fendadex.think.airecord.report;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.obberen.pad.bean.ReportCampDataBean;
import com.fendadex.think.airecord.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 毕业证书: shows the camp's certificate picture (growUpImg) from the AI report; the close button or
 * a tap outside dismisses it.
 */
public class GraduationCertificateDialog extends BaseDialog {

    public GraduationCertificateDialog(Context context, ReportCampDataBean reportData) {
        super(context);
        setContentView(R.layout.dialog_graduation_certificate);
        setCanceledOnTouchOutside(true);
        Glide.with(context).load(reportData.getGrowUpImg())
                .into((ImageView) findViewById(R.id.iv_graduation_certificate));
        findViewById(R.id.iv_graduation_certificate_close).setOnClickListener(this::onCloseClick);
    }

    @SensorsDataInstrumented
    private void onCloseClick(View v) {
        dismiss();
        // Dismissal comes first; the SensorsData helper then records the click on v, as expected
        // for a method annotated @SensorsDataInstrumented.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
