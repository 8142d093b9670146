/*
 * Read-only playback details: a list of CDN entries, courseware addresses in several forms, a
 * version, a user file with its MD5, separate student and teacher video addresses, and four int
 * timing values. Nothing is derived here, and every field is filled directly without setters.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.pad.http.tool.speed.PbCdnInfoBean;
import java.util.List;

/**
 * Playback of a live lesson: courseware addresses, the two recorded videos and their time offsets.
 */
public class PlayBean {
    /**
     * Entries are PbCdnInfoBean from the speed tool package; the list is null when absent.
     */
    private List<PbCdnInfoBean> cdn;
    private String version;
    private String urlCourse;
    private String urlCourseSdk;
    private String urlCourseShare;
    private String urlCourseVersion;
    private String userFile;
    /**
     * Stored as given alongside userFile; no check is done against the file here.
     */
    private String userMD5;
    private String studentUrlAv;
    private String teacherUrlAv;
    /**
     * These four ints have no unit given here, and each is 0 when absent.
     */
    private int dtAvGame;
    private int recordTimeDifference;
    /**
     * There is one offset for each of the two video addresses above.
     */
    private int studentOffset;
    private int teacherOffset;

    public List<PbCdnInfoBean> getCdn() {
        return cdn;
    }

    public String getVersion() {
        return version;
    }

    public String getUrlCourse() {
        return urlCourse;
    }

    public String getUrlCourseSdk() {
        return urlCourseSdk;
    }

    public String getUrlCourseShare() {
        return urlCourseShare;
    }

    public String getUrlCourseVersion() {
        return urlCourseVersion;
    }

    public String getUserFile() {
        return userFile;
    }

    public String getUserMD5() {
        return userMD5;
    }

    public String getStudentUrlAv() {
        return studentUrlAv;
    }

    public String getTeacherUrlAv() {
        return teacherUrlAv;
    }

    public int getDtAvGame() {
        return dtAvGame;
    }

    public int getRecordTimeDifference() {
        return recordTimeDifference;
    }

    public int getStudentOffset() {
        return studentOffset;
    }

    public int getTeacherOffset() {
        return teacherOffset;
    }
}
