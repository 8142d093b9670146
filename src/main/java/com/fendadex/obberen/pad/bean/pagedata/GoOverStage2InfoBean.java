/*
 * Carries the second-stage review lesson's parameters between Android components as a Parcelable.
 * The public constructor sets twelve fields and leaves studyInfoData null until its setter is
 * called. writeToParcel and the Parcel constructor write and read the same thirteen fields in the
 * same order, and CREATOR lets the system rebuild the bean from a Parcel.
 */
package com.fendadex.obberen.pad.bean.pagedata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the second stage of a review lesson needs: the chapter's courseware, unit, scores and the
 * study info JSON text.
 */
public class GoOverStage2InfoBean implements Parcelable {

    private String chapterName;
    private String gameUrl;
    private String unitID;
    private String unitName;
    private String courseCategory;
    private int subjectId;
    private int finishCount;
    private int reviewType;
    private String version;
    private String relationId;
    private int gotScore;
    private int totalScore;
    /**
     * Not a constructor argument, so it is null until setStudyInfoData runs; a null String parcels
     * and reads back as null.
     */
    private String studyInfoData;

    /**
     * Every argument is stored as given; nothing checks for nulls or that gotScore stays within
     * totalScore.
     */
    public GoOverStage2InfoBean(String chapterName, String gameUrl, String unitID, String unitName, String courseCategory,
                                int subjectId, int finishCount, int reviewType, String version, String relationId,
                                int gotScore, int totalScore) {
        this.chapterName = chapterName;
        this.gameUrl = gameUrl;
        this.unitID = unitID;
        this.unitName = unitName;
        this.courseCategory = courseCategory;
        this.subjectId = subjectId;
        this.finishCount = finishCount;
        this.reviewType = reviewType;
        this.version = version;
        this.relationId = relationId;
        this.gotScore = gotScore;
        this.totalScore = totalScore;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public String getUnitID() {
        return unitID;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getCourseCategory() {
        return courseCategory;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public int getReviewType() {
        return reviewType;
    }

    public String getVersion() {
        return version;
    }

    public String getRelationId() {
        return relationId;
    }

    public int getGotScore() {
        return gotScore;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public String getStudyInfoData() {
        return studyInfoData;
    }

    public void setStudyInfoData(String studyInfoData) {
        this.studyInfoData = studyInfoData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format: the Parcel constructor must read the same types in the
        // same order, so adding, removing or moving a field means changing both places together,
        // or every later field is read shifted.
        dest.writeString(chapterName);
        dest.writeString(gameUrl);
        dest.writeString(unitID);
        dest.writeString(unitName);
        dest.writeString(courseCategory);
        dest.writeInt(subjectId);
        dest.writeInt(finishCount);
        dest.writeInt(reviewType);
        dest.writeString(version);
        dest.writeString(relationId);
        dest.writeInt(gotScore);
        dest.writeInt(totalScore);
        // Written last; a bean parcelled before setStudyInfoData was called still round-trips,
        // with null.
        dest.writeString(studyInfoData);
    }

    /**
     * Used by CREATOR.createFromParcel and must mirror writeToParcel exactly, for example the
     * fifth read is courseCategory and the sixth the int subjectId.
     */
    protected GoOverStage2InfoBean(Parcel in) {
        chapterName = in.readString();
        gameUrl = in.readString();
        unitID = in.readString();
        unitName = in.readString();
        courseCategory = in.readString();
        subjectId = in.readInt();
        finishCount = in.readInt();
        reviewType = in.readInt();
        version = in.readString();
        relationId = in.readString();
        gotScore = in.readInt();
        totalScore = in.readInt();
        studyInfoData = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR to unmarshal the bean, so it must stay public,
     * static and named this way.
     */
    public static final Parcelable.Creator<GoOverStage2InfoBean> CREATOR = new Parcelable.Creator<GoOverStage2InfoBean>() {
        @Override
        public GoOverStage2InfoBean createFromParcel(Parcel in) {
            return new GoOverStage2InfoBean(in);
        }

        @Override
        public GoOverStage2InfoBean[] newArray(int size) {
            // Gives Parcel an empty array of the requested size to fill.
            return new GoOverStage2InfoBean[size];
        }
    };
}
