/*
 * Parcelable course entry for summary pages that adds a source ID, a chapter type and a level to
 * CourseData. Only the source ID can be set from outside, through the constructor; courseType and
 * level get values only when the object is rebuilt from a Parcel. Both directions of parceling use
 * the order source ID, type, level after the base fields.
 */
package com.fendadex.obberen.pad.pagebean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseSummaryData extends CourseData {

    private String courseSourceId;
    /** 章节类型 */
    private int courseType;
    private String level;

    public CourseSummaryData(String courseName, String courseId, String courseCategory, String courseStep, String courseSourceId) {
        super(courseName, courseId, courseCategory, courseStep);
        this.courseSourceId = courseSourceId;
    }

    public String getCourseSourceId() {
        return courseSourceId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.courseSourceId);
        dest.writeInt(this.courseType);
        dest.writeString(this.level);
    }

    /**
     * Reads back in the order writeToParcel writes; a mismatch would shift every later value, for
     * example reading the level string where the type int was written.
     */
    protected CourseSummaryData(Parcel in) {
        super(in);
        this.courseSourceId = in.readString();
        this.courseType = in.readInt();
        this.level = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CourseSummaryData> CREATOR = new Parcelable.Creator<CourseSummaryData>() {
        @Override
        public CourseSummaryData createFromParcel(Parcel in) {
            return new CourseSummaryData(in);
        }

        @Override
        public CourseSummaryData[] newArray(int size) {
            return new CourseSummaryData[size];
        }
    };
}
