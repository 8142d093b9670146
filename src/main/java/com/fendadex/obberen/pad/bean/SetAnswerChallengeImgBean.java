/*
 * Mutable holder filled through setters; every field is a primitive, so an unset id, type or time
 * reads as 0 rather than null.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Photo answer of a challenge question.
 */
public class SetAnswerChallengeImgBean {
    private int questionIndex;
    private int logId;
    private int type;
    /**
     * cutTime is a long while the ids are ints, so a time value beyond int range still fits here.
     */
    private long cutTime;
    /**
     * answerImgId ties this answer to an uploaded image by id only; the image itself is not held.
     */
    private int answerImgId;

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public int getLogId() {
        return logId;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCutTime() {
        return cutTime;
    }

    public void setCutTime(long cutTime) {
        this.cutTime = cutTime;
    }

    public int getAnswerImgId() {
        return answerImgId;
    }

    public void setAnswerImgId(int answerImgId) {
        this.answerImgId = answerImgId;
    }
}
