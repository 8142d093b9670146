// Stand-in for the NetEase Yidun captcha SDK (not on Maven Central), a plain stand-in: hears the captcha's progress and result.
package com.netease.nis.captcha;

public interface CaptchaListener {
    void onReady();
    void onValidate(String result, String validate, String message);
    void onError(int code, String message);
    void onClose(Captcha.CloseType closeType);
}
