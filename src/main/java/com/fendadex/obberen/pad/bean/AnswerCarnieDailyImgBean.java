/*
 * Mutable bean of three int fields for a photo answer, each with a plain getter and setter and no
 * checks. Any field the caller never sets reads as 0, not as missing.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Photo answer of a daily practice question.
 */
public class AnswerCarnieDailyImgBean {
    private int answerImgId;
    private int logId;
    private int questionIndex;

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
}
