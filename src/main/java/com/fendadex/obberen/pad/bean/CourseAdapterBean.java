/*
 * Parcelable item describing one course entry for a list: id, type, cover URL, title and subtitle
 * with color resource defaults, a state flag, and two protected strings that subclasses can reach.
 * writeToParcel, the protected Parcel constructor and readFromParcel must read and write the same
 * fields in the same order; otherwise values land in the wrong fields.
 */
package com.fendadex.obberen.pad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.enums.CourseAdapterType;

public class CourseAdapterBean implements Parcelable {

    private long id;

    private CourseAdapterType courseEnum;

    private String coverUrl;

    private String title;

    /**
     * Stores a color resource id, not a color value, and the parcel carries that id.
     */
    private int titleColor = R.color.text_tab_text_selected;

    private String subtitle;

    private int subtitleColor = R.color.text_tab_text_subtitle;

    private int stateFlag = 0;

    /**
     * Protected so subclasses can set these directly; they are the last two values in the parcel
     * order.
     */
    protected String studyInfoData;

    protected String alls;

    public CourseAdapterBean() {

    }

    public CourseAdapterBean(CourseAdapterType courseEnum) {
        this.courseEnum = courseEnum;
    }

    public String getAlls() {
        return alls;
    }

    public CourseAdapterType getCourseEnum() {
        return courseEnum;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getId() {
        return id;
    }

    public int getStateFlag() {
        return stateFlag;
    }

    public String getStudyInfoData() {
        return studyInfoData;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getSubtitleColor() {
        return subtitleColor;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    /**
     * Refills an existing instance using the same order as the Parcel constructor. Any change to
     * writeToParcel must be mirrored here.
     */
    public void readFromParcel(Parcel in) {
        id = in.readLong();
        int tmpCourseEnum = in.readInt();
        // The type travels as its ordinal, with -1 standing for null. Ordinal 2 becomes
        // CourseAdapterType.values()[2]. Reordering the enum constants changes which type a parcel
        // restores, and an ordinal past the end throws ArrayIndexOutOfBoundsException.
        courseEnum = tmpCourseEnum == -1 ? null : CourseAdapterType.values()[tmpCourseEnum];
        coverUrl = in.readString();
        title = in.readString();
        titleColor = in.readInt();
        subtitle = in.readString();
        subtitleColor = in.readInt();
        stateFlag = in.readInt();
        studyInfoData = in.readString();
        alls = in.readString();
    }

    public void setAlls(String alls) {
        this.alls = alls;
    }

    public void setCourseEnum(CourseAdapterType courseEnum) {
        this.courseEnum = courseEnum;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStateFlag(int stateFlag) {
        this.stateFlag = stateFlag;
    }

    public void setStudyInfoData(String studyInfoData) {
        this.studyInfoData = studyInfoData;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSubtitleColor(int subtitleColor) {
        this.subtitleColor = subtitleColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Write order: id, type ordinal, cover URL, title, title color, subtitle, subtitle color,
     * state flag, studyInfoData, alls. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.courseEnum == null ? -1 : this.courseEnum.ordinal());
        dest.writeString(this.coverUrl);
        dest.writeString(this.title);
        dest.writeInt(this.titleColor);
        dest.writeString(this.subtitle);
        dest.writeInt(this.subtitleColor);
        dest.writeInt(this.stateFlag);
        dest.writeString(this.studyInfoData);
        dest.writeString(this.alls);
    }

    /**
     * Used by CREATOR and available to subclasses; it reads fields in the order writeToParcel
     * wrote them.
     */
    protected CourseAdapterBean(Parcel in) {
        this.id = in.readLong();
        int tmpCourseEnum = in.readInt();
        this.courseEnum = tmpCourseEnum == -1 ? null : CourseAdapterType.values()[tmpCourseEnum];
        this.coverUrl = in.readString();
        this.title = in.readString();
        this.titleColor = in.readInt();
        this.subtitle = in.readString();
        this.subtitleColor = in.readInt();
        this.stateFlag = in.readInt();
        this.studyInfoData = in.readString();
        this.alls = in.readString();
    }

    /**
     * createFromParcel always builds a CourseAdapterBean through the protected constructor,
     * whatever subclass wrote the parcel.
     */
    public static final Creator<CourseAdapterBean> CREATOR = new Creator<CourseAdapterBean>() {
        @Override
        public CourseAdapterBean createFromParcel(Parcel source) {
            return new CourseAdapterBean(source);
        }

        @Override
        public CourseAdapterBean[] newArray(int size) {
            return new CourseAdapterBean[size];
        }
    };

    /**
     * Returns 0 because the parcel holds only primitives and strings, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
