/*
 * A Serializable value bean that holds course and courseware identity, link, node and chapter
 * labels, a sort position and an active flag. It has plain accessors and no logic. Every field
 * type is a String, int or boolean, so the whole object can go through Java serialization.
 */
package com.hm.kids.bean;

import java.io.Serializable;

public class HmScratchLinkBean implements Serializable{


    public String getCourseCategory() {
        return courseCategory;
    }

    public void setCourseCategory(String courseCategory) {
        this.courseCategory = courseCategory;
    }

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public String getCourseID() {
        return courseID;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    public String getCoursewareID() {
        return coursewareID;
    }

    public void setCoursewareID(String coursewareID) {
        this.coursewareID = coursewareID;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCoursewareName() {
        return coursewareName;
    }

    public void setCoursewareName(String coursewareName) {
        this.coursewareName = coursewareName;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getLinkSort() {
        return linkSort;
    }

    public void setLinkSort(int linkSort) {
        this.linkSort = linkSort;
    }

    /**
     * The field is named isActiveState, but its accessors are isActiveState and setActiveState.
     * Tools that derive property names from accessors therefore see a property called activeState.
     */
    public boolean isActiveState() {
        return isActiveState;
    }

    public void setActiveState(boolean activeState) {
        isActiveState = activeState;
    }

    private String courseCategory;

    /**
     * sortId is a String while linkSort is an int. Unset strings are null and linkSort defaults to
     * 0.
     */
    private String sortId;
    private String courseID;
    private String coursewareID;
    private String courseName;
    private String coursewareName;
    private String linkName;
    private String nodeName;
    private String chapterId;
    private int linkSort;
    private boolean isActiveState;



}
