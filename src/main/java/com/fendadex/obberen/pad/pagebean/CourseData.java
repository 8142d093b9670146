package com.fendadex.obberen.pad.pagebean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What every course page gets: course name (b), id (c), category (d), step (e) and the study info
 * JSON text (f). Subclasses add their own fields after these in the Parcel.
 */
public class CourseData implements Parcelable {

    protected String b;
    protected String c;
    protected String d;
    protected String e;
    protected String f;

    public CourseData(String courseName, String courseId, String courseCategory, String courseStep) {
        this.b = courseName;
        this.c = courseId;
        this.d = courseCategory;
        this.e = courseStep;
    }

    protected CourseData(Parcel in) {
        this.b = in.readString();
        this.c = in.readString();
        this.d = in.readString();
        this.e = in.readString();
        this.f = in.readString();
    }

    public String getCourseName() {
        return b;
    }

    public String getCourseId() {
        return c;
    }

    public String getCourseCategory() {
        return d;
    }

    public String getCourseStep() {
        return e;
    }

    public void setCourseStep(String courseStep) {
        this.e = courseStep;
    }

    public String getStudyInfoData() {
        return f;
    }

    public void setStudyInfoData(String studyInfoData) {
        this.f = studyInfoData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.b);
        dest.writeString(this.c);
        dest.writeString(this.d);
        dest.writeString(this.e);
        dest.writeString(this.f);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
