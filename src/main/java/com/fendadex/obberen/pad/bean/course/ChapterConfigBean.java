/*
 * Groups three BaseResourceBean values and parcels them as nested Parcelables. writeToParcel
 * writes each one with writeParcelable, and the Parcel constructor reads them in the same order,
 * courseSdk, courseShare, courseVersion, using BaseResourceBean's class loader. Only getters are
 * public, so a caller cannot swap one resource without building a new object.
 */
package com.fendadex.obberen.pad.bean.course;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The shared courseware parts of a chapter: the course sdk, the share package and the version
 * package.
 */
public class ChapterConfigBean implements Parcelable {

    private BaseResourceBean courseSdk;
    private BaseResourceBean courseShare;
    private BaseResourceBean courseVersion;

    protected ChapterConfigBean(Parcel in) {
        // The class loader lets readParcelable find BaseResourceBean's CREATOR from the class name
        // written with each value; a null written by writeParcelable reads back as null.
        this.courseSdk = in.readParcelable(BaseResourceBean.class.getClassLoader());
        this.courseShare = in.readParcelable(BaseResourceBean.class.getClassLoader());
        this.courseVersion = in.readParcelable(BaseResourceBean.class.getClassLoader());
    }

    public BaseResourceBean getCourseSdk() {
        return courseSdk;
    }

    public BaseResourceBean getCourseShare() {
        return courseShare;
    }

    public BaseResourceBean getCourseVersion() {
        return courseVersion;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is passed down unchanged so each nested resource is written with the same flags as
        // this bean.
        dest.writeParcelable(this.courseSdk, flags);
        dest.writeParcelable(this.courseShare, flags);
        dest.writeParcelable(this.courseVersion, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ChapterConfigBean> CREATOR = new Parcelable.Creator<ChapterConfigBean>() {
        @Override
        public ChapterConfigBean createFromParcel(Parcel in) {
            return new ChapterConfigBean(in);
        }

        @Override
        public ChapterConfigBean[] newArray(int size) {
            return new ChapterConfigBean[size];
        }
    };
}
