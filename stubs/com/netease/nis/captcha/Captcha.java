// Stand-in for the NetEase Yidun captcha SDK (not on Maven Central), a plain stand-in: no challenge is shown. validate() reports ready,
// then the user's close (USER_CLOSE), unless a test has set a result with setResult, which is then
// reported through onValidate followed by the close after a successful verification.
package com.netease.nis.captcha;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class Captcha {
    public enum CloseType { USER_CLOSE, VERIFY_SUCCESS_CLOSE }

    private static final Captcha INSTANCE = new Captcha();
    private static String presetResult, presetValidate, presetMessage;
    private final Handler main = new Handler(Looper.getMainLooper());
    private CaptchaConfiguration configuration;

    public static Captcha getInstance() { return INSTANCE; }

    /** For tests: the next validate() reports this result instead of the user's close. */
    public static synchronized void setResult(String result, String validate, String message) {
        presetResult = result;
        presetValidate = validate;
        presetMessage = message;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public void validate() {
        CaptchaConfiguration config = configuration;
        if (config == null || config.listener == null) return;
        String result, validate, message;
        synchronized (Captcha.class) {
            result = presetResult;
            validate = presetValidate;
            message = presetMessage;
            presetResult = presetValidate = presetMessage = null;
        }
        main.post(() -> {
            config.listener.onReady();
            if (result != null || validate != null) {
                config.listener.onValidate(result, validate, message);
                config.listener.onClose(TextUtils.isEmpty(validate) ? CloseType.USER_CLOSE : CloseType.VERIFY_SUCCESS_CLOSE);
            } else {
                config.listener.onClose(CloseType.USER_CLOSE);
            }
        });
    }

    public void destroy() { configuration = null; }
}
