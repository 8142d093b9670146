/*
 * Records one screen-capture log entry: question, user, chapter and log ids, page, level, status,
 * the answer value, a file path, two long timing values, an upload flag and a CaptureScreenEnum.
 * When Gson reads this class, the time field accepts any of three JSON names. Only getLiveId and
 * getTitle turn null into an empty string; every other getter returns its field unchanged.
 */
package com.fendadex.obberen.pad.bean;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.annotations.SerializedName;
import com.fendadex.obberen.pad.enums.CaptureScreenEnum;

/**
 * 截屏日志
 */

public class CaptureScreenBean {
    private int onlineWorkId;
    /**
     * userId is an int, while liveId is a String.
     */
    private int userId;
    private String liveId;
    private int type;
    private String title;
    private int level;
    private int page;
    private int status;
    private boolean answerValue;
    /**
     * Gson writes this field as timeDesc and reads it from timeDesc, time or timeLong.
     */
    @SerializedName(value = "timeDesc", alternate = {"time", "timeLong"})
    private long time;
    private int chapterId;
    private String filePath;
    private int userOnlineWorkId;
    private int questionIndex;
    /**
     * evaId and logId start at -1, so an unset id can be told apart from an explicit 0.
     */
    private int evaId = -1;
    private int logId = -1;
    /**
     * capType starts at 1, not 0.
     */
    private int capType = 1;

    private boolean upload;

    //CaptureScreenEnum存储的信息
    private CaptureScreenEnum captureScreenEnum = CaptureScreenEnum.EMPTY;

    /**
     * A separate long from time. Neither setter changes the other field.
     */
    private long cutTime;

    public boolean getAnswerValue() {
        return answerValue;
    }

    public int getCapType() {
        return capType;
    }

    /**
     * Defaults to CaptureScreenEnum.EMPTY, but setCaptureScreenEnum(null) is accepted as is, so
     * this getter can return null.
     */
    public CaptureScreenEnum getCaptureScreenEnum() {
        return captureScreenEnum;
    }

    public int getChapterId() {
        return chapterId;
    }

    public long getCutTime() {
        return cutTime;
    }

    public int getEvaId() {
        return evaId;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Returns StringUtils.null2Length0(liveId) instead of the raw field. getFilePath, by contrast, returns its field as
     * is.
     */
    public String getLiveId() {
        return StringUtils.null2Length0(liveId);
    }

    public int getLogId() {
        return logId;
    }

    public int getOnlineWorkId() {
        return onlineWorkId;
    }

    public int getPage() {
        return page;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    /**
     * Returns StringUtils.null2Length0(title) instead of the raw field.
     */
    public String getTitle() {
        return StringUtils.null2Length0(title);
    }

    public int getType() {
        return type;
    }

    public boolean getUpload() {
        return upload;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserOnlineWorkId() {
        return userOnlineWorkId;
    }

    public void setAnswerValue(boolean answerValue) {
        this.answerValue = answerValue;
    }

    public void setCapType(int capType) {
        this.capType = capType;
    }

    public void setCaptureScreenEnum(CaptureScreenEnum captureScreenEnum) {
        this.captureScreenEnum = captureScreenEnum;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setCutTime(long cutTime) {
        this.cutTime = cutTime;
    }

    public void setEvaId(int evaId) {
        this.evaId = evaId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Stores null unchanged. Only getLiveId and toString convert it to an empty string.
     */
    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public void setOnlineWorkId(int onlineWorkId) {
        this.onlineWorkId = onlineWorkId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserOnlineWorkId(int userOnlineWorkId) {
        this.userOnlineWorkId = userOnlineWorkId;
    }

    @Override
    public String toString() {
        // liveId, title and filePath are printed through StringUtils.null2Length0. questionIndex
        // and captureScreenEnum are not printed.
        return "CaptureScreenBean{" +
                "onlineWorkId=" + onlineWorkId +
                ", userId=" + userId +
                ", liveId='" + StringUtils.null2Length0(liveId) + '\'' +
                ", type=" + type +
                ", title='" + StringUtils.null2Length0(title) + '\'' +
                ", level=" + level +
                ", page=" + page +
                ", status=" + status +
                ", answerValue=" + answerValue +
                ", time=" + time +
                ", chapterId=" + chapterId +
                ", filePath='" + StringUtils.null2Length0(filePath) + '\'' +
                ", userOnlineWorkId=" + userOnlineWorkId +
                ", evaId=" + evaId +
                ", logId=" + logId +
                ", capType=" + capType +
                ", upload=" + upload +
                ", cutTime=" + cutTime +
                '}';
    }
}
