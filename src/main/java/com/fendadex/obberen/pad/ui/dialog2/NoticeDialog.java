/*
 * Shows a course reminder with cancel and confirm buttons, tracks which button was pressed and
 * reports a result code to the listener passed at construction. Callers fill the public views and
 * may store Integer tags on the buttons as result codes. setNoticeOptions sets the type and sound
 * flag that choose the confirm event. afterInit uses confirmView, so initView must have run before
 * it. setMore configures the window and logs the dismissal.
 */
package com.fendadex.obberen.pad.ui.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Objects;

/**
 * 课程提醒弹窗
 */
public class NoticeDialog extends CommonDialog implements View.OnClickListener {

    /**
     * Read only when withSound is true: type 0 tracks event 6, type 5 tracks event 5, type 15
     * tracks event 4, and any other type tracks nothing.
     */
    private int noticeType;
    private boolean withSound;
    /**
     * Public so the caller can set the text and, on the two buttons, an Integer tag that becomes
     * the result code.
     */
    public TextView noticeView;
    public TextView cancelView;
    public TextView confirmView;
    public ImageView soundIcon;
    private OnNoticeResultListener resultListener;

    public NoticeDialog(FragmentActivity activity, FragmentManager supportFragmentManager, OnNoticeResultListener listener) {
        super(activity, supportFragmentManager);
        this.resultListener = listener;
    }

    @Override
    protected void afterInit() {
        confirmView.setEnabled(true);
    }

    @Override
    protected void afterShow() {
        LogFacade.infoNative("全局提醒弹窗-show");
    }

    /**
     * Must be called before the user taps confirm to affect tracking; with the defaults (0, false)
     * confirm tracks event 2.
     */
    public void setNoticeOptions(int type, boolean isSound) {
        this.noticeType = type;
        this.withSound = isSound;
    }

    @Override
    protected View initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_course_notice, null);
        noticeView = view.findViewById(R.id.tv_notice);
        cancelView = view.findViewById(R.id.tv_cancel);
        confirmView = view.findViewById(R.id.tv_confirm);
        soundIcon = view.findViewById(R.id.iv_sound);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        return view;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_cancel) {
            // A tag marks a cancel that carries a result: event 1 is tracked and the tag is
            // reported. Without a tag, event 3 is tracked and the listener is not called. The tag
            // must be an Integer or the cast throws.
            if (cancelView.getTag() != null) {
                ExtraEvent.trackAll(1);
                if (resultListener != null)
                    resultListener.onResult((Integer) cancelView.getTag());
            } else {
                ExtraEvent.trackAll(3);
            }
            dismiss();
        } else if (viewId == R.id.tv_confirm) {
            if (withSound) {
                switch (noticeType) {
                    case 0:
                        ExtraEvent.trackAll(6);
                        break;
                    case 5:
                        ExtraEvent.trackAll(5);
                        break;
                    case 15:
                        ExtraEvent.trackAll(4);
                        break;
                }
            } else {
                ExtraEvent.trackAll(2);
            }


            // Confirm always reports a code when a listener is set: the tag if there is one,
            // otherwise the default 2.
            if (confirmView.getTag() != null) {
                if (resultListener != null)
                    resultListener.onResult((Integer) confirmView.getTag());
            } else {
                if (resultListener != null)
                    resultListener.onResult(2);
            }

            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void setMore(BaseDialog dialog) {
        // Keeps the soft keyboard hidden on open and pans instead of resizing; requireNonNull
        // throws if the dialog has no window yet.
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.setAnimStyle(com.fendadex.common.dialog.BaseDialog.AnimStyle.DEFAULT);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogFacade.infoNative("全局提醒弹窗-dismiss");
            }
        });
    }

    public interface OnNoticeResultListener {
        void onResult(Integer i);
    }
}
