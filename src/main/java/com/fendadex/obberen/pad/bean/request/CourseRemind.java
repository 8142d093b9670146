/*
 * Read-only holder of a user's remaining lesson counts, split into main, camp and intensive; with
 * no setters, values come from deserialization and default to 0 or null.
 */
package com.fendadex.obberen.pad.bean.request;

/**
 * Remaining lesson hours of the user.
 */
public class CourseRemind {
    private String user;
    private String levelStage;
    private int mainRemain;
    private int campRemain;
    private int intensiveRemain;

    public String getUser() {
        return user;
    }

    public String getLevelStage() {
        return levelStage;
    }

    public int getMainRemain() {
        return mainRemain;
    }

    public int getCampRemain() {
        return campRemain;
    }

    public int getIntensiveRemain() {
        return intensiveRemain;
    }
}
