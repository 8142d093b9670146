package com.fendadex.obberen.pad.config;

/**
 * RTC 方案 (cpbUse) the device reports: 1 声网 (Agora, the default), 2 腾讯云 (TRTC, when
 * open_txcloud_rtc is on), 3 云枢.
 */
public class RtcConfigProvider {

    public static final int AGORA = 1;
    public static final int TX_CLOUD = 2;

    private static final RtcConfigProvider instance = new RtcConfigProvider();

    public static RtcConfigProvider getInstance() {
        return instance;
    }

    public int getDefaultConfig() {
        return AGORA;
    }

    public int getCloudConfig() {
        return TX_CLOUD;
    }
}
