/*
 * Process-wide holder for COS upload settings. The temporary credentials live in memory fields
 * that are set before each upload, while bucket, domain and region are read and written through
 * OssConfigBeanDoKV on every call. saveConfig guards that store, so a response that lacks a
 * region, or lacks both bucket and domain, leaves the stored values in place.
 */
package com.fendadex.obberen.pad.cloud.oss;

import android.text.TextUtils;

import com.fendadex.obberen.pad.bean.OssConfigBean;
import com.fendadex.obberen.pad.bean.OssConfigBeanDoKV;
import com.fendadex.obberen.pad.function.log.LogUtil;

/**
 * 腾讯云Oss配置信息
 */
public class OssConfig {
    /**
     * Created lazily on the first getInstance call.
     */
    private static OssConfig instance;
    /**
     * These defaults stay in effect until setExpiredTime and setStartTime are called with a
     * token's values.
     */
    private long expiredTime = 1556183496;
    private String sessionToken;
    private long startTime = 1556182000;
    private String tmpSecretId;
    private String tmpSecretKey;

    private String placeholder = "";

    private OssConfig() {
    }

    public static OssConfig getInstance() {
        if (instance == null) {
            instance = new OssConfig();
        }
        return instance;
    }

    /**
     * A fresh OssConfigBeanDoKV on each call, so reads reflect the last saved config.
     */
    public String getBucketKey2() {
        return OssConfigBeanDoKV.newInstance().getBucketKey();
    }

    public String getDomainKey2() {
        return OssConfigBeanDoKV.newInstance().getDomainKey();
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getRegionKey2() {
        return OssConfigBeanDoKV.newInstance().getRegionKey();
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTmpSecretId() {
        return tmpSecretId;
    }

    public String getTmpSecretKey() {
        return tmpSecretKey;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void saveConfig(OssConfigBean config) {
        if (config == null) {
            return;
        }
        // A bucket alone or a domain alone is enough: an empty bucket with a set domain and region
        // still saves.
        if (TextUtils.isEmpty(config.getBucketKey()) && TextUtils.isEmpty(config.getDomainKey())) {
            LogUtil.logNativeVerbose("上传异常-腾讯云的桶数据为null");
            return;
        }
        if (TextUtils.isEmpty(config.getRegionKey())) {
            LogUtil.logNativeVerbose("上传异常-腾讯云的区域数据为null");
            return;
        }
        OssConfigBeanDoKV.newInstance().setOssConfigBean(config);
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTmpSecretId(String tmpSecretId) {
        this.tmpSecretId = tmpSecretId;
    }

    public void setTmpSecretKey(String tmpSecretKey) {
        this.tmpSecretKey = tmpSecretKey;
    }
}
