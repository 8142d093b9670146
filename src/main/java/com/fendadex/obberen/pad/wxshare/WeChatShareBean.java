/*
 * Mutable holder for what a WeChat share sends: text and a URL for a web page, a file path for an
 * image, flags for image mode and timeline, and a thumbnail. Each field has its own plain getter
 * and setter, with no checks and no defaults beyond Java's.
 */
package com.fendadex.obberen.pad.wxshare;

import android.graphics.Bitmap;

/**
 * 微信分享内容: a web page (title, description, URL, thumbnail) or an image file; to a chat or,
 * with timeLineCb, to the timeline.
 */
public class WeChatShareBean {
    private String title;
    private String decribe;
    private String mainUrl;
    private String imgPath;
    /**
     * Read through getIsImgShare, not isImgShare.
     */
    private boolean imgShare;
    private boolean timeLineCb;
    /**
     * The thumbnail can be held both as a Bitmap and as bytes. The two setters are independent,
     * and nothing keeps the two copies in step.
     */
    private Bitmap thumbData;
    private byte[] thumbByteData;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDecribe() {
        return decribe;
    }

    public void setDecribe(String decribe) {
        this.decribe = decribe;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public boolean getIsImgShare() {
        return imgShare;
    }

    public void setImgShare(boolean imgShare) {
        this.imgShare = imgShare;
    }

    public boolean isTimeLineCb() {
        return timeLineCb;
    }

    public void setTimeLineCb(boolean timeLineCb) {
        this.timeLineCb = timeLineCb;
    }

    public Bitmap getThumbData() {
        return thumbData;
    }

    public void setThumbData(Bitmap thumbData) {
        this.thumbData = thumbData;
    }

    public byte[] getThumbByteData() {
        return thumbByteData;
    }

    public void setThumbByteData(byte[] thumbByteData) {
        this.thumbByteData = thumbByteData;
    }
}
