/*
 * Holds the values of one evaluation tied to a live session: the identifiers liveId and teacherId,
 * the display fields nickname and avatarUrl, a chapter name and difficulty, three separate int
 * evaluate scores and a free-text remark. It is a plain mutable holder with no logic, no
 * validation and no Parcelable support, so nothing in it ties the fields together.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Declares no constructor, so the implicit no-argument one applies: ints start at 0 and Strings at
 * null. A score of 0 therefore looks the same as a score that was never set.
 */
public class LiveScoreInfoBean {
    private String avatarUrl;
    private int chapterDifficulty;
    private String chapterName;
    /**
     * The three evaluate fields are independent ints; nothing here combines them, orders them or
     * limits their range.
     */
    private int evaluateClass;
    private int evaluateQuality;
    private int evaluateServe;
    private int liveId;
    private String nickname;
    private String remark;
    private int teacherId;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getChapterDifficulty() {
        return chapterDifficulty;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getEvaluateClass() {
        return evaluateClass;
    }

    public int getEvaluateQuality() {
        return evaluateQuality;
    }

    public int getEvaluateServe() {
        return evaluateServe;
    }

    public int getLiveId() {
        return liveId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemark() {
        return remark;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setChapterDifficulty(int chapterDifficulty) {
        this.chapterDifficulty = chapterDifficulty;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setEvaluateClass(int evaluateClass) {
        this.evaluateClass = evaluateClass;
    }

    public void setEvaluateQuality(int evaluateQuality) {
        this.evaluateQuality = evaluateQuality;
    }

    public void setEvaluateServe(int evaluateServe) {
        this.evaluateServe = evaluateServe;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }
}
