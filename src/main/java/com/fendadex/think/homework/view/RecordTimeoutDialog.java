/*
 * Shows a dialog with a confirm button and a close icon for the recording timeout. initView
 * inflates the layout and wires both buttons. Each button notifies the optional listener and then
 * dismisses the dialog. onDestroy drops the listener.
 */
package com.fendadex.think.homework.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RecordTimeoutDialog extends CommonDialog {

    private RecordTimeoutListener listener;

    public RecordTimeoutDialog(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * The listener is called before dismiss, so its callback runs while the dialog is still open;
     * with a null listener a click just dismisses.
     */
    public void bindButtons(final View dialogView) {
        dialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialogView.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    public void setListener(RecordTimeoutListener listener) {
        this.listener = listener;
    }

    @Override
    protected void afterInit() {

    }

    protected View initView(Context context) {
        // Buttons are bound as soon as the view exists, before it is returned.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_record_screen_timeout, null);
        bindButtons(dialogView);
        return dialogView;
    }

    @Override
    protected void setMore(BaseDialog dialog) {

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        LogUtil.logNativeInfo("回收录制超时对话框");

        // Clears the listener so the destroyed dialog no longer holds it.
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * onConfirm is for the OK button and onClose for the close icon; dismiss follows both.
     */
    public interface RecordTimeoutListener {

        void onConfirm();

        void onClose();

    }
}
