/*
 * Retrofit instances are cached by base URL, and all of them share one lazily built OkHttp client.
 * create resolves the base URL, then reuses or builds its Retrofit and lets it create the service.
 * The client is built on the first call, so the login service must be reachable by then for its
 * interceptors to be included.
 */
package com.fendadex.obberen.pad.api.net;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.api.annotation.RetryControl;
import com.fendadex.obberen.pad.api.interceptor.ErrorResponseInterceptor;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.cdn.host.RetryInterceptor;
import com.fendadex.obberen.pad.converter.HttpResponseConverterFactory;
import com.fendadex.obberen.pad.net.adapter.RxCallAdapterFactory;
import com.fendadex.obberen.pad.net.listener.HttpClientFactory;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Invocation;
import retrofit2.Retrofit;

/**
 * Builds the Retrofit services of ApiService: one OkHttp client for all (auth headers, token
 * renewal, retry / CDN switch, API monitor, error report, log), the HttpResponse converter and
 * the Rx call adapter; one Retrofit per base URL.
 */
public class ApiFactory {

    private static OkHttpClient client;
    private static final Map<String, Retrofit> retrofits = new HashMap<>();

    public static <T> T create(String baseUrl, Class<T> service) {
        return getRetrofit(baseUrl).create(service);
    }

    /**
     * Synchronized so the map and the lazy client are built only once, even when services are
     * created from several threads; getClient relies on this lock.
     */
    private static synchronized Retrofit getRetrofit(String baseUrl) {
        // A non-null ServiceHosts.getStandIn() replaces every base URL, so all services then share
        // one Retrofit.
        if (ServiceHosts.getStandIn() != null) {
            baseUrl = ServiceHosts.getStandIn();
        }
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(getClient())
                    .addConverterFactory(new HttpResponseConverterFactory(GsonUtils.getGson()))
                    .addCallAdapterFactory(RxCallAdapterFactory.create())
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    private static OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = HttpClientFactory.newBuilder();
            RouterService.ILogin login = RouterServices.getLoginService();
            // Without a login service the client is built with no auth interceptors and stays that
            // way, since it is never rebuilt.
            if (login != null) {
                // the token is renewed first, so the headers added next carry the renewed one
                if (login.getAccountState() != null) builder.addInterceptor(login.getAccountState());
                if (login.getAccountInfo() != null) builder.addInterceptor(login.getAccountInfo());
            }
            RetryInterceptor retryInterceptor = new RetryInterceptor();
            // OkHttp runs application interceptors in the order they were added, so the retry
            // decision is made for each request after the auth interceptors have run.
            client = builder
                    .addInterceptor(chain -> needRetry(chain.request()) ? retryInterceptor.intercept(chain) : chain.proceed(chain.request()))
                    .addInterceptor(HttpClientFactory.HttpClientConfig.newInterceptor())
                    .addInterceptor(new ErrorResponseInterceptor())
                    .addInterceptor(HttpClientFactory.HttpClientConfig.commonInterceptor)
                    // again after the host switches of the retry chain
                    .addInterceptor(HttpClientFactory::toStandIn)
                    .build();
        }
        return client;
    }

    /** False for a Retrofit method marked RetryControl(needRetry = false). */
    private static boolean needRetry(Request request) {
        // Retrofit tags each request with the Invocation of its service method; a request without
        // that tag counts as retryable.
        Invocation invocation = request.tag(Invocation.class);
        RetryControl control = invocation == null ? null : invocation.method().getAnnotation(RetryControl.class);
        return control == null || control.needRetry();
    }
}
