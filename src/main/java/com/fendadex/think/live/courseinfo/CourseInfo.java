package com.fendadex.think.live.courseinfo;

/**
 * A read-only holder of a course's name and code; the class itself never assigns either field, so
 * both start null.
 */
public class CourseInfo {

    private String courseName;
    private String courseCode;


    public String getCourseCode() {
        return courseCode;
    }

    public String getCourseName() {
        return courseName;
    }
}
