/*
 * Holds the details of one stored file, such as name, size, path, checksum, extension, MIME type
 * and folder, with a getter and setter per field; nothing is checked or derived.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Tells the server about a file uploaded to storage.
 */
public class OssNotifySaveBean {
    private String name;
    /**
     * A long, so sizes past int's limit of 2,147,483,647 still fit; it is 0 until set.
     */
    private long size;
    private String driver;
    private String path;
    /**
     * Set by the caller as given; this class does not compute or check it.
     */
    private String md5;
    private String ext;
    private String mime;
    private String dir;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }
}
