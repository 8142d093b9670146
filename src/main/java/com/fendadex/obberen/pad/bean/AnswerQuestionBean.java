/*
 * Holds one user's answer state for a single question: the online-work, answer-image, live-session
 * and user ids, plus a level, status, type, redo value and a time. It is a plain mutable holder,
 * and toString prints every field.
 */
package com.fendadex.obberen.pad.bean;

/**
 * 答题状态（用户）
 */
public class AnswerQuestionBean {
    private int onlineWorkId;
    private int level;
    private int status;
    private int answerImgId;

    /**
     * type starts at 1 rather than 0, so a bean whose setter is never called reports type 1.
     */
    private int type = 1;
    /**
     * redo is package-private and starts at 0. It has a setter but no getter here, so toString is
     * the only shown code that reads it.
     */
    int redo = 0;
    private String userId;
    private int liveId;
    private long time;

    public int getAnswerImgId() {
        return answerImgId;
    }

    public int getLevel() {
        return level;
    }

    public int getLiveId() {
        return liveId;
    }

    public int getOnlineWorkId() {
        return onlineWorkId;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setAnswerImgId(int answerImgId) {
        this.answerImgId = answerImgId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public void setOnlineWorkId(int onlineWorkId) {
        this.onlineWorkId = onlineWorkId;
    }

    public void setRedo(int redo) {
        this.redo = redo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // The printed order differs from the field order. userId and liveId come before status,
        // and redo comes last.
        return "AnswerQuestionBean{" +
                "onlineWorkId=" + onlineWorkId +
                ", level=" + level +
                ", userId='" + userId + '\'' +
                ", liveId=" + liveId +
                ", status=" + status +
                ", time=" + time +
                ", type=" + type +
                ", answerImgId=" + answerImgId +
                ", redo=" + redo +
                '}';
    }
}
