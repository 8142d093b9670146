/*
 * Mutable holder of three upload target strings with plain getters and setters. Nothing here
 * checks them, so an unset field stays null until its setter is called.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Tencent COS target (bucket, region, domain) for uploads.
 */
public class OssConfigBean {
    private String bucketKey;
    private String regionKey;
    private String domainKey;

    public String getBucketKey() {
        return bucketKey;
    }

    public void setBucketKey(String bucketKey) {
        this.bucketKey = bucketKey;
    }

    public String getRegionKey() {
        return regionKey;
    }

    public void setRegionKey(String regionKey) {
        this.regionKey = regionKey;
    }

    public String getDomainKey() {
        return domainKey;
    }

    public void setDomainKey(String domainKey) {
        this.domainKey = domainKey;
    }
}
