/*
 * Shows a non-cancelable download progress popup whose percentage label slides along the bar as
 * progress rises. Callers obtain the internal DownloadListener through getListener and feed it
 * percentages, which go to setProgress, while its onCancel stops every CourseManager task. The
 * dialog closes in two ways: the close icon cancels the download and then shows a failure
 * MessageDialog whose dismissal runs the caller's onFailDismiss, while a
 * notice_cancel_download_call_key event on the EventBus cancels without that failure dialog. The
 * bus subscription is dropped when the dialog is dismissed, and create requires a message to have
 * been set.
 */
package com.fendadex.obberen.pad.ui.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.download.manager.DownloadManager;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.course.CourseManager;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.ui.view.TBProgressView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 下载进度弹框
 */
public final class DownloadProgressDialog extends DialogDrawables.LeediDialogBuilder<DownloadProgressDialog> {

    private TextView titleView;
    private TextView messageView;
    private FrameLayout updateLayout;
    private LinearLayout progressLayout;
    private TextView progressText;
    private ProgressBar progressBar;
    private TBProgressView tbProgressView;
    /**
     * Pixels of left margin per percent; 0 until both layouts have a measured width, then computed
     * once and reused by later calls.
     */
    private float progressScale = 0;
    /**
     * Gates whether the close icon's cancel path shows the failure MessageDialog.
     */
    private boolean showFailDialog = true;
    /**
     * Picks the failure title: the resource-specific title when true, the general download-failure
     * title otherwise.
     */
    private boolean customTitle;
    /**
     * Kept in a field so the failure dialog's confirm callback can dismiss the dialog it belongs
     * to.
     */
    BaseDialog failDialog = null;
    private DownloadListener listener;
    FragmentActivity hostActivity;


    public DownloadListener getListener() {
        return listener;
    }

    public DownloadProgressDialog setCustomTitle(boolean customTitle) {
        this.customTitle = customTitle;
        return this;
    }

    public DownloadProgressDialog(final FragmentActivity activity, final Runnable onFailDismiss) {
        super(activity);
        this.hostActivity = activity;
        // Pads and phones use separate layouts; both must provide every id looked up below.
        setContentLayout(DeviceUtils2.isPad() ? R.layout.dialog_download : R.layout.dialog_download_phone);
        titleView = findViewById(R.id.tv_message_title);
        messageView = findViewById(R.id.iv_dialog_content);
        updateLayout = findViewById(R.id.layout_update);
        progressLayout = findViewById(R.id.layout_progress);
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.pb_progress);
        tbProgressView = findViewById(R.id.pb_tb_progress);
        // Back presses and outside taps cannot close it, so closing goes through the close icon,
        // the cancel event or an explicit dismiss call.
        setCancelable(false);
        findViewById(R.id.iv_dialog_ui_close).setVisibility(View.VISIBLE);
        // Order matters: dismiss first, then cancel all course tasks through the listener, log the
        // user cancel, and finally cancel the download notification and show the failure dialog.
        findViewById(R.id.iv_dialog_ui_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                LogUtil.logNativeInfo("用户取消下载");
                showFailDialog(onFailDismiss);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Starts at 0%: text and bars are reset, but the label stays at its layout position
        // because the margin is moved only for positive values.
        setProgress(0);
        // The default listener handed out by getListener: onProgress forwards to setProgress,
        // which touches views, so callers should invoke it on the main thread.
        listener = new DownloadListener() {
            @Override
            public void onProgress(int progress) {
                DownloadProgressDialog.this.setProgress(progress);

            }

            @Override
            public void onCancel() {
                CourseManager.getInstance().cancelAllTasks();
            }
        };

        // An external cancel request, delivered on the main thread, closes the dialog and stops
        // the tasks without the notification cancel and failure dialog that the close icon
        // triggers.
        EventBus.getInstance().subscribe(this, "notice_cancel_download_call_key", RxSchedulers.mainThread(), new EventBus.EventListener<String>() {
            @Override
            public void onEvent(String data) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // Unregistering on dismiss keeps the EventBus from holding this dialog after it closes,
        // whichever path dismissed it.
        addOnDismissListener(new BaseDialog.OnDismissListener() {
            @Override
            public void onDismiss(BaseDialog baseDialog) {
                EventBus.getInstance().unregister(DownloadProgressDialog.this);
            }
        });
    }

    /**
     * The download notification is cancelled even when the failure dialog is suppressed.
     */
    private void showFailDialog(final Runnable onFailDismiss) {
        DownloadManager.getInstance().getDelegate().cancelNotification();
        if (showFailDialog) {
            // Both button texts are null, so MessageDialog hides both buttons; the dialog is
            // cancelable, and whenever it is dismissed its listener runs onFailDismiss if one was
            // given.
            failDialog = new MessageDialog(hostActivity).setIconResource(DialogDrawables.dialogErrorIcon)
                    .setTitle(customTitle ? R.string.download_fail_res_title : R.string.download_fail_title)
                    .setMessage(R.string.download_fail_notice).setErrorIcon().setCancelText(null).setConfirmText(null).setCancelable(true)
                    .addOnDismissListener(new BaseDialog.OnDismissListener() {
                @Override
                public void onDismiss(BaseDialog dialog) {
                    if (onFailDismiss != null) {
                        onFailDismiss.run();
                    }
                }
            }).setButtonListener(new DialogButtonListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    if (failDialog != null) {
                        failDialog.dismiss();
                    }
                }

                @Override
                public void onCancel(Dialog dialog) {

                }
            }).show();
        }
    }

    public DownloadProgressDialog setMessage(int resId) {
        return setMessage(getString(resId));
    }

    public DownloadProgressDialog setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public DownloadProgressDialog setTitle(@StringRes int resId) {
        return setTitle(getText(resId));
    }

    public DownloadProgressDialog setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }


    @Override
    public BaseDialog create() {
        // A dialog without message text cannot be built: create throws IllegalArgumentException,
        // so setMessage must be called first.
        if ("".equals(messageView.getText().toString())) {
            throw new IllegalArgumentException("Dialog message not null");
        }
        return super.create();
    }

    /**
     * The margin math treats progress as a 0–100 percentage: with lw 800 and pw 120 the scale is
     * 6.8, so 50% gives a left margin of 340 and 100% puts the label's right edge at the
     * container's right edge.
     */
    public void setProgress(int progress) {
        progressText.setText(progress + "%");
        progressBar.setProgress(progress);
        tbProgressView.setProgress(progress);
        if (progress > 0) {
            // Widths are read on the first positive call after layout; if either is still 0 the
            // scale stays 0, the margin becomes 0, and a later call retries the measurement.
            if (progressScale == 0) {
                int lw = updateLayout.getWidth();
                int pw = progressLayout.getWidth();
                if (lw > 0 && pw > 0) {
                    progressScale = (lw - pw) * 1F / 100;
                }
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressLayout.getLayoutParams();
            layoutParams.leftMargin = (int) (progress * progressScale);
            progressLayout.setLayoutParams(layoutParams);
        }
    }
}
