/*
 * Serializable value describing one configured resource: its download and resource keys, source
 * URL, checksum, version, chapter category and target directory. Two beans are equal when all of
 * these match, resourceType excepted, and hashCode hashes the same seven values, so beans can
 * serve as set members or map keys.
 */
package com.fendadex.common.download;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

public class ResourceConfigBean implements Serializable {


    /**
     * Defaults to "course", while resourceType, resourceKey and targetDir default to "", so only
     * url, md5, version and the chapter enum start as null.
     */
    private String downloadKey = "course";
    private String resourceType = "";
    private String resourceKey = "";



    private String url;

    private String md5;

    private String version;

    private ChapterConfigEnum chapterConfigEnumValue;

    private String targetDir = "";




    public ChapterConfigEnum getChapterConfigEnum() {
        return chapterConfigEnumValue;
    }


    public String getDownloadKey() {
        return downloadKey;
    }


    public String getMd5() {
        return md5;
    }


    /**
     * 重写equals方法
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // instanceof is also false for null, so equals(null) returns false.
        if (!(o instanceof ResourceConfigBean)) return false;

        ResourceConfigBean that = (ResourceConfigBean) o;
        // The negated OR is true only when all seven properties match. Objects.equals treats two
        // nulls as equal, and the enums compare by identity. resourceType is not compared, so two
        // beans that differ only in resourceType are equal.
        return !(!Objects.equals(getDownloadKey(), that.getDownloadKey())
                || !Objects.equals(getResourceKey(), that.getResourceKey())
                || !Objects.equals(getUrl(), that.getUrl())
                || !Objects.equals(getMd5(), that.getMd5())
                || !Objects.equals(getVersion(), that.getVersion())
                || getChapterConfigEnum() != that.getChapterConfigEnum()
                || !Objects.equals(getTargetDir(), that.getTargetDir()) );
    }

    public String getResourceKey() {
        return resourceKey;
    }


    public String getResourceType() {
        return resourceType;
    }


    public String getTargetDir() {
        return targetDir;
    }




    public String getUrl() {
        return url;
    }


    public String getVersion() {
        return version;
    }


    public void setChapterConfigEnum(ChapterConfigEnum chapterConfigEnum) {
        this.chapterConfigEnumValue = chapterConfigEnum;
    }


    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }


    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setResourceKey(String resourceKey) {
        this.resourceKey = resourceKey;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public int hashCode() {
        // Must cover exactly the fields that equals compares; adding a field to one but not the
        // other breaks lookups in hash-based collections.
        return Objects.hash(getDownloadKey(), getResourceKey(), getUrl(), getMd5(), getVersion(), getChapterConfigEnum(), getTargetDir());
    }

    @NonNull
    @Override
    public String toString() {
        return "ResourceConfigBean{" +
                "downloadKey='" + downloadKey + '\'' +
                ", resourceKey='" + resourceKey + '\'' +
                ", resourceType='" + resourceType + '\'' +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", version='" + version + '\'' +
                ", chapterConfigEnum=" + chapterConfigEnumValue +
                ", tagetDir='" + targetDir + '\'' +
                '}';
    }

}
