/*
 * Parcelable model of a feedback screen's data: a hasFeedback flag, an unread count read from JSON
 * "unRead", and a list of issue types. Each IssueTag carries its own second-level SecondIssueTag
 * list and a LivesSelectBean list, and every class is Parcelable so the whole tree can be passed
 * inside an Intent or Bundle. In each class, writeToParcel and the Parcel constructor must handle
 * the same fields in the same order, or later values are read into the wrong fields. IssueTag also
 * lets its FeedbackController.FeedbackTag superclass write and read its own part first.
 */
package com.fendadex.obberen.pad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.controller.FeedbackController;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAndSuggestBean implements Parcelable {
    private int hasFeedback;
    /**
     * The JSON key "unRead" fills this field, so the unread count is exposed through getCount.
     */
    @SerializedName("unRead")
    private int count;
    private List<IssueTag> types;

    public FeedbackAndSuggestBean() {
    }

    public int getCount() {
        return count;
    }

    public int getHasFeedback() {
        return hasFeedback;
    }

    public List<IssueTag> getTypes() {
        return types;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setHasFeedback(int hasFeedback) {
        this.hasFeedback = hasFeedback;
    }

    public void setTypes(List<IssueTag> types) {
        this.types = types;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.hasFeedback);
        dest.writeInt(this.count);
        dest.writeTypedList(this.types);
    }

    protected FeedbackAndSuggestBean(Parcel in) {
        this.hasFeedback = in.readInt();
        this.count = in.readInt();
        this.types = in.createTypedArrayList(IssueTag.CREATOR);
    }

    public static final Creator<FeedbackAndSuggestBean> CREATOR = new Creator<FeedbackAndSuggestBean>() {
        @Override
        public FeedbackAndSuggestBean createFromParcel(Parcel source) {
            return new FeedbackAndSuggestBean(source);
        }

        @Override
        public FeedbackAndSuggestBean[] newArray(int size) {
            return new FeedbackAndSuggestBean[size];
        }
    };

    /**
     * Issue type whose superclass description is mapped onto typeName through getDsc and setDsc,
     * so both names refer to one value.
     */
    public static class IssueTag extends FeedbackController.FeedbackTag implements Parcelable {
        private int typeId;
        private String typeName;
        private List<LivesSelectBean> lives;
        private List<SecondIssueTag> tags;
        private int descRequire;
        /**
         * Keeps the value 2 unless JSON or setTagSelectType supplies another.
         */
        private int tagSelectType = 2;

        public IssueTag() {
        }


        public List<LivesSelectBean> getLives() {
            return lives;
        }

        public void setLives(List<LivesSelectBean> lives) {
            this.lives = lives;
        }

        public List<SecondIssueTag> getTags() {
            return tags;
        }

        public void setTags(List<SecondIssueTag> tags) {
            this.tags = tags;
        }

        public int getDescRequire() {
            return descRequire;
        }

        public void setDescRequire(int descRequire) {
            this.descRequire = descRequire;
        }

        public int getTagSelectType() {
            return tagSelectType;
        }

        public void setTagSelectType(int tagSelectType) {
            this.tagSelectType = tagSelectType;
        }

        public int getTypeId() {
            return typeId;
        }

        public void setTypeId(int typeId) {
            this.typeId = typeId;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        @Override
        public String getDsc() {
            return this.typeName;
        }

        @Override
        public void setDsc(String dsc) {
            setTypeName(dsc);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The superclass part is written first, matching super(in) at the start of the Parcel
            // constructor; after that come three ints, the name and two lists.
            super.writeToParcel(dest, flags);
            dest.writeInt(this.descRequire);
            dest.writeInt(this.typeId);
            dest.writeInt(this.tagSelectType);
            dest.writeString(this.typeName);
            // writeList records each element's class, so readList needs a class loader that can
            // load LivesSelectBean and SecondIssueTag.
            dest.writeList(this.lives);
            dest.writeList(this.tags);
        }

        protected IssueTag(Parcel in) {
            super(in);
            this.descRequire = in.readInt();
            this.typeId = in.readInt();
            this.tagSelectType = in.readInt();
            this.typeName = in.readString();
            // Both lists are created before reading, so an unparcelled IssueTag always has
            // non-null lives and tags.
            this.lives = new ArrayList();
            this.tags = new ArrayList();
            in.readList(lives, LivesSelectBean.class.getClassLoader());
            in.readList(tags, SecondIssueTag.class.getClassLoader());
        }

        public static final Creator<IssueTag> CREATOR = new Creator<IssueTag>() {
            @Override
            public IssueTag createFromParcel(Parcel source) {
                return new IssueTag(source);
            }

            @Override
            public IssueTag[] newArray(int size) {
                return new IssueTag[size];
            }
        };

        /**
         * Second-level tag whose description for the Tag interface is its tagName and whose
         * selected state travels with it through the Parcel.
         */
        public static class SecondIssueTag implements Tag, Parcelable {

            private int descRequire;
            private int tagId;
            private String tagName;
            private boolean selected;

            public SecondIssueTag() {
            }

            public int getDescRequire() {
                return descRequire;
            }

            public void setDescRequire(int descRequire) {
                this.descRequire = descRequire;
            }

            public int getTagId() {
                return tagId;
            }

            public void setTagId(int tagId) {
                this.tagId = tagId;
            }

            public String getTagName() {
                return tagName;
            }

            public void setTagName(String tagName) {
                this.tagName = tagName;
            }

            @Override
            public boolean isSelected() {
                return selected;
            }

            @Override
            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            @Override
            public String getDesc() {
                return this.tagName;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.descRequire);
                dest.writeInt(this.tagId);
                dest.writeString(this.tagName);
                // The boolean is stored as one byte, 1 for true and 0 for false, and read back as
                // true for any non-zero byte.
                dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
            }

            protected SecondIssueTag(Parcel in) {
                this.descRequire = in.readInt();
                this.tagId = in.readInt();
                this.tagName = in.readString();
                this.selected = in.readByte() != 0;
            }

            public static final Creator<SecondIssueTag> CREATOR = new Creator<SecondIssueTag>() {
                @Override
                public SecondIssueTag createFromParcel(Parcel source) {
                    return new SecondIssueTag(source);
                }

                @Override
                public SecondIssueTag[] newArray(int size) {
                    return new SecondIssueTag[size];
                }
            };
        }

        /**
         * A live entry for a selection list in MyRecyclerViewAdapter, which shows its name as the
         * selectable text.
         */
        public static class LivesSelectBean implements MyRecyclerViewAdapter.Selectable,Parcelable {
            private int liveId;
            private String name;

            public LivesSelectBean() {
            }

            public int getLiveId() {
                return liveId;
            }

            public void setLiveId(int liveId) {
                this.liveId = liveId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            @Override
            public String getSelectString() {
                return this.name;
            }
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.liveId);
                dest.writeString(this.name);
            }

            protected LivesSelectBean(Parcel in) {
                this.liveId = in.readInt();
                this.name = in.readString();
            }

            public static final Creator<LivesSelectBean> CREATOR = new Creator<LivesSelectBean>() {
                @Override
                public LivesSelectBean createFromParcel(Parcel source) {
                    return new LivesSelectBean(source);
                }

                @Override
                public LivesSelectBean[] newArray(int size) {
                    return new LivesSelectBean[size];
                }
            };
        }
    }

    /**
     * Selection contract implemented by SecondIssueTag, pairing a selected flag with a display
     * description.
     */
    public interface Tag {
        boolean isSelected();

        void setSelected(boolean selected);

        String getDesc();

    }
}
