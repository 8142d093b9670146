/*
 * A pair of string ids, uid and cid, each with a getter and setter and no checks.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Request for a lesson's playback.
 */
public class PlayBackInfo {
    private String uid;
    private String cid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
