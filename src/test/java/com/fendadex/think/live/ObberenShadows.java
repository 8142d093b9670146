/*
 * Gives Robolectric replacements for the static methods of ObberenWebsocketHelper and
 * ObberenInterface, used when a test names Helper and Interface in its @Config shadows. Each
 * replacement passes its arguments unchanged to the ObberenNativeStandIn method of the same name
 * and returns that method's result. Neither class keeps any state of its own, so client handles
 * and everything else come from ObberenNativeStandIn.
 */
package com.fendadex.think.live;

import android.content.Context;
import android.content.res.AssetManager;

import org.obberen.lib.ObberenInterface;
import org.obberen.lib.ObberenNativeStandIn;
import org.obberen.lib.ObberenWebsocketHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The obberen library's natives bound to its stand-in (stubs' ObberenNativeStandIn); the library itself isn't loaded. */
public final class ObberenShadows {
    @Implements(ObberenWebsocketHelper.class)
    public static class Helper {
        /**
         * Robolectric runs this empty body in place of the class's static initializer, so none of
         * that initializer's work happens when the class first loads.
         */
        @Implementation protected static void __staticInitializer__() { }
        /**
         * Does nothing: the context and asset manager are dropped here and never passed on.
         */
        @Implementation protected static void nativeSetContext(Context context, AssetManager assetManager) { }
        @Implementation protected static boolean initWithLogFilePath(String filePath, boolean singleFile) { return ObberenNativeStandIn.initWithLogFilePath(filePath, singleFile); }
        @Implementation protected static long createClient(String url) { return ObberenNativeStandIn.createClient(url); }
        @Implementation protected static void connect(long openId) { ObberenNativeStandIn.connect(openId); }
        @Implementation protected static void closeClient(long openId) { ObberenNativeStandIn.closeClient(openId); }
        @Implementation protected static void sendMessage(long openId, String message) { ObberenNativeStandIn.sendMessage(openId, message); }
        @Implementation protected static void initConfigById(long openId, int heartInterval, int overTime, int reconnectInterval, int reconnectTime) {
            ObberenNativeStandIn.initConfigById(openId, heartInterval, overTime, reconnectInterval, reconnectTime);
        }
        @Implementation protected static void setWssVerifyMode(long openId, int sslVerifyMode) { ObberenNativeStandIn.setWssVerifyMode(openId, sslVerifyMode); }
        @Implementation protected static void setNetworkStatus(boolean hasNetwork) { ObberenNativeStandIn.setNetworkStatus(hasNetwork); }
        @Implementation protected static void log(String level, String message, String tag) { ObberenNativeStandIn.log(level, message, tag); }
    }

    /**
     * Only getObberenLibVersion is replaced here, and the version string it reports comes from
     * ObberenNativeStandIn.
     */
    @Implements(ObberenInterface.class)
    public static class Interface {
        @Implementation protected static String getObberenLibVersion() { return ObberenNativeStandIn.getObberenLibVersion(); }
    }
}
