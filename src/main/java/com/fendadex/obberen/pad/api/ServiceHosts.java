/*
 * Maps numeric service types to base URLs and back for the selected environment. getServiceUrl
 * returns the standIn URL when one is set; otherwise it reads environmentCache and dispatches to
 * small per-service host classes. getServiceType normalizes a URL with HostFormatter and compares
 * it against the same hosts to recover a type. ApiService calls getServiceUrl when it builds each
 * client, so a host change reaches a client only when that client is rebuilt.
 */
package com.fendadex.obberen.pad.api;

import android.text.TextUtils;

import com.fendadex.common.util.LazyValue;
import com.fendadex.obberen.pad.bean.EnvironmentBeanDoKV;
import com.fendadex.obberen.pad.config.KLConfigs;

/**
 * 服务链接类
 */
public class ServiceHosts {

    /**
     * 环境缓存，非 debug 包固定为 0
     */
    public static LazyValue<Integer> environmentCache = new LazyValue<Integer>() {
        @Override
        protected Integer create() {
            // Debug builds read the environment saved in EnvironmentBeanDoKV. Any other build gets
            // 0, which every host class maps to its default host.
            if (KLConfigs.isDebug()) {
                return EnvironmentBeanDoKV.newInstance().getEnvironment();
            }
            return 0;
        }
    };

    /**
     * 后端替身: when set (system property "backend.standin", e.g. "http://127.0.0.1:8089/", or
     * setStandIn), every host resolves to this local stand-in. Unset (off) in a real build.
     */
    private static volatile String standIn = System.getProperty("backend.standin");

    /**
     * The field is volatile, so the next getServiceUrl on any thread sees the new value. Clients
     * that are already built keep their old base URL until they are rebuilt, for example through
     * ApiService.resetApi.
     */
    public static void setStandIn(String url) {
        standIn = url;
    }

    public static String getStandIn() {
        // Both null and an empty string count as unset, so getServiceUrl falls through to the
        // environment lookup.
        return TextUtils.isEmpty(standIn) ? null : standIn;
    }

    /**
     * 获取服务的URL
     *
     * @param serviceType 服务类型
     **/
    public static String getServiceUrl(int serviceType) {
        if (getStandIn() != null) {
            return getStandIn();
        }
        int environment = environmentCache.get();
        // For example, environment 0 with type 12 returns the gateway host, while environment 2
        // with type 12 returns an empty string. A type with no case, such as 11, also returns an
        // empty string.
        switch (serviceType) {
            case 1:
            case 89:
                return EduHosts.getEduUrl(environment);
            case 6:
                return PbHosts.getPbUrl(environment);
            case 8:
                return "https://crm-oss.edu-platform.example";
            case 7:
                return "https://game-oss.edu-platform.example";
            case 4:
                return "https://pb-oss.edu-platform.example";
            case 13:
                return "https://test-cdn.edu-platform.example";
            case 12:
            // Types 12, 14 and 16 share one gateway host, but getServiceType maps that host back
            // only to 12.
            case 14:
            case 16:
                return AicGatewayHosts.getAicGatewayUrl(environment);
            case 15:
                return SvcCoreHosts.getSvcCoreUrl(environment);
            case 10:
                return HighDefenseHosts.getHighDefenseUrl(environment);
            case 17:
                return OssHosts.getOssUrl(environment);
            default:
                break;
        }
        return "";
    }


    public static int getServiceType(String url) {
        // standIn is not consulted here, so a standIn URL maps to 0 unless it equals one of the
        // hosts below.
        String standardHost = HostFormatter.normalize(url);
        int environment = environmentCache.get();
        // An empty normalized host returns 0 before any comparison, so the empty hosts that
        // environments 1 to 3 produce can never match.
        if (TextUtils.isEmpty(standardHost)) {
            return 0;
        }
        // Also matches the default gateway host whatever the environment, and answers 12 even for
        // clients built from type 14 or 16.
        if (standardHost.equals(AicGatewayHosts.getAicGatewayUrl(environment)) || standardHost.equals("https://aic-gw.edu-platform.example")) {
            return 12;
        }
        // Answers 1 for the edu host, never 89.
        if (standardHost.equals(EduHosts.getEduUrl(environment))) {
            return 1;
        }
        if (standardHost.equals(HighDefenseHosts.getHighDefenseUrl(environment))) {
            return 10;
        }
        if (standardHost.equals("https://pb-oss.edu-platform.example")) {
            return 4;
        }
        if (standardHost.equals(PbHosts.getPbUrl(environment))) {
            return 6;
        }
        if (standardHost.equals("https://crm-oss.edu-platform.example")) {
            return 8;
        }
        if (standardHost.equals("https://game-oss.edu-platform.example")) {
            return 7;
        }
        if (standardHost.equals("https://test-cdn.edu-platform.example")) {
            return 13;
        }
        if (standardHost.equals(SvcCoreHosts.getSvcCoreUrl(environment))) {
            return 15;
        }
        if (standardHost.equals(OssHosts.getOssUrl(environment))) {
            return 17;
        }
        // 0 has no case in getServiceUrl, so passing an unknown URL's type back to it yields an
        // empty string.
        return 0;
    }

    /**
     * Edu 服务地址
     */
    private static class EduHosts {
        /**
         * Environments 1, 2 and 3 return an empty string; every other value, including the 0 that
         * non-debug builds use, returns the default edu host.
         */
        static String getEduUrl(int environment) {
            switch (environment) {
                case 1:
                case 2:
                case 3:
                    return "";
                default:
                    return "https://edu.edu-platform.example";
            }
        }

    }

    /**
     * Aic 网关地址
     */
    private static class AicGatewayHosts {
        static String getAicGatewayUrl(int environment) {
            switch (environment) {
                case 1:
                case 2:
                case 3:
                    return "";
                default:
                    return "https://aic-gw.edu-platform.example";
            }
        }
    }

    /**
     * SVC Core
     */
    private static class SvcCoreHosts {
        /**
         * Unlike the edu, gateway, pb and high-defense hosts, each of environments 1, 2 and 3 gets
         * its own non-empty host here.
         */
        static String getSvcCoreUrl(int environment) {
            switch (environment) {
                case 1:
                    return "https://sht-svc-core.edu-platform.example";
                case 2:
                    return "https://shd-svc-core.edu-platform.example";
                case 3:
                    return "https://internal-svc-core.edu-platform.example";
                default:
                    return "https://svc-core.edu-platform.example";
            }
        }
    }

    /**
     * aic-high-defense
     */
    private static class HighDefenseHosts {
        static String getHighDefenseUrl(int environment) {
            switch (environment) {
                case 1:
                case 2:
                case 3:
                    return "";
                default:
                    return "https://aic-high-defense.edu-platform.example";
            }
        }
    }

    /**
     * Pb 服务地址
     */
    private static class PbHosts {
        static String getPbUrl(int environment) {
            switch (environment) {
                case 1:
                case 2:
                case 3:
                    return "";
                default:
                    return "https://pb.edu-platform.example";
            }
        }
    }

    /**
     * 对象存储服务地址
     */
    private static class OssHosts {
        /**
         * Environments 1 to 3 share one storage host; any other value, including 0, uses the
         * other.
         */
        static String getOssUrl(int environment) {
            switch (environment) {
                case 1:
                case 2:
                case 3:
                    return "https://oss.storage-two.example";
                default:
                    return "https://oss.storage-one.example";
            }
        }
    }

}
