package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.pad.bean.course.CourseConfigBean;

/**
 * AI recorded lesson entry.
 */
public class NewAIRecordBean {
    private int tId;
    private int currStar;
    private int star;
    private int logId;
    private String preclass_experience_tailnums;
    private String preclass_experience_whitelist;
    private String liveId;
    private String chapterName;
    private String courseResourceId;
    private CourseConfigBean courseConfig;

    public int gettId() {
        return tId;
    }

    public int getCurrStar() {
        return currStar;
    }

    public int getStar() {
        return star;
    }

    public int getLogId() {
        return logId;
    }

    public String getPreclass_experience_tailnums() {
        return preclass_experience_tailnums;
    }

    public String getPreclass_experience_whitelist() {
        return preclass_experience_whitelist;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getCourseResourceId() {
        return courseResourceId;
    }

    public CourseConfigBean getCourseConfig() {
        return courseConfig;
    }
}
