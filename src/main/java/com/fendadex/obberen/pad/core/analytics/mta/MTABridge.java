package com.fendadex.obberen.pad.core.analytics.mta;

/**
 * Which tracking channels the server's app config turned on, as bit flags: 1 MTA, 2 BI,
 * 4 Sensors.
 */
public final class MTABridge {

    private static volatile int flags;

    private MTABridge() {
    }

    public static void setFlags(int value) {
        flags = value;
    }
}
