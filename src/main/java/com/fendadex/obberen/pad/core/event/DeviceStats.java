package com.fendadex.obberen.pad.core.event;

/**
 * Facts about the device kept for the statistics sent with the app's events.
 */
public final class DeviceStats {

    /** 1 when the CPU is not ARM, 0 otherwise. */
    private static volatile int cpuFlag;

    private DeviceStats() {
    }

    public static void setCpuFlag(int flag) {
        cpuFlag = flag;
    }
}
