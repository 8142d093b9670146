/*
 * Static holder for a replaceable RTC factory: createRtc delegates to whichever factory setFactory
 * installed last. Until one is installed, the default returns null for every type.
 */
package com.fendadex.obberen.pad.navigator;

import com.fendadex.obberen.rtc_common.BaseRtc;

public class RtcProvider {

    private static RtcFactory factory;

    static {
        factory = new RtcFactory() {
            @Override
            public BaseRtc create(RtcType type) {
                return null;
            }
        };
    }

    public static BaseRtc createRtc(RtcType type) {
        return factory.create(type);
    }

    /**
     * Replaces the factory for all later createRtc calls.
     */
    public static void setFactory(RtcFactory factory) {
        RtcProvider.factory = factory;
    }

    public interface RtcFactory {
        BaseRtc create(RtcType type);
    }
    public enum RtcType{
        AGORA_RTC, TX_RTC,CLOUD_HUB_RTC
    }
}
