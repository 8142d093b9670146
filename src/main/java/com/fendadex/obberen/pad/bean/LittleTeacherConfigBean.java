/*
 * Holds two int values for the little-teacher feature, a status and an unlock value, and moves
 * them across an Android Parcel as two ints, status first and unlock second. Both the Parcel
 * constructor used by CREATOR and readFromParcel read them back in that same order.
 */
package com.fendadex.obberen.pad.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 小老师是否解锁
 */
public class LittleTeacherConfigBean implements Parcelable {
    /**
     * The Parcelable contract finds this by its exact name; createFromParcel hands the Parcel to
     * the protected constructor.
     */
    public static final Creator<LittleTeacherConfigBean> CREATOR = new Creator<LittleTeacherConfigBean>() {
        @Override
        public LittleTeacherConfigBean createFromParcel(Parcel in) {
            return new LittleTeacherConfigBean(in);
        }

        @Override
        public LittleTeacherConfigBean[] newArray(int size) {
            return new LittleTeacherConfigBean[size];
        }
    };
    private int littleTeacherStatus;
    /**
     * Kept as an int rather than a boolean; nothing here gives meaning to any particular value, so
     * callers decide how to interpret it.
     */
    private int isUnlock;

    public LittleTeacherConfigBean() {
    }

    public int getIsUnlock() {
        return isUnlock;
    }

    public int getLittleTeacherStatus() {
        return littleTeacherStatus;
    }

    /**
     * Overwrites both fields of an existing instance. The read order has to match writeToParcel,
     * or the status and unlock values come back swapped.
     */
    public void readFromParcel(Parcel in) {
        //小老师状态
        this.littleTeacherStatus = in.readInt();
        //是否解锁
        this.isUnlock = in.readInt();
    }

    public void setIsUnlock(int isUnlock) {
        this.isUnlock = isUnlock;
    }

    public void setLittleTeacherStatus(int littleTeacherStatus) {
        this.littleTeacherStatus = littleTeacherStatus;
    }

    @Override
    public int describeContents() {
        // Returns 0 because neither field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //小老师状态
        dest.writeInt(littleTeacherStatus);
        //是否解锁
        dest.writeInt(isUnlock);
    }

    protected LittleTeacherConfigBean(Parcel in) {
        //小老师状态
        this.littleTeacherStatus = in.readInt();
        //是否解锁
        this.isUnlock = in.readInt();
    }
}
