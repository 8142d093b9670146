/*
 * Holds one homework item's chapter, log and challenge data, passes it between Android components
 * as a Parcelable, and turns its course configuration into download resource entries. The
 * configuration exists in two forms: courseConfig, a JsonObject that is not parceled, and
 * configString, its JSON text, which is parceled. reBuildCourseConfig copies one form into the
 * other. getResources is the main entry point. It restores courseConfig from text, builds the
 * course-adapter bean, fills the shared GlobalState list with the public resources, collects the
 * resource entries and then empties GlobalState again.
 */
package com.fendadex.obberen.pad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.obberen.pad.enums.CourseAdapterType;
import com.fendadex.obberen.pad.enums.PlayMode;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.course.RecordPaths;
import com.fendadex.obberen.pad.helper2.JsonUtils;

import java.util.ArrayList;

/**
 * Every field except courseConfig and publicConfig goes through the parcel. All three parcel
 * methods must keep the same field order.
 */
public class HomeWorkDetailBean implements Parcelable {

    private String name;
    private int onlineWorkId;
    private int onlineWorkStatus;
    private String answerApi;
    private String courseResourceId;

    private int liveChapterId;
    private int chapterId;
    private String chapterName;
    private String gameUrl;
    private String coverUrl;
    private int subject;

    private int liveId;
    private int campChapterId;
    private int homeType;
    /**
     * These four ids start at -1 only on the no-arg path. A parcel overwrites them with whatever
     * values were written.
     */
    private int playId = -1;
    private int logId = -1;
    private int preLogId = -1;
    private int setp = -1;
    private int testId;
    private int testSort;
    private int challengeType;
    private ChallengeBean challenge;
    /**
     * JSON text of courseConfig. It is the only form of the course configuration that survives a
     * parcel round trip.
     */
    private String configString;
    /**
     * Set by createCourseAdapterBean before this bean is attached as the adapter bean's flag, so
     * readers of the flag see the value passed there.
     */
    private boolean cleanIndices;
    private String courseCategory;
    private String courseStep;
    /**
     * Defaults to NORMAL here, but a parcel written while the field was null decodes back to null.
     */
    private PlayMode partHomeEnum = PlayMode.NORMAL;
    private int tid;
    private int cid;
    private String grade;
    private String stage;
    private String difficulty;
    private int questId;
    protected String studyInfoData;


    public HomeWorkDetailBean() {

    }

    /**
     * Builds an ONLINE_HOMEWORK adapter bean keyed by liveId, with this bean as its flag. It also
     * has side effects: configString is rewritten, and GlobalState is refilled with the public
     * resources.
     */
    public CourseAdapterClassBean createCourseAdapterBean(boolean cleanIndices) {
        CourseAdapterClassBean courseAdapterClassBean=new CourseAdapterClassBean(CourseAdapterType.ONLINE_HOMEWORK);
        // getLiveChapterConfigs runs first and rewrites configString from the current
        // courseConfig.
        courseAdapterClassBean.setChapterConfigs(true,getLiveChapterConfigs());
        setCleanIndices(cleanIndices);
        courseAdapterClassBean.setId(liveId);
        courseAdapterClassBean.setFlag(this);
        // Runs last, so the shared GlobalState list holds this bean's public resources when the
        // caller reads it.
        initPublicResourceConfig();
        return courseAdapterClassBean;
    }


    public String getAnswerApi() {
        return answerApi;
    }

    public int getCampChapterId() {
        return campChapterId;
    }

    public ChallengeBean getChallenge() {
        return challenge;
    }

    public int getChallengeType() {
        return challengeType;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        // The blankj helper turns null into "", so callers never get null here.
        return StringUtils.null2Length0(chapterName);
    }

    public int getCid() {
        return cid;
    }

    public String getConfigString() {
        return configString;
    }

    public String getCourseCategory() {
        return courseCategory;
    }

    public JsonObject getCourseConfig() {
        return courseConfig;
    }

    public String getCourseResourceId() {
        return courseResourceId;
    }

    public String getCourseStep() {
        return courseStep;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public String getGrade() {
        return grade;
    }

    public int getHomeType() {
        return homeType;
    }

    /**
     * Neither JSON field is parceled. After unparceling, courseConfig is null until
     * reBuildCourseConfig(false) rebuilds it from configString. publicConfig has no value after
     * unparceling.
     */
    private JsonObject courseConfig;
    private JsonObject publicConfig;

    /**
     * 根据 courseConfig 中的 liveChapterConfig.thisConfig 生成直播章节配置
     */
    public ArrayList<ResourceConfigBean> getLiveChapterConfigs() {
        // Always returns a list, never null, with at most one entry. The list is empty when
        // courseConfig is null, when StringUtils.isEmpty accepts courseResourceId, when thisConfig
        // is absent, or when StringUtils.isEmpty accepts any of url, md5 or version.
        JsonObject jsonObject = getCourseConfig();
        final ArrayList<ResourceConfigBean> resources = new ArrayList<>();
        if (jsonObject != null) {
            if (!StringUtils.isEmpty(courseResourceId)) {
                // Keeps configString in step with the courseConfig that is being read, before the
                // nested lookups narrow jsonObject.
                reBuildCourseConfig(true);
                jsonObject = JsonUtils.getJsonObject(jsonObject, "liveChapterConfig");
                jsonObject = JsonUtils.getJsonObject(jsonObject, "thisConfig");
                if (jsonObject != null) {
                    String url = JsonUtils.getString(jsonObject, "url");
                    String md5 = JsonUtils.getString(jsonObject, "md5");
                    String version = JsonUtils.getString(jsonObject, "version");
                    // The resource is added only when all three values are non-empty, so a partial
                    // thisConfig yields an empty list rather than an incomplete entry.
                    if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(md5) && !StringUtils.isEmpty(version)) {
                        ResourceConfigBean resourceConfigBean = new ResourceConfigBean();
                        resourceConfigBean.setResourceType("courseResource");
                        resourceConfigBean.setUrl(url);
                        resourceConfigBean.setMd5(md5);
                        resourceConfigBean.setVersion(version);
                        // The "_hw" suffix sets the key apart from other uses of the same id. For
                        // example, courseResourceId "42" gives the key "42_hw".
                        resourceConfigBean.setResourceKey(courseResourceId + "_hw");
                        resourceConfigBean.setChapterConfigEnum(ChapterConfigEnum.COURSE_LIVE);
                        // The target directory is derived from the download url, so two configs
                        // with the same url share a directory.
                        resourceConfigBean.setTargetDir(RecordPaths.getClassDirPath(url));
                        resources.add(resourceConfigBean);
                    }
                }

            }
        }
        return resources;
    }

    public int getLiveChapterId() {
        return liveChapterId;
    }

    public int getLiveId() {
        return liveId;
    }

    public int getLogId() {
        return logId;
    }

    public String getName() {
        return StringUtils.null2Length0(name);
    }

    public int getOnlineWorkId() {
        return onlineWorkId;
    }

    public int getOnlineWorkStatus() {
        return onlineWorkStatus;
    }

    public PlayMode getPartHomeEnum() {
        return partHomeEnum;
    }

    public int getPlayId() {
        return playId;
    }

    public int getPreLogId() {
        return preLogId;
    }

    public int getQuestId() {
        return questId;
    }

    /**
     * Order matters. First courseConfig is restored from configString. Then the adapter bean is
     * built, which refills GlobalState. Then the GlobalState live items are taken ahead of the
     * adapter's chapter configs. Finally GlobalState is cleared. The returned list is new each
     * call and holds the GlobalState items first.
     */
    public ArrayList<ResourceConfigBean> getResources() {
        // If this bean came out of a parcel, courseConfig is null here and is rebuilt from
        // configString. Without this step getLiveChapterConfigs would return an empty list.
        reBuildCourseConfig(false);
        CourseAdapterClassBean adapterClassBean = createCourseAdapterBean(true);
        ArrayList<ResourceConfigBean> resources = new ArrayList<>();
        resources.addAll(GlobalState.getLiveItems());
        resources.addAll(adapterClassBean.getBuildLiveChapterConfigs());
        // The shared items are cleared once they are copied, so the next bean does not see this
        // bean's public resources.
        GlobalState.clearItems();
        return resources;
    }


    public int getSetp() {
        return setp;
    }

    public String getStage() {
        return stage;
    }

    public String getStudyInfoData() {
        return studyInfoData;
    }

    public int getSubject() {
        return subject;
    }

    public int getTestId() {
        return testId;
    }

    public int getTestSort() {
        return testSort;
    }

    public int getTid() {
        return tid;
    }

    /**
     * Reads liveChapterConfig.publicConfig from courseConfig and registers its courseSdk,
     * courseShare and courseVersion url, md5 and version in GlobalState under those three names.
     * GlobalState is cleared first, so callers see only this bean's items.
     */
    public void initPublicResourceConfig() {
        GlobalState.clearItems();
        JsonObject jsonObject = JsonUtils.getJsonObject(getCourseConfig(), "liveChapterConfig");
        jsonObject = JsonUtils.getJsonObject(jsonObject, "publicConfig");
        // Gson's fromJson returns null for a null JsonElement, so a missing publicConfig skips the
        // registration and leaves GlobalState empty.
        CourseMainBean.PublicConfigBean.LiveChapterConfigBean publicConfig = GsonUtils.getGson().fromJson(jsonObject, CourseMainBean.PublicConfigBean.LiveChapterConfigBean.class);
        if (publicConfig != null) {
            // Each of the three sub-objects is dereferenced without a check, so the parsed
            // publicConfig must contain courseSdk, courseShare and courseVersion.
            GlobalState.addItem(true,"courseSdk", publicConfig.getCourseSdk().getUrl(), publicConfig.getCourseSdk().getMd5(), publicConfig.getCourseSdk().getVersion());
            GlobalState.addItem(true,"courseShare", publicConfig.getCourseShare().getUrl(), publicConfig.getCourseShare().getMd5(), publicConfig.getCourseShare().getVersion());
            GlobalState.addItem(true,"courseVersion", publicConfig.getCourseVersion().getUrl(), publicConfig.getCourseVersion().getMd5(), publicConfig.getCourseVersion().getVersion());
        }
    }

    public boolean isCleanIndices() {
        return cleanIndices;
    }

    /**
     * isWrite 为 true 时把 courseConfig 写入 configString，否则在 courseConfig 为空时由 configString 还原
     */
    public void reBuildCourseConfig(boolean isWrite) {
        // The write direction always overwrites configString, even when courseConfig is null.
        if (isWrite) {
            configString = GsonUtils.toJson(courseConfig);
        } else {
            // The read direction never replaces a courseConfig that already exists. It only fills
            // a null one from non-empty text, so changes made to courseConfig in memory win over
            // stale text.
            if (!StringUtils.isEmpty(configString) && getCourseConfig() == null) {
                courseConfig = new Gson().fromJson(configString, JsonObject.class);
            }
        }
    }

    /**
     * Refills an existing instance. It must read fields in exactly the order writeToParcel writes
     * them, the same order the Parcel constructor uses.
     */
    public void readFromParcel(Parcel in) {
        this.name = in.readString();
        this.onlineWorkId = in.readInt();
        this.liveChapterId = in.readInt();
        this.chapterId = in.readInt();
        this.chapterName = in.readString();
        this.gameUrl = in.readString();
        this.coverUrl = in.readString();
        this.subject = in.readInt();
        this.onlineWorkStatus = in.readInt();
        this.answerApi = in.readString();
        this.courseResourceId = in.readString();
        this.liveId = in.readInt();
        this.campChapterId = in.readInt();
        this.homeType = in.readInt();
        this.playId = in.readInt();
        this.logId = in.readInt();
        this.preLogId = in.readInt();
        this.setp = in.readInt();
        this.testId = in.readInt();
        this.testSort = in.readInt();
        this.challengeType = in.readInt();
        this.challenge = in.readParcelable(ChallengeBean.class.getClassLoader());
        this.configString = in.readString();
        this.cleanIndices = in.readByte() != 0;
        this.courseCategory = in.readString();
        this.courseStep = in.readString();
        int tmpPartHomeEnum = in.readInt();
        // -1 stands for null. Any other value is an ordinal, so reordering the PlayMode constants
        // changes which mode a given number decodes to.
        this.partHomeEnum = tmpPartHomeEnum == -1 ? null : PlayMode.values()[tmpPartHomeEnum];
        this.tid = in.readInt();
        this.cid = in.readInt();
        this.grade = in.readString();
        this.stage = in.readString();
        this.difficulty = in.readString();
        this.questId = in.readInt();
        this.studyInfoData = in.readString();
    }

    /**
     * 将 publicConfig 中的直播、录播章节公共配置写入 courseConfig，并同步 configString
     */
    public void update2CourseConfig() {
        ((JsonObject) courseConfig.get("liveChapterConfig"))
                .add("publicConfig", JsonUtils.getJsonObject(publicConfig, "liveChapterConfig"));
        ((JsonObject) courseConfig.get("recordChapterConfig"))
                .add("publicConfig", JsonUtils.getJsonObject(publicConfig, "recordChapterConfig"));
        // Requires courseConfig to hold liveChapterConfig and recordChapterConfig as JSON objects,
        // since the casts above use them directly. configString is written here and then written
        // again by reBuildCourseConfig(true) through GsonUtils. The second write is the value that
        // remains.
        setConfigString(new Gson().toJson(courseConfig));
        // 同步两者的数据
        reBuildCourseConfig(true);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    public void setAnswerApi(String answerApi) {
        this.answerApi = answerApi;
    }

    public void setCampChapterId(int campChapterId) {
        this.campChapterId = campChapterId;
    }

    public void setChallengeType(int challengeType) {
        this.challengeType = challengeType;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setCleanIndices(boolean cleanIndices) {
        this.cleanIndices = cleanIndices;
    }

    public void setConfigString(String configString) {
        this.configString = configString;
    }

    public void setCourseCategory(String courseCategory) {
        this.courseCategory = courseCategory;
    }

    /**
     * Does not touch configString. Call reBuildCourseConfig(true) before parceling, or the parcel
     * carries the old text.
     */
    public void setCourseConfig(JsonObject courseConfig) {
        this.courseConfig = courseConfig;
    }

    public void setCourseResourceId(String courseResourceId) {
        this.courseResourceId = courseResourceId;
    }

    public void setCourseStep(String courseStep) {
        this.courseStep = courseStep;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setHomeType(int homeType) {
        this.homeType = homeType;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public void setLogId(int logId) {
        this.logId = logId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnlineWorkId(int onlineWorkId) {
        this.onlineWorkId = onlineWorkId;
    }

    public void setOnlineWorkStatus(int onlineWorkStatus) {
        this.onlineWorkStatus = onlineWorkStatus;
    }

    public void setPartHomeEnum(PlayMode partHomeEnum) {
        this.partHomeEnum = partHomeEnum;
    }

    public void setPlayId(int playId) {
        this.playId = playId;
    }

    public void setPreLogId(int preLogId) {
        this.preLogId = preLogId;
    }

    public void setQuestId(int questId) {
        this.questId = questId;
    }

    public void setSetp(int setp) {
        this.setp = setp;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setStudyInfoData(String studyInfoData) {
        this.studyInfoData = studyInfoData;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public void setTestSort(int testSort) {
        this.testSort = testSort;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    /**
     * Writes fields in a fixed order that readFromParcel and the Parcel constructor read back.
     * Inserting or moving a field here without changing both readers shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.onlineWorkId);
        dest.writeInt(this.liveChapterId);
        dest.writeInt(this.chapterId);
        dest.writeString(this.chapterName);
        dest.writeString(this.gameUrl);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.subject);
        dest.writeInt(this.onlineWorkStatus);
        dest.writeString(this.answerApi);
        dest.writeString(this.courseResourceId);
        dest.writeInt(this.liveId);
        dest.writeInt(this.campChapterId);
        dest.writeInt(this.homeType);
        dest.writeInt(this.playId);
        dest.writeInt(this.logId);
        dest.writeInt(this.preLogId);
        dest.writeInt(this.setp);
        dest.writeInt(this.testId);
        dest.writeInt(this.testSort);
        dest.writeInt(this.challengeType);
        dest.writeParcelable(this.challenge, flags);
        // courseConfig itself is not written. Only this text form crosses the parcel.
        dest.writeString(this.configString);
        // The boolean is stored as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.cleanIndices ? (byte) 1 : (byte) 0);
        dest.writeString(this.courseCategory);
        dest.writeString(this.courseStep);
        // Null is encoded as -1. Otherwise the enum's declaration index is written.
        dest.writeInt(this.partHomeEnum == null ? -1 : this.partHomeEnum.ordinal());
        dest.writeInt(this.tid);
        dest.writeInt(this.cid);
        dest.writeString(this.grade);
        dest.writeString(this.stage);
        dest.writeString(this.difficulty);
        dest.writeInt(this.questId);
        dest.writeString(this.studyInfoData);
    }

    /**
     * Used by CREATOR. It duplicates readFromParcel, and the two must stay in the same order as
     * writeToParcel.
     */
    protected HomeWorkDetailBean(Parcel in) {
        this.name = in.readString();
        this.onlineWorkId = in.readInt();
        this.liveChapterId = in.readInt();
        this.chapterId = in.readInt();
        this.chapterName = in.readString();
        this.gameUrl = in.readString();
        this.coverUrl = in.readString();
        this.subject = in.readInt();
        this.onlineWorkStatus = in.readInt();
        this.answerApi = in.readString();
        this.courseResourceId = in.readString();
        this.liveId = in.readInt();
        this.campChapterId = in.readInt();
        this.homeType = in.readInt();
        this.playId = in.readInt();
        this.logId = in.readInt();
        this.preLogId = in.readInt();
        this.setp = in.readInt();
        this.testId = in.readInt();
        this.testSort = in.readInt();
        this.challengeType = in.readInt();
        this.challenge = in.readParcelable(ChallengeBean.class.getClassLoader());
        this.configString = in.readString();
        this.cleanIndices = in.readByte() != 0;
        this.courseCategory = in.readString();
        this.courseStep = in.readString();
        int tmpPartHomeEnum = in.readInt();
        this.partHomeEnum = tmpPartHomeEnum == -1 ? null : PlayMode.values()[tmpPartHomeEnum];
        this.tid = in.readInt();
        this.cid = in.readInt();
        this.grade = in.readString();
        this.stage = in.readString();
        this.difficulty = in.readString();
        this.questId = in.readInt();
        this.studyInfoData = in.readString();
    }

    /**
     * Android uses this to rebuild beans, and arrays of them, from a parcel.
     */
    public static final Creator<HomeWorkDetailBean> CREATOR = new Creator<HomeWorkDetailBean>() {
        @Override
        public HomeWorkDetailBean createFromParcel(Parcel source) {
            return new HomeWorkDetailBean(source);
        }

        @Override
        public HomeWorkDetailBean[] newArray(int size) {
            return new HomeWorkDetailBean[size];
        }
    };

    /**
     * Challenge progress nested inside the homework bean and parceled as its own Parcelable. Only
     * isFirst and getScore have setters here.
     */
    public static class ChallengeBean implements Parcelable {

        private boolean unlock;
        private boolean isFirst;
        private int finishPercent;
        private int startNum;
        private int startIndex;
        private int pageNum;

        private int getScore;

        public int getFinishPercent() {
            return finishPercent;
        }

        public int getGetScore() {
            return getScore;
        }

        public int getPageNum() {
            return pageNum;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getStartNum() {
            return startNum;
        }

        public boolean isFirst() {
            return isFirst;
        }

        public boolean isUnlock() {
            return unlock;
        }

        public void setFirst(boolean first) {
            isFirst = first;
        }

        public void setGetScore(int getScore) {
            this.getScore = getScore;
        }

        public ChallengeBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The two booleans are written as single bytes before the five ints. The Parcel
            // constructor below reads them back in this same order.
            dest.writeByte(this.unlock ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isFirst ? (byte) 1 : (byte) 0);
            dest.writeInt(this.finishPercent);
            dest.writeInt(this.startNum);
            dest.writeInt(this.startIndex);
            dest.writeInt(this.pageNum);
            dest.writeInt(this.getScore);
        }

        /**
         * Must mirror writeToParcel field for field, in the same order.
         */
        protected ChallengeBean(Parcel in) {
            this.unlock = in.readByte() != 0;
            this.isFirst = in.readByte() != 0;
            this.finishPercent = in.readInt();
            this.startNum = in.readInt();
            this.startIndex = in.readInt();
            this.pageNum = in.readInt();
            this.getScore = in.readInt();
        }

        /**
         * Called through readParcelable with ChallengeBean's class loader when the outer bean is
         * unparceled.
         */
        public static final Creator<ChallengeBean> CREATOR = new Creator<ChallengeBean>() {
            @Override
            public ChallengeBean createFromParcel(Parcel source) {
                return new ChallengeBean(source);
            }

            @Override
            public ChallengeBean[] newArray(int size) {
                return new ChallengeBean[size];
            }
        };
    }
}
