package com.fendadex.obberen.pad.net.listener;

import android.util.LruCache;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.o;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.api.ApiException;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.api.HostFormatter;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.NullableValue;

import e.a0;
import e.c0;
import e.e_2;
import e.p;
import e.y;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;

/**
 * 下载监听埋点
 */
public class KlzzDownloadEventListener extends p {

    /**
     * Last resolved IP for each value of call.b().j().n(), filled by connectStart. A later
     * connection with the same key overwrites the earlier entry.
     */
    private final HashMap<String, String> ipCache = new HashMap<>(10);
    /**
     * Holds at most 10 entries. Once it is full, each put evicts the least recently used entry.
     */
    private final LruCache<String, String> lastConnectIpCache = new LruCache<>(10);

    private KlzzDownloadEventListener() {}

    /**
     * The holder class is loaded on the first call, so the single instance is created lazily and
     * only once.
     */
    static KlzzDownloadEventListener getInstance() {
        return KlzzDownloadEventListener.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static KlzzDownloadEventListener instance = new KlzzDownloadEventListener();
    }

    /**
     * Returns null when o.c_2 is thrown. Callers then skip reporting and caching for that call.
     */
    @Nullable
    private a0 getRequest(e_2 call) {
        try {
            return (a0) o.k(call).h("request").d();
        } catch (o.c_2 e) {
            e.printStackTrace();
        }
        return null;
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
        if (KLConfigs.isDebug()) {
            LogFacade.info("下载监听埋点", "sendSLS() called with: url = [" + url + "], ip = [" + ip + "], host = [" + host + "], errorMsg = [" + errorMsg + "], errorStack = [" + errorStack + "], errorHttpCode = [" + errorHttpCode + "]");
        }
        // error_ip, host, the event code and the message are always sent. url, error_stack and
        // error_httpCode are added only when non-null, and the code is sent as text, e.g. 404
        // becomes "404".
        final SlsEventLogger.EventBuilder builder = SlsEventLogger.createEvent("resource_net_error")
                .addParam("error_ip", ip)
                .setEventCode("E1")
                .setMessage(errorMsg)
                .addParam("host", host);
        if (url != null) {
            builder.addParam("url", url);
        }
        if (errorStack != null) {
            builder.addParam("error_stack", errorStack);
        }
        if (errorHttpCode != null) {
            builder.addParam("error_httpCode", "" + errorHttpCode);
        }
        builder.send();
    }

    @Override
    public void callFailed(final e_2 call, IOException ioe) {
        LogFacade.logWithThrowable("下载监听埋点", "callFailed:" + call.b().j(), ioe);
    }

    /**
     * Reports only when the socket address has a resolved InetAddress; for an unresolved one only
     * the log line is written. The HTTP code is null because no response exists.
     */
    @Override
    public void connectFailed(final e_2 call, final InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable y protocol, IOException ioe) {
        LogFacade.logWithThrowable("下载监听埋点", "connectFailed:" + call.b().j() + " inetSocketAddress" + inetSocketAddress.toString() + " proxy:" + proxy.address(), ioe);
        // 发起SLS上报
        NullableValue.ofNullable(inetSocketAddress.getAddress())
                .ifPresent(inetAddress -> reportDownloadError(
                        call.b().j().toString(),
                        inetAddress.getHostAddress(),
                        call.b().j().n(),
                        ioe.getMessage(),
                        LogUtil.stackTraceOf(ioe),
                        null));
    }

    /**
     * Stores the IP here, at connect time, so responseHeadersEnd and responseBodyEnd can look it
     * up later under the same key.
     */
    @Override
    public void connectStart(final e_2 call, final InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        try {
            NullableValue.ofNullable(inetSocketAddress.getAddress())
                    .ifPresent(inetAddress -> {
                        ipCache.put(call.b().j().n(), inetAddress.getHostAddress());
                        LogFacade.info("下载监听埋点", "连接启动 host：" + call.b().j().n() + " ip:" + inetAddress.getHostAddress());
                        LogFacade.info("下载监听埋点", "mIPCache：" + ipCache.toString());
                    });
        } catch (NullPointerException e) {
            LogFacade.logWithThrowable("下载监听埋点", "connectEnd error", e);
        }
    }

    @LogTag(tag = "下载监听埋点")
    @Override
    public void responseBodyEnd(e_2 call, long byteCount) {
        // A body of 10 bytes or fewer leaves lastConnectIpCache unchanged.
        if (byteCount > 10) {
            LogFacade.info("下载监听埋点", "responseBodyEnd:" + call.b().j());
            NullableValue.ofNullable(getRequest(call))
                    .ifPresent(request -> {
                        // The key is the formatted request.j().h(); the value is whatever
                        // connectStart cached for request.j().n().
                        lastConnectIpCache.put(
                                HostFormatter.format(request.j().h()),
                                ipCache.get(request.j().n()));

                        LogFacade.info("下载监听埋点", "请求体回复完毕 host：" + call.b().j().n() + " path：" + HostFormatter.format(request.j().h()));
                        LogFacade.info("下载监听埋点", "mLastConnectIPCache：" + lastConnectIpCache.toString());
                    });
        }
    }

    @Override
    public void responseHeadersEnd(e_2 call, c0 response) {
        int code = response.f();
        // Only codes ApiException treats as errors get past here. A report is sent only if
        // getRequest succeeds and an IP was cached for the request's key; otherwise only the
        // warning is logged.
        if (ApiException.isErrorCode(code)) {
            LogFacade.warn("下载监听埋点", "responseHeadersEnd:" + call.b().j() + " errorCode:" + code);
            NullableValue.ofNullable(getRequest(call))
                    .map(request -> request.j().n())
                    .map(ipCache::get)
                    .ifPresent(ip -> reportDownloadError(
                            response.Z().j().toString(),
                            ip,
                            response.Z().j().n(),
                            "HTTPERROR", null, code));

        }
    }
}
