/*
 * Glide ModelLoader that claims String models pointing at the CDN host and serves them through
 * CdnStreamFetcher. The constructor builds one OkHttpClient per loader, and every fetcher it
 * creates shares it, so connection pooling and timeouts are common to all its loads.
 */
package com.fendadex.obberen.pad.image;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;
import com.fendadex.common.http.ssl.SslUtils;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.net.listener.HttpClientFactory;

import okhttp3.OkHttpClient;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class CdnStreamLoader implements ModelLoader<String, InputStream> {

    private final OkHttpClient client;

    public CdnStreamLoader() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The custom SSL parameters apply only when the app preference enables them; otherwise
        // OkHttp's default TLS setup stays in place.
        if (AppPrefs.isSslSocketFactoryOpen()) {
            SslUtils.SslParams sslParams = SslUtils.createDefaultSslParams();
            builder.sslSocketFactory(sslParams.sslSocketFactory, sslParams.trustManager);
        }
        builder.connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .addInterceptor(HttpClientFactory.HttpClientConfig.interceptor)
            .addInterceptor(HttpClientFactory::toStandIn);
        this.client = builder.build();
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull String cdnSrc, int width, int height,
                                               @NonNull Options options) {
        // The URL string itself is the cache key, so one URL requested at different sizes maps to
        // a single key; width, height and options are not used.
        return new LoadData<>(new ObjectKey(cdnSrc), new CdnStreamFetcher(client, cdnSrc)
        );
    }

    @Override
    public boolean handles(@NonNull String model) {
        // Any model containing this host substring is claimed; all other strings fall through to
        // Glide's other String loaders.
        return model.contains("crm-oss.example") ? true : false;
    }
}
