/*
 * Mutable bean of seven fields for one answered challenge question, each with a plain getter and
 * setter. There is no validation, so any int or long is stored as given.
 */
package com.fendadex.obberen.pad.bean;

/**
 * One answered question of an upgrade challenge.
 */
public class AnswerChallengeQuestionBean {
    private int logId;
    /**
     * An int, so the chosen answer has to be given as a number rather than as text.
     */
    private int answer;
    private int testId;
    private int questionIndex;
    private int testSort;
    /**
     * The only long field; keep it long when copying it so large values are not cut to int.
     */
    private long timeLong;
    private int type;

    public int getLogId() {
        return logId;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public int getTestSort() {
        return testSort;
    }

    public void setTestSort(int testSort) {
        this.testSort = testSort;
    }

    public long getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
