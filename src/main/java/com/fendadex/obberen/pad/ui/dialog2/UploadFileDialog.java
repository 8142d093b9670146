/*
 * Shows an upload dialog with a title, optional content text, a progress bar with a percentage
 * tip, and a failure panel with a retry button. Each setter stores its value. While the dialog is
 * showing, the setter also writes the value into the views. bindViews applies the stored title,
 * content, fail message and button text when initView builds the layout. The upload panel and the
 * failure panel are shown one at a time, and a non-empty fail message selects the failure panel.
 * Both buttons report to the listener and then dismiss the dialog.
 */
package com.fendadex.obberen.pad.ui.dialog2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.fendadex.common.dialog2.BaseDialog;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.ui.view.TBProgressView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Locale;

public class UploadFileDialog extends CommonDialog {
    private LinearLayout failLayout;
    private TextView failTextView;
    private TBProgressView progressView;
    private TextView contentView;
    private Button reUploadButton;
    private TextView tipView;
    private TextView titleView;
    private LinearLayout uploadLayout;
    private String title;
    private String content;
    private String failMessage;
    private String buttonText;
    private int progress;
    private UploadListener listener;

    public UploadFileDialog(FragmentManager fm) {
        super(fm);
    }

    public void setTitle(String title) {
        this.title = title;
        // An empty title is ignored here, so while showing the previous title stays. When not
        // showing, the value is only stored for bindViews.
        if(!TextUtils.isEmpty(title) && isShowing()){
            titleView.setText(title);
        }
    }

    /** Shown by bindViews, so it must be set before show. */
    public void setContent(String content) {
        this.content = content;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * getProgress returns this stored value, not what the progress view holds.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if(isShowing()){
            progressView.setProgress(progress);
            // The percentage is read back from the progress view rather than from the argument, so
            // the text matches what the bar shows; for 42 the text ends in 42%.
            tipView.setText(String.format(Locale.getDefault(),"正在上传 ... %d%%",progressView.getProgress()));
        }
    }

    public void setFailMessage(String message) {
        failMessage = message;
        // An empty message while showing leaves the current panel as it is; it does not switch
        // back to the upload panel.
        if (!TextUtils.isEmpty(failMessage) && isShowing()) {
            failTextView.setText(message);
            failLayout.setVisibility(View.VISIBLE);
            uploadLayout.setVisibility(View.GONE);
        }
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
        if (!TextUtils.isEmpty(buttonText) && isShowing()) {
            reUploadButton.setText(buttonText);
            reUploadButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_upload_file, null);
        bindViews(view);
        return view;
    }

    public void bindViews(View view) {
        uploadLayout = view.findViewById(R.id.ll_dialog_upload);
        titleView = view.findViewById(R.id.tv_dialog_title);
        contentView = view.findViewById(R.id.tv_dialog_content);
        tipView = view.findViewById(R.id.tv_dialog_tip);
        progressView = view.findViewById(R.id.pb_tb_progress);
        failLayout = view.findViewById(R.id.ll_dialog_fail);
        failTextView = view.findViewById(R.id.tv_dialog_fail);

        // The stored title, content, fail message and button text are applied here, so setting
        // them before show takes effect when the layout is built.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // Empty content hides the content view entirely and clears its text.
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setText("");
            contentView.setVisibility(View.GONE);
        }

        // Exactly one panel is shown: the failure panel when a message is stored, the upload panel
        // otherwise.
        if (!TextUtils.isEmpty(failMessage)) {
            failTextView.setText(failMessage);
            failLayout.setVisibility(View.VISIBLE);
            uploadLayout.setVisibility(View.GONE);
        } else {
            failTextView.setText("");
            failLayout.setVisibility(View.GONE);
            uploadLayout.setVisibility(View.VISIBLE);
        }

        reUploadButton = view.findViewById(R.id.bt_re_upload);
        reUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The listener hears about the retry before the dialog dismisses itself; the
                // dialog closes even when no listener is set.
                if (null != listener) {
                    listener.onReUpload();
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        if (!TextUtils.isEmpty(buttonText)) {
            reUploadButton.setText(buttonText);
        }

        View close = view.findViewById(R.id.iv_dialog_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Same order as retry: onClose first, then dismiss.
                if (null != listener) {
                    listener.onClose();
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void setMore(BaseDialog builder) {
    }

    @Override
    protected void afterInit() {

    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public interface UploadListener {
        void onReUpload();

        void onClose();
    }

    /** The name UploadManager uses for UploadListener. */
    public interface DialogListener extends UploadListener {
    }
}
