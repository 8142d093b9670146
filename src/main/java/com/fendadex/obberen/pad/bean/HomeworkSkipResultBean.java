/*
 * Holds the counts of one homework session as read-only int fields plus a result string. Nothing
 * here computes or checks them; for example, correctNum is not tied to sumbmitNum or titlesNum by
 * this class.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Counts of a homework session for the skip report.
 */
public class HomeworkSkipResultBean {
    private int sumbmitNum;
    private int correctNum;
    private int renovateNum;
    private int skipNum;
    private int titlesNum;
    private int skipCheckNum;
    private String answersResultString;

    public int getSumbmitNum() {
        return sumbmitNum;
    }

    public int getCorrectNum() {
        return correctNum;
    }

    public int getRenovateNum() {
        return renovateNum;
    }

    public int getSkipNum() {
        return skipNum;
    }

    public int getTitlesNum() {
        return titlesNum;
    }

    public int getSkipCheckNum() {
        return skipCheckNum;
    }

    public String getAnswersResultString() {
        return answersResultString;
    }
}
