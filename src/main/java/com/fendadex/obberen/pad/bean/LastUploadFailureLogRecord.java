/*
 * Plain mutable record of a file path and two long time values, with getters and setters.
 * LastUploadFailureLogRecordDoKV overrides each accessor to use stored state instead of these
 * fields.
 */
package com.fendadex.obberen.pad.bean;

/**
 * The last log zip whose upload failed, kept to retry it.
 */
public class LastUploadFailureLogRecord {
    private long createTime;
    private String filePath;
    private long lastTryTime;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getLastTryTime() {
        return lastTryTime;
    }

    public void setLastTryTime(long lastTryTime) {
        this.lastTryTime = lastTryTime;
    }
}
