/*
 * Carries one chapter's settings between Android components as a Parcelable: setters fill it,
 * writeToParcel flattens it and the Parcel constructor rebuilds it through CREATOR. A Parcel holds
 * no field names, so both methods must handle the same fields in the same order with the same
 * types: alls through version, then repair as one byte. A new field has to be added at the same
 * place in both.
 */
package com.fendadex.obberen.pad.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recorded (VIP) course chapter opened in the AI video or review player.
 */
public class VipCourseConfigBean implements Parcelable {
    private String alls;
    private String campChapterId;
    private String campId;
    private String courseCategory;
    private String courseResourceId;
    private String courseStep;
    /**
     * courseType, finishCount, reviewType, sort, subjectId, type and unitID are ints and go
     * through writeInt and readInt; the rest, except repair, go through writeString and
     * readString.
     */
    private int courseType;
    private int finishCount;
    private String liveId;
    private String name;
    private String path;
    private String relationId;
    private int reviewType;
    private int sort;
    private String studyInfoData;
    private int subjectId;
    private int type;
    /**
     * unitID is an int here; sources that give it as text need parsing before setUnitID.
     */
    private int unitID;
    private String unitName;
    private String version;
    /**
     * repair has no Parcel boolean call, so it is written as a byte.
     */
    private boolean repair;

    public String getAlls() {
        return alls;
    }

    public void setAlls(String alls) {
        this.alls = alls;
    }

    public String getCampChapterId() {
        return campChapterId;
    }

    public void setCampChapterId(String campChapterId) {
        this.campChapterId = campChapterId;
    }

    public String getCampId() {
        return campId;
    }

    public void setCampId(String campId) {
        this.campId = campId;
    }

    public String getCourseCategory() {
        return courseCategory;
    }

    public void setCourseCategory(String courseCategory) {
        this.courseCategory = courseCategory;
    }

    public String getCourseResourceId() {
        return courseResourceId;
    }

    public void setCourseResourceId(String courseResourceId) {
        this.courseResourceId = courseResourceId;
    }

    public String getCourseStep() {
        return courseStep;
    }

    public void setCourseStep(String courseStep) {
        this.courseStep = courseStep;
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public int getReviewType() {
        return reviewType;
    }

    public void setReviewType(int reviewType) {
        this.reviewType = reviewType;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getStudyInfoData() {
        return studyInfoData;
    }

    public void setStudyInfoData(String studyInfoData) {
        this.studyInfoData = studyInfoData;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUnitID() {
        return unitID;
    }

    public void setUnitID(int unitID) {
        this.unitID = unitID;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isRepair() {
        return repair;
    }

    public void setRepair(boolean repair) {
        this.repair = repair;
    }

    /**
     * Leaves Strings null, ints 0 and repair false, for callers that fill the bean with setters.
     */
    public VipCourseConfigBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, with strings and ints mixed: after
     * courseStep come two ints (courseType, finishCount), then liveId. Swapping any two reads
     * shifts every later value, and reading a string where an int was written breaks the rest of
     * the parcel.
     */
    protected VipCourseConfigBean(Parcel in) {
        this.alls = in.readString();
        this.campChapterId = in.readString();
        this.campId = in.readString();
        this.courseCategory = in.readString();
        this.courseResourceId = in.readString();
        this.courseStep = in.readString();
        this.courseType = in.readInt();
        this.finishCount = in.readInt();
        this.liveId = in.readString();
        this.name = in.readString();
        this.path = in.readString();
        this.relationId = in.readString();
        this.reviewType = in.readInt();
        this.sort = in.readInt();
        this.studyInfoData = in.readString();
        this.subjectId = in.readInt();
        this.type = in.readInt();
        this.unitID = in.readInt();
        this.unitName = in.readString();
        this.version = in.readString();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        this.repair = in.readByte() != 0;
    }

    /**
     * flags goes unused because every field is a String, an int or a byte, none of them Parcelable
     * itself.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives null back, so unset Strings survive the
        // round trip.
        dest.writeString(this.alls);
        dest.writeString(this.campChapterId);
        dest.writeString(this.campId);
        dest.writeString(this.courseCategory);
        dest.writeString(this.courseResourceId);
        dest.writeString(this.courseStep);
        dest.writeInt(this.courseType);
        dest.writeInt(this.finishCount);
        dest.writeString(this.liveId);
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.relationId);
        dest.writeInt(this.reviewType);
        dest.writeInt(this.sort);
        dest.writeString(this.studyInfoData);
        dest.writeInt(this.subjectId);
        dest.writeInt(this.type);
        dest.writeInt(this.unitID);
        dest.writeString(this.unitName);
        dest.writeString(this.version);
        // Written last, so it must also be read last.
        dest.writeByte(this.repair ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        // 0 because the bean holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up a Parcelable's CREATOR field by name, so it must stay public static final
     * and keep this name.
     */
    public static final Parcelable.Creator<VipCourseConfigBean> CREATOR = new Parcelable.Creator<VipCourseConfigBean>() {
        @Override
        public VipCourseConfigBean createFromParcel(Parcel in) {
            return new VipCourseConfigBean(in);
        }

        @Override
        public VipCourseConfigBean[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable.Creator contract
            // expects.
            return new VipCourseConfigBean[size];
        }
    };
}
