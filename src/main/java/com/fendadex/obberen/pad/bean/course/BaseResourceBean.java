/*
 * Read-only values that cross Android components as a Parcelable: writeToParcel writes url, md5
 * and version as three strings, and the Parcel constructor reads them back in that order. There
 * are no setters, so outside parceling the fields come from reflection-based mapping or stay null.
 */
package com.fendadex.obberen.pad.bean.course;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One downloadable resource of a chapter config: address, md5 and version.
 */
public class BaseResourceBean implements Parcelable {

    private String url;
    private String md5;
    private String version;

    public BaseResourceBean() {
    }

    /**
     * Order must match writeToParcel; swapping the first two reads would put the md5 into url.
     */
    protected BaseResourceBean(Parcel in) {
        this.url = in.readString();
        this.md5 = in.readString();
        this.version = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.md5);
        dest.writeString(this.version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Found by Android under the name CREATOR, and also used by ChapterConfigBean to rebuild its
     * nested resources.
     */
    public static final Parcelable.Creator<BaseResourceBean> CREATOR = new Parcelable.Creator<BaseResourceBean>() {
        @Override
        public BaseResourceBean createFromParcel(Parcel in) {
            return new BaseResourceBean(in);
        }

        @Override
        public BaseResourceBean[] newArray(int size) {
            return new BaseResourceBean[size];
        }
    };
}
