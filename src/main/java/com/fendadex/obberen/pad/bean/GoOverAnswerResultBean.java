/*
 * Mixes read-only values with client-set ones: getScoreStatus, getScoreNum, finishCount and
 * userReviewLogId have only getters, while subjectId, answer, timeLong and questionIndex also have
 * setters. Unset ints stay 0 and timeLong stays 0L.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Result of a review-course answer.
 */
public class GoOverAnswerResultBean {
    /**
     * Field names starting with get give getters named getGetScoreStatus and getGetScoreNum;
     * renaming the fields would change the JSON keys too.
     */
    private int getScoreStatus;
    private int getScoreNum;
    private int subjectId;
    private int answer;
    private long timeLong;
    private int questionIndex;
    private int finishCount;
    private int userReviewLogId;

    public int getGetScoreStatus() {
        return getScoreStatus;
    }

    public int getGetScoreNum() {
        return getScoreNum;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public long getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public int getUserReviewLogId() {
        return userReviewLogId;
    }
}
