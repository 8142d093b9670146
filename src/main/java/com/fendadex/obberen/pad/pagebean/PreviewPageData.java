/*
 * Parcelable description of one preview page: image and video URLs, a title, its index within a
 * page count, a remark, a note and extra data kept as JSON text. The constructor turns the
 * JsonObject into its string form so it can be parceled as a plain string. writeToParcel and the
 * Parcel constructor then mirror each other field by field after the base CourseData.
 */
package com.fendadex.obberen.pad.pagebean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class PreviewPageData extends CourseData {
    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRemark() {
        return remark;
    }

    public String getExtraJson() {
        return extraJson;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    private String title;
    private String imageUrl;
    /**
     * remark and note start as empty strings, so a freshly constructed page reports them as ""
     * rather than null until a setter or a Parcel assigns something else.
     */
    private String remark = "";
    private String videoUrl;
    private int pageCount;
    private int pageIndex;
    private String extraJson;
    private String note = "";

    public PreviewPageData(String courseName, String courseId, String courseCategory, String courseStep, String imageUrl, String title, int pageCount, int pageIndex, String videoUrl, JsonObject extra) {
        super(courseName, courseId, courseCategory, courseStep);
        this.imageUrl = imageUrl;
        this.title = title;
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
        this.videoUrl = videoUrl;
        // A null extra becomes an empty string; otherwise the object's JSON text is stored, so an
        // object holding a:1 is kept as the text {"a":1}.
        this.extraJson = extra != null ? extra.toString() : "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order must match the Parcel constructor: image, title, index, count, remark,
        // courseStep, note, extra JSON.
        dest.writeString(this.imageUrl);
        dest.writeString(this.title);
        dest.writeInt(this.pageIndex);
        dest.writeInt(this.pageCount);
        dest.writeString(this.remark);
        // courseStep belongs to CourseData, yet it is written again here; the reader reassigns it
        // from this same position after super(in).
        dest.writeString(this.courseStep);
        dest.writeString(this.note);
        dest.writeString(this.extraJson);

    }

    protected PreviewPageData(Parcel in) {
        super(in);
        this.imageUrl = in.readString();
        this.title = in.readString();
        this.pageIndex = in.readInt();
        this.pageCount = in.readInt();
        this.remark = in.readString();
        this.courseStep = in.readString();
        this.note = in.readString();
        this.extraJson = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PreviewPageData> CREATOR = new Parcelable.Creator<PreviewPageData>() {
        @Override
        public PreviewPageData createFromParcel(Parcel in) {
            return new PreviewPageData(in);
        }

        @Override
        public PreviewPageData[] newArray(int size) {
            return new PreviewPageData[size];
        }
    };
}
