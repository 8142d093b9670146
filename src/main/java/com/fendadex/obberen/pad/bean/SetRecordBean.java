/*
 * Every scalar field is a String, including counts and time, so callers format numbers into text
 * before setting them. levelOperLog is the one structured part; it has no getter and is written
 * only through setLevelOperLog.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Study record of a recorded chapter sent to the server.
 */
public class SetRecordBean {
    private String starNum;
    private String type;
    private String operNum;
    private String learningTime;
    private String reportId;
    /**
     * Stays null until setLevelOperLog is called.
     */
    private LevelOperLog levelOperLog;

    public String getStarNum() {
        return starNum;
    }

    public void setStarNum(String starNum) {
        this.starNum = starNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOperNum() {
        return operNum;
    }

    public void setOperNum(String operNum) {
        this.operNum = operNum;
    }

    public String getLearningTime() {
        return learningTime;
    }

    public void setLearningTime(String learningTime) {
        this.learningTime = learningTime;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    /**
     * Wrong and total operations of the level just played.
     */
    public void setLevelOperLog(int errorCount, int totalCount) {
        // Each call replaces the previous log with a new object holding the counts as given;
        // setLevelOperLog(2, 10) records 2 wrong out of 10, and no check compares the two numbers.
        this.levelOperLog = new LevelOperLog(errorCount, totalCount);
    }

    /**
     * Static nested, so it needs no outer instance; its constructor is package-private, so outside
     * this package it is created only through setLevelOperLog.
     */
    public static class LevelOperLog {
        private int errorCount;
        private int totalCount;

        LevelOperLog(int errorCount, int totalCount) {
            this.errorCount = errorCount;
            this.totalCount = totalCount;
        }
    }
}
