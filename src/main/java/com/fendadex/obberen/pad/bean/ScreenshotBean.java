/*
 * Plain data holder: a screenshot's attachment id and URL, student and teacher ids, a type and a
 * nested LiveBean. The class has no logic; all values pass through getters and setters unchanged.
 */
package com.fendadex.obberen.pad.bean;

public class ScreenshotBean {
    /**
     * Every id and the type are boxed Integers, so an unset value stays null and is not the same
     * as 0.
     */
    private Integer attachId;
    private String attachUrl;
    /**
     * Nested bean; it stays null until setLive is called, so callers must check it before reading
     * its fields.
     */
    private LiveBean live;
    private Integer studentId;
    private Integer teacherId;
    private Integer type;

    public Integer getAttachId() {
        return attachId;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public LiveBean getLive() {
        return live;
    }

    public Integer getStudentId() {
        return studentId;
    }

    public Integer getTeacherId() {
        return teacherId;
    }

    public Integer getType() {
        return type;
    }

    public void setAttachId(Integer attachId) {
        this.attachId = attachId;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    public void setLive(LiveBean live) {
        this.live = live;
    }

    public void setStudentId(Integer studentId) {
        this.studentId = studentId;
    }

    public void setTeacherId(Integer teacherId) {
        this.teacherId = teacherId;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Fields of one live session. Here too the ids and screenshotType are boxed and may be null,
     * but startTime is a primitive long.
     */
    public static class LiveBean {

        private Integer chapterId;
        private String className;
        private Integer courseCategoryId;
        private Integer courseStepId;
        private Integer liveId;
        private String number;
        private Integer screenshotType;
        /**
         * Primitive, so an unset startTime reads as 0, not null.
         */
        private long startTime;

        public Integer getChapterId() {
            return chapterId;
        }

        public String getClassName() {
            return className;
        }

        public Integer getCourseCategoryId() {
            return courseCategoryId;
        }

        public Integer getCourseStepId() {
            return courseStepId;
        }

        public Integer getLiveId() {
            return liveId;
        }

        public String getNumber() {
            return number;
        }

        public Integer getScreenshotType() {
            return screenshotType;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setChapterId(Integer chapterId) {
            this.chapterId = chapterId;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public void setCourseCategoryId(Integer courseCategoryId) {
            this.courseCategoryId = courseCategoryId;
        }

        public void setCourseStepId(Integer courseStepId) {
            this.courseStepId = courseStepId;
        }

        public void setLiveId(Integer liveId) {
            this.liveId = liveId;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setScreenshotType(Integer screenshotType) {
            this.screenshotType = screenshotType;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }
    }
}
