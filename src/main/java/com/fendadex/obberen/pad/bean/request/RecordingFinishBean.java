/*
 * Immutable request payload set once through its constructor; every field is a String, including
 * time and result, so their format is whatever the caller passes.
 */
package com.fendadex.obberen.pad.bean.request;

/**
 * Tells the server a recording is finished and whether its upload succeeded.
 */
public class RecordingFinishBean {
    private String uid;
    private String type;
    private String roomId;
    private String time;
    private String result;

    /**
     * Argument order is uid, type, roomId, time, result; all five are stored unchanged with no
     * null checks.
     */
    public RecordingFinishBean(String uid, String type, String roomId, String time, String result) {
        this.uid = uid;
        this.type = type;
        this.roomId = roomId;
        this.time = time;
        this.result = result;
    }

    public String getUid() {
        return uid;
    }

    public String getType() {
        return type;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getTime() {
        return time;
    }

    public String getResult() {
        return result;
    }
}
