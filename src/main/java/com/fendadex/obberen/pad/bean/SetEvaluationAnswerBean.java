/*
 * Mutable holder filled through setters before sending. answer is a primitive boolean, so a bean
 * whose setAnswer was never called reports false, the same as a real wrong answer.
 */
package com.fendadex.obberen.pad.bean;

/**
 * One evaluation answer sent to the server.
 */
public class SetEvaluationAnswerBean {
    private boolean answer;
    private int evaId;
    private int questionIndex;
    /**
     * timeLong is a long and defaults to 0 when unset.
     */
    private long timeLong;
    /**
     * userId is the only reference field and stays null until set.
     */
    private String userId;

    public boolean isAnswer() {
        return answer;
    }

    public void setAnswer(boolean answer) {
        this.answer = answer;
    }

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

    public long getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
