/*
 * Holds one answer as plain mutable state: every field has a matching getter and setter, none
 * checks or converts its value, and a field never set keeps the Java default (0, 0L or null). It
 * carries the same fields as CarnieQuestionBean except that cnId is replaced by preLogId and step,
 * so code filling one from the other must handle those fields on its own.
 */
package com.fendadex.obberen.pad.bean;

/**
 * One answered daily-practice question, sent to the server.
 */
public class CarnieDailyQuestionBean {
    private String userId;
    private int answer;
    private int logId;
    private int type;
    private int status;
    private int testSort;
    /**
     * Held as a long rather than an int like the other numbers, so values above 2147483647 fit;
     * the class sets no unit for it.
     */
    private long timeLong;
    private int questionIndex;
    private String testSortName;
    private int chapterId;
    private int onlineWorkId;
    private int level;
    /**
     * Like every int here, it stays 0 when never set, and a reader cannot tell that apart from an
     * explicit 0.
     */
    private int preLogId;
    private int step;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public String getTestSortName() {
        return testSortName;
    }

    public void setTestSortName(String testSortName) {
        this.testSortName = testSortName;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getOnlineWorkId() {
        return onlineWorkId;
    }

    public void setOnlineWorkId(int onlineWorkId) {
        this.onlineWorkId = onlineWorkId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPreLogId() {
        return preLogId;
    }

    public void setPreLogId(int preLogId) {
        this.preLogId = preLogId;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
