/*
 * Models a course record response: a wrapper holding a DataBean with course-level values and a
 * list of ChapterListBean chapters. Each chapter can be turned into a CourseAdapterClassBean for a
 * list adapter. When it also carries a CourseConfigBean, that adapter bean receives
 * ResourceConfigBean download entries built from two raw JSON configs, one for live chapters and
 * one for recorded chapters, with the chapter's gameUrl as the resource key. ChapterListBean is
 * also Parcelable, writing and reading its fields in one fixed order so a chapter can be passed
 * between Android components.
 */
package com.fendadex.obberen.pad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.obberen.pad.course.RecordPaths;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.enums.CourseAdapterType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Top-level holder. data stays null until set, and courseIndex and isEvaluateDimension are plain
 * ints that start at Java's default 0; no setter here checks or clamps what it is given.
 */
public class CourseBoutiqueRecordBean {

    private DataBean data;
    private int courseIndex;
    private int isEvaluateDimension;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getCourseIndex() {
        return courseIndex;
    }

    public void setCourseIndex(int courseIndex) {
        this.courseIndex = courseIndex;
    }

    public int getIsEvaluateDimension() {
        return isEvaluateDimension;
    }

    public void setIsEvaluateDimension(int isEvaluateDimension) {
        this.isEvaluateDimension = isEvaluateDimension;
    }

    /**
     * Course-level payload with only plain getters and setters, so related values such as useHour
     * against hourTotal, or chapterNum against the size of chapterList, are stored as given and
     * never compared or reconciled here.
     */
    public static class DataBean {

        private int id;
        private String name;
        private String coverUrl;
        private int chapterNum;
        /**
         * Typed as Object, so whatever value is assigned is kept in that form and callers must
         * check its runtime type before using it.
         */
        private Object description;
        /**
         * May be null or empty; the getter hands back this same list reference, so changes a
         * caller makes to it are seen by every other holder of this DataBean.
         */
        private List<ChapterListBean> chapterList;
        private int recordCourseId;
        private int campId; //训练营ID
        private int campEvalId; //阶段性评测ID
        private int campEvalStatus;
        private int getCert;
        private int medalType;
        private int presetNum;
        private int status;
        private int hourTotal;
        private int useHour; //已学课时
        private int pid;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public int getChapterNum() {
            return chapterNum;
        }

        public Object getDescription() {
            return description;
        }

        public List<ChapterListBean> getChapterList() {
            return chapterList;
        }

        public int getRecordCourseId() {
            return recordCourseId;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setChapterNum(int chapterNum) {
            this.chapterNum = chapterNum;
        }

        public void setDescription(Object description) {
            this.description = description;
        }

        public void setChapterList(List<ChapterListBean> chapterList) {
            this.chapterList = chapterList;
        }

        public void setRecordCourseId(int recordCourseId) {
            this.recordCourseId = recordCourseId;
        }

        public int getCampId() {
            return campId;
        }

        public void setCampId(int campId) {
            this.campId = campId;
        }

        public int getCampEvalId() {
            return campEvalId;
        }

        public void setCampEvalId(int campEvalId) {
            this.campEvalId = campEvalId;
        }

        public int getCampEvalStatus() {
            return campEvalStatus;
        }

        public void setCampEvalStatus(int campEvalStatus) {
            this.campEvalStatus = campEvalStatus;
        }

        public int getGetCert() {
            return getCert;
        }

        public void setGetCert(int getCert) {
            this.getCert = getCert;
        }

        public int getMedalType() {
            return medalType;
        }

        public void setMedalType(int medalType) {
            this.medalType = medalType;
        }

        public int getPresetNum() {
            return presetNum;
        }

        public void setPresetNum(int presetNum) {
            this.presetNum = presetNum;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getHourTotal() {
            return hourTotal;
        }

        public void setHourTotal(int hourTotal) {
            this.hourTotal = hourTotal;
        }

        public int getUseHour() {
            return useHour;
        }

        public void setUseHour(int useHour) {
            this.useHour = useHour;
        }

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }
    }

    /**
     * One chapter row. Apart from plain accessors, it offers two paths: getCourseAdapterClassBean
     * builds the adapter model, and the Parcelable members copy the chapter through a Parcel.
     */
    public static class ChapterListBean implements Parcelable {

        private int relationId;
        private int chapterId;
        private int sort;
        private int type;
        private String chapterName;
        private String coverUrl;
        private String gameUrl;
        private String tableName;
        private int reviewChapterId;
        private int campChapterId;
        private String unlockTime;
        private int studyStatus;
        private int lockStatus;
        private int reserveCount;
        private int liveId; //直播课ID
        private int starNum; //评星数量
        private String startTime; //开始时间
        private String endTime; //结束时间
        private int liveStatus;
        private String liveStatusStr;
        private int checkStatus;
        private String checkStatusStr;
        private String gameHost;
        /**
         * Not written to or read from the Parcel, so a chapter rebuilt through CREATOR has
         * courseConfig null, and getCourseAdapterClassBean then adds no chapter configs for it.
         */
        private CourseConfigBean courseConfig;
        private int onlineWorkId;
        private int onlineWorkStatus;
        private int isEvaluate;
        private String studyTime; //学习时间
        private String playNum;
        private String videoUrl;  //视频地址

        public int getCampChapterId() {
            return campChapterId;
        }

        public int getChapterId() {
            return chapterId;
        }

        /**
         * chapterName, coverUrl and unlockTime are passed through StringUtils.null2Length0 on read;
         * every other string getter returns the field as stored.
         */
        public String getChapterName() {
            return StringUtils.null2Length0(chapterName);
        }

        public int getCheckStatus() {
            return checkStatus;
        }

        public String getCheckStatusStr() {
            return checkStatusStr;
        }

        /**
         * Builds a fresh adapter bean of type CourseAdapterType.CLASS on every call by copying
         * fields through the getters, so the title goes through getChapterName and is never null,
         * while the other strings are copied as stored and may be null.
         */
        public CourseAdapterClassBean getCourseAdapterClassBean() {
            CourseAdapterClassBean mCourseAdapterClassBean = new CourseAdapterClassBean(CourseAdapterType.CLASS);
            mCourseAdapterClassBean.setTitle(getChapterName());
            // The subtitle is the raw startTime, and the same value is also set as the start time
            // below.
            mCourseAdapterClassBean.setSubtitle(getStartTime());
            // Both id and liveId come from liveId, not from chapterId, so two chapters that share
            // a liveId produce adapter beans with the same id.
            mCourseAdapterClassBean.setId(getLiveId());
            mCourseAdapterClassBean.setLiveId(getLiveId());
            mCourseAdapterClassBean.setStartTime(getStartTime());
            mCourseAdapterClassBean.setEndTime(getEndTime());
            mCourseAdapterClassBean.setCheckStatus(getCheckStatus());
            // gameUrl serves both as the course resource id here and as the resource key passed to
            // both config builders below, so every download entry built for this chapter is keyed
            // by it.
            mCourseAdapterClassBean.setCourseResourceId(getGameUrl());

            mCourseAdapterClassBean.setGameHost(getGameHost());
            mCourseAdapterClassBean.setChapterId(getChapterId());

            mCourseAdapterClassBean.setOnlineWorkStatus(getOnlineWorkStatus());
            mCourseAdapterClassBean.setIsEvaluate(getIsEvaluate());

            // Chapter configs are only attached when courseConfig is present. When it is, the live
            // list is built before the record list, and each builder reads its own config holder
            // directly, so both holders must be set.
            if (getCourseConfig() != null) {
                // The boolean picks the target list: true goes with the live entries and false
                // with the record entries, matching the method called in each line.
                mCourseAdapterClassBean.setChapterConfigs(true, getCourseConfig().getLiveChapterConfigs(getGameUrl()));
                mCourseAdapterClassBean.setChapterConfigs(false, getCourseConfig().getRecordChapterConfigs(getGameUrl()));
            }
            return mCourseAdapterClassBean;
        }

        public CourseConfigBean getCourseConfig() {
            return courseConfig;
        }

        public String getCoverUrl() {
            return StringUtils.null2Length0(coverUrl);
        }

        public String getEndTime() {
            return endTime;
        }

        public String getGameHost() {
            return gameHost;
        }


        public String getGameUrl() {
            return gameUrl;
        }

        public int getIsEvaluate() {
            return isEvaluate;
        }

        public int getLiveId() {
            return liveId;
        }

        public int getLiveStatus() {
            return liveStatus;
        }

        public String getLiveStatusStr() {
            return liveStatusStr;
        }

        public int getLockStatus() {
            return lockStatus;
        }

        public int getOnlineWorkId() {
            return onlineWorkId;
        }

        public int getOnlineWorkStatus() {
            return onlineWorkStatus;
        }

        public String getPlayNum() {
            return playNum;
        }

        public int getRelationId() {
            return relationId;
        }

        public int getReserveCount() {
            return reserveCount;
        }

        public int getReviewChapterId() {
            return reviewChapterId;
        }

        public int getSort() {
            return sort;
        }

        public int getStarNum() {
            return starNum;
        }

        public String getStartTime() {
            return startTime;
        }

        public int getStudyStatus() {
            return studyStatus;
        }

        public String getStudyTime() {
            return studyTime;
        }

        public String getTableName() {
            return tableName;
        }

        public int getType() {
            return type;
        }

        public String getUnlockTime() {
            return StringUtils.null2Length0(unlockTime);
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setCampChapterId(int campChapterId) {
            this.campChapterId = campChapterId;
        }

        public void setChapterId(int chapterId) {
            this.chapterId = chapterId;
        }

        public void setChapterName(String chapterName) {
            this.chapterName = chapterName;
        }

        public void setCheckStatus(int checkStatus) {
            this.checkStatus = checkStatus;
        }

        public void setCheckStatusStr(String checkStatusStr) {
            this.checkStatusStr = checkStatusStr;
        }

        public void setCourseConfig(CourseConfigBean courseConfig) {
            this.courseConfig = courseConfig;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setGameHost(String gameHost) {
            this.gameHost = gameHost;
        }


        public void setGameUrl(String gameUrl) {
            this.gameUrl = gameUrl;
        }

        public void setIsEvaluate(int isEvaluate) {
            this.isEvaluate = isEvaluate;
        }

        public void setLiveId(int liveId) {
            this.liveId = liveId;
        }

        public void setLiveStatus(int liveStatus) {
            this.liveStatus = liveStatus;
        }

        public void setLiveStatusStr(String liveStatusStr) {
            this.liveStatusStr = liveStatusStr;
        }

        public void setLockStatus(int lockStatus) {
            this.lockStatus = lockStatus;
        }

        public void setOnlineWorkId(int onlineWorkId) {
            this.onlineWorkId = onlineWorkId;
        }

        public void setOnlineWorkStatus(int onlineWorkStatus) {
            this.onlineWorkStatus = onlineWorkStatus;
        }

        public void setPlayNum(String playNum) {
            this.playNum = playNum;
        }

        public void setRelationId(int relationId) {
            this.relationId = relationId;
        }

        public void setReserveCount(int reserveCount) {
            this.reserveCount = reserveCount;
        }

        public void setReviewChapterId(int reviewChapterId) {
            this.reviewChapterId = reviewChapterId;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setStarNum(int starNum) {
            this.starNum = starNum;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setStudyStatus(int studyStatus) {
            this.studyStatus = studyStatus;
        }

        public void setStudyTime(String studyTime) {
            this.studyTime = studyTime;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUnlockTime(String unlockTime) {
            this.unlockTime = unlockTime;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        /**
         * Leaves out isEvaluate, playNum and videoUrl. courseConfig is appended through string
         * concatenation, and since CourseConfigBean does not override toString it prints in
         * Object's default class-and-hash form.
         */
        @Override
        public String toString() {
            return "ChapterListBean{" +
                    "relationId=" + relationId +
                    ", chapterId=" + chapterId +
                    ", sort=" + sort +
                    ", type=" + type +
                    ", reviewChapterId=" + reviewChapterId +
                    ", chapterName='" + chapterName + '\'' +
                    ", coverUrl='" + coverUrl + '\'' +
                    ", gameUrl='" + gameUrl + '\'' +
                    ", tableName='" + tableName + '\'' +
                    ", campChapterId=" + campChapterId +
                    ", unlockTime='" + unlockTime + '\'' +
                    ", gameHost='" + gameHost + '\'' +
                    ", studyStatus=" + studyStatus +
                    ", lockStatus=" + lockStatus +
                    ", reserveCount=" + reserveCount +
                    ", liveId=" + liveId +
                    ", starNum=" + starNum +
                    ", startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", liveStatus=" + liveStatus +
                    ", liveStatusStr='" + liveStatusStr + '\'' +
                    ", checkStatus=" + checkStatus +
                    ", checkStatusStr='" + checkStatusStr + '\'' +
                    ", courseConfig=" + courseConfig +
                    ", onlineWorkId=" + onlineWorkId +
                    ", onlineWorkStatus=" + onlineWorkStatus +
                    ", studyTime='" + studyTime + '\'' +
                    '}';
        }

        /**
         * Returns 0 because no field is a file descriptor that would need the
         * CONTENTS_FILE_DESCRIPTOR flag.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes 29 of the 30 fields; courseConfig is the only one left out. The protected Parcel
         * constructor must read the fields back in exactly this order and with the same int or
         * string calls, so any field added here must be added at the same position there.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.relationId);
            dest.writeInt(this.chapterId);
            dest.writeInt(this.sort);
            dest.writeInt(this.type);
            dest.writeInt(this.reviewChapterId);
            // The raw fields are written, not the null2Length0 getters, so a null chapterName,
            // coverUrl or unlockTime survives the round trip as null.
            dest.writeString(this.chapterName);
            dest.writeString(this.coverUrl);
            dest.writeString(this.gameUrl);
            dest.writeString(this.tableName);
            dest.writeInt(this.campChapterId);
            dest.writeString(this.unlockTime);
            dest.writeString(this.gameHost);
            dest.writeInt(this.studyStatus);
            dest.writeInt(this.lockStatus);
            dest.writeInt(this.reserveCount);
            dest.writeInt(this.liveId);
            dest.writeInt(this.starNum);
            dest.writeString(this.startTime);
            dest.writeString(this.endTime);
            dest.writeInt(this.liveStatus);
            dest.writeString(this.liveStatusStr);
            dest.writeInt(this.checkStatus);
            dest.writeString(this.checkStatusStr);
            dest.writeInt(this.onlineWorkId);
            dest.writeInt(this.onlineWorkStatus);
            dest.writeInt(this.isEvaluate);
            dest.writeString(this.studyTime);
            dest.writeString(this.playNum);
            dest.writeString(this.videoUrl);
        }

        /**
         * Declared explicitly because adding the Parcel constructor removes Java's implicit
         * no-argument one, and new ChapterListBean() would otherwise not compile.
         */
        public ChapterListBean() {
        }

        /**
         * Mirrors writeToParcel one read per write. If one read is moved or has the wrong type,
         * every field after it is filled from the wrong slot, for example a string read where an
         * int was written.
         */
        protected ChapterListBean(Parcel in) {
            this.relationId = in.readInt();
            this.chapterId = in.readInt();
            this.sort = in.readInt();
            this.type = in.readInt();
            this.reviewChapterId = in.readInt();
            this.chapterName = in.readString();
            this.coverUrl = in.readString();
            this.gameUrl = in.readString();
            this.tableName = in.readString();
            this.campChapterId = in.readInt();
            this.unlockTime = in.readString();
            this.gameHost = in.readString();
            this.studyStatus = in.readInt();
            this.lockStatus = in.readInt();
            this.reserveCount = in.readInt();
            this.liveId = in.readInt();
            this.starNum = in.readInt();
            this.startTime = in.readString();
            this.endTime = in.readString();
            this.liveStatus = in.readInt();
            this.liveStatusStr = in.readString();
            this.checkStatus = in.readInt();
            this.checkStatusStr = in.readString();
            this.onlineWorkId = in.readInt();
            this.onlineWorkStatus = in.readInt();
            this.isEvaluate = in.readInt();
            this.studyTime = in.readString();
            this.playNum = in.readString();
            this.videoUrl = in.readString();
        }

        /**
         * Android looks up this public static final field to rebuild chapters; createFromParcel
         * delegates to the Parcel constructor, and newArray lets typed arrays of chapters be
         * unparcelled.
         */
        public static final Creator<ChapterListBean> CREATOR = new Creator<ChapterListBean>() {
            @Override
            public ChapterListBean createFromParcel(Parcel source) {
                return new ChapterListBean(source);
            }

            @Override
            public ChapterListBean[] newArray(int size) {
                return new ChapterListBean[size];
            }
        };

        /**
         * Holds the live and record config wrappers and turns each wrapper's raw JSON into a list
         * of download entries. The two builders are independent, and both take the same resource
         * key from the caller.
         */
        public static class CourseConfigBean {
            private LiveChapterConfigBean liveChapterConfig;
            private RecordChapterConfigBean recordChapterConfig;

            public LiveChapterConfigBean getLiveChapterConfig() {
                return liveChapterConfig;
            }

            public RecordChapterConfigBean getRecordChapterConfig() {
                return recordChapterConfig;
            }

            public void setLiveChapterConfig(LiveChapterConfigBean liveChapterConfig) {
                this.liveChapterConfig = liveChapterConfig;
            }

            public void setRecordChapterConfig(RecordChapterConfigBean recordChapterConfig) {
                this.recordChapterConfig = recordChapterConfig;
            }

            /**
             * Produces at most one entry. Given a JSON object whose url, md5 and version are all
             * non-empty, it returns one COURSE_LIVE entry of type courseResource keyed by
             * resourceKey; any other input returns an empty list, never null.
             */
            public ArrayList<ResourceConfigBean> getLiveChapterConfigs(String resourceKey) {
                // liveChapterConfig and its thisConfig are used without a null check, so both must
                // be set before this method is called.
                JsonElement thisConfig = liveChapterConfig.getThisConfig();
                ArrayList<ResourceConfigBean> mResourceConfigBeans = new ArrayList<>();

                // thisConfig is a generic JsonElement, so a JSON array, primitive or JsonNull
                // fails this test and yields an empty list.
                if (thisConfig.isJsonObject()) {
                    JsonObject jsonObject = (JsonObject) thisConfig;
                    String url = JsonUtils.getString(jsonObject,"url");
                    String md5 = JsonUtils.getString(jsonObject,"md5");
                    String version = JsonUtils.getString(jsonObject,"version");

                    // url, md5 and version must all pass the StringUtils.isEmpty test. If any one
                    // fails, nothing is added and the caller gets an empty list.
                    if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(md5) && !StringUtils.isEmpty(version)) {
                        ResourceConfigBean mResourceConfigBean = new ResourceConfigBean();
                        mResourceConfigBean.setResourceType("courseResource");
                        mResourceConfigBean.setUrl(url);
                        mResourceConfigBean.setMd5(md5);
                        mResourceConfigBean.setVersion(version);
                        mResourceConfigBean.setResourceKey(resourceKey);
                        mResourceConfigBean.setChapterConfigEnum(ChapterConfigEnum.COURSE_LIVE);
                        // The target directory comes from the url alone through
                        // RecordPaths.getClassDirPath, with no publicVersion prefix, unlike the
                        // record entries.
                        mResourceConfigBean.setTargetDir(RecordPaths.getClassDirPath(url));

                        mResourceConfigBeans.add(mResourceConfigBean);
                    }
                }

                return mResourceConfigBeans;
            }

            /**
             * Produces up to four entries, in this order: the main COURSE_RECORD entry, then
             * optional courseSdk, courseShare and courseVersion entries of type
             * COURSE_RECORD_LIBS. A non-object thisConfig, or a main url, md5 or version that is
             * empty, gives an empty list, never null.
             */
            public ArrayList<ResourceConfigBean> getRecordChapterConfigs(String resourceKey) {
                // recordChapterConfig and its thisConfig are used without a null check, so both
                // must be set before this method is called.
                JsonElement thisConfig = recordChapterConfig.getThisConfig();
                ArrayList<ResourceConfigBean> mResourceConfigBeans = new ArrayList<>();
                //原资源
                if (thisConfig.isJsonObject()) {
                    JsonObject jsonObject = (JsonObject) thisConfig;
                    String url = JsonUtils.getString(jsonObject,"url");
                    String md5 = JsonUtils.getString(jsonObject,"md5");
                    String version = JsonUtils.getString(jsonObject,"version");
                    // publicVersion is not put through StringUtils.isEmpty like the other three; it
                    // is concatenated as read into every target dir below.
                    String publicVersion = JsonUtils.getString(jsonObject,"publicVersion");

                    // The three sub-resource blocks sit inside this branch, so when the main
                    // resource fails its check, courseSdk, courseShare and courseVersion are never
                    // read, even if they hold a complete url, md5 and version.
                    if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(md5) && !StringUtils.isEmpty(version)) {
                        ResourceConfigBean mResourceConfigBean = new ResourceConfigBean();
                        mResourceConfigBean.setResourceType("courseResource");
                        mResourceConfigBean.setUrl(url);
                        mResourceConfigBean.setMd5(md5);
                        mResourceConfigBean.setResourceKey(resourceKey);
                        mResourceConfigBean.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD);
                        // The main target directory is the separator, then publicVersion, then the
                        // record path for the url. On Android, where File.separator is "/", a
                        // publicVersion of "7" gives "/7" followed by whatever getRecordDirPath
                        // returns for that url.
                        mResourceConfigBean.setTargetDir(File.separator + publicVersion + RecordPaths.getRecordDirPath(url));
                        mResourceConfigBean.setVersion(version);

                        // The main entry is added before any sub-resource, so callers that take
                        // the first element get the course resource itself.
                        mResourceConfigBeans.add(mResourceConfigBean);

                        //sdk资源
                        JsonObject courseSdkJsonObject = JsonUtils.getJsonObject(jsonObject,"courseSdk");
                        // An empty courseSdk object is skipped. A non-empty one is still added
                        // only when its own url, md5 and version all pass StringUtils.isEmpty.
                        if (courseSdkJsonObject.size() > 0) {
                            // The sub-resource fields are read from the nested courseSdk object,
                            // not the outer config, so a url at the top level does not count for
                            // this entry.
                            String url_courseSdk = JsonUtils.getString(courseSdkJsonObject,"url");
                            String md5_courseSdk = JsonUtils.getString(courseSdkJsonObject,"md5");
                            String version_courseSdk = JsonUtils.getString(courseSdkJsonObject,"version");

                            if (!StringUtils.isEmpty(url_courseSdk) && !StringUtils.isEmpty(md5_courseSdk) && !StringUtils.isEmpty(version_courseSdk)) {
                                ResourceConfigBean mResourceConfigBean_courseSdk = new ResourceConfigBean();
                                // Only the three sub-resource entries get a downloadKey, and it
                                // equals their resourceType. The main entry leaves downloadKey
                                // unset.
                                mResourceConfigBean_courseSdk.setDownloadKey("courseSdk");
                                mResourceConfigBean_courseSdk.setResourceType("courseSdk");
                                mResourceConfigBean_courseSdk.setUrl(url_courseSdk);
                                mResourceConfigBean_courseSdk.setMd5(md5_courseSdk);
                                // The key is suffixed so the sub-resource does not collide with
                                // the main entry: a resourceKey of "g1" becomes "g1_courseSdk".
                                mResourceConfigBean_courseSdk.setResourceKey(resourceKey+"_courseSdk");
                                mResourceConfigBean_courseSdk.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                                // All three sub-resources share the directory made from the
                                // separator and publicVersion, which is the same prefix the main
                                // entry's directory starts with.
                                mResourceConfigBean_courseSdk.setTargetDir(File.separator + publicVersion);
                                mResourceConfigBean_courseSdk.setVersion(version_courseSdk);

                                mResourceConfigBeans.add(mResourceConfigBean_courseSdk);
                            }
                        }

                        //share资源
                        JsonObject courseShareJsonObject = JsonUtils.getJsonObject(jsonObject,"courseShare");
                        if (courseShareJsonObject.size() > 0) {
                            // Same rule as courseSdk: an empty courseShare object is skipped, and
                            // a non-empty one is added only when its own url, md5 and version are
                            // all non-empty.
                            String url_courseShare = JsonUtils.getString(courseShareJsonObject,"url");
                            String md5_courseShare = JsonUtils.getString(courseShareJsonObject,"md5");
                            String version_courseShare = JsonUtils.getString(courseShareJsonObject,"version");

                            if (!StringUtils.isEmpty(url_courseShare) && !StringUtils.isEmpty(md5_courseShare) && !StringUtils.isEmpty(version_courseShare)) {
                                ResourceConfigBean mResourceConfigBean_courseShare = new ResourceConfigBean();
                                mResourceConfigBean_courseShare.setDownloadKey("courseShare");
                                mResourceConfigBean_courseShare.setResourceType("courseShare");
                                mResourceConfigBean_courseShare.setUrl(url_courseShare);
                                mResourceConfigBean_courseShare.setMd5(md5_courseShare);
                                // A resourceKey of "g1" becomes "g1_courseShare", which keeps it
                                // apart from the main and sdk entries.
                                mResourceConfigBean_courseShare.setResourceKey(resourceKey+"_courseShare");
                                mResourceConfigBean_courseShare.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                                mResourceConfigBean_courseShare.setTargetDir(File.separator + publicVersion);
                                mResourceConfigBean_courseShare.setVersion(version_courseShare);

                                mResourceConfigBeans.add(mResourceConfigBean_courseShare);
                            }
                        }

                        //version资源
                        JsonObject courseVersionJsonObject = JsonUtils.getJsonObject(jsonObject,"courseVersion");
                        if (courseVersionJsonObject.size() > 0) {
                            // Same rule again for courseVersion: nothing is added unless the
                            // nested object is non-empty and its url, md5 and version all pass the
                            // check.
                            String url_courseVersion = JsonUtils.getString(courseVersionJsonObject,"url");
                            String md5_courseVersion = JsonUtils.getString(courseVersionJsonObject,"md5");
                            String version_courseVersion = JsonUtils.getString(courseVersionJsonObject,"version");

                            if (!StringUtils.isEmpty(url_courseVersion) && !StringUtils.isEmpty(md5_courseVersion) && !StringUtils.isEmpty(version_courseVersion)) {
                                ResourceConfigBean mResourceConfigBean_courseVersion = new ResourceConfigBean();
                                mResourceConfigBean_courseVersion.setDownloadKey("courseVersion");
                                mResourceConfigBean_courseVersion.setResourceType("courseVersion");
                                mResourceConfigBean_courseVersion.setUrl(url_courseVersion);
                                mResourceConfigBean_courseVersion.setMd5(md5_courseVersion);
                                // A resourceKey of "g1" becomes "g1_courseVersion", the last of
                                // the four possible keys.
                                mResourceConfigBean_courseVersion.setResourceKey(resourceKey+"_courseVersion");
                                mResourceConfigBean_courseVersion.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                                mResourceConfigBean_courseVersion.setTargetDir(File.separator + publicVersion);
                                mResourceConfigBean_courseVersion.setVersion(version_courseVersion);

                                mResourceConfigBeans.add(mResourceConfigBean_courseVersion);
                            }
                        }
                    }
                }

                // The list holds 0, 1, 2, 3 or 4 entries. It is empty or starts with the main
                // entry, and each sub-resource entry is present or absent independently of the
                // other two.
                return mResourceConfigBeans;
            }

            /**
             * Wraps the raw live config. There is no setter, and nothing in this class assigns
             * thisConfig, so it only has a value if it is filled from outside this class.
             * getLiveChapterConfigs checks it with isJsonObject before reading any keys.
             */
            public static class LiveChapterConfigBean {
                private JsonElement thisConfig;

                public JsonElement getThisConfig() {
                    return thisConfig;
                }
            }

            /**
             * Wraps the raw record config in the same way as the live wrapper. No setter exists,
             * and getRecordChapterConfigs casts thisConfig to JsonObject only after isJsonObject
             * confirms the cast is valid.
             */
            public static class RecordChapterConfigBean {
                private JsonElement thisConfig;

                public JsonElement getThisConfig() {
                    return thisConfig;
                }
            }
        }
    }

}
