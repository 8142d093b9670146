/*
 * Holds a live id and a type, set only through setters; either stays 0 if never set.
 */
package com.fendadex.obberen.pad.bean.request;

public class RequestHomeworkResult {
    private int liveId;

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    private int type;

    public void setType(int type) {
        this.type = type;
    }

}
