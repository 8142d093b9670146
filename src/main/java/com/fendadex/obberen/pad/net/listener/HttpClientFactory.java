package com.fendadex.obberen.pad.net.listener;

import com.fendadex.common.http.ssl.SslUtils;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.api.dns.TencentHttpDns;
import com.fendadex.obberen.pad.api.interceptor.DelayMonitorInterceptor;
import com.fendadex.obberen.pad.api.interceptor.HttpLogInterceptor;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.AppPrefs;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络客户端工厂: every OkHttp client of the app starts from newBuilder(), so they share one
 * connection pool, the SSL switch, the HTTP DNS, the download event listener and the common
 * (log) interceptor of HttpClientConfig.
 */
public class HttpClientFactory {

    /** Client type 2: downloads (long read timeout). */
    public static final int TYPE_DOWNLOAD = 2;

    private static final Map<Integer, OkHttpClient> clients = new HashMap<>();

    public static OkHttpClient.Builder newBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectionPool(HttpClientConfig.connectionPool)
                .connectTimeout(HttpClientConfig.connectTimeout)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .dns(TencentHttpDns.getInstance())
                .eventListener(KlzzDownloadEventListener.getInstance())
                .addInterceptor(HttpClientFactory::toStandIn);
        if (AppPrefs.isSslSocketFactoryOpen()) {
            builder.sslSocketFactory(HttpClientConfig.sslParams.sslSocketFactory, HttpClientConfig.sslParams.trustManager)
                    .hostnameVerifier(SslUtils.getHostnameVerifier());
        }
        return builder;
    }

    /** With ServiceHosts' backend stand-in set, every request goes to it (path and query kept). */
    public static Response toStandIn(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl standIn = ServiceHosts.getStandIn() == null ? null : HttpUrl.parse(ServiceHosts.getStandIn());
        if (standIn != null && !(standIn.host().equals(request.url().host()) && standIn.port() == request.url().port())) {
            // brackets (the course's "version[1.5.0].json") escaped: the stand-in's server takes no raw ones
            HttpUrl url = request.url().newBuilder().scheme(standIn.scheme()).host(standIn.host()).port(standIn.port())
                    .encodedPath(request.url().encodedPath().replace("[", "%5B").replace("]", "%5D")).build();
            request = request.newBuilder().url(url).header("X-Origin-Host", request.url().host()).build();
        }
        return chain.proceed(request);
    }

    /** One shared client per type, with the common interceptor. */
    public static synchronized OkHttpClient create(int type) {
        OkHttpClient client = clients.get(type);
        if (client == null) {
            OkHttpClient.Builder builder = newBuilder().addInterceptor(HttpClientConfig.interceptor);
            if (type == TYPE_DOWNLOAD) {
                builder.readTimeout(60, TimeUnit.SECONDS).retryOnConnectionFailure(true);
            }
            client = builder.build();
            clients.put(type, client);
        }
        return client;
    }

    /** The shared settings of the clients. */
    public static class HttpClientConfig {
        public static final SslUtils.SslParams sslParams = SslUtils.createDefaultSslParams();
        public static final Duration connectTimeout = Duration.ofSeconds(15);
        public static final ConnectionPool connectionPool = new ConnectionPool();
        /** Logs the requests; NetListenerConfigurator sets its level. */
        public static final HttpLogInterceptor interceptor = new HttpLogInterceptor(new LogUtil());
        public static final Interceptor commonInterceptor = interceptor;

        public static Interceptor interceptor() {
            return interceptor;
        }

        public static Interceptor getInterceptor() {
            return interceptor;
        }

        /** A new monitor of the white-listed API calls (response time, remote IP). */
        public static Interceptor newInterceptor() {
            return new DelayMonitorInterceptor();
        }

        public static final class Defaults {
            public static final SslUtils.SslParams sslParams = HttpClientConfig.sslParams;
            public static final Duration connectTimeout = HttpClientConfig.connectTimeout;
        }
    }
}
