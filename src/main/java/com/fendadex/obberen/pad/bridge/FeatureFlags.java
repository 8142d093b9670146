/*
 * Process-wide feature bit mask; setFlags unregisters JsBridgeHandler from the event dispatcher
 * when bit 4 is cleared.
 */
package com.fendadex.obberen.pad.bridge;

import com.fendadex.common.event.EventDispatcher;

public class FeatureFlags {
    // 位掩码，默认全部开启
    private static int flags = 7;

    public static boolean hasFlag(int flag) {
        // Needs every bit of flag: flags 5 gives hasFlag(4) true, hasFlag(6) false.
        return (flags & flag) == flag;
    }

    public static void setFlags(int flags) {
        FeatureFlags.flags = flags;
        // 未开启 0x4 时注销 JsBridgeHandler
        if (!FeatureFlags.hasFlag(4)) {
            EventDispatcher.getInstance().unregister(JsBridgeHandler.class);
        }
    }
}
