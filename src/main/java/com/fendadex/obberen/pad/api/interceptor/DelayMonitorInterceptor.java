/*
 * Reports the outcome and timing of API calls whose encoded path is in ApiWhiteList to two sinks:
 * EventTracker3 event 14 and an SLS "api_response" event. It also adds hosts whose current route
 * the shared connection pool has marked as failed to TencentHttpDns, which makes them eligible for
 * HTTP DNS lookups. Calls on other paths pass straight through. Exceptions from the chain are
 * logged and then rethrown unchanged.
 */
package com.fendadex.obberen.pad.api.interceptor;

import androidx.annotation.Nullable;

import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.analytics.event.EventTracker3;
import com.fendadex.obberen.pad.net.listener.HttpClientFactory.HttpClientConfig;
import com.fendadex.obberen.pad.api.dns.TencentHttpDns;
import com.fendadex.obberen.pad.whitelist.ApiWhiteList;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.Connection;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import java.io.IOException;

public class DelayMonitorInterceptor implements Interceptor {


    /** The pool's route database: whether this route failed before (OkHttp keeps it package-private). */
    private static boolean shouldPostpone(okhttp3.internal.connection.RealConnectionPool pool, Route route) {
        // Reads the pool's private routeDatabase field and invokes its shouldPostpone through
        // reflection. Any ReflectiveOperationException yields false, so the route counts as not
        // failed.
        try {
            java.lang.reflect.Field field = pool.getClass().getDeclaredField("routeDatabase");
            field.setAccessible(true);
            Object routeDatabase = field.get(pool);
            java.lang.reflect.Method method = routeDatabase.getClass().getDeclaredMethod("shouldPostpone", Route.class);
            method.setAccessible(true);
            return (Boolean) method.invoke(routeDatabase, route);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private void logRequestResult(Interceptor.Chain chain, HttpUrl url, @Nullable Response response, @Nullable Exception ex) {

        String ip = "";
        // When chain.connection() is null, remoteIP is reported as an empty string.
        Connection connection = chain.connection();
        if (connection != null) {
            Route route = connection.route();
            // The IP recorded is that of the connected socket address, which gives the address
            // actually used rather than the whole lookup result.
            ip = route.socketAddress().getAddress().getHostAddress();

            // Failures are looked up in the pool held by HttpClientConfig.connectionPool.
            okhttp3.internal.connection.RealConnectionPool delegate = okhttp3.internal.Internal.instance.realConnectionPool(HttpClientConfig.connectionPool);
            LogFacade.debug("DelayMonitor", String.format("Route:%s =======Can Trust?:%b", route, !shouldPostpone(delegate, route)));
            // shouldPostpone runs again here, so the reflection happens twice per logged call.
            if (shouldPostpone(delegate, route)) {
                LogFacade.info("DelayMonitor",String.format("shouldPostpone host：%s, ip:%s", route.socketAddress().getAddress().getHostName(), ip));
                // For an address built from an IP literal, getHostName may perform a reverse
                // lookup to obtain the name it adds.
                TencentHttpDns.addWhiteHost(route.socketAddress().getAddress().getHostName());
            }
        }

        // ResponseTime is receivedResponseAtMillis() minus sentRequestAtMillis(), or -1 when there
        // is no response. The reason field is empty unless a response exists and isSuccessful() is
        // false.
        EventTracker3.track(
                14,
                "host", url.host(),
                "api", url.encodedPath(),
                "Isitsuccessful", (response != null && response.isSuccessful()) ? "成功" : "失败",
                "reason", response != null && !response.isSuccessful() ? "" + response.code() + (ex != null ? ex.getMessage() : "") : "",
                "ResponseTime", response != null ? (response.receivedResponseAtMillis() - response.sentRequestAtMillis()) : -1L,
                "remoteIP", ip
        );

        // A failed response maps to errorCode "E20000" plus the status code, so 404 gives
        // "E20000404"; a call with no response gets only the exception message.
        SlsEventLogger.EventBuilder builder = SlsEventLogger.createEvent("api_response")
                .put("host", url.host())
                .put("api", url.encodedPath())
                .put("remoteIP", ip);
        if (response != null) {
            //请求处理完毕
            if (response.isSuccessful()) {
                builder.state(1)
                        .send();
            } else {
                //服务端返回了错误code (eg：4xx)，记录orcode
                builder.state(0)
                        .errorType("E2")
                        .errorCode("E20000" + response.code())
                        .errorMsg(response.message())
                        .send();
            }
        } else {
            //这里基本都是网络问题
            builder.state(0)
                    .errorType("E2")
                    .errorMsg(ex == null ? "null" : ex.getMessage())
                    .send();
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();

        //只统计白名单中的接口
        if (ApiWhiteList.getWhiteList().contains(url.encodedPath())) {
            // Logging happens right after proceed returns, before anyone reads the body, so the
            // response times cover sending up to the arrival of the headers.
            try {
                Response response = chain.proceed(request);

                if (url.host().contains("fz")) {
                    LogFacade.warnNative("方舟请求:" + url.toString());
                }

                logRequestResult(chain, url, response, null);
                return response;
            } catch (Exception e) {
                // No response exists on this path, so both sinks record a failure carrying the
                // exception message.
                logRequestResult(chain, url, null, e);
                throw e;
            }
        } else {
            // Paths outside ApiWhiteList are neither timed nor reported.
            return chain.proceed(request);
        }
    }
}
