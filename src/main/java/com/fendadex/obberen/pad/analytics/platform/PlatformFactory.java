package com.fendadex.obberen.pad.analytics.platform;

import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;

/**
 * The RTC platform settings of this app build (the Agora app id from the app's config).
 */
public class PlatformFactory {

    public static PlatformWeight getPlatformWeight() {
        return new PlatformWeight(AppConfigHolder.getConfig().getAgoraAppId());
    }

    public static class PlatformWeight {
        public final String agoraAppid;

        PlatformWeight(String agoraAppid) {
            this.agoraAppid = agoraAppid;
        }
    }
}
