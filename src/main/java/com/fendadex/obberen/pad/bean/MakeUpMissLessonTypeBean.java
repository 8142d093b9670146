package com.fendadex.obberen.pad.bean;

/**
 * A missed lesson that can be made up, and the hours it costs.
 */
public class MakeUpMissLessonTypeBean {
    private int hourCount;
    private String startTime;
    private String chapterName;

    public int getHourCount() {
        return hourCount;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getChapterName() {
        return chapterName;
    }
}
