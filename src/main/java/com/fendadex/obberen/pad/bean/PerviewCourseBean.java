/*
 * Read-only preview of a course: the cover, QR code file and its text, a title, a video address,
 * and two lists of rows. Fields have no setters and are filled directly.
 */
package com.fendadex.obberen.pad.bean;

import java.util.List;

/**
 * A course's preview: cover, video, QR code and detail rows.
 */
public class PerviewCourseBean {
    private String coverUrl;
    private String qrCodeFileUrl;
    private String qrCodeContent;
    private String courseTitle1;
    /**
     * Each row is a title and value pair of strings.
     */
    private List<CourseDetailBean> courseDetail;
    /**
     * Each entry pairs an image address with a title.
     */
    private List<CourseTitleImgBean> courseTitleImg;
    private String videoUrl;

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getQrCodeFileUrl() {
        return qrCodeFileUrl;
    }

    public String getQrCodeContent() {
        return qrCodeContent;
    }

    public String getCourseTitle1() {
        return courseTitle1;
    }

    public List<CourseDetailBean> getCourseDetail() {
        return courseDetail;
    }

    public List<CourseTitleImgBean> getCourseTitleImg() {
        return courseTitleImg;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Nothing here checks the two strings, so either can be null.
     */
    public static class CourseDetailBean {
        private String title;
        private String value;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }
    }

    public static class CourseTitleImgBean {
        private String img;
        private String title;

        public String getImg() {
            return img;
        }

        public String getTitle() {
            return title;
        }
    }
}
