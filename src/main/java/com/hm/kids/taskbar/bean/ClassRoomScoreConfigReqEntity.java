/*
 * Holds the four ids of the score config query, each filled through its own setter; the class has
 * no getters.
 */
package com.hm.kids.taskbar.bean;

/**
 * Query of /v1/app/classroom/score/config.
 */
public class ClassRoomScoreConfigReqEntity {

    /**
     * Primitive ints, so an id never set stays 0.
     */
    private int courseId;
    private int learnerId;
    private int scheduleId;
    private int sectionId;

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setLearnerId(int learnerId) {
        this.learnerId = learnerId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }
}
