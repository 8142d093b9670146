/*
 * Mutable request payload whose four int fields are set one by one through setters; any field
 * never set is sent as 0.
 */
package com.fendadex.obberen.pad.bean.request;

/**
 * Request for a homework's detail.
 */
public class RequestHomeWorkDetail {
    private int onlineWorkId;
    private int liveId;
    private int type;
    private int version;

    public int getOnlineWorkId() {
        return onlineWorkId;
    }

    /**
     * No validation in any setter, so zero or negative ids pass through unchanged.
     */
    public void setOnlineWorkId(int onlineWorkId) {
        this.onlineWorkId = onlineWorkId;
    }

    public int getLiveId() {
        return liveId;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
