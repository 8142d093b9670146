/*
 * Parcelable carrier for an image URL, link, title and integer duration, so one item can be passed
 * between Android components in an Intent or Bundle.
 */
package com.fendadex.obberen.pad.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DataWrap implements Parcelable {
    public String imgUrl;
    public String link;
    public String title;
    public int duration;

    public DataWrap(String imgUrl, String link, String title, int duration) {
        this.imgUrl = imgUrl;
        this.link = link;
        this.title = title;
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUrl);
        dest.writeString(this.link);
        dest.writeString(this.title);
        dest.writeInt(this.duration);
    }

    protected DataWrap(Parcel in) {
        this.imgUrl = in.readString();
        this.link = in.readString();
        this.title = in.readString();
        this.duration = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild DataWrap instances and arrays from a Parcel.
     */
    public static final Creator<DataWrap> CREATOR = new Creator<DataWrap>() {
        @Override
        public DataWrap createFromParcel(Parcel source) {
            return new DataWrap(source);
        }

        @Override
        public DataWrap[] newArray(int size) {
            return new DataWrap[size];
        }
    };
}
