package com.fendadex.obberen.pad.net.listener;

import com.fendadex.obberen.pad.api.interceptor.HttpLogInterceptor;
import com.fendadex.obberen.pad.config.KLConfigs;

/**
 * 网络监听配置: applied once by KLConfigs.build.
 */
public class NetListenerConfigurator {

    public static class ListenerConfig {
        /** Log level of the common interceptor; null: BODY in debug builds, NONE otherwise. */
        public HttpLogInterceptor.Level logLevel;
    }

    public static void apply(ListenerConfig config) {
        HttpLogInterceptor.Level level = config != null ? config.logLevel : null;
        if (level == null) {
            level = KLConfigs.isDebug() ? HttpLogInterceptor.Level.BODY : HttpLogInterceptor.Level.NONE;
        }
        HttpClientFactory.HttpClientConfig.interceptor.setLevel(level);
    }
}
