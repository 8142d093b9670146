package com.hm.kids.taskbar.bean;

/**
 * One entry of /v1/app/common/offLineContinue: a request (code) made at timestamp, with its body as JSON text in data.
 */
public class BatchReqEntity {

    private int code;
    private long timestamp;
    private String data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setData(String data) {
        this.data = data;
    }
}
