package com.fendadex.obberen.pad.cloud.oss;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.Utils;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class CosServiceFactory {
    /**
     * Keyed by region only, so a change of domain or credentials under the same region is not
     * picked up until clearCache runs or getService is asked to recreate.
     */
    private static final Map<String, CosXmlSimpleService> serviceCache = new ArrayMap<>();

    /**
     * Services are built anew from the current OssConfig (new credentials) on next use.
     */
    public static synchronized void clearCache() {
        serviceCache.clear();
    }

    /**
     * Bypasses the cache: each call yields a new service from the given values, and OssConfig is
     * not read.
     */
    static CosXmlSimpleService createService(String region, String domain, String tmpSecretId, String tmpSecretKey, String sessionToken, long startTime, long expiredTime) {
        // 创建 CosXmlServiceConfig 对象，根据需要修改默认的配置参数
        CosXmlServiceConfig mConfig = buildConfig(region, domain);
        TmpCredentials credentials = new TmpCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);
        return new CosXmlSimpleService(Utils.getApp(), mConfig, credentials);
    }

    private static CosXmlServiceConfig buildConfig(String region, String domain) {
        // The backend stand-in setting (ServiceHosts) takes the uploads too.
        if (ServiceHosts.getStandIn() != null) {
            okhttp3.HttpUrl standIn = okhttp3.HttpUrl.get(ServiceHosts.getStandIn());
            return new CosXmlServiceConfig.Builder().setRegion(region).isHttps(standIn.isHttps())
                    .setHostFormat(standIn.host() + ":" + standIn.port()).builder();
        }
        // An empty domain, or one without an http prefix, falls through to the default config
        // below.
        if (!TextUtils.isEmpty(domain) && (domain.startsWith("http") || domain.startsWith("https"))) {
            // crm-oss 和 rec-oss 域名不使用自定义 host
            if (domain.contains("crm-oss") || domain.contains("rec-oss")) {
                return new CosXmlServiceConfig.Builder()
                        .setRegion(region)
                        .isHttps(true)
                        .setConnectionTimeout(10000)
                        .setSocketTimeout(10000)
                        .setDebuggable(false)
                        .builder()
                        ;
            } else {
                // Only the host part is kept, dropping scheme, port and path; a malformed URL is
                // logged and gives an empty host format.
                domain = extractHost(domain);
                return new CosXmlServiceConfig.Builder()
                        .setRegion(region)
                        .isHttps(true)
                        .setHostFormat(domain)
                        .setConnectionTimeout(10000)
                        .setSocketTimeout(10000)
                        .setDebuggable(false)
                        .builder()
                        ;
            }
        }
        return new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .isHttps(true)
                .setConnectionTimeout(10000)
                .setSocketTimeout(10000)
                .setDebuggable(false)
                .builder()
                ;
    }

    /**
     * 从当前Service缓存中获取服务实例。
     * isNeedRecreater 为 true 时先移除缓存的实例再重建
     */
    static CosXmlSimpleService getService(boolean isNeedRecreater) {
        return createOrGetService(isNeedRecreater);
    }

    /**
     * Region and domain are read fresh from OssConfig on each call, so the cache key follows the
     * stored config.
     */
    private static synchronized CosXmlSimpleService createOrGetService(boolean isNeedRecreater) {
        OssConfig ossConfig = OssConfig.getInstance();
        String srcRegion = ossConfig.getRegionKey2();
        String domain = ossConfig.getDomainKey2();
        // Removing first forces the lookup below to miss, so a service is built with OssConfig's
        // current credentials.
        if (isNeedRecreater) {
            serviceCache.remove(srcRegion);
        }
        CosXmlSimpleService service = serviceCache.get(srcRegion);
        if (service == null) {
            // 创建 CosXmlServiceConfig 对象，根据需要修改默认的配置参数
            CosXmlServiceConfig mConfig = buildConfig(srcRegion, domain);
            TmpCredentials credentials = new TmpCredentials(ossConfig.getTmpSecretId(), ossConfig.getTmpSecretKey(), ossConfig.getSessionToken(), ossConfig.getStartTime(), ossConfig.getExpiredTime());
            service = new CosXmlSimpleService(Utils.getApp(), mConfig, credentials);
            serviceCache.put(srcRegion, service);
        }
        return service;
    }

    private static String extractHost(String url) {
        try {
            URL netUrl = new URL(url);
            return netUrl.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
    }
}
