/*
 * Carries a download's current size, total size and URL across Parcel boundaries through the
 * Parcelable contract, and CREATOR rebuilds an instance from a Parcel.
 */
package com.fendadex.obberen.pad.http.down;

import android.os.Parcel;
import android.os.Parcelable;

public class DownLoadStateBean implements Parcelable {
    /**
     * 已经下载的大小
     */
    private long currentSize;
    /**
     * 文件总大小
     */
    private long totalSize;
    /**
     * 此文件的下载路径
     */
    private String url;

    protected DownLoadStateBean(Parcel in) {
        // Fields are read in the same order writeToParcel writes them (currentSize, totalSize,
        // url), so changing one order without the other mixes up the values.
        currentSize = in.readLong();
        totalSize = in.readLong();
        url = in.readString();
    }

    public static final Creator<DownLoadStateBean> CREATOR = new Creator<DownLoadStateBean>() {
        @Override
        public DownLoadStateBean createFromParcel(Parcel in) {
            return new DownLoadStateBean(in);
        }

        @Override
        public DownLoadStateBean[] newArray(int size) {
            return new DownLoadStateBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(currentSize);
        dest.writeLong(totalSize);
        dest.writeString(url);
    }
}
