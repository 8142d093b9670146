/*
 * Turns network and API failures into ErrorResult values, then tells the user about them. convert
 * sorts a throwable by type, logging and tracking as it goes: unknown API errors, other
 * ApiExceptions, server format errors, failed requests, JSON syntax errors, and everything else
 * through the parent class. handle then picks a toast or silence from the result code. An
 * ApiException with code 401 or 400010010 also opens a login-expired dialog, and a shared
 * AtomicBoolean keeps it to one dialog at a time.
 */
package com.fendadex.obberen.pad.navigator;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonSyntaxException;
import com.fendadex.common.exception.ExceptionHandler;
import com.fendadex.common.util.DateUtils;
import com.fendadex.obberen.pad.arouter.RouterService.ILogin;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.ui.dialog2.MessageDialog;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ApiExceptionHandler extends ExceptionHandler {

    /**
     * Created with the handler. It stays true while the expiry dialog is
     * up, so repeated expiries open only one dialog.
     */
    private AtomicBoolean loginExpiredFlag = new AtomicBoolean(false);


    /**
     * convert maps this exception to code 0 with a fixed request-failed message.
     */
    public static class RequestFailedException extends IOException {
        private static final long serialVersionUID = -4111409644434409840L;
    }

    /**
     * 后台数据格式异常
     */
    public static class ServerFormatException extends ApiException {
        private static final long serialVersionUID = -6048488917659537029L;

        public ServerFormatException(String detailMessage, int code, String message) {
            super(detailMessage, code, message);
        }
    }

    /**
     * 未知Api级异常
     */
    public static class UnknownApiException extends ApiException {

        public UnknownApiException(String detailMessage, int code, String message) {
            super(detailMessage, code, message);
        }

    }

    /**
     * 错误提示
     */
    private void showToast(String msg) {
        ToastHelper.showError(msg);
    }

    /**
     * 是Api级异常且传入的错误码中有忽略错误码时返回true
     */
    public static boolean isIgnoredError(Throwable throwable, int... code) {
        //Api级异常
        if (throwable instanceof ApiException) {
            //属忽略错误码，返回true
            for (int errCode : code) {
                // Only the passed codes are tested, in order, and the throwable's own code is not
                // read. For example, isIgnoredError(apiException, 500, 401) skips 500 and returns
                // true at 401. With no codes, or with a throwable that is not an ApiException, the
                // result is false.
                if (isIgnoredCode(errCode)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否为忽略的错误码
     */
    public static boolean isIgnoredCode(int errCode) {
        // A fixed membership test. For example, 401 and 10005 return true, while 400 and 1002 fall
        // to default and return false.
        switch (errCode) {
            case 206:
            case 201:
            case 202:
            case 203:
            case 204:
            case 301:
            case 401:
            case 501:
            case 601:
            case 701:
            case 801:
            case 10001:
            case 10002:
            case 10003:
            case 10004:
            case 10005:
            case 10006:
            case 10007:
            case 10008:
            case 10009:
            case 11009:
            case 20001:
                return true;
            default:
                return false;
        }

    }

    /**
     * 未知异常
     */
    private void showUnknownError() {
        //找不到当前Activity不Toast
        Activity activity = ActivityUtils.getTopActivity();
        // Skips the toast when no activity is on top.
        if (activity != null) {
            showToast("未知异常");
        }

    }

    /**
     * 显示已知Api级异常信息
     */
    private void showErrorMessage(ErrorResult errorResult) {
        //找不到当前Activity不Toast
        Activity activity = ActivityUtils.getTopActivity();
        if (activity != null) {
            showToast(errorResult.message);
        }
    }

    @Override
    protected ErrorResult convert(Throwable throwable) {
        // In debug builds, the raw message is toasted on the UI thread for every throwable, before
        // any classification.
        if (KLConfigs.isDebug()) {
            ThreadUtils.runOnUiThread(() -> ToastUtils.showLong("DEBUG:发生错误,请关注日志:" + throwable.getMessage()));
        }
        // This check must come before the general ApiException branch. That way
        // UnknownApiException is tracked as event 125 and returns early, and it never opens the
        // login-expired dialog, even with code 401.
        if (throwable instanceof UnknownApiException) {
            ExtraEvent.trackAll(125,
                            "uid", RouterServices.getLoginService().getUid(),
                            "date", DateUtils.now(),
                            "errormsg", throwable.getMessage()
            );

            ApiException apiException = (ApiException) throwable;
            LogUtil.logWarnWithThrowable(" net  ",
                    "ExceptionHandler:未知接口异常" + apiException.code,
                    throwable);
            return new ErrorResult(throwable, apiException.code, throwable.getMessage());

        }

        // ServerFormatException extends ApiException, so it is excluded here to reach its own
        // branch below, which reports code 0.
        if (throwable instanceof ApiException && !(throwable instanceof ServerFormatException)) {
            ApiException apiException = (ApiException) throwable;

            switch (apiException.code) {
                case 401:
                case 400010010:
                    if (loginExpiredFlag == null) {
                        loginExpiredFlag = new AtomicBoolean(false);
                    }
                    // Only the caller that flips false to true shows the dialog. Later expiries
                    // while the flag is true are still logged and returned, but open no second
                    // dialog.
                    if (loginExpiredFlag.compareAndSet(false, true)) {
                        LogUtil.logWarnWithThrowable(" net  ",
                                "ExceptionHandler:登录过期",
                                throwable);
                        showLoginExpiredDialog(loginExpiredFlag);
                    }
                    break;
                default:
            }

            LogUtil.logWarnWithThrowable(" net  ",
                    "ExceptionHandler:正常接口异常" + apiException.code,
                    throwable);


            // Expiry codes also reach this return with their own code and message, so handle later
            // toasts that message as well.
            return new ErrorResult(throwable, apiException.code, throwable.getMessage());
        } else if (throwable instanceof ServerFormatException) {
            LogUtil.logWarnWithThrowable(" net  ",
                    "ExceptionHandler:后台数据格式异常",
                    throwable);
            // The code is 0 and the user-facing message is the fixed log text, not the server's
            // message.
            return new ErrorResult(throwable, 0, "ExceptionHandler:后台数据格式异常");
        } else if(throwable instanceof RequestFailedException) {
            return new ErrorResult(throwable, 0, "请求失败");
        } else if (throwable instanceof JsonSyntaxException){
            LogUtil.logNativeWarnError("ExceptionHandler:错误码：4001",throwable);
            return new ErrorResult(throwable, 4001, "错误码：4001");
        }
        // Anything not matched above goes to the parent converter. Results with a code other than
        // 1000 are also tracked as event 125.
        ErrorResult errorResult = super.convert(throwable);
        if (errorResult.code != 1000) {
            ExtraEvent.trackAll(125,
                    "uid", RouterServices.getLoginService().getUid(),
                    "date", DateUtils.now(),
                    "errormsg", throwable.getMessage()
            );
        }
        LogUtil.logNativeWarnError("ExceptionHandler:" + errorResult, errorResult.throwable);
        return errorResult;
    }

    @Override
    protected void handle(ErrorResult errorResult) {
        // A null result gets a generic unknown-error toast, posted to the UI thread.
        if (errorResult == null) {
            //未知异常
            ThreadUtils.runOnUiThread(() -> showUnknownError());
        } else {
            // Code 80086 ends with no message, 1002 shows a fixed network-unavailable toast, and
            // every other code shows the result's own message.
            switch (errorResult.code) {
                case 80086:
                    return;
                //网络不可用，请检查网络情况
                case 1002:
                    //找不到当前Activity不Toast
                    Activity activity = ActivityUtils.getTopActivity();
                    if (activity != null) {
                        showToast("当前网络不可用，请检查网络情况");
                    }
                    break;
                default:
                    // A null or empty message is replaced in the result object itself before the
                    // toast is posted.
                    if (StringUtils.isEmpty(errorResult.message)) {
                        errorResult.message = "未知异常";
                    }
                    ThreadUtils.runOnUiThread(() -> showErrorMessage(errorResult));
            }
        }
    }

    /**
     * The top activity is cast to FragmentActivity. Closing the dialog in any way (confirm, close
     * button, back or an outside tap) resets the flag.
     */
    protected void showLoginExpiredDialog(AtomicBoolean flag) {
        Activity top = ActivityUtils.getTopActivity();
        // With no FragmentActivity on top, or none at all, the flag is released at once. Without
        // this it would stay true with no dialog left to reset it, and later expiries would show
        // nothing.
        if (!(top instanceof FragmentActivity)) {
            flag.set(false);
            return;
        }
        FragmentActivity activity = (FragmentActivity) top;
        // The dialog is built and shown on the UI thread, because convert may be called from a
        // background thread.
        ThreadUtils.runOnUiThread(() -> {
            MessageDialog dialog = MessageDialog.builder(activity.getSupportFragmentManager())
                .setTitle("提示")
                .setContent("你的登录信息已过期，请重新登录")
                .setConfirmListener(message -> {
                    message.dismiss();

                    ILogin loginService = RouterServices.getLoginService();
                    // The logout runs before the check, so the check sees the logged-out state.
                    loginService.logout();
                    loginService.checkLoginState();

                    // The dismiss above has already re-armed the prompt for the next expiry.
                    flag.set(false);
                }).setCancelListener(null)
                .setCancelable2(true).build();
            dialog.setOnDismissListener(d -> flag.set(false));
            dialog.show();
        });
    }
}
