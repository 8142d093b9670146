/*
 * Carries one AI recorded lesson entry between Android components through a Parcel. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, and Android rebuilds
 * the object through CREATOR, so these three must change together. Fields have only getters, and
 * the public no-argument constructor leaves them at their defaults.
 */
package com.fendadex.obberen.pad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.fendadex.obberen.pad.bean.course.CourseConfigBean;

/**
 * AI recorded lesson entry. Parcelable: AiMakeUpLessonFragment gets it in its arguments.
 */
public class NewAIRecordBean implements Parcelable {
    private int tId;
    private int currStar;
    private int star;
    private int logId;
    private String preclass_experience_tailnums;
    private String preclass_experience_whitelist;
    private int liveId;
    private String chapterName;
    private String courseResourceId;
    private CourseConfigBean courseConfig;
    private int remedialTeachChapterId;
    private String remedialGameUrl;
    private String courseCategory;
    private String courseStep;

    public NewAIRecordBean() {
    }

    /**
     * Protected, so outside code rebuilds instances through CREATOR. A read out of order would put
     * values into the wrong fields, for example the value written for logId would land in star.
     */
    protected NewAIRecordBean(Parcel in) {
        tId = in.readInt();
        currStar = in.readInt();
        star = in.readInt();
        logId = in.readInt();
        // readString and writeString keep null, so a null string field comes back as null.
        preclass_experience_tailnums = in.readString();
        preclass_experience_whitelist = in.readString();
        liveId = in.readInt();
        chapterName = in.readString();
        courseResourceId = in.readString();
        // Passing CourseConfigBean's class loader lets the Parcel find that class to rebuild the
        // nested bean. A null written by writeParcelable comes back as null.
        courseConfig = in.readParcelable(CourseConfigBean.class.getClassLoader());
        remedialTeachChapterId = in.readInt();
        remedialGameUrl = in.readString();
        courseCategory = in.readString();
        courseStep = in.readString();
    }

    /** Same field order as the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tId);
        dest.writeInt(currStar);
        dest.writeInt(star);
        dest.writeInt(logId);
        dest.writeString(preclass_experience_tailnums);
        dest.writeString(preclass_experience_whitelist);
        dest.writeInt(liveId);
        dest.writeString(chapterName);
        dest.writeString(courseResourceId);
        // The flags are passed on so the nested bean is written under the same conditions as this
        // one.
        dest.writeParcelable(courseConfig, flags);
        dest.writeInt(remedialTeachChapterId);
        dest.writeString(remedialGameUrl);
        dest.writeString(courseCategory);
        dest.writeString(courseStep);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    /**
     * Required by Parcelable. newArray lets Android build typed arrays of this bean.
     */
    public static final Creator<NewAIRecordBean> CREATOR = new Creator<NewAIRecordBean>() {
        @Override
        public NewAIRecordBean createFromParcel(Parcel in) {
            return new NewAIRecordBean(in);
        }

        @Override
        public NewAIRecordBean[] newArray(int size) {
            return new NewAIRecordBean[size];
        }
    };

    public int gettId() {
        return tId;
    }

    public int getCurrStar() {
        return currStar;
    }

    public int getStar() {
        return star;
    }

    public int getLogId() {
        return logId;
    }

    public String getPreclass_experience_tailnums() {
        return preclass_experience_tailnums;
    }

    public String getPreclass_experience_whitelist() {
        return preclass_experience_whitelist;
    }

    public int getLiveId() {
        return liveId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getCourseResourceId() {
        return courseResourceId;
    }

    public CourseConfigBean getCourseConfig() {
        return courseConfig;
    }

    public int getRemedialTeachChapterId() {
        return remedialTeachChapterId;
    }

    public String getRemedialGameUrl() {
        return remedialGameUrl;
    }

    public String getCourseCategory() {
        return courseCategory;
    }

    public String getCourseStep() {
        return courseStep;
    }
}
