// Stand-in for Tencent COS XML SDK (com.tencent.qcloud:cosxml, not on Maven Central): region, host and timeouts of the service.
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    private final String region, hostFormat;
    private final boolean https, debuggable;
    private final int connectionTimeout, socketTimeout;

    private CosXmlServiceConfig(Builder b) {
        region = b.region;
        hostFormat = b.hostFormat;
        https = b.https;
        debuggable = b.debuggable;
        connectionTimeout = b.connectionTimeout;
        socketTimeout = b.socketTimeout;
    }

    public String getRegion() { return region; }
    public boolean isHttps() { return https; }
    public int getConnectionTimeout() { return connectionTimeout; }
    public int getSocketTimeout() { return socketTimeout; }

    /** The bucket's host: the host format with ${bucket} and ${region} filled in. */
    public String getHost(String bucket) {
        return hostFormat.replace("${bucket}", bucket == null ? "" : bucket).replace("${region}", region == null ? "" : region);
    }

    public static class Builder {
        private String region, hostFormat = "${bucket}.cos.${region}.myqcloud.com";
        private boolean https = true, debuggable;
        private int connectionTimeout = 15000, socketTimeout = 30000;

        public Builder setRegion(String region) { this.region = region; return this; }
        public Builder isHttps(boolean https) { this.https = https; return this; }
        public Builder setHostFormat(String hostFormat) { this.hostFormat = hostFormat; return this; }
        public Builder setConnectionTimeout(int ms) { connectionTimeout = ms; return this; }
        public Builder setSocketTimeout(int ms) { socketTimeout = ms; return this; }
        public Builder setDebuggable(boolean debuggable) { this.debuggable = debuggable; return this; }
        public CosXmlServiceConfig builder() { return new CosXmlServiceConfig(this); }
    }
}
