// Stand-in for the NetEase Yidun captcha SDK (not on Maven Central), a plain stand-in: the captcha's settings.
package com.netease.nis.captcha;

import android.content.Context;

public class CaptchaConfiguration {
    public enum ModeType { MODE_CAPTCHA, MODE_INTELLIGENT_NO_SENSE }

    final Context context;
    final String captchaId, loadingText;
    final ModeType mode;
    final CaptchaListener listener;
    final long timeout;
    final boolean touchOutsideDisappear, hideCloseButton;

    private CaptchaConfiguration(Builder b, Context context) {
        this.context = context;
        captchaId = b.captchaId;
        loadingText = b.loadingText;
        mode = b.mode;
        listener = b.listener;
        timeout = b.timeout;
        touchOutsideDisappear = b.touchOutsideDisappear;
        hideCloseButton = b.hideCloseButton;
    }

    public static class Builder {
        private String captchaId, loadingText;
        private ModeType mode = ModeType.MODE_CAPTCHA;
        private CaptchaListener listener;
        private long timeout = 10000;
        private boolean touchOutsideDisappear = true, hideCloseButton;

        public Builder captchaId(String id) { captchaId = id; return this; }
        public Builder mode(ModeType mode) { this.mode = mode; return this; }
        public Builder listener(CaptchaListener listener) { this.listener = listener; return this; }
        public Builder timeout(long timeout) { this.timeout = timeout; return this; }
        public Builder touchOutsideDisappear(boolean b) { touchOutsideDisappear = b; return this; }
        public Builder hideCloseButton(boolean b) { hideCloseButton = b; return this; }
        public Builder loadingText(String text) { loadingText = text; return this; }
        public CaptchaConfiguration build(Context context) { return new CaptchaConfiguration(this, context); }
    }
}
