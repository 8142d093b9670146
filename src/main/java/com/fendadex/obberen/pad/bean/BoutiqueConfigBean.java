/*
 * Parcelable container for a list of BoutiqueListBean entries, an index into that list and an int
 * flag, so the whole set can travel in an Intent or Bundle. Each class writes its fields to the
 * Parcel in one fixed order, and its Parcel constructor reads them back in the same order. The
 * outer writeToParcel passes the list to writeTypedList, which calls each entry's writeToParcel;
 * createTypedArrayList rebuilds the entries through BoutiqueListBean.CREATOR. getList returns the
 * stored list itself, so changes made through it show up in the bean.
 */
package com.fendadex.obberen.pad.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * The boutique (parent) video course list handed to the player, with the entry to start from.
 */
public class BoutiqueConfigBean implements Parcelable {
    /**
     * A plain int with no range check against list, so it only means something while 0 <= index <
     * list.size().
     */
    private int index;
    /**
     * Can be null: writeTypedList writes a null marker and createTypedArrayList returns null for
     * it, so null survives the round trip.
     */
    private ArrayList<BoutiqueListBean> list;
    /**
     * Each entry also has an isEvaluateDimension of its own; this one is stored separately and
     * nothing here keeps the two in step.
     */
    private int isEvaluateDimension;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ArrayList<BoutiqueListBean> getList() {
        return list;
    }

    public void setList(ArrayList<BoutiqueListBean> list) {
        this.list = list;
    }

    public int getIsEvaluateDimension() {
        return isEvaluateDimension;
    }

    public void setIsEvaluateDimension(int isEvaluateDimension) {
        this.isEvaluateDimension = isEvaluateDimension;
    }

    public BoutiqueConfigBean() {
    }

    /**
     * Must read index, list and isEvaluateDimension in exactly the order writeToParcel writes
     * them; reading in another order makes each later read take the wrong value or throw.
     */
    protected BoutiqueConfigBean(Parcel in) {
        this.index = in.readInt();
        // Each entry is rebuilt by BoutiqueListBean.CREATOR, which calls the entry's Parcel
        // constructor.
        this.list = in.createTypedArrayList(BoutiqueListBean.CREATOR);
        this.isEvaluateDimension = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeTypedList(this.list);
        dest.writeInt(this.isEvaluateDimension);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR to unparcel the class, so removing or
     * renaming it makes unparceling fail at runtime.
     */
    public static final Parcelable.Creator<BoutiqueConfigBean> CREATOR = new Parcelable.Creator<BoutiqueConfigBean>() {
        @Override
        public BoutiqueConfigBean createFromParcel(Parcel in) {
            return new BoutiqueConfigBean(in);
        }

        @Override
        public BoutiqueConfigBean[] newArray(int size) {
            return new BoutiqueConfigBean[size];
        }
    };

    /**
     * One video entry with twenty fields, all parcelled. A new field needs a write in
     * writeToParcel and a read at the same position in the Parcel constructor.
     */
    public static class BoutiqueListBean implements Parcelable {
        private String campId;
        /**
         * A boxed Integer so it can be null, which is why it goes through writeValue and readValue
         * rather than writeInt and readInt.
         */
        private Integer campChapterId;
        private String relationId;
        private int sort;
        private String courseResourceId;
        private String name;
        private int type;
        private boolean repair;
        private int isEvaluateDimension;
        private String downConfig;
        private String id;
        private String imgUrl;
        private int lockStatus;
        private String path;
        private String playNum;
        private int studyStatus;
        private String timeLog;
        private String title;
        private String version;
        private String videoUrl;

        public String getCampId() {
            return campId;
        }

        public void setCampId(String campId) {
            this.campId = campId;
        }

        public Integer getCampChapterId() {
            return campChapterId;
        }

        public void setCampChapterId(Integer campChapterId) {
            this.campChapterId = campChapterId;
        }

        public String getRelationId() {
            return relationId;
        }

        public void setRelationId(String relationId) {
            this.relationId = relationId;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public String getCourseResourceId() {
            return courseResourceId;
        }

        public void setCourseResourceId(String courseResourceId) {
            this.courseResourceId = courseResourceId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isRepair() {
            return repair;
        }

        public void setRepair(boolean repair) {
            this.repair = repair;
        }

        public int getIsEvaluateDimension() {
            return isEvaluateDimension;
        }

        public void setIsEvaluateDimension(int isEvaluateDimension) {
            this.isEvaluateDimension = isEvaluateDimension;
        }

        public String getDownConfig() {
            return downConfig;
        }

        public void setDownConfig(String downConfig) {
            this.downConfig = downConfig;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public int getLockStatus() {
            return lockStatus;
        }

        public void setLockStatus(int lockStatus) {
            this.lockStatus = lockStatus;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getPlayNum() {
            return playNum;
        }

        public void setPlayNum(String playNum) {
            this.playNum = playNum;
        }

        public int getStudyStatus() {
            return studyStatus;
        }

        public void setStudyStatus(int studyStatus) {
            this.studyStatus = studyStatus;
        }

        public String getTimeLog() {
            return timeLog;
        }

        public void setTimeLog(String timeLog) {
            this.timeLog = timeLog;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public BoutiqueListBean() {
        }

        /**
         * Reads the fields in the order writeToParcel writes them, one matching call per field
         * (readString for writeString, readInt for writeInt). Changing the order on one side only
         * misaligns every field after it.
         */
        protected BoutiqueListBean(Parcel in) {
            this.campId = in.readString();
            // The cast matches the Integer stored by writeValue; a null written there reads back
            // as null.
            this.campChapterId = (Integer) in.readValue(Integer.class.getClassLoader());
            this.relationId = in.readString();
            this.sort = in.readInt();
            this.courseResourceId = in.readString();
            this.name = in.readString();
            this.type = in.readInt();
            // Any nonzero byte reads back as true.
            this.repair = in.readByte() != 0;
            this.isEvaluateDimension = in.readInt();
            this.downConfig = in.readString();
            this.id = in.readString();
            this.imgUrl = in.readString();
            this.lockStatus = in.readInt();
            this.path = in.readString();
            this.playNum = in.readString();
            this.studyStatus = in.readInt();
            this.timeLog = in.readString();
            this.title = in.readString();
            this.version = in.readString();
            this.videoUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.campId);
            dest.writeValue(this.campChapterId);
            dest.writeString(this.relationId);
            dest.writeInt(this.sort);
            dest.writeString(this.courseResourceId);
            dest.writeString(this.name);
            dest.writeInt(this.type);
            // The boolean travels as a single byte: 1 for true, 0 for false.
            dest.writeByte(this.repair ? (byte) 1 : (byte) 0);
            dest.writeInt(this.isEvaluateDimension);
            dest.writeString(this.downConfig);
            dest.writeString(this.id);
            dest.writeString(this.imgUrl);
            dest.writeInt(this.lockStatus);
            dest.writeString(this.path);
            dest.writeString(this.playNum);
            dest.writeInt(this.studyStatus);
            dest.writeString(this.timeLog);
            dest.writeString(this.title);
            dest.writeString(this.version);
            dest.writeString(this.videoUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The outer class's createTypedArrayList uses this creator to rebuild each entry of the
         * list.
         */
        public static final Parcelable.Creator<BoutiqueListBean> CREATOR = new Parcelable.Creator<BoutiqueListBean>() {
            @Override
            public BoutiqueListBean createFromParcel(Parcel in) {
                return new BoutiqueListBean(in);
            }

            @Override
            public BoutiqueListBean[] newArray(int size) {
                return new BoutiqueListBean[size];
            }
        };
    }
}
