/*
 * Read-only apart from littleTeacher: only that field has a setter, so code can override it after
 * deserialization while the other fields stay as the payload gave them.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Detail of one live lesson: its states and the card bean built from it.
 */
public class CourseDetailBean {
    private int checkStatus;
    private int studentStatus;
    private int liveStatus;
    private CourseAdapterClassBean courseAdapterClassBean;
    private int mode;
    private boolean littleTeacher;
    private String title;
    private String value;

    public int getCheckStatus() {
        return checkStatus;
    }

    public int getStudentStatus() {
        return studentStatus;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public CourseAdapterClassBean getCourseAdapterClassBean() {
        return courseAdapterClassBean;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Named getLittleTeacher rather than isLittleTeacher, so callers and any bean-style tooling
     * must use this name.
     */
    public boolean getLittleTeacher() {
        return littleTeacher;
    }

    public void setLittleTeacher(boolean littleTeacher) {
        this.littleTeacher = littleTeacher;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
