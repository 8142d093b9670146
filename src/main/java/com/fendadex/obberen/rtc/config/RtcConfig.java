/*
 * Static Agora RTC settings: an enabled flag, the SDK version read once when the class loads, and
 * shared beauty options.
 */
package com.fendadex.obberen.rtc.config;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;

/**
 * Rtc配置管理类
 */
public class RtcConfig {

    public static boolean enabled = true;

    public final static String sdkVersion;
    static {
        String version;
        try {
            version = RtcEngine.getSdkVersion();
        } catch (Throwable e) {
            version = "undefined";
        }
        sdkVersion = version;
    }

    public final static BeautyOptions beautyOptions = new BeautyOptions(
            BeautyOptions.LIGHTENING_CONTRAST_NORMAL,
            0.2f,
            0.2f,
            0.1f);

}
