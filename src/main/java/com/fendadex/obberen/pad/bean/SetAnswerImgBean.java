/*
 * Mutable holder filled through setters, with no checks between fields. The ids, level and type
 * are primitive ints and default to 0, while userId and liveId are Strings that default to null,
 * so a missing user shows as null but a missing work id shows as 0.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Photo answer of a homework question.
 */
public class SetAnswerImgBean {
    private int userOnlineWorkId;
    private int answerImgId;
    private int onlineWorkId;
    /**
     * cutTime is the only long here; every id is an int.
     */
    private long cutTime;
    private int level;
    /**
     * userId and liveId stay text even where other beans keep ids as ints, so callers must pass
     * them as Strings.
     */
    private String userId;
    private String liveId;
    private int type;

    public int getUserOnlineWorkId() {
        return userOnlineWorkId;
    }

    public void setUserOnlineWorkId(int userOnlineWorkId) {
        this.userOnlineWorkId = userOnlineWorkId;
    }

    public int getAnswerImgId() {
        return answerImgId;
    }

    public void setAnswerImgId(int answerImgId) {
        this.answerImgId = answerImgId;
    }

    public int getOnlineWorkId() {
        return onlineWorkId;
    }

    public void setOnlineWorkId(int onlineWorkId) {
        this.onlineWorkId = onlineWorkId;
    }

    public long getCutTime() {
        return cutTime;
    }

    public void setCutTime(long cutTime) {
        this.cutTime = cutTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
