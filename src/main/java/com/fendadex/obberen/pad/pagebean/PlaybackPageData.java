/*
 * Carries a playback page's course data plus the courseware code and the recorded-video fields
 * copied from a PlayBean. After the five base strings it parcels three strings and then four ints.
 * The Parcel constructor and CREATOR rebuild it in the same order.
 */
package com.fendadex.obberen.pad.pagebean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fendadex.obberen.pad.bean.PlayBean;

/**
 * Course data for the playback pages: the courseware code plus, from the lesson's PlayBean, the
 * two recorded videos and their time offsets. The study info JSON doubles as the course params.
 */
public class PlaybackPageData extends CourseData {

    private String courseCode;
    private String studentVideoUrl;
    private String teacherVideoUrl;
    /**
     * The four ints stay 0, and the two URLs stay null, until setPlayBean is given a non-null
     * bean.
     */
    private int dtAvGame;
    private int recordTimeDifference;
    private int studentOffset;
    private int teacherOffset;

    public PlaybackPageData(String courseName, String courseId, String courseCategory, String courseStep, String courseCode) {
        super(courseName, courseId, courseCategory, courseStep);
        this.courseCode = courseCode;
    }

    /**
     * Copies the videos and offsets out of the playback answer.
     */
    public void setPlayBean(PlayBean playBean) {
        // A null bean changes nothing, so the object keeps its earlier values (nulls and zeros on
        // a fresh one).
        if (playBean == null) {
            return;
        }
        this.studentVideoUrl = playBean.getStudentUrlAv();
        this.teacherVideoUrl = playBean.getTeacherUrlAv();
        this.dtAvGame = playBean.getDtAvGame();
        this.recordTimeDifference = playBean.getRecordTimeDifference();
        this.studentOffset = playBean.getStudentOffset();
        this.teacherOffset = playBean.getTeacherOffset();
    }

    /**
     * getCourse and getCourseCode return the same field.
     */
    public String getCourse() {
        return courseCode;
    }

    public String getCourseCode() {
        return courseCode;
    }

    /**
     * getCourseParams and getExtraJson both return the inherited studyInfoData, set through
     * setStudyInfoData.
     */
    public String getCourseParams() {
        return studyInfoData;
    }

    public String getExtraJson() {
        return studyInfoData;
    }

    public String getStudentVideoUrl() {
        return studentVideoUrl;
    }

    public String getTeacherVideoUrl() {
        return teacherVideoUrl;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first so that the Parcel constructor, which calls super(in) first,
        // finds them in front; then courseCode and the two URLs as strings, then the four ints.
        super.writeToParcel(dest, flags);
        dest.writeString(this.courseCode);
        dest.writeString(this.studentVideoUrl);
        dest.writeString(this.teacherVideoUrl);
        dest.writeInt(this.dtAvGame);
        dest.writeInt(this.recordTimeDifference);
        dest.writeInt(this.studentOffset);
        dest.writeInt(this.teacherOffset);
    }

    protected PlaybackPageData(Parcel in) {
        // Mirrors writeToParcel field for field; a change to either order must be made in both.
        super(in);
        this.courseCode = in.readString();
        this.studentVideoUrl = in.readString();
        this.teacherVideoUrl = in.readString();
        this.dtAvGame = in.readInt();
        this.recordTimeDifference = in.readInt();
        this.studentOffset = in.readInt();
        this.teacherOffset = in.readInt();
    }

    /**
     * Used by Android to rebuild the object on the receiving side through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PlaybackPageData> CREATOR = new Parcelable.Creator<PlaybackPageData>() {
        @Override
        public PlaybackPageData createFromParcel(Parcel in) {
            return new PlaybackPageData(in);
        }

        @Override
        public PlaybackPageData[] newArray(int size) {
            return new PlaybackPageData[size];
        }
    };
}
