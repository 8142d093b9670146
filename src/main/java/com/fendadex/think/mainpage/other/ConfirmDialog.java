/*
 * Builds a dialog from a confirm layout whose single button closes it. The other hooks of the
 * common dialog base are left empty.
 */
package com.fendadex.think.mainpage.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.think.mainpage.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ConfirmDialog extends CommonDialog {

    public ConfirmDialog(Context context, FragmentManager fm) {
        super(context, fm);
    }

    @Override
    protected void afterInit() {

    }

    @Override
    protected View initView(Context context) {
        // Inflating with a null parent means the layout_ attributes on the layout's root element
        // are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout_confirm, null);
        view.findViewById(R.id.tv_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The dialog is dismissed before the click is reported to the tracking helper.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return view;
    }

    @Override
    protected void setMore(BaseDialog baseDialog) {

    }
}
