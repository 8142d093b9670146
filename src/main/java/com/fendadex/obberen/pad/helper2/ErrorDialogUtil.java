package com.fendadex.obberen.pad.helper2;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.fendadex.obberen.pad.analytics.event.Analytics;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.ui.dialog2.ErrorCatchDialog;
import com.fendadex.obberen.pad.view_model.UploadLogViewModel;

public class ErrorDialogUtil {
    /**
     * 显示错误对话框
     *
     * @param errorMessage 错误信息
     * @param errorCode    ,错误码
     */
    public static void showError(String errorMessage, int errorCode) {
        // Never shows a retry button.
        showErrorDialog(errorMessage, errorCode, false, null);
    }

    /**
     * 显示错误对话框
     *
     * @param errorMessage  错误信息
     * @param errorCode     错误码
     * @param showRetryBtn  是否显示重试按钮
     * @param retryCallback 重试回调
     */
    public static void showErrorDialog(String errorMessage, int errorCode, boolean showRetryBtn, final
    CourseResourceDownloader.RetryCallback retryCallback) {
        // The error is logged and sent to Analytics even when ActivityUtils.getTopActivity() is
        // not a FragmentActivity and no dialog appears.
        LogUtil.logInfo("ErrorCatch", "---onShowErrorDialog---" + errorMessage);
        Analytics.event("ErrorTrigger")
                .put("errorcode", String.valueOf(errorCode))
                .put("reason", errorMessage)
                .track();

        if (ActivityUtils.getTopActivity() instanceof FragmentActivity) {
            ErrorCatchDialog errorCatchDialog = new ErrorCatchDialog((FragmentActivity) ActivityUtils.getTopActivity());
            errorCatchDialog.setTitle(errorMessage);
            errorCatchDialog.setErrorCode(String.valueOf(errorCode));
            errorCatchDialog.setRetryVisible(showRetryBtn);
            errorCatchDialog.setCallback(new ErrorCatchDialog.ErrorCatchCallback() {
                @Override
                public void onRetry() {
                    // With a null callback the retry button does nothing.
                    if (retryCallback != null) {
                        retryCallback.onRetry();
                    }
                }

                @Override
                public void onCopy() {
                    // Checked again at click time, and the log upload is skipped when
                    // ActivityUtils.getTopActivity() is no longer a FragmentActivity.
                    if (ActivityUtils.getTopActivity() instanceof FragmentActivity) {
                        new UploadLogViewModel().uploadLog();
                        LogUtil.logInfo("ErrorCatch", "---上传日志uploadLog---");
                    }
                }
            });
            errorCatchDialog.show();
        }
    }
}
