/*
 * Non-cancelable error dialog that shows a title and an error code and offers copy, customer
 * service, an optional retry and close. The constructor inflates the layout and runs initViews at
 * once, so the setters, called later, both store their value and update the views already found.
 * Button taps go to onClick, which reports to the optional ErrorCatchCallback and to Analytics.
 */
package com.fendadex.obberen.pad.ui.dialog2;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fendadex.common.dialog.ToastDialogBuilder;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.analytics.event.Analytics;
import com.blankj.utilcode.util.ClipboardUtils;
import com.fendadex.obberen.pad.ui.popwin.ChatWindow;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public final class ErrorCatchDialog extends ToastDialogBuilder<ErrorCatchDialog> implements View.OnClickListener {
    private TextView titleView;
    private TextView codeView;
    private Button retryButton;

    private String errorCode;
    private String titleText;
    private boolean retryVisible;
    public ErrorCatchCallback callback;

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Copy does not dismiss; the clipboard gets the raw code, without the label shown in
        // codeView.
        if (v.getId() == R.id.tv_dialog_copy) {
            //复制
            ClipboardUtils.copyText(errorCode);
            showToast("复制成功");
            if (callback != null) {
                callback.onCopy();
            }
            Analytics.track("CopyErrorCode");
        } else if (v.getId() == R.id.bt_dialog_customer_service) {
            // The chat window is opened from the host activity before this dialog is dismissed.
            new ChatWindow(getHostActivity(), 15).show();
            Analytics.track("CustomerService");
            dismiss();
        } else if (v.getId() == R.id.bt_dialog_retry) {
            if (callback != null) {
                // The callback runs before dismiss; with no callback set, retry only logs and
                // closes.
                callback.onRetry();
            }
            Analytics.track("DownLoadRetry");
            dismiss();
        } else if (v.getId() == R.id.iv_dialog_close) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface ErrorCatchCallback {
        void onRetry();

        void onCopy();
    }

    public ErrorCatchDialog(FragmentActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_error_catch);
        setCancelable(false);
        // initViews runs inside the constructor, before any setter can be called. titleText and
        // errorCode are still null there, so the layout's own text stays. retryVisible is still
        // false, so retry starts hidden until setRetryVisible(true).
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        codeView = (TextView) findViewById(R.id.tv_dialog_code);
        retryButton = (Button) findViewById(R.id.bt_dialog_retry);

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if (!TextUtils.isEmpty(errorCode)) {
            codeView.setText("错误代码：" + errorCode);
        }
        if (retryVisible) {
            retryButton.setVisibility(View.VISIBLE);
        } else {
            retryButton.setVisibility(View.GONE);
        }
        retryButton.setOnClickListener(this);
        findViewById(R.id.tv_dialog_copy).setOnClickListener(this);
        findViewById(R.id.bt_dialog_customer_service).setOnClickListener(this);
        findViewById(R.id.iv_dialog_close).setOnClickListener(this);
    }

    public void setRetryVisible(boolean mRetryVisible) {
        this.retryVisible = mRetryVisible;
        // retryButton is null only before initViews has run; the stored flag covers that case.
        if (retryButton != null) {
            if (mRetryVisible) {
                retryButton.setVisibility(View.VISIBLE);
            } else {
                retryButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns this for chaining; for example, new
     * ErrorCatchDialog(a).setTitle(t).setErrorCode("E1") shows the label followed by E1.
     */
    public ErrorCatchDialog setErrorCode(String code) {
        this.errorCode = code;
        if (codeView != null) {
            codeView.setText("错误代码：" + code);
        }
        return this;
    }

    public void setCallback(ErrorCatchCallback callback) {
        this.callback = callback;
    }

    public ErrorCatchDialog setTitle(String title) {
        this.titleText = title;
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
        return this;
    }

}
