/*
 * Shows toasts through the ToastUtils library in one of two layouts, a hint style and an error
 * style. It replaces the library's shared view only when the requested style differs from the one
 * last set. init must run first to initialise the library and select the hint style. The show
 * methods are synchronized, so each style switch and its show are not interleaved with another
 * show from this class.
 */
package com.fendadex.obberen.pad.helper2;

import android.app.Application;

import androidx.annotation.StringRes;

import com.hjq.toast.ToastUtils;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.function.log.LogUtil;

public class ToastHelper {
    /**
     * Records the installed layout: 0 before init, 1 for hint and 2 for error. The comparisons in
     * the style setters skip ToastUtils.setView when that style is already installed.
     */
    public static int toastStyle;


    public static void init(Application application) {
        ToastUtils.init(application);
        setHintStyle();
    }


    private static void setErrorStyle() {
        if (toastStyle != 2) {
            ToastUtils.setView(R.layout.toast_error);
            toastStyle = 2;
        }
    }

    private static void setHintStyle() {
        if (toastStyle != 1) {
            ToastUtils.setView(R.layout.toast_hint);
            toastStyle = 1;
        }
    }

    /**
     * 显示消息
     *
     * @param id 字符串id
     */
    public synchronized static void showResId(@StringRes int id) {
        setHintStyle();
        ToastUtils.show(id);
    }


    public synchronized static void showInfo(CharSequence message) {
        // message must not be null because toString is called before anything is shown. Info
        // toasts are logged at info level.
        LogUtil.logNativeInfo(message.toString());
        setHintStyle();
        ToastUtils.show(message);
    }


    public synchronized static void showError(CharSequence message) {
        // Error toasts are logged at verbose level, unlike showInfo.
        LogUtil.logNativeVerbose(message.toString());
        setErrorStyle();
        ToastUtils.show(message);
    }

}
