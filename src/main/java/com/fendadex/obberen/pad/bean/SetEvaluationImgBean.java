/*
 * Mutable holder filled through setters: evaId and questionIndex locate the question, answerImgId
 * points to the uploaded image and cutTime is a long. Unset ints and the long read as 0, and
 * userId reads as null.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Photo answer of an evaluation question.
 */
public class SetEvaluationImgBean {
    private int evaId;
    private int questionIndex;
    private String userId;
    /**
     * Only the image id is kept, not the picture data.
     */
    private int answerImgId;
    private long cutTime;

    public int getEvaId() {
        return evaId;
    }

    public void setEvaId(int evaId) {
        this.evaId = evaId;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAnswerImgId() {
        return answerImgId;
    }

    public void setAnswerImgId(int answerImgId) {
        this.answerImgId = answerImgId;
    }

    public long getCutTime() {
        return cutTime;
    }

    public void setCutTime(long cutTime) {
        this.cutTime = cutTime;
    }
}
