// Stand-in for Tencent COS XML SDK (com.tencent.qcloud:cosxml, not on Maven Central): holds the config and credentials and an OkHttp client
// with the configured timeouts.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class CosXmlSimpleService {
    private final Context context;
    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider credentialProvider;
    private final OkHttpClient client;

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.context = context;
        this.config = config;
        this.credentialProvider = credentialProvider;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .build();
    }

    public CosXmlServiceConfig getConfig() { return config; }
    public QCloudCredentialProvider getCredentialProvider() { return credentialProvider; }
    public OkHttpClient getClient() { return client; }
    /** Cancels every upload still running. */
    public void cancelAll() { client.dispatcher().cancelAll(); }
}
