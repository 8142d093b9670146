/*
 * Holds one answer to an evaluation question, with its evaluation id, question index, time spent
 * as a long and the user id, all as plain get/set fields.
 */
package com.fendadex.obberen.pad.bean.request;

public class RequestEvaluationChineseAnswer {

    private int answer; //答案
    private int evaId; // 测评id
    private int questionIndex; //题目下标
    private long timeLong; // 答题时长



    /**
     * Nothing fills this automatically, unlike the login lookup in GoOverBean; it stays 0 until
     * setUserId is called.
     */
    private int userId;

    public RequestEvaluationChineseAnswer() {
    }

    public int getAnswer() {
        return answer;
    }

    public int getEvaId() {
        return evaId;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public long getTimeLong() {
        return timeLong;
    }

    public int getUserId() {
        return userId;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public void setEvaId(int evaId) {
        this.evaId = evaId;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
