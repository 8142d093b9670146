/*
 * Holds one homework outcome as plain fields. Every field has a getter, but only studyInfoData,
 * logId, tId, cId and gameUrl have setters, so the rest can't be changed through this class. It
 * implements Serializable, and every field is a String or an int, so the whole object serializes
 * with no custom code.
 */
package com.fendadex.obberen.pad.bean;

import java.io.Serializable;

/**
 * Result of a practice-park homework.
 */
public class HomeworkCarnieResultBean implements Serializable {
    private String studyInfoData;
    private int logId;
    /**
     * accuracy is a String here, while HomeworkResultBean keeps its top-level accuracy as a float,
     * so convert before comparing the two.
     */
    private String accuracy;
    private int linkType;
    private String time;
    private int tId;
    private int cId;
    private int currStar;
    private int star;
    private String preclass_experience_tailnums;
    private String preclass_experience_whitelist;
    /**
     * liveId is a String here but an int in HomeworkResultBean and NewAIRecordBean.
     */
    private String liveId;
    private String chapterName;
    private String gameUrl;

    public String getStudyInfoData() {
        return studyInfoData;
    }

    public void setStudyInfoData(String studyInfoData) {
        this.studyInfoData = studyInfoData;
    }

    public int getLogId() {
        return logId;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getTime() {
        return time;
    }

    public int gettId() {
        return tId;
    }

    public void settId(int tId) {
        this.tId = tId;
    }

    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public int getCurrStar() {
        return currStar;
    }

    public int getStar() {
        return star;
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

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }
}
