/*
 * Mutable bean for a question's photo answer, with plain getter and setter pairs and no logic. The
 * primitive fields default to 0 when never set.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Photo answer of a practice-park question.
 */
public class AnswerCarnieQuestionImgBean {
    /**
     * cnId is a boxed Integer, unlike the other ids, so it can be null; unboxing it into an int
     * without a null check throws NullPointerException.
     */
    private Integer cnId;
    private int type;
    private int answerImgId;
    private int logId;
    private int questionIndex;
    /**
     * The only long field, so values beyond the int range fit here but not in the other fields.
     */
    private long cutTime;

    public Integer getCnId() {
        return cnId;
    }

    public void setCnId(Integer cnId) {
        this.cnId = cnId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAnswerImgId() {
        return answerImgId;
    }

    public void setAnswerImgId(int answerImgId) {
        this.answerImgId = answerImgId;
    }

    public int getLogId() {
        return logId;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public long getCutTime() {
        return cutTime;
    }

    public void setCutTime(long cutTime) {
        this.cutTime = cutTime;
    }
}
