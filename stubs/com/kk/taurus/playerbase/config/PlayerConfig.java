// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): global player settings.
package com.kk.taurus.playerbase.config;

public final class PlayerConfig {
    private static boolean useDefaultNetworkEventProducer;

    public static void setUseDefaultNetworkEventProducer(boolean use) { useDefaultNetworkEventProducer = use; }
    public static boolean isUseDefaultNetworkEventProducer() { return useDefaultNetworkEventProducer; }
}
