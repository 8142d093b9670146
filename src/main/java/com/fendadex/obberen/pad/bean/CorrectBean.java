package com.fendadex.obberen.pad.bean;

/**
 * Server verdict on an evaluation answer.
 */
public class CorrectBean {
    private int answerTimes;
    private int questionIndex;

    public int getAnswerTimes() {
        return answerTimes;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }
}
