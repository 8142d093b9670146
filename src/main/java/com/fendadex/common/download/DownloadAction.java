/*
 * Mutable holder for one download job: the source URL, where the cache file and the extracted
 * output go, the expected checksum and version, and the ResourceConfigBean it came from. It has no
 * behaviour beyond its field defaults and the null mapping in getTargetDir.
 */
package com.fendadex.common.download;

public class DownloadAction {

    public String url;

    String cacheName = "cache.zip";

    String resourceId;

    String downloadDir;

    String md5;

    int type;

    /**
     * Starts true while useZip starts false, so an action built with only setUrl and
     * setDownloadDir returns these defaults from its getters.
     */
    boolean finishToDeleteCache = true;

    boolean useZip = false;

    /**
     * Starts as an empty string rather than null, so getVersion returns null only after
     * setVersion(null).
     */
    String version = "";

    ResourceConfigBean config;

    String tips;

    /**
     * Unlike the package-private fields, this one is private, so other classes in this package
     * must use getResourceType and setResourceType; it also starts as "" rather than null.
     */
    private String resourceType = "";

    String targetDir;

    public String getCacheName() {
        return cacheName;
    }

    public ResourceConfigBean getConfig() {
        return config;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public String getMd5() {
        return md5;
    }

    public int getType() {
        return type;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    /**
     * Maps an unset target directory to "", so callers can build paths without a null check;
     * getTargetDirOrNull tells an unset directory apart from an explicitly empty one.
     */
    public String getTargetDir() {
        return targetDir == null ? "" : targetDir;
    }

    public String getTargetDirOrNull() {
        return targetDir;
    }

    public String getTips() {
        return tips;
    }

    public boolean isUseZip() {
        return useZip;
    }

    public String getVersion() {
        return version;
    }

    public boolean isFinishToDeleteCache() {
        return finishToDeleteCache;
    }

    public void setUseZip(boolean useZip) {
        this.useZip = useZip;
    }



    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public void setConfig(ResourceConfigBean config) {
        this.config = config;
    }


    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }


    public void setFinishToDeleteCache(boolean finishToDeleteCache) {
        this.finishToDeleteCache = finishToDeleteCache;
    }


    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setType(int type) {
        this.type = type;
    }


    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }
    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "Action{" +
                "resourceId='" + resourceId + '\'' +
                "resourceType='" + resourceType + '\'' +
                ", url='" + url + '\'' +
                ", downloadDir='" + downloadDir + '\'' +
                ", cacheName='" + cacheName + '\'' +
                ", md5='" + md5 + '\'' +
                ", tagetDir='" +targetDir + '\'' +
                ", tips='" + tips + '\'' +
                ", isFinish2DeleteCache=" + finishToDeleteCache +
                ", isUseZip=" + useZip +
                ", version='" + version + '\'' +
                ", configBean=" + config +
                '}';
    }


}
