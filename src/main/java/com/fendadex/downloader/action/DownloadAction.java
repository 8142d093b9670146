/*
 * Describes one download request: the URL plus optional metadata such as checksum, cache and
 * target directories and version, and the local file path set after completion; its identity rests
 * on the URL alone.
 */
package com.fendadex.downloader.action;

import java.util.Objects;

public class DownloadAction {

    String md5;
    public String url;
    boolean deleteCacheOnFinish = true;
    boolean useZip = false;
    String cacheName = "cache.zip";
    String targetDir;
    String downloadDir;
    String version = "";
    String tips;
    String filePath;
    String resourceId;

    private String resourceType = "";

    public DownloadAction() {
    }

    public DownloadAction(String url) {
        this.url = url;
    }


    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Only the URL counts, and the class must match exactly, so a Set keeps one action per URL and
     * OkDownloader can find an action from a task's URL.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || DownloadAction.class != o.getClass()) return false;
        DownloadAction that = (DownloadAction) o;
        return Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url);
    }

    /**
     * Lists the metadata fields for log output; filePath is not included.
     */
    @Override
    public String toString() {
        return "Action{" +
                "resourceId='" + resourceId + "'" +
                "resourceType='" + resourceType + "'" +
                ", url='" + url + '\'' +
                ", downloadDir='" + downloadDir + '\'' +
                ", cacheName='" + cacheName + '\'' +
                ", md5='" + md5 + '\'' +
                ", tagetDir='" + targetDir + '\'' +
                ", tips='" + tips + '\'' +
                ", isFinish2DeleteCache=" + deleteCacheOnFinish +
                ", isUseZip=" + useZip +
                ", version='" + version + '\'' +
                '}';
    }
}
