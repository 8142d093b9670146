/*
 * Holds one course-list payload and turns it into adapter items and download entries. Each
 * ListBean becomes a CourseAdapterClassBean through getCourseAdapterClassBean. That method also
 * attaches ResourceConfigBean lists, which the config beans build by reading url, md5 and version
 * by key from raw JsonElement values. An entry is emitted only when all three are non-empty, and
 * replay configs can add up to three library entries after the main one. Separately,
 * PublicConfigBean.initPublicResourceConfig clears GlobalState and pushes the shared live and
 * replay library entries into it. Most getters return fields as stored; getCurrentTime and the
 * live library getters fill in defaults.
 */
package com.fendadex.obberen.pad.bean;

import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.obberen.pad.enums.CourseAdapterType;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.course.RecordPaths;
import com.fendadex.obberen.pad.helper2.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the payload. Every getter here returns its field exactly as stored, so list and
 * publicConfig stay null until set, and callers must check them before use.
 */
public class CourseMainBean {

    /**
     * 公共配置
     */
    private PublicConfigBean publicConfig;
    /**
     * 游戏入口
     */
    private String gameHost;
    /**
     * Each element becomes one adapter item through ListBean.getCourseAdapterClassBean; this class
     * never iterates the list itself.
     */
    private List<ListBean> list;

    /**
     * This top-level host is separate from ListBean.gameHost; getCourseAdapterClassBean copies the
     * item's own field, not this one.
     */
    public String getGameHost() {
        return gameHost;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Nothing in this class calls initPublicResourceConfig on the returned object, so registering
     * the shared library entries is left to whoever reads it.
     */
    public PublicConfigBean getPublicConfig() {
        return publicConfig;
    }

    public void setGameHost(String gameHost) {
        this.gameHost = gameHost;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setPublicConfig(PublicConfigBean publicConfig) {
        this.publicConfig = publicConfig;
    }

    /**
     * One lesson entry. Its two config objects hold raw JSON that is parsed only when
     * getCourseAdapterClassBean runs. A config that is null or not a JSON object therefore yields
     * an empty download list rather than an error.
     */
    public static class ListBean {

        /**
         * 直播场id
         */
        private int liveId;
        private int liveStudentId;
        private int cnId;
        /**
         * 课时
         */
        private int classHour;
        /**
         * 课程类型
         */
        private int courseType;
        /**
         * 课程类别
         */
        private String courseCategory;
        /**
         * 进入课程阶段
         */
        private String courseStep;
        /**
         * 课前预习id
         */
        private int prepareId;
        /**
         * Copied into both the adapter's title and its chapterName, so the two match at conversion
         * time.
         */
        private String chapterName;
        /**
         * 课时状态
         */
        private int status;
        /**
         * 补课关联课时id
         */
        private int remedialTeachChapterId;
        /**
         * 缺勤状态
         */
        private int missedLessonStatus;
        private String currentTime;
        private String classDate;
        /**
         * Feeds both the adapter's subtitle and its startTime.
         */
        private String startTime;
        private String endTime;
        /**
         * 课件资源包id
         */
        private String courseResourceId;
        private int chapterId;
        private int score;
        /**
         * 游戏入口
         */
        private String gameHost;
        /**
         * 是否读总结
         */
        private int readSummary;
        private int checkStatus;
        /**
         * 作业状态
         */
        private int onlineWorkStatus;
        /**
         * 课前预习课时数
         */
        private int prepareLessons;
        private int reviewStatus;
        /**
         * 作业id
         */
        private int onlineWorkId;
        private int liveCnListId;
        /**
         * 展示图片地址
         */
        private String coverUrl;
        /**
         * 课程类型
         */
        private int subjectType;
        /**
         * 模式
         */
        private int mode;
        /**
         * 是否业务课件
         */
        private int businessCourseware;
        /**
         * 总结状态
         */
        private int summaryStatus;
        /**
         * 总结页面地址
         */
        private String summaryUrl;
        /**
         * 母课id
         */
        private int parentLiveId;
        /**
         * 教室id
         */
        private String roomId;
        /**
         * 补课课时显示名称
         */
        private String remedialChapterName;
        /**
         * Copied last in getCourseAdapterClassBean, read straight from the field rather than
         * through the getter; both give the same value.
         */
        private int campChapterId;
        /**
         * 补课课时所属游戏地址
         */
        private String remedialGameUrl;
        /**
         * 配置
         */
        private CourseConfigBean courseConfig;
        /**
         * 演示环境直播课模块所需的包id
         */
        private String demoCourseResourceId;
        /**
         * 演示环境
         */
        private DemoCourseConfigBean demoCourseConfig;

        public int getBusinessCourseware() {
            return businessCourseware;
        }

        public int getCampChapterId() {
            return campChapterId;
        }

        public int getChapterId() {
            return chapterId;
        }

        public String getChapterName() {
            return chapterName;
        }

        public int getCheckStatus() {
            return checkStatus;
        }

        public String getClassDate() {
            return classDate;
        }

        public int getClassHour() {
            return classHour;
        }

        public int getCnId() {
            return cnId;
        }

        /**
         * Builds a new CourseAdapterClassBean on every call, with nothing cached. The JSON configs
         * are reparsed each time, and two calls return distinct objects. Every item is tagged
         * CourseAdapterType.CLASS whatever its courseType or status. classHour,
         * remedialChapterName and remedialGameUrl are not among the copied values.
         */
        public CourseAdapterClassBean getCourseAdapterClassBean(){
            CourseAdapterClassBean adapterClassBean = new CourseAdapterClassBean(CourseAdapterType.CLASS);
            adapterClassBean.setTitle(getChapterName());
            adapterClassBean.setSubtitle(getStartTime());
            adapterClassBean.setChapterName(getChapterName());
            // liveId is used both as the adapter's generic id and as its liveId.
            adapterClassBean.setId(getLiveId());
            adapterClassBean.setLiveId(getLiveId());
            adapterClassBean.setClassDate(getClassDate());
            adapterClassBean.setStartTime(getStartTime());
            adapterClassBean.setEndTime(getEndTime());
            adapterClassBean.setStatus(getStatus());
            adapterClassBean.setCheckStatus(getCheckStatus());
            adapterClassBean.setCourseResourceId(getCourseResourceId());
            // The demo resource id is copied even when the demo chapter list below is skipped, so
            // the adapter can carry an id with no demo entries.
            adapterClassBean.setDemoCourseResourceId(getDemoCourseResourceId());
            adapterClassBean.setCourseCategory(getCourseCategory());
            adapterClassBean.setCourseStep(getCourseStep());
            adapterClassBean.setGameHost(getGameHost());
            adapterClassBean.setMissedLessonStatus(getMissedLessonStatus());
            adapterClassBean.setScore(getScore());
            adapterClassBean.setChapterId(getChapterId());
            adapterClassBean.setCourseType(getCourseType());
            adapterClassBean.setOnlineWorkId(getOnlineWorkId());
            adapterClassBean.setRemedialTeachChapterId(getRemedialTeachChapterId());
            adapterClassBean.setRoomId(getRoomId());
            adapterClassBean.setPrepareLessons(getPrepareLessons());
            adapterClassBean.setReviewStatus(getReviewStatus());
            adapterClassBean.setOnlineWorkStatus(getOnlineWorkStatus());
            adapterClassBean.setLiveStudentId(getLiveStudentId());
            adapterClassBean.setLiveCnListId(getLiveCnListId());
            adapterClassBean.setCnId(getCnId());
            adapterClassBean.setReadSummary(getReadSummary());
            adapterClassBean.setSummaryStatus(getSummaryStatus());
            adapterClassBean.setSummaryUrl(getSummaryUrl());
            adapterClassBean.setCoverUrl(getCoverUrl());

            adapterClassBean.setPrepareId(getPrepareId());
            adapterClassBean.setParentLiveId(getParentLiveId());
            adapterClassBean.setCurrentTime(getCurrentTime());
            adapterClassBean.setSubjectType(getSubjectType());
            adapterClassBean.setBusinessCourseware(getBusinessCourseware());
            adapterClassBean.setMode(getMode());
            // Both lists are built only when courseConfig exists; otherwise setChapterConfigs is
            // not called at all. Each list is keyed by courseResourceId, which is passed even when
            // null or empty. Example: with courseResourceId "42" and complete live and replay
            // JSON, the live call yields one entry keyed "42" and the replay call up to four.
            if (getCourseConfig() != null) {
                // true goes with the live list here and false with the replay list on the next
                // line.
                adapterClassBean.setChapterConfigs(true, getCourseConfig().getLiveChapterConfigs(getCourseResourceId()));
                adapterClassBean.setChapterConfigs(false, getCourseConfig().getRecordChapterConfigs(getCourseResourceId()));
            }
            // The demo list needs both a config object and a demoCourseResourceId that
            // TextUtils.isEmpty finds neither null nor zero-length. An empty id skips it even when
            // the demo JSON is complete. Only the demo live list is attached; the demo replay list
            // is not built here.
            if (getDemoCourseConfig() != null && !TextUtils.isEmpty(getDemoCourseResourceId())) {
                adapterClassBean.setDemoChapterConfigs(getDemoCourseConfig().getLiveChapterConfigs(getDemoCourseResourceId()));
            }
            adapterClassBean.setCampChapterId(campChapterId);
            return adapterClassBean;
        }

        public String getCourseCategory() {
            return courseCategory;
        }

        public CourseConfigBean getCourseConfig() {
            return courseConfig;
        }

        public String getCourseResourceId() {
            return courseResourceId;
        }

        public String getCourseStep() {
            return courseStep;
        }

        public int getCourseType() {
            return courseType;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getCurrentTime() {
            // When StringUtils.isEmpty returns true for the stored value, "0" is returned in its
            // place. This getter can therefore differ from what setCurrentTime stored, and
            // getCourseAdapterClassBean passes that "0" on.
            return StringUtils.isEmpty(currentTime) ? "0" : currentTime;
        }

        public DemoCourseConfigBean getDemoCourseConfig() {
            return demoCourseConfig;
        }

        public String getDemoCourseResourceId() {
            return demoCourseResourceId;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getGameHost() {
            return gameHost;
        }

        public int getLiveCnListId() {
            return liveCnListId;
        }

        public int getLiveId() {
            return liveId;
        }

        public int getLiveStudentId() {
            return liveStudentId;
        }

        public int getMissedLessonStatus() {
            return missedLessonStatus;
        }

        public int getMode() {
            return mode;
        }

        public int getOnlineWorkId() {
            return onlineWorkId;
        }

        public int getOnlineWorkStatus() {
            return onlineWorkStatus;
        }

        public int getParentLiveId() {
            return parentLiveId;
        }

        public int getPrepareId() {
            return prepareId;
        }

        public int getPrepareLessons() {
            return prepareLessons;
        }

        public int getReadSummary() {
            return readSummary;
        }

        public String getRemedialChapterName() {
            return remedialChapterName;
        }

        public String getRemedialGameUrl() {
            return remedialGameUrl;
        }

        public int getRemedialTeachChapterId() {
            return remedialTeachChapterId;
        }

        public int getReviewStatus() {
            return reviewStatus;
        }

        public String getRoomId() {
            return roomId;
        }

        public int getScore() {
            return score;
        }

        public String getStartTime() {
            return startTime;
        }

        public int getStatus() {
            return status;
        }

        public int getSubjectType() {
            return subjectType;
        }

        public int getSummaryStatus() {
            return summaryStatus;
        }

        public String getSummaryUrl() {
            return summaryUrl;
        }

        public void setBusinessCourseware(int businessCourseware) {
            this.businessCourseware = businessCourseware;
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

        public void setClassDate(String classDate) {
            this.classDate = classDate;
        }

        public void setClassHour(int classHour) {
            this.classHour = classHour;
        }

        public void setCnId(int cnId) {
            this.cnId = cnId;
        }

        public void setCourseCategory(String courseCategory) {
            this.courseCategory = courseCategory;
        }

        public void setCourseConfig(CourseConfigBean courseConfig) {
            this.courseConfig = courseConfig;
        }

        public void setCourseResourceId(String courseResourceId) {
            this.courseResourceId = courseResourceId;
        }

        public void setCourseStep(String courseStep) {
            this.courseStep = courseStep;
        }

        public void setCourseType(int courseType) {
            this.courseType = courseType;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setCurrentTime(String currentTime) {
            this.currentTime = currentTime;
        }

        public void setDemoCourseConfig(DemoCourseConfigBean demoCourseConfig) {
            this.demoCourseConfig = demoCourseConfig;
        }

        public void setDemoCourseResourceId(String demoCourseResourceId) {
            this.demoCourseResourceId = demoCourseResourceId;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setGameHost(String gameHost) {
            this.gameHost = gameHost;
        }

        public void setLiveCnListId(int liveCnListId) {
            this.liveCnListId = liveCnListId;
        }

        public void setLiveId(int liveId) {
            this.liveId = liveId;
        }

        public void setLiveStudentId(int liveStudentId) {
            this.liveStudentId = liveStudentId;
        }

        public void setMissedLessonStatus(int missedLessonStatus) {
            this.missedLessonStatus = missedLessonStatus;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setOnlineWorkId(int onlineWorkId) {
            this.onlineWorkId = onlineWorkId;
        }

        public void setOnlineWorkStatus(int onlineWorkStatus) {
            this.onlineWorkStatus = onlineWorkStatus;
        }

        public void setParentLiveId(int parentLiveId) {
            this.parentLiveId = parentLiveId;
        }

        public void setPrepareId(int prepareId) {
            this.prepareId = prepareId;
        }

        public void setPrepareLessons(int prepareLessons) {
            this.prepareLessons = prepareLessons;
        }

        public void setReadSummary(int readSummary) {
            this.readSummary = readSummary;
        }

        public void setRemedialChapterName(String remedialChapterName) {
            this.remedialChapterName = remedialChapterName;
        }

        public void setRemedialGameUrl(String remedialGameUrl) {
            this.remedialGameUrl = remedialGameUrl;
        }

        public void setRemedialTeachChapterId(int remedialTeachChapterId) {
            this.remedialTeachChapterId = remedialTeachChapterId;
        }

        public void setReviewStatus(int reviewStatus) {
            this.reviewStatus = reviewStatus;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSubjectType(int subjectType) {
            this.subjectType = subjectType;
        }

        public void setSummaryStatus(int summaryStatus) {
            this.summaryStatus = summaryStatus;
        }

        public void setSummaryUrl(String summaryUrl) {
            this.summaryUrl = summaryUrl;
        }

        /**
         * Per-lesson live and replay package configs, held as raw JSON wrappers. Both list
         * builders apply the same top-level url, md5 and version check. The live builder gives at
         * most one entry with a target directory; the replay builder gives at most four, and sets
         * no target directory on any of them.
         */
        public static class CourseConfigBean {
            /**
             * 直播课模块所需的包的配置信息
             */
            private LiveChapterConfigBeanX liveChapterConfig;
            /**
             * 回放课模块所需的包的配置信息
             */
            private RecordChapterConfigBeanX recordChapterConfig;

            public LiveChapterConfigBeanX getLiveChapterConfig() {
                return liveChapterConfig;
            }

            /**
             * Returns a new, non-null list on every call. It holds one COURSE_LIVE entry when
             * thisConfig is a JSON object whose url, md5 and version are all non-empty per
             * StringUtils.isEmpty. Otherwise it is empty, including when liveChapterConfig or its
             * thisConfig is null. Extra keys in the object are ignored.
             */
            public ArrayList<ResourceConfigBean> getLiveChapterConfigs(String courseResourceId) {
                LiveChapterConfigBeanX liveChapterConfig = this.getLiveChapterConfig();
                // Starts null so that a missing wrapper and a missing thisConfig both fall into
                // the same empty-result path below.
                JsonElement jsonElement = null;
                if (liveChapterConfig != null) {
                    jsonElement = liveChapterConfig.getThisConfig();
                }
                ArrayList<ResourceConfigBean> downloadFiles = new ArrayList<>();
                // isJsonObject also rejects JSON null, arrays and primitives. A thisConfig of []
                // or "x" therefore returns an empty list instead of reaching getAsJsonObject,
                // which Gson rejects for non-objects.
                if (jsonElement != null && jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    // 1. courseResource
                    String url = JsonUtils.getString(jsonObject,"url");
                    String md5 = JsonUtils.getString(jsonObject,"md5");
                    String version = JsonUtils.getString(jsonObject,"version");
                    // All three values must pass. With url and md5 present but version missing,
                    // nothing is added and the returned list is empty.
                    if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(md5) && !StringUtils.isEmpty(version)) {
                        ResourceConfigBean configBean = new ResourceConfigBean();
                        configBean.setResourceType("courseResource");
                        configBean.setUrl(url);
                        configBean.setMd5(md5);
                        configBean.setVersion(version);
                        // The resource key is the caller's courseResourceId as given, not a value
                        // from the JSON. Two lessons sharing one package URL therefore still get
                        // entries with different keys.
                        configBean.setResourceKey(courseResourceId);
                        configBean.setChapterConfigEnum(ChapterConfigEnum.COURSE_LIVE);
                        // Only this live entry gets a target directory, derived from the package
                        // URL by RecordPaths.getClassDirPath; the replay entries leave it unset.
                        configBean.setTargetDir(RecordPaths.getClassDirPath(url));
                        downloadFiles.add(configBean);
                    }
                }
                return downloadFiles;
            }

            public RecordChapterConfigBeanX getRecordChapterConfig() {
                return recordChapterConfig;
            }

            /**
             * Builds the replay download list. The main courseResource entry is checked first. The
             * courseSdk, courseShare and courseVersion objects are read only inside that branch. So
             * if StringUtils.isEmpty returns true for the top-level url, md5 or version, the result
             * is empty even when the nested objects are complete.
             */
            public ArrayList<ResourceConfigBean> getRecordChapterConfigs(String courseResourceId) {
                // Same null and type handling as getLiveChapterConfigs: a missing wrapper, a null
                // thisConfig or non-object JSON yields an empty, non-null list.
                RecordChapterConfigBeanX recordChapterConfig = this.getRecordChapterConfig();
                JsonElement jsonElement = null;
                if (recordChapterConfig != null) {
                    jsonElement = recordChapterConfig.getThisConfig();
                }
                ArrayList<ResourceConfigBean> downloadFiles = new ArrayList<>();
                if (jsonElement != null && jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    // 1. courseResource
                    String url = JsonUtils.getString(jsonObject,"url");
                    String md5 = JsonUtils.getString(jsonObject,"md5");
                    String version = JsonUtils.getString(jsonObject,"version");
                    // Unlike the live entry, this one gets COURSE_RECORD and has neither a target
                    // directory nor a download key.
                    if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(md5) && !StringUtils.isEmpty(version)) {
                        ResourceConfigBean configBean = new ResourceConfigBean();
                        configBean.setResourceType("courseResource");
                        configBean.setUrl(url);
                        configBean.setMd5(md5);
                        configBean.setResourceKey(courseResourceId);
                        configBean.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD);
                        configBean.setVersion(version);
                        // The main entry is added first, so when present it sits at index 0. The
                        // library entries follow in the fixed order courseSdk, courseShare,
                        // courseVersion.
                        downloadFiles.add(configBean);

                        // 2. courseSdk
                        JsonObject jsonObjectCourseSdk = JsonUtils.getJsonObject(jsonObject,"courseSdk");
                        if (jsonObjectCourseSdk.size() > 0) {
                            String urlSdk = JsonUtils.getString(jsonObjectCourseSdk,"url");
                            String md5Sdk = JsonUtils.getString(jsonObjectCourseSdk,"md5");
                            String versionSdk = JsonUtils.getString(jsonObjectCourseSdk,"version");
                            if (!StringUtils.isEmpty(urlSdk) && !StringUtils.isEmpty(md5Sdk) && !StringUtils.isEmpty(versionSdk)) {
                                ResourceConfigBean configBeanSdk = new ResourceConfigBean();
                                // Library entries carry a download key equal to their resource
                                // type, which the main courseResource entry does not set.
                                configBeanSdk.setDownloadKey("courseSdk");
                                configBeanSdk.setResourceType("courseSdk");
                                configBeanSdk.setUrl(urlSdk);
                                configBeanSdk.setMd5(md5Sdk);
                                // Library keys append a suffix to the lesson id. Example:
                                // courseResourceId "42" gives "42_courseSdk"; a null id gives
                                // "null_courseSdk", since Java string concatenation writes null as
                                // that text.
                                configBeanSdk.setResourceKey(courseResourceId + "_courseSdk");
                                // All three library entries share COURSE_RECORD_LIBS, so the enum
                                // alone does not tell them apart; resourceType and the key suffix
                                // do.
                                configBeanSdk.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                                configBeanSdk.setVersion(versionSdk);
                                downloadFiles.add(configBeanSdk);
                            }
                        }

                        // 2. courseShare
                        JsonObject jsonObjectCourseShare = JsonUtils.getJsonObject(jsonObject,"courseShare");
                        if (jsonObjectCourseShare.size() > 0) {
                            String urlSdk = JsonUtils.getString(jsonObjectCourseShare,"url");
                            String md5Sdk = JsonUtils.getString(jsonObjectCourseShare,"md5");
                            String versionSdk = JsonUtils.getString(jsonObjectCourseShare,"version");
                            if (!StringUtils.isEmpty(urlSdk) && !StringUtils.isEmpty(md5Sdk) && !StringUtils.isEmpty(versionSdk)) {
                                ResourceConfigBean configBeanSdk = new ResourceConfigBean();
                                configBeanSdk.setDownloadKey("courseShare");
                                configBeanSdk.setResourceType("courseShare");
                                configBeanSdk.setUrl(urlSdk);
                                configBeanSdk.setMd5(md5Sdk);
                                configBeanSdk.setResourceKey(courseResourceId + "_courseShare");
                                configBeanSdk.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                                configBeanSdk.setVersion(versionSdk);
                                downloadFiles.add(configBeanSdk);
                            }
                        }

                        // 2. courseVersion
                        JsonObject jsonObjectcourseVersion = JsonUtils.getJsonObject(jsonObject,"courseVersion");
                        if (jsonObjectcourseVersion.size() > 0) {
                            String urlSdk = JsonUtils.getString(jsonObjectcourseVersion,"url");
                            String md5Sdk = JsonUtils.getString(jsonObjectcourseVersion,"md5");
                            String versionSdk = JsonUtils.getString(jsonObjectcourseVersion,"version");
                            if (!StringUtils.isEmpty(urlSdk) && !StringUtils.isEmpty(md5Sdk) && !StringUtils.isEmpty(versionSdk)) {
                                ResourceConfigBean configBeanSdk = new ResourceConfigBean();
                                configBeanSdk.setDownloadKey("courseVersion");
                                configBeanSdk.setResourceType("courseVersion");
                                configBeanSdk.setUrl(urlSdk);
                                configBeanSdk.setMd5(md5Sdk);
                                configBeanSdk.setResourceKey(courseResourceId + "_courseVersion");
                                configBeanSdk.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                                configBeanSdk.setVersion(versionSdk);
                                downloadFiles.add(configBeanSdk);
                            }
                        }


                    }

                }
                // A complete top-level entry whose three library objects are all empty still
                // returns a one-element list.
                return downloadFiles;
            }

            public void setLiveChapterConfig(LiveChapterConfigBeanX liveChapterConfig) {
                this.liveChapterConfig = liveChapterConfig;
            }

            public void setRecordChapterConfig(RecordChapterConfigBeanX recordChapterConfig) {
                this.recordChapterConfig = recordChapterConfig;
            }

            /**
             * Wraps the live config as an untyped JsonElement. Any JSON shape is accepted when
             * set, and it is checked only when getLiveChapterConfigs reads it.
             */
            public static class LiveChapterConfigBeanX {
                private JsonElement thisConfig;

                public JsonElement getThisConfig() {
                    return thisConfig;
                }

                public void setThisConfig(JsonElement thisConfig) {
                    this.thisConfig = thisConfig;
                }

                /**
                 * Typed form of the url, md5 and version keys. The list builders read those keys
                 * from thisConfig directly by name rather than through this class.
                 */
                public static class ThisConfigBean {
                    private String url;
                    private String md5;
                    private String version;

                    public String getMd5() {
                        return md5;
                    }

                    public String getUrl() {
                        return url;
                    }

                    public String getVersion() {
                        return version;
                    }

                    public void setMd5(String md5) {
                        this.md5 = md5;
                    }

                    public void setUrl(String url) {
                        this.url = url;
                    }

                    public void setVersion(String version) {
                        this.version = version;
                    }
                }
            }

            /**
             * The same untyped wrapper, for the replay config. Its object may also hold courseSdk,
             * courseShare and courseVersion sub-objects, which getRecordChapterConfigs reads.
             */
            public static class RecordChapterConfigBeanX {
                private JsonElement thisConfig;

                public JsonElement getThisConfig() {
                    return thisConfig;
                }

                public void setThisConfig(JsonElement thisConfig) {
                    this.thisConfig = thisConfig;
                }

                /**
                 * Has only url, md5 and version, not the nested library objects that
                 * getRecordChapterConfigs also reads from the same JSON.
                 */
                public static class ThisConfigBean {
                    private String url;
                    private String md5;
                    private String version;

                    public String getMd5() {
                        return md5;
                    }

                    public String getUrl() {
                        return url;
                    }

                    public String getVersion() {
                        return version;
                    }

                    public void setMd5(String md5) {
                        this.md5 = md5;
                    }

                    public void setUrl(String url) {
                        this.url = url;
                    }

                    public void setVersion(String version) {
                        this.version = version;
                    }
                }
            }
        }

        /**
         * Demo-environment counterpart of CourseConfigBean with the same parsing rules; entries
         * are keyed by the demo resource id the caller supplies. Its nested wrapper types are
         * distinct classes from CourseConfigBean's despite identical names. A change to the JSON
         * shape therefore has to be made in both places.
         */
        public static class DemoCourseConfigBean {
            private LiveChapterConfigBeanX liveChapterConfig;
            private RecordChapterConfigBeanX recordChapterConfig;

            public LiveChapterConfigBeanX getLiveChapterConfig() {
                return liveChapterConfig;
            }

            /**
             * Same logic as CourseConfigBean.getLiveChapterConfigs: at most one COURSE_LIVE entry,
             * keyed by demoCourseResourceId and given a target directory from its URL.
             */
            public ArrayList<ResourceConfigBean> getLiveChapterConfigs(String demoCourseResourceId) {
                LiveChapterConfigBeanX liveChapterConfig = this.getLiveChapterConfig();
                JsonElement jsonElement = null;
                if (liveChapterConfig != null) {
                    jsonElement = liveChapterConfig.getThisConfig();
                }
                ArrayList<ResourceConfigBean> downloadFiles = new ArrayList<>();
                if (jsonElement != null && jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    // 1. courseResource
                    String url = JsonUtils.getString(jsonObject,"url");
                    String md5 = JsonUtils.getString(jsonObject,"md5");
                    String version = JsonUtils.getString(jsonObject,"version");
                    if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(md5) && !StringUtils.isEmpty(version)) {
                        ResourceConfigBean configBean = new ResourceConfigBean();

                        configBean.setResourceType("courseResource");
                        configBean.setUrl(url);
                        configBean.setMd5(md5);
                        configBean.setVersion(version);
                        // The demo entry uses the same resource type, enum and target-directory
                        // rule as a regular lesson. For the same url, md5 and version, this key is
                        // the only field that can differ.
                        configBean.setResourceKey(demoCourseResourceId);
                        configBean.setChapterConfigEnum(ChapterConfigEnum.COURSE_LIVE);
                        configBean.setTargetDir(RecordPaths.getClassDirPath(url));
                        downloadFiles.add(configBean);
                    }
                }
                return downloadFiles;
            }

            public RecordChapterConfigBeanX getRecordChapterConfig() {
                return recordChapterConfig;
            }

            /**
             * Mirrors CourseConfigBean.getRecordChapterConfigs. The library objects are read only
             * when the top-level url, md5 and version all pass.
             */
            public ArrayList<ResourceConfigBean> getRecordChapterConfigs(String demoCourseResourceId) {
                RecordChapterConfigBeanX recordChapterConfig = this.getRecordChapterConfig();
                JsonElement jsonElement = null;
                if (recordChapterConfig != null) {
                    jsonElement = recordChapterConfig.getThisConfig();
                }
                ArrayList<ResourceConfigBean> downloadFiles = new ArrayList<>();
                if (jsonElement != null && jsonElement.isJsonObject()) {
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    // 1. courseResource
                    String url = JsonUtils.getString(jsonObject,"url");
                    String md5 = JsonUtils.getString(jsonObject,"md5");
                    String version = JsonUtils.getString(jsonObject,"version");
                    if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(md5) && !StringUtils.isEmpty(version)) {
                        ResourceConfigBean configBean = new ResourceConfigBean();
                        configBean.setResourceType("courseResource");
                        configBean.setUrl(url);
                        configBean.setMd5(md5);
                        configBean.setResourceKey(demoCourseResourceId);
                        configBean.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD);
                        configBean.setVersion(version);
                        downloadFiles.add(configBean);

                        // 2. courseSdk
                        JsonObject jsonObjectCourseSdk = JsonUtils.getJsonObject(jsonObject,"courseSdk");
                        // As in the non-demo builder, an empty courseSdk object is skipped, and
                        // each of the three blocks succeeds or fails on its own.
                        if (jsonObjectCourseSdk.size() > 0) {
                            String urlSdk = JsonUtils.getString(jsonObjectCourseSdk,"url");
                            String md5Sdk = JsonUtils.getString(jsonObjectCourseSdk,"md5");
                            String versionSdk = JsonUtils.getString(jsonObjectCourseSdk,"version");
                            if (!StringUtils.isEmpty(urlSdk) && !StringUtils.isEmpty(md5Sdk) && !StringUtils.isEmpty(versionSdk)) {
                                ResourceConfigBean configBeanSdk = new ResourceConfigBean();
                                configBeanSdk.setDownloadKey("courseSdk");
                                configBeanSdk.setResourceType("courseSdk");
                                configBeanSdk.setUrl(urlSdk);
                                configBeanSdk.setMd5(md5Sdk);
                                // Example: demo id "d7" gives library keys "d7_courseSdk",
                                // "d7_courseShare" and "d7_courseVersion".
                                configBeanSdk.setResourceKey(demoCourseResourceId + "_courseSdk");
                                configBeanSdk.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                                configBeanSdk.setVersion(versionSdk);
                                downloadFiles.add(configBeanSdk);
                            }
                        }

                        // 2. courseShare
                        JsonObject jsonObjectCourseShare = JsonUtils.getJsonObject(jsonObject,"courseShare");
                        if (jsonObjectCourseShare.size() > 0) {
                            String urlSdk = JsonUtils.getString(jsonObjectCourseShare,"url");
                            String md5Sdk = JsonUtils.getString(jsonObjectCourseShare,"md5");
                            String versionSdk = JsonUtils.getString(jsonObjectCourseShare,"version");
                            if (!StringUtils.isEmpty(urlSdk) && !StringUtils.isEmpty(md5Sdk) && !StringUtils.isEmpty(versionSdk)) {
                                ResourceConfigBean configBeanSdk = new ResourceConfigBean();
                                configBeanSdk.setDownloadKey("courseShare");
                                configBeanSdk.setResourceType("courseShare");
                                configBeanSdk.setUrl(urlSdk);
                                configBeanSdk.setMd5(md5Sdk);
                                configBeanSdk.setResourceKey(demoCourseResourceId + "_courseShare");
                                configBeanSdk.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                                configBeanSdk.setVersion(versionSdk);
                                downloadFiles.add(configBeanSdk);
                            }
                        }

                        // 2. courseVersion
                        JsonObject jsonObjectcourseVersion = JsonUtils.getJsonObject(jsonObject,"courseVersion");
                        if (jsonObjectcourseVersion.size() > 0) {
                            String urlSdk = JsonUtils.getString(jsonObjectcourseVersion,"url");
                            String md5Sdk = JsonUtils.getString(jsonObjectcourseVersion,"md5");
                            String versionSdk = JsonUtils.getString(jsonObjectcourseVersion,"version");
                            if (!StringUtils.isEmpty(urlSdk) && !StringUtils.isEmpty(md5Sdk) && !StringUtils.isEmpty(versionSdk)) {
                                ResourceConfigBean configBeanSdk = new ResourceConfigBean();
                                configBeanSdk.setDownloadKey("courseVersion");
                                configBeanSdk.setResourceType("courseVersion");
                                configBeanSdk.setUrl(urlSdk);
                                configBeanSdk.setMd5(md5Sdk);
                                configBeanSdk.setResourceKey(demoCourseResourceId + "_courseVersion");
                                configBeanSdk.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                                configBeanSdk.setVersion(versionSdk);
                                downloadFiles.add(configBeanSdk);
                            }
                        }

                    }

                }
                // Never null; empty when the top-level entry is incomplete or thisConfig is not a
                // JSON object.
                return downloadFiles;
            }

            public void setLiveChapterConfig(LiveChapterConfigBeanX liveChapterConfig) {
                this.liveChapterConfig = liveChapterConfig;
            }

            public void setRecordChapterConfig(RecordChapterConfigBeanX recordChapterConfig) {
                this.recordChapterConfig = recordChapterConfig;
            }

            /**
             * A separate type from CourseConfigBean.LiveChapterConfigBeanX with the same single
             * untyped thisConfig field.
             */
            public static class LiveChapterConfigBeanX {
                private JsonElement thisConfig;

                public JsonElement getThisConfig() {
                    return thisConfig;
                }

                public void setThisConfig(JsonElement thisConfig) {
                    this.thisConfig = thisConfig;
                }

                public static class ThisConfigBean {
                    private String url;
                    private String md5;
                    private String version;

                    public String getMd5() {
                        return md5;
                    }

                    public String getUrl() {
                        return url;
                    }

                    public String getVersion() {
                        return version;
                    }

                    public void setMd5(String md5) {
                        this.md5 = md5;
                    }

                    public void setUrl(String url) {
                        this.url = url;
                    }

                    public void setVersion(String version) {
                        this.version = version;
                    }
                }
            }

            /**
             * A separate type from CourseConfigBean.RecordChapterConfigBeanX, read the same way by
             * getRecordChapterConfigs above.
             */
            public static class RecordChapterConfigBeanX {
                private JsonElement thisConfig;

                public JsonElement getThisConfig() {
                    return thisConfig;
                }

                public void setThisConfig(JsonElement thisConfig) {
                    this.thisConfig = thisConfig;
                }

                public static class ThisConfigBean {
                    private String url;
                    private String md5;
                    private String version;

                    public String getMd5() {
                        return md5;
                    }

                    public String getUrl() {
                        return url;
                    }

                    public String getVersion() {
                        return version;
                    }

                    public void setMd5(String md5) {
                        this.md5 = md5;
                    }

                    public void setUrl(String url) {
                        this.url = url;
                    }

                    public void setVersion(String version) {
                        this.version = version;
                    }
                }
            }
        }
    }

    /**
     * Shared package settings that apply to every lesson rather than to one ListBean. Its typed
     * live and replay configs handle nulls differently. The live getters fill a missing library
     * with empty values, while the replay getters return null.
     */
    public static class PublicConfigBean {
        /**
         * 直播课公共配置
         */
        private LiveChapterConfigBean liveChapterConfig;
        /**
         * 直播课公共包版本
         */
        private String liveVersion;
        /**
         * 回放课公共配置
         */
        private RecordChapterConfigBean recordChapterConfig;
        /**
         * 回放课公共包版本
         */
        private String recordVersion;

        public LiveChapterConfigBean getLiveChapterConfig() {
            return liveChapterConfig;
        }

        /**
         * Rebuilds the GlobalState library list from this bean. clearItems runs first, then up to
         * six addItem calls. The three live calls (flag true) always happen. The three replay
         * calls (flag false) happen only when the record config and that library object are
         * non-null. Example: no live config plus a replay config with only courseSdk gives three
         * live items of empty strings and one replay item.
         */
        public void initPublicResourceConfig(){
            // liveChapterConfig : 直播课
            GlobalState.clearItems();
            LiveChapterConfigBean live = getLiveChapterConfig();
            // A missing live config is replaced by a fresh empty bean that is not stored back.
            // Every call in that state therefore logs three configuration errors and adds three
            // empty items.
            if (live == null) {
                live = new LiveChapterConfigBean();
            }

            // getCourseSdk is called three times on this line. Only the first call can create the
            // default and log, because it assigns the field; the second and third return that same
            // object.
            GlobalState.addItem(true,"courseSdk", live.getCourseSdk().getUrl(), live.getCourseSdk().getMd5(), live.getCourseSdk().getVersion());
            GlobalState.addItem(true,"courseShare", live.getCourseShare().getUrl(), live.getCourseShare().getMd5(), live.getCourseShare().getVersion());
            GlobalState.addItem(true,"courseVersion", live.getCourseVersion().getUrl(), live.getCourseVersion().getMd5(), live.getCourseVersion().getVersion());

            // recordChapterConfig : 回放课
            RecordChapterConfigBean record = getRecordChapterConfig();
            // The record config has no defaults, so each library is guarded separately. A present
            // library object with a null url, md5 or version is still added with those nulls.
            if(record != null && record.getCourseSdk() != null) {
                GlobalState.addItem(false,"courseSdk", record.getCourseSdk().getUrl(), record.getCourseSdk().getMd5(), record.getCourseSdk().getVersion());
            }
            if (record != null && record.getCourseShare() != null) {
                GlobalState.addItem(false,"courseShare", record.getCourseShare().getUrl(), record.getCourseShare().getMd5(), record.getCourseShare().getVersion());
            }
            if (record != null && record.getCourseVersion() != null) {
                GlobalState.addItem(false,"courseVersion", record.getCourseVersion().getUrl(), record.getCourseVersion().getMd5(), record.getCourseVersion().getVersion());
            }
        }

        /**
         * liveVersion and recordVersion are plain stored values. initPublicResourceConfig does not
         * read them and passes only each library's own version.
         */
        public String getLiveVersion() {
            return liveVersion;
        }

        public RecordChapterConfigBean getRecordChapterConfig() {
            return recordChapterConfig;
        }

        public String getRecordVersion() {
            return recordVersion;
        }

        public void setLiveChapterConfig(LiveChapterConfigBean liveChapterConfig) {
            this.liveChapterConfig = liveChapterConfig;
        }

        public void setLiveVersion(String liveVersion) {
            this.liveVersion = liveVersion;
        }

        public void setRecordChapterConfig(RecordChapterConfigBean recordChapterConfig) {
            this.recordChapterConfig = recordChapterConfig;
        }

        public void setRecordVersion(String recordVersion) {
            this.recordVersion = recordVersion;
        }

        /**
         * Its getters never return null. A missing library object is replaced with one whose url,
         * md5 and version are empty strings, and that replacement is kept in the field.
         */
        public static class LiveChapterConfigBean {
            private CourseSdkBean courseSdk;
            private CourseShareBean courseShare;
            private CourseVersionBean courseVersion;

            /**
             * Lazily assigns the field, so the bean itself changes on first read, and later
             * serialization includes the empty courseSdk. The log message serializes this after
             * the assignment, so it already shows the empty entry.
             */
            public CourseSdkBean getCourseSdk() {
                // 防空指针
                if (courseSdk == null) {
                    courseSdk = new CourseSdkBean();
                    courseSdk.setUrl("");
                    courseSdk.setMd5("");
                    courseSdk.setVersion("");
                    // Logs once per bean for each missing library, because later reads find the
                    // field already set.
                    LogUtil.logNativeVerbose("课件资源配置错误:"+com.blankj.utilcode.util.GsonUtils.toJson(this));
                }
                return courseSdk;
            }

            /**
             * Same defaulting as getCourseSdk. A later setCourseShare(null) makes the next read
             * create a new empty entry and log again.
             */
            public CourseShareBean getCourseShare() {
                // 防空指针
                if (courseShare == null) {
                    courseShare = new CourseShareBean();
                    courseShare.setUrl("");
                    courseShare.setMd5("");
                    courseShare.setVersion("");
                    LogUtil.logNativeVerbose("课件资源配置错误:"+com.blankj.utilcode.util.GsonUtils.toJson(this));
                }
                return courseShare;
            }

            /**
             * Same defaulting again. With all three libraries missing and read in the order
             * initPublicResourceConfig uses, the third log line's JSON shows all three empty
             * entries.
             */
            public CourseVersionBean getCourseVersion() {
                // 防空指针
                if (courseVersion == null) {
                    courseVersion = new CourseVersionBean();
                    courseVersion.setUrl("");
                    courseVersion.setMd5("");
                    courseVersion.setVersion("");
                    LogUtil.logNativeVerbose("课件资源配置错误:"+com.blankj.utilcode.util.GsonUtils.toJson(this));
                }
                return courseVersion;
            }

            /**
             * Setting null here is accepted; the getter supplies an empty default on the next
             * read.
             */
            public void setCourseSdk(CourseSdkBean courseSdk) {
                this.courseSdk = courseSdk;
            }

            public void setCourseShare(CourseShareBean courseShare) {
                this.courseShare = courseShare;
            }

            public void setCourseVersion(CourseVersionBean courseVersion) {
                this.courseVersion = courseVersion;
            }

            /**
             * Plain holder whose fields stay null until set, except when getCourseSdk creates it
             * with all three set to empty strings.
             */
            public static class CourseSdkBean {
                private String url;
                private String md5;
                private String version;

                public String getMd5() {
                    return md5;
                }

                public String getUrl() {
                    return url;
                }

                public String getVersion() {
                    return version;
                }

                public void setMd5(String md5) {
                    this.md5 = md5;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public void setVersion(String version) {
                    this.version = version;
                }
            }

            /**
             * Plain holder; getCourseShare is the only place shown that fills it with empty
             * strings.
             */
            public static class CourseShareBean {
                private String url;
                private String md5;
                private String version;

                public String getMd5() {
                    return md5;
                }

                public String getUrl() {
                    return url;
                }

                public String getVersion() {
                    return version;
                }

                public void setMd5(String md5) {
                    this.md5 = md5;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public void setVersion(String version) {
                    this.version = version;
                }
            }

            /**
             * Plain holder; getCourseVersion is the only place shown that fills it with empty
             * strings.
             */
            public static class CourseVersionBean {
                private String url;
                private String md5;
                private String version;

                public String getMd5() {
                    return md5;
                }

                public String getUrl() {
                    return url;
                }

                public String getVersion() {
                    return version;
                }

                public void setMd5(String md5) {
                    this.md5 = md5;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public void setVersion(String version) {
                    this.version = version;
                }
            }
        }

        /**
         * Replay counterpart with no defaulting. Its getters return null for absent libraries,
         * which is why initPublicResourceConfig checks each one.
         */
        public static class RecordChapterConfigBean {
            private CourseSdkBeanX courseSdk;
            private CourseShareBeanX courseShare;
            private CourseVersionBeanX courseVersion;

            /**
             * Returns null when unset, unlike LiveChapterConfigBean.getCourseSdk.
             */
            public CourseSdkBeanX getCourseSdk() {
                return courseSdk;
            }

            public CourseShareBeanX getCourseShare() {
                return courseShare;
            }

            public CourseVersionBeanX getCourseVersion() {
                return courseVersion;
            }

            public void setCourseSdk(CourseSdkBeanX courseSdk) {
                this.courseSdk = courseSdk;
            }

            public void setCourseShare(CourseShareBeanX courseShare) {
                this.courseShare = courseShare;
            }

            public void setCourseVersion(CourseVersionBeanX courseVersion) {
                this.courseVersion = courseVersion;
            }

            /**
             * Its values reach GlobalState unchanged, nulls included; nothing here substitutes
             * empty strings.
             */
            public static class CourseSdkBeanX {
                private String url;
                private String md5;
                private String version;

                public String getMd5() {
                    return md5;
                }

                public String getUrl() {
                    return url;
                }

                public String getVersion() {
                    return version;
                }

                public void setMd5(String md5) {
                    this.md5 = md5;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public void setVersion(String version) {
                    this.version = version;
                }
            }

            /**
             * Same as CourseSdkBeanX: values are passed to GlobalState as stored.
             */
            public static class CourseShareBeanX {
                private String url;
                private String md5;
                private String version;

                public String getMd5() {
                    return md5;
                }

                public String getUrl() {
                    return url;
                }

                public String getVersion() {
                    return version;
                }

                public void setMd5(String md5) {
                    this.md5 = md5;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public void setVersion(String version) {
                    this.version = version;
                }
            }

            /**
             * Same as CourseSdkBeanX: values are passed to GlobalState as stored, with no
             * empty-string defaults.
             */
            public static class CourseVersionBeanX {
                private String url;
                private String md5;
                private String version;

                public String getMd5() {
                    return md5;
                }

                public String getUrl() {
                    return url;
                }

                public String getVersion() {
                    return version;
                }

                public void setMd5(String md5) {
                    this.md5 = md5;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public void setVersion(String version) {
                    this.version = version;
                }
            }
        }
    }
}
