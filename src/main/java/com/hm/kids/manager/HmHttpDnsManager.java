package com.hm.kids.manager;

/**
 * Whether the course's server requests resolve their hosts through HttpDNS; the switch comes from
 * the app's common config.
 */
public class HmHttpDnsManager {

    private static volatile boolean sHttpDnsEnable;

    public static void setHttpDnsEnable(boolean enable) {
        sHttpDnsEnable = enable;
    }

    public static boolean isHttpDnsEnable() {
        return sHttpDnsEnable;
    }
}
