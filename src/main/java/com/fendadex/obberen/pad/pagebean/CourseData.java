/*
 * Holds the course fields that every page data object shares and moves them across a Parcel as
 * five strings in a fixed order. writeToParcel writes them, and the protected Parcel constructor
 * reads them back in the same order. A subclass calls that constructor first and then reads its
 * own fields.
 */
package com.fendadex.obberen.pad.pagebean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What every course page gets: course name, id, category, step and the study info JSON text.
 * Subclasses add their own fields after these in the Parcel.
 */
public class CourseData implements Parcelable {

    protected String courseName;
    protected String courseId;
    protected String courseCategory;
    protected String courseStep;
    /**
     * Not a parameter of the public constructor, so it stays null until setStudyInfoData is
     * called; a null string is written to the Parcel and read back as null.
     */
    protected String studyInfoData;

    public CourseData(String courseName, String courseId, String courseCategory, String courseStep) {
        this.courseName = courseName;
        this.courseId = courseId;
        this.courseCategory = courseCategory;
        this.courseStep = courseStep;
    }

    /**
     * Must read in exactly the order writeToParcel writes; reordering one side alone shifts every
     * later value, subclass fields included.
     */
    protected CourseData(Parcel in) {
        this.courseName = in.readString();
        this.courseId = in.readString();
        this.courseCategory = in.readString();
        this.courseStep = in.readString();
        this.studyInfoData = in.readString();
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseCategory() {
        return courseCategory;
    }

    public String getCourseStep() {
        return courseStep;
    }

    public void setCourseStep(String courseStep) {
        this.courseStep = courseStep;
    }

    public String getStudyInfoData() {
        return studyInfoData;
    }

    public void setStudyInfoData(String studyInfoData) {
        this.studyInfoData = studyInfoData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.courseName);
        dest.writeString(this.courseId);
        dest.writeString(this.courseCategory);
        dest.writeString(this.courseStep);
        dest.writeString(this.studyInfoData);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
