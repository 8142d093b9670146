/*
 * Watches OkHttp download calls, logs their stages and reports network failures to SLS through
 * SlsEventLogger. connectStart records the resolved IP per host in ipCache; for bodies over 10
 * bytes, responseBodyEnd later copies that IP into lastConnectIpCache under the formatted request
 * path. responseHeadersEnd looks the host's IP up again to report HTTP error codes, and
 * connectFailed reports the failing socket's own IP. The host lookups therefore find an IP only if
 * connectStart ran for that host earlier. getInstance hands out one shared instance, so ipCache is
 * guarded by synchronizing on itself.
 */
package com.fendadex.obberen.pad.net.listener;

import android.util.LruCache;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ReflectUtils;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.api.HostFormatter;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.NullableValue;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;

/**
 * 下载监听埋点
 */
public class KlzzDownloadEventListener extends EventListener {

    /**
     * Last resolved IP for each value of call.request().url().host(), filled by connectStart. A
     * later connection with the same key overwrites the earlier entry.
     */
    private final HashMap<String, String> ipCache = new HashMap<>(10);
    /**
     * Holds at most 10 path-to-IP entries, dropping the least recently used; Android's LruCache
     * synchronizes its own get and put.
     */
    private final LruCache<String, String> lastConnectIpCache = new LruCache<>(10);

    private KlzzDownloadEventListener() {}

    static KlzzDownloadEventListener getInstance() {
        return KlzzDownloadEventListener.SingletonHolder.instance;
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, so every caller
     * receives the same listener.
     */
    private static class SingletonHolder {
        private static KlzzDownloadEventListener instance = new KlzzDownloadEventListener();
    }

    /**
     * Returns null when ReflectUtils.ReflectException is thrown. Callers then skip reporting and
     * caching for that call.
     */
    @Nullable
    private Request getRequest(Call call) {
        try {
            // Reads the Call implementation's field named "request" by reflection rather than
            // through call.request().
            return (Request) ReflectUtils.reflect(call).field("request").get();
        } catch (ReflectUtils.ReflectException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    private String getCachedIp(String host) {
        // Takes the same lock as the write in connectStart, so a read never overlaps an update of
        // the map.
        synchronized (ipCache) {
            return ipCache.get(host);
        }
    }

    /**
     * 下载异常上报到 SLS
     */
    public static void reportDownloadError(@Nullable String url,
                                           final String ip,
                                           final String host,
                                           String errorMsg,
                                           @Nullable String errorStack,
                                           @Nullable Integer errorHttpCode) {
        // The full argument dump is logged only in debug builds.
        if (KLConfigs.isDebug()) {
            LogFacade.info("下载监听埋点", "sendSLS() called with: url = [" + url + "], ip = [" + ip + "], host = [" + host + "], errorMsg = [" + errorMsg + "], errorStack = [" + errorStack + "], errorHttpCode = [" + errorHttpCode + "]");
        }
        // Host, IP, message and error type E1 are always set; the three nullable fields are added
        // only when present.
        final SlsEventLogger.EventBuilder builder = SlsEventLogger.createEvent("resource_net_error")
                .put("error_ip", ip)
                .errorType("E1")
                .errorMsg(errorMsg)
                .put("host", host);
        if (url != null) {
            builder.put("url", url);
        }
        if (errorStack != null) {
            builder.put("error_stack", errorStack);
        }
        if (errorHttpCode != null) {
            // The code goes in as text, e.g. 404 becomes "404".
            builder.put("error_httpCode", "" + errorHttpCode);
        }
        builder.send();
    }

    @Override
    public void callFailed(final Call call, IOException ioe) {
        // Call failures are only logged; nothing is sent to SLS here.
        LogFacade.logWithThrowable("下载监听埋点", "callFailed:" + call.request().url(), ioe);
    }

    @Override
    public void connectFailed(final Call call, final InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
        // The SLS report uses the IP of the socket that failed rather than ipCache, and passes
        // null for the HTTP code.
        LogFacade.logWithThrowable("下载监听埋点", "connectFailed:" + call.request().url() + " inetSocketAddress" + inetSocketAddress.toString() + " proxy:" + proxy.address(), ioe);
        // 发起SLS上报
        NullableValue.ofNullable(inetSocketAddress.getAddress())
                .ifPresent(inetAddress -> reportDownloadError(
                        call.request().url().toString(),
                        inetAddress.getHostAddress(),
                        call.request().url().host(),
                        ioe.getMessage(),
                        LogUtil.stackTraceOf(ioe),
                        null));
    }

    @Override
    public void connectStart(final Call call, final InetSocketAddress inetSocketAddress, Proxy proxy) {
        // The base listener's handling runs before the IP is cached.
        super.connectStart(call, inetSocketAddress, proxy);
        try {
            NullableValue.ofNullable(inetSocketAddress.getAddress())
                    .ifPresent(inetAddress -> {
                        synchronized (ipCache) {
                            ipCache.put(call.request().url().host(), inetAddress.getHostAddress());
                            LogFacade.info("下载监听埋点", "连接启动 host：" + call.request().url().host() + " ip:" + inetAddress.getHostAddress());
                            LogFacade.info("下载监听埋点", "mIPCache：" + ipCache.toString());
                        }
                    });
        } catch (NullPointerException e) {
            // A NullPointerException in the caching step is logged and kept from propagating out
            // of this callback.
            LogFacade.logWithThrowable("下载监听埋点", "connectEnd error", e);
        }
    }

    @LogTag(tag = "下载监听埋点")
    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        // Bodies of 10 bytes or fewer are skipped: a byteCount of 10 records nothing, while 11
        // records the path.
        if (byteCount > 10) {
            LogFacade.info("下载监听埋点", "responseBodyEnd:" + call.request().url());
            NullableValue.ofNullable(getRequest(call))
                    .ifPresent(request -> {
                        // The key is the formatted request.url().encodedPath(); the value is
                        // whatever connectStart cached for request.url().host().
                        String ip = getCachedIp(request.url().host());
                        // No entry is written when connectStart never cached this host, so the
                        // path keeps any older IP still held in the cache.
                        if (ip != null) {
                            lastConnectIpCache.put(
                                    HostFormatter.format(request.url().encodedPath()),
                                    ip);
                        }

                        LogFacade.info("下载监听埋点", "请求体回复完毕 host：" + call.request().url().host() + " path：" + HostFormatter.format(request.url().encodedPath()));
                        LogFacade.info("下载监听埋点", "mLastConnectIPCache：" + lastConnectIpCache.toString());
                    });
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        int code = response.code();
        // Only codes that ApiException.isHttpErrorCode accepts are logged and reported; other
        // responses pass through untouched.
        if (ApiException.isHttpErrorCode(code)) {
            LogFacade.warn("下载监听埋点", "responseHeadersEnd:" + call.request().url() + " errorCode:" + code);
            // The IP comes from the reflected request's host via ipCache, while the URL and host
            // in the report come from response.request(); the message is fixed as "HTTPERROR" with
            // no stack.
            NullableValue.ofNullable(getRequest(call))
                    .map(request -> request.url().host())
                    .map(this::getCachedIp)
                    .ifPresent(ip -> reportDownloadError(
                            response.request().url().toString(),
                            ip,
                            response.request().url().host(),
                            "HTTPERROR", null, code));

        }
    }
}
