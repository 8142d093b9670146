/*
 * Report data read from the server, plus one device-side value: the qrCode bitmap, which is
 * transient, so serialization skips it and it exists only once setQrCode has been called. Two
 * different ChapterListBean types are in use: nextChapter is CourseAiRecordBean's nested class,
 * while chapterList uses this class's own nested one, so entries of the two are not
 * interchangeable. Apart from setQrCode, every member is a getter.
 */
package com.fendadex.obberen.pad.bean;

import android.graphics.Bitmap;
import java.util.List;

/**
 * Learning report of a recorded chapter; qrCode is the share code drawn on the device.
 */
public class CourseReportBean {
    private int campChapterId;
    private String chapterName;
    private int campId;
    private CourseAiRecordBean.ChapterListBean nextChapter;
    /**
     * transient keeps the Bitmap out of Gson output and input; after a round trip through JSON it
     * is null again and must be set anew.
     */
    private transient Bitmap qrCode;
    private String shareUrl;
    private int operNum;
    private String learningTime;
    private int onlineWorkId;
    private List<ChapterListBean> chapterList;
    private int chapterId;
    private int newRole;
    private int isFirstFinish;
    private String name;
    private int starNum;
    private int badge;
    private int day;
    private String encourage;
    /**
     * finishP is the only float; starTotal is a String while starNum is an int, so comparing the
     * two needs parsing.
     */
    private float finishP;
    private String learningTimeTotal;
    private String learningTip;
    private int over;
    private int pointTotal;
    private String starTotal;
    private int studyNum;
    private int studyTotal;

    public int getCampChapterId() {
        return campChapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getCampId() {
        return campId;
    }

    public CourseAiRecordBean.ChapterListBean getNextChapter() {
        return nextChapter;
    }

    /** The report's share link; the QR code is drawn from it. */
    public String getShareUrl() {
        return shareUrl;
    }

    public Bitmap getQrCode() {
        return qrCode;
    }

    /**
     * Storing the bitmap does not touch shareUrl, so the caller keeps the two matched.
     */
    public void setQrCode(Bitmap qrCode) {
        this.qrCode = qrCode;
    }

    public int getOperNum() {
        return operNum;
    }

    public String getLearningTime() {
        return learningTime;
    }

    public int getOnlineWorkId() {
        return onlineWorkId;
    }

    public List<ChapterListBean> getChapterList() {
        return chapterList;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getNewRole() {
        return newRole;
    }

    public int getIsFirstFinish() {
        return isFirstFinish;
    }

    public String getName() {
        return name;
    }

    public int getStarNum() {
        return starNum;
    }

    public int getBadge() {
        return badge;
    }

    public int getDay() {
        return day;
    }

    public String getEncourage() {
        return encourage;
    }

    public float getFinishP() {
        return finishP;
    }

    public String getLearningTimeTotal() {
        return learningTimeTotal;
    }

    public String getLearningTip() {
        return learningTip;
    }

    public int getOver() {
        return over;
    }

    public int getPointTotal() {
        return pointTotal;
    }

    public String getStarTotal() {
        return starTotal;
    }

    public int getStudyNum() {
        return studyNum;
    }

    public int getStudyTotal() {
        return studyTotal;
    }

    /**
     * This class's own chapter entry; lockStatus and studyStatus are ints whose values are not
     * interpreted here.
     */
    public static class ChapterListBean {
        private String chapterName;
        private String courseResourceId;
        private int lockStatus;
        private int studyStatus;

        public String getChapterName() {
            return chapterName;
        }

        public String getCourseResourceId() {
            return courseResourceId;
        }

        public int getLockStatus() {
            return lockStatus;
        }

        public int getStudyStatus() {
            return studyStatus;
        }
    }
}
