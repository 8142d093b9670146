/*
 * Records one skip: the file and step where it happened, the button name, and timelong as a long.
 * All fields are read-only here.
 */
package com.fendadex.obberen.pad.bean;

/**
 * A skip of a homework step with its time.
 */
public class HomeworkSkipTimeBean {
    private String filePath;
    private int step;
    private String skipbuttonname;
    private long timelong;

    public String getFilePath() {
        return filePath;
    }

    public int getStep() {
        return step;
    }

    public String getSkipbuttonname() {
        return skipbuttonname;
    }

    public long getTimelong() {
        return timelong;
    }
}
