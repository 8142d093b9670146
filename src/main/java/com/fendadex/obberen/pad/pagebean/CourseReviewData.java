/*
 * Parcelable course entry for review pages. It adds a courseware source ID, level, lecture and
 * little-teacher flags, check status and course type to the base CourseData fields. The Parcel
 * constructor reads its fields in exactly the order writeToParcel writes them, after the
 * superclass's own data. CREATOR rebuilds instances through that constructor.
 */
package com.fendadex.obberen.pad.pagebean;

import android.os.Parcel;
import android.os.Parcelable;

import com.blankj.utilcode.util.StringUtils;

public class CourseReviewData extends CourseData {

    // 课件源ID
    private String courseSourceId;
    // 是否小老师
    private boolean littleTeacher;
    // 课件分级
    private String level;
    // 是否有讲义
    private boolean lecture;
    // 判别情况
    private int checkStatus;
    // 课件类型
    private int courseType;
    // 是否从作业进入
    private boolean fromHomework;


    public int getCheckStatus() {
        return checkStatus;
    }

    @Override
    public String toString() {
        // Builds a debug string that combines this class's fields with the inherited course
        // fields.
        return "CourseReviewData{" + "courceSourceId='" + courseSourceId + '\'' +
            ", isLittleTeacher=" + littleTeacher +
            ", level='" + level + '\'' +
            ", isLecture=" + lecture +
            ", checkStatus=" + checkStatus +
            ", courseType=" + courseType +
            ", courseName='" + courseName + '\'' +
            ", courseId='" + courseId + '\'' +
            ", courseCategory='" + courseCategory + '\'' +
            ", courseStep='" + courseStep + '\'' +
            ", studyInfoData='" + studyInfoData + '\'' +
            '}';
    }

    public int getCourseType() {
        return courseType;
    }

    /**
     * @param courseSourceId 课件源ID
     */
    public CourseReviewData(String courseName, String courseId, String courseCategory, String courseStep, String courseSourceId) {
        super(courseName, courseId, courseCategory, courseStep);
        this.courseSourceId = courseSourceId;
    }

    public String getCourseSourceId() {
        return courseSourceId;
    }

    /**
     * Returns an empty string instead of null when no level has been set, so callers can display
     * or compare it without a null check.
     */
    public String getLevel() {
        return StringUtils.null2Length0(level);
    }

    public boolean isLecture() {
        return lecture;
    }

    public boolean isLittleTeacher() {
        return littleTeacher;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public void setLecture(boolean lecture) {
        this.lecture = lecture;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLittleTeacher(boolean littleTeacher) {
        this.littleTeacher = littleTeacher;
    }

    public void setFromHomework(boolean fromHomework) {
        this.fromHomework = fromHomework;
    }

    /*
     * Parcel相关
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its fields first; the Parcel constructor calls super(in) first for
        // the same reason, which keeps the two sides aligned.
        super.writeToParcel(dest, flags);
        dest.writeString(this.courseSourceId);
        // Each boolean is stored as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.littleTeacher ? (byte) 1 : (byte) 0);
        dest.writeString(this.level);
        dest.writeByte(this.lecture ? (byte) 1 : (byte) 0);
        dest.writeInt(this.checkStatus);
        dest.writeInt(this.courseType);
    }

    /**
     * Must read the same types in the same order writeToParcel writes them; a new field has to go
     * in at the same position on both sides, or every later value shifts.
     */
    protected CourseReviewData(Parcel in) {
        super(in);
        this.courseSourceId = in.readString();
        this.littleTeacher = in.readByte() != 0;
        this.level = in.readString();
        this.lecture = in.readByte() != 0;
        this.checkStatus = in.readInt();
        this.courseType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field to recreate objects from a Parcel.
     */
    public static final Parcelable.Creator<CourseReviewData> CREATOR = new Parcelable.Creator<CourseReviewData>() {
        @Override
        public CourseReviewData createFromParcel(Parcel in) {
            return new CourseReviewData(in);
        }

        @Override
        public CourseReviewData[] newArray(int size) {
            return new CourseReviewData[size];
        }
    };
}
