/*
 * Wraps the NetEase captcha SDK for one Activity. The constructor builds a configuration with the
 * captcha id from AppConfigHolder and a listener, then initialises the shared Captcha instance.
 * validateCaptcha starts a check, and the listener logs each outcome and forwards it to the
 * CaptchaCallback as success with the validate token, failed validation, error or close.
 * destroyCaptcha tears down the shared instance and drops the local reference, after which
 * validateCaptcha does nothing.
 */
package com.fendadex.obberen.pad.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

public class CaptchaHelper {

    private Activity activity;
    private Captcha captcha;
    private CaptchaCallback callback;

    public CaptchaHelper(Activity activity, CaptchaCallback callback) {
        this.activity = activity;
        this.callback = callback;
        setupCaptcha();
    }

    /**
     * 初始化验证码控件
     */
    private void setupCaptcha() {
        CaptchaListener captchaListener = new CaptchaListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onClose(Captcha.CloseType closeType) {
                // User closes and automatic closes after success are logged differently, but every
                // close type, including any other, ends in callback.onClose.
                if (closeType == Captcha.CloseType.USER_CLOSE) {
                    LogFacade.infoNative("验证码用户关闭验证码");
                } else if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                    LogFacade.infoNative("验证码校验通过，流程自动关闭");
                }
                if (callback != null) callback.onClose();
            }

            @Override
            public void onError(int errorCode, String message) {
                LogFacade.infoNative("验证码验证出错，错误码:" + errorCode + " 错误信息:" + message);
                if (callback != null) callback.onError(errorCode, message);
            }

            @Override
            public void onValidate(String result, String validate, String message) {
                // Success is judged by a non-empty validate token alone; a null or empty token is
                // reported as a failed validation, with result logged.
                if (!TextUtils.isEmpty(validate)) {
                    LogFacade.infoNative("验证码验证成功:" + validate);
                    if (callback != null) callback.onSuccess(validate);
                } else {
                    LogFacade.infoNative("验证码验证失败:" + result);
                    if (callback != null) callback.onValidateFailed();
                }
            }
        };

        // The captcha id comes from AppConfigHolder. The configuration uses the intelligent
        // no-sense mode and a 10000 ms timeout, keeps the close button, and ignores taps outside.
        CaptchaConfiguration captchaConfiguration = new CaptchaConfiguration.Builder()
                .captchaId(AppConfigHolder.getConfig().getCaptchaId())
                .mode(CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
                .listener(captchaListener)
                .timeout(10000)       //验证码超时
                .touchOutsideDisappear(false) //是否允许点击外部取消
                .hideCloseButton(false) //是否隐藏关闭按钮
                .loadingText("加载中...")
                .build(activity);
        // init and destroyCaptcha both act on Captcha.getInstance(), the one shared instance, not
        // on an object owned by this helper.
        captcha = Captcha.getInstance().init(captchaConfiguration);
    }

    /**
     * 销毁网易验证码
     */
    public void destroyCaptcha() {
        Captcha.getInstance().destroy();
        captcha = null;
    }

    /**
     * 开始验证验证码
     */
    public void validateCaptcha() {
        if (captcha != null) {
            captcha.validate();
        }
    }


    /**
     * Every method is called from the SDK listener above, each one only when a callback was given;
     * onSuccess receives the non-empty validate token.
     */
    public interface CaptchaCallback {

        void onValidateFailed();

        void onClose();

        void onError(int errorCode, String message);

        void onSuccess(String code);
    }
}
