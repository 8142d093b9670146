// Stand-in for Tencent HTTPDNS (io.github.dnspod:httpdns-sdk, not on Maven Central): answers
// getAddrByName with the system resolver in the SDK's "ipv4;ipv6" form ("0" where there is none).
package com.tencent.msdk.dns;

import android.content.Context;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public final class MSDKDnsResolver {
    private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();
    private Context context;
    private String appId;
    private int timeoutMills;

    public static MSDKDnsResolver getInstance() { return INSTANCE; }

    public void init(Context context, String appId, String dnsId, String dnsKey, String encryptId, boolean isEncrypt, int timeoutMills) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.appId = appId;
        this.timeoutMills = timeoutMills;
    }

    public String getAddrByName(String domain) {
        String v4 = "0", v6 = "0";
        try {
            for (InetAddress a : InetAddress.getAllByName(domain)) {
                if (a instanceof Inet4Address && "0".equals(v4)) v4 = a.getHostAddress();
                else if (a instanceof Inet6Address && "0".equals(v6)) v6 = a.getHostAddress();
            }
        } catch (Exception ignored) {
            // unresolvable: "0;0", as the SDK answers
        }
        return v4 + ";" + v6;
    }
}
