/*
 * Rewrites response caching headers so OkHttp's cache can use them. While the network is
 * available, each response is marked cacheable for 60 seconds. Offline, the request is forced to
 * the cache and the response is marked usable up to three days stale.
 */
package com.fendadex.obberen.pad.api.interceptor;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.NetworkUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class CacheControlInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        int maxAge = 60; // read from cache for 60 s
        // 60 * 60 * 24 * 3 = 259200 seconds.
        int maxStale = 60 * 60 * 24 * 3; // tolerate 3-days stale
        Request request = chain.request();
        // When NetworkUtils.isAvailable() is false, the request is also rebuilt with
        // CacheControl.FORCE_CACHE before it is sent.
        if (NetworkUtils.isAvailable()) {
            Response originalResponse = chain.proceed(request);
            return originalResponse.newBuilder()
                    .removeHeader("Pragma")
                    .removeHeader("Cache-Control")
                    .header("Cache-Control", "public, max-age=" + maxAge)
                    .build();
        } else {
            // With FORCE_CACHE, OkHttp answers from the cache only; when nothing is cached it
            // returns a 504 response instead of using the network.
            request = request.newBuilder()
                    .cacheControl(okhttp3.CacheControl.FORCE_CACHE)
                    .build();
            Response originalResponse = chain.proceed(request);
            return originalResponse.newBuilder()
                    .removeHeader("Pragma")
                    .removeHeader("Cache-Control")
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                    .build();
        }
    }

}
