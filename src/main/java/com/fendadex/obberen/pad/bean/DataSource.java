package com.fendadex.obberen.pad.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the feedback list or of a feedback's thread: who wrote it, when, the text, the
 * images and the issue tags.
 */
public class DataSource {
    protected ArrayList<String> images;
    protected int dataId;
    protected List<String> issueList;
    protected String date;
    protected String userImg;
    protected String content;
    protected int type;
    protected String title;
    protected String subtitle;

    public ArrayList<String> getImages() {
        return images;
    }

    public int getDataId() {
        return dataId;
    }

    public List<String> getIssueList() {
        return issueList;
    }

    public String getDate() {
        return date;
    }

    public String getUserImg() {
        return userImg;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
