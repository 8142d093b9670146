/*
 * Holds a parsed course-list payload and turns it into list items and download descriptors. Each
 * DemoCourse builds a CLASS-type CourseAdapterClassBean in getCourseAdapterClassBean. That method
 * asks its CourseConfigBean for two ResourceConfigBean lists, one live and one record. Both lists
 * are parsed on demand from a raw JsonElement, and an entry is made only when url, md5 and version
 * are all non-empty. Separately, PublicConfigBean.initPublicResourceConfig clears GlobalState and
 * registers the shared courseSdk, courseShare and courseVersion libraries, with true for live and
 * false for record. That is the same flag pairing the lesson's chapter-config lists use.
 */
package com.fendadex.obberen.pad.bean;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.obberen.pad.enums.CourseAdapterType;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.course.RecordPaths;
import com.fendadex.obberen.pad.helper2.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level container whose getters return exactly what was set, with no defaults, so any of them
 * may be null until populated. publicConfig feeds the shared-library registry, while each demoList
 * entry builds its own list item.
 */
public class CourseDemoBean {

    /**
     * Source for initPublicResourceConfig; nothing in this class calls that method, so the reader
     * of this bean decides when the shared libraries get registered.
     */
    private PublicConfigBean publicConfig;
    /**
     * Separate from each DemoCourse's own gameHost; getCourseAdapterClassBean copies only the
     * per-lesson value, never this one.
     */
    private String gameHost;
    private List<CourseAdapterEvaluationBean> list;
    /**
     * Lessons that each convert themselves into a list item through getCourseAdapterClassBean.
     */
    private List<DemoCourse> demoList;

    public List<DemoCourse> getDemoList() {
        return demoList;
    }

    public String getGameHost() {
        return gameHost;
    }

    public List<CourseAdapterEvaluationBean> getList() {
        return list;
    }

    public PublicConfigBean getPublicConfig() {
        return publicConfig;
    }

    public void setDemoList(List<DemoCourse> demoList) {
        this.demoList = demoList;
    }

    public void setGameHost(String gameHost) {
        this.gameHost = gameHost;
    }

    public void setList(List<CourseAdapterEvaluationBean> list) {
        this.list = list;
    }

    public void setPublicConfig(PublicConfigBean publicConfig) {
        this.publicConfig = publicConfig;
    }

    /**
     * One scheduled lesson. Status and flag fields are plain ints passed through unchanged; this
     * class gives them no meaning and checks no range.
     */
    public static class DemoCourse {
        /**
         * Date and time values stay strings end to end; nothing here parses them, and startTime is
         * used twice, as subtitle and as start time.
         */
        private String classDate;
        private String startTime;
        private String endTime;
        private int status;
        private int checkStatus;
        /**
         * Passed to both chapter-config methods. There it becomes the resource key of the course
         * package and the prefix of each record-library key.
         */
        private String courseResourceId;
        private int missedLessonStatus;
        private int score;
        private int chapterId;
        private String chapterName;
        private int courseType;
        private int onlineWorkId;
        private int remedialTeachChapterId;
        private String remedialGameUrl;
        private String roomId;
        private int prepareLessons;
        private int reviewStatus;
        private int onlineWorkStatus;
        /**
         * Becomes both the id and the liveId of the list item, so those two always match for items
         * built here.
         */
        private int liveId;
        private int liveStudentId;
        private int liveCnListId;
        private int isEvaluate;
        private String remedialChapterName;
        private String coverUrl;
        private String gameHost;
        private int recordStatus;
        /**
         * Must be set before getCourseAdapterClassBean runs, because that method calls both
         * chapter-config methods on it without a null check.
         */
        private CourseConfigBean courseConfig;
        private int classHour;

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

        /**
         * Copies fields one to one into a new CLASS item, with two derived mappings: title comes
         * from chapterName and subtitle from startTime. Both id and liveId take liveId, so a
         * lesson with liveId 57 gets id 57 as well. coverUrl, classHour, remedialChapterName and
         * remedialGameUrl are not copied. Each call builds a fresh item and re-parses both chapter
         * configs.
         */
        public CourseAdapterClassBean getCourseAdapterClassBean(){
            CourseAdapterClassBean courseAdapterClassBean = new CourseAdapterClassBean(CourseAdapterType.CLASS);
            courseAdapterClassBean.setTitle(getChapterName());
            courseAdapterClassBean.setSubtitle(getStartTime());
            courseAdapterClassBean.setId(getLiveId());
            courseAdapterClassBean.setLiveId(getLiveId());
            courseAdapterClassBean.setClassDate(getClassDate());
            courseAdapterClassBean.setStartTime(getStartTime());
            courseAdapterClassBean.setEndTime(getEndTime());
            courseAdapterClassBean.setStatus(getStatus());
            courseAdapterClassBean.setCheckStatus(getCheckStatus());
            courseAdapterClassBean.setCourseResourceId(getCourseResourceId());
            courseAdapterClassBean.setGameHost(getGameHost());
            courseAdapterClassBean.setMissedLessonStatus(getMissedLessonStatus());
            courseAdapterClassBean.setScore(getScore());
            courseAdapterClassBean.setChapterId(getChapterId());
            courseAdapterClassBean.setCourseType(getCourseType());
            courseAdapterClassBean.setOnlineWorkId(getOnlineWorkId());
            courseAdapterClassBean.setRemedialTeachChapterId(getRemedialTeachChapterId());
            courseAdapterClassBean.setRoomId(getRoomId());
            courseAdapterClassBean.setPrepareLessons(getPrepareLessons());
            courseAdapterClassBean.setRecordStatus(getRecordStatus());
            courseAdapterClassBean.setReviewStatus(getReviewStatus());
            courseAdapterClassBean.setOnlineWorkStatus(getOnlineWorkStatus());
            courseAdapterClassBean.setLiveStudentId(getLiveStudentId());
            courseAdapterClassBean.setLiveCnListId(getLiveCnListId());
            courseAdapterClassBean.setIsEvaluate(getIsEvaluate());

            // true pairs with the live list and false with the record list, the same convention
            // initPublicResourceConfig uses with GlobalState.addItem. Either list may be empty
            // when its JSON is incomplete.
            courseAdapterClassBean.setChapterConfigs(true,getCourseConfig().getLiveChapterConfigs(getCourseResourceId()));
            courseAdapterClassBean.setChapterConfigs(false,getCourseConfig().getRecordChapterConfigs(getCourseResourceId()));
            return courseAdapterClassBean;
        }

        public CourseConfigBean getCourseConfig() {
            return courseConfig;
        }

        public String getCourseResourceId() {
            return courseResourceId;
        }

        public int getCourseType() {
            return courseType;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getGameHost() {
            return gameHost;
        }

        public int getIsEvaluate() {
            return isEvaluate;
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

        public int getOnlineWorkId() {
            return onlineWorkId;
        }

        public int getOnlineWorkStatus() {
            return onlineWorkStatus;
        }

        public int getPrepareLessons() {
            return prepareLessons;
        }

        public int getRecordStatus() {
            return recordStatus;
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

        public void setCourseConfig(CourseConfigBean courseConfig) {
            this.courseConfig = courseConfig;
        }

        public void setCourseResourceId(String courseResourceId) {
            this.courseResourceId = courseResourceId;
        }

        public void setCourseType(int courseType) {
            this.courseType = courseType;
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

        public void setIsEvaluate(int isEvaluate) {
            this.isEvaluate = isEvaluate;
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

        public void setOnlineWorkId(int onlineWorkId) {
            this.onlineWorkId = onlineWorkId;
        }

        public void setOnlineWorkStatus(int onlineWorkStatus) {
            this.onlineWorkStatus = onlineWorkStatus;
        }

        public void setPrepareLessons(int prepareLessons) {
            this.prepareLessons = prepareLessons;
        }

        public void setRecordStatus(int recordStatus) {
            this.recordStatus = recordStatus;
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

        /**
         * Per-lesson download config. Each variant keeps its payload as a raw JsonElement in
         * thisConfig, and the two get…Configs methods parse it on every call, returning a new list
         * each time.
         */
        public static class CourseConfigBean {

            /**
             * Live payload holder, read only by getLiveChapterConfigs; its type is this class's
             * nested LiveChapterConfigBean, not PublicConfigBean's.
             */
            private LiveChapterConfigBean liveChapterConfig;
            /**
             * Record payload holder, read only by getRecordChapterConfigs.
             */
            private RecordChapterConfigBean recordChapterConfig;

            public LiveChapterConfigBean getLiveChapterConfig() {
                return liveChapterConfig;
            }

            /**
             * Yields at most one entry, the live course package tagged COURSE_LIVE. Live libraries
             * are never added here; they reach GlobalState through PublicConfigBean instead.
             * liveChapterConfig and its thisConfig must be non-null, since both are dereferenced
             * directly.
             */
            public ArrayList<ResourceConfigBean> getLiveChapterConfigs(String courseResourceId) {
                JsonElement url = liveChapterConfig.getThisConfig();
                ArrayList<ResourceConfigBean> configBeans = new ArrayList<>();
                // A JSON null, array or primitive fails isJsonObject, so such a payload gives an
                // empty list instead of a cast failure.
                if (url.isJsonObject()) {
                    JsonObject jsonObject = (JsonObject) url;
                    String courseResource_url = JsonUtils.getString(jsonObject, "url");
                    String courseResource_md5 = JsonUtils.getString(jsonObject, "md5");
                    String courseResource_version = JsonUtils.getString(jsonObject, "version");
                    // An entry is built only when StringUtils.isEmpty returns false for each of
                    // url, md5 and version. If any one fails, no entry is added and the method
                    // returns an empty list.
                    if (!StringUtils.isEmpty(courseResource_url) && !StringUtils.isEmpty(courseResource_md5) && !StringUtils.isEmpty(courseResource_version)) {
                        ResourceConfigBean courseResourceConfig = new ResourceConfigBean();
                        courseResourceConfig.setResourceType("courseResource");
                        courseResourceConfig.setUrl(courseResource_url);
                        courseResourceConfig.setMd5(courseResource_md5);
                        courseResourceConfig.setVersion(courseResource_version);
                        // The key is the caller's courseResourceId as given, not any value from
                        // the JSON.
                        courseResourceConfig.setResourceKey(courseResourceId);
                        courseResourceConfig.setChapterConfigEnum(ChapterConfigEnum.COURSE_LIVE);
                        // The folder is derived from the package URL through
                        // RecordPaths.getClassDirPath; the live path sets no downloadKey on this
                        // entry.
                        String targetFolder = RecordPaths.getClassDirPath(courseResource_url);
                        courseResourceConfig.setTargetDir(targetFolder);
                        configBeans.add(courseResourceConfig);
                    }
                }
                return configBeans;
            }

            public RecordChapterConfigBean getRecordChapterConfig() {
                return recordChapterConfig;
            }

            // The course resource itself, followed by its courseSdk, courseShare and courseVersion libraries.
            public ArrayList<ResourceConfigBean> getRecordChapterConfigs(String courseResourceId) {
                // recordChapterConfig and its thisConfig must be non-null before this is called,
                // as both are dereferenced without a check.
                JsonElement url = recordChapterConfig.getThisConfig();
                ArrayList<ResourceConfigBean> configBeans = new ArrayList<>();
                // Non-object payloads, including JSON null, skip everything and return the empty
                // list.
                if (url.isJsonObject()) {
                    JsonObject jsonObject = (JsonObject) url;
                    String courseResource_url = JsonUtils.getString(jsonObject, "url");
                    String courseResource_md5 = JsonUtils.getString(jsonObject, "md5");
                    String courseResource_version = JsonUtils.getString(jsonObject, "version");
                    // The library blocks are nested inside this check. If the course package lacks
                    // url, md5 or version, none of courseSdk, courseShare or courseVersion is
                    // read, even when they are complete.
                    if (!StringUtils.isEmpty(courseResource_url) && !StringUtils.isEmpty(courseResource_md5) && !StringUtils.isEmpty(courseResource_version)) {
                        ResourceConfigBean courseResourceConfig = new ResourceConfigBean();
                        courseResourceConfig.setResourceType("courseResource");
                        courseResourceConfig.setUrl(courseResource_url);
                        courseResourceConfig.setMd5(courseResource_md5);
                        courseResourceConfig.setVersion(courseResource_version);
                        courseResourceConfig.setResourceKey(courseResourceId);
                        // Differs from the live path in two places: this tag is COURSE_RECORD, and
                        // the folder comes from getRecordDirPath rather than getClassDirPath.
                        courseResourceConfig.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD);
                        String targetFolder = RecordPaths.getRecordDirPath(courseResource_url);
                        courseResourceConfig.setTargetDir(targetFolder);
                        configBeans.add(courseResourceConfig);

                        // Each library is a sub-object of the package JSON. The size check skips
                        // an empty one, and the same three-field test then decides whether it is
                        // added. The three blocks are independent, and the list order is package,
                        // sdk, share, version for those present.
                        JsonObject jsonSdk = JsonUtils.getJsonObject(jsonObject, "courseSdk");
                        if (jsonSdk.size() > 0) {
                            String courseSdk_url = JsonUtils.getString(jsonSdk, "url");
                            String courseSdk_md5 = JsonUtils.getString(jsonSdk, "md5");
                            String courseSdk_version = JsonUtils.getString(jsonSdk, "version");
                            if (!StringUtils.isEmpty(courseSdk_url) && !StringUtils.isEmpty(courseSdk_md5) && !StringUtils.isEmpty(courseSdk_version)) {
                                ResourceConfigBean courseNeedPublicResourceConfig1 = new ResourceConfigBean();
                                // Library entries set a downloadKey equal to their resource type
                                // and set no target directory, unlike the course package entry.
                                courseNeedPublicResourceConfig1.setDownloadKey("courseSdk");
                                courseNeedPublicResourceConfig1.setResourceType("courseSdk");
                                courseNeedPublicResourceConfig1.setUrl(courseSdk_url);
                                courseNeedPublicResourceConfig1.setMd5(courseSdk_md5);
                                // Keys are scoped per lesson by suffix: courseResourceId "1001"
                                // gives "1001_courseSdk", which stays distinct from the package
                                // key "1001".
                                courseNeedPublicResourceConfig1.setResourceKey(courseResourceId + "_courseSdk");
                                // All three record libraries share the COURSE_RECORD_LIBS tag and
                                // are told apart by resourceType, downloadKey and key suffix.
                                courseNeedPublicResourceConfig1.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                                courseNeedPublicResourceConfig1.setVersion(courseSdk_version);
                                configBeans.add(courseNeedPublicResourceConfig1);
                            }
                        }

                        // Same pattern as courseSdk; the entry is added only when the object is
                        // non-empty and all three fields pass.
                        JsonObject jsonShare = JsonUtils.getJsonObject(jsonObject, "courseShare");
                        if (jsonShare.size() > 0) {
                            String courseShare_url = JsonUtils.getString(jsonShare, "url");
                            String courseShare_md5 = JsonUtils.getString(jsonShare, "md5");
                            String courseShare_version = JsonUtils.getString(jsonShare, "version");
                            if (!StringUtils.isEmpty(courseShare_url) && !StringUtils.isEmpty(courseShare_md5) && !StringUtils.isEmpty(courseShare_version)) {
                                ResourceConfigBean courseNeedPublicResourceConfig1 = new ResourceConfigBean();
                                courseNeedPublicResourceConfig1.setDownloadKey("courseShare");
                                courseNeedPublicResourceConfig1.setResourceType("courseShare");
                                courseNeedPublicResourceConfig1.setUrl(courseShare_url);
                                courseNeedPublicResourceConfig1.setMd5(courseShare_md5);
                                // With courseResourceId "1001" this key becomes
                                // "1001_courseShare".
                                courseNeedPublicResourceConfig1.setResourceKey(courseResourceId + "_courseShare");
                                courseNeedPublicResourceConfig1.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                                courseNeedPublicResourceConfig1.setVersion(courseShare_version);
                                configBeans.add(courseNeedPublicResourceConfig1);
                            }
                        }

                        // Last of the three libraries, so when present it is always the final
                        // entry of the list.
                        JsonObject jsonVersion = JsonUtils.getJsonObject(jsonObject, "courseVersion");
                        if (jsonVersion.size() > 0) {
                            String courseVersion_url = JsonUtils.getString(jsonVersion, "url");
                            String courseVersion_md5 = JsonUtils.getString(jsonVersion, "md5");
                            String courseVersion_version = JsonUtils.getString(jsonVersion, "version");
                            if (!StringUtils.isEmpty(courseVersion_url) && !StringUtils.isEmpty(courseVersion_md5) && !StringUtils.isEmpty(courseVersion_version)) {
                                ResourceConfigBean courseNeedPublicResourceConfig1 = new ResourceConfigBean();
                                courseNeedPublicResourceConfig1.setDownloadKey("courseVersion");
                                courseNeedPublicResourceConfig1.setResourceType("courseVersion");
                                courseNeedPublicResourceConfig1.setUrl(courseVersion_url);
                                courseNeedPublicResourceConfig1.setMd5(courseVersion_md5);
                                // With courseResourceId "1001" this key becomes
                                // "1001_courseVersion".
                                courseNeedPublicResourceConfig1.setResourceKey(courseResourceId + "_courseVersion");
                                courseNeedPublicResourceConfig1.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                                courseNeedPublicResourceConfig1.setVersion(courseVersion_version);
                                configBeans.add(courseNeedPublicResourceConfig1);
                            }
                        }
                    }
                }
                return configBeans;
            }

            public void setLiveChapterConfig(LiveChapterConfigBean liveChapterConfig) {
                this.liveChapterConfig = liveChapterConfig;
            }

            public void setRecordChapterConfig(RecordChapterConfigBean recordChapterConfig) {
                this.recordChapterConfig = recordChapterConfig;
            }

            /**
             * Typed shape of the three keys the chapter-config methods read by name from
             * thisConfig. Those methods parse the JsonElement directly rather than going through
             * this type.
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

            /**
             * Keeps the live payload as a raw JsonElement so it can hold whatever shape the JSON
             * has; getLiveChapterConfigs decides whether that shape is usable.
             */
            public static class LiveChapterConfigBean {

                private JsonElement thisConfig;

                public JsonElement getThisConfig() {
                    return thisConfig;
                }

                public void setThisConfig(JsonElement thisConfig) {
                    this.thisConfig = thisConfig;
                }
            }

            /**
             * Record counterpart. Its payload may also carry nested courseSdk, courseShare and
             * courseVersion objects, which getRecordChapterConfigs reads.
             */
            public static class RecordChapterConfigBean {
                private JsonElement thisConfig;

                public JsonElement getThisConfig() {
                    return thisConfig;
                }

                public void setThisConfig(JsonElement thisConfig) {
                    this.thisConfig = thisConfig;
                }
            }
        }
    }

    /**
     * Shared libraries, per variant. Its nested LiveChapterConfigBean and RecordChapterConfigBean
     * are different types from the same-named ones in CourseConfigBean; these hold typed library
     * beans instead of raw JSON. Inside this class the simple names resolve to the nested types
     * here.
     */
    public static class PublicConfigBean {

        /**
         * Not read by initPublicResourceConfig; only the per-library version fields reach
         * GlobalState.
         */
        private String recordVersion;
        private RecordChapterConfigBean recordChapterConfig;
        /**
         * Likewise unused by the registration, which takes versions from the courseSdk,
         * courseShare and courseVersion beans.
         */
        private String liveVersion;
        private LiveChapterConfigBean liveChapterConfig;

        public LiveChapterConfigBean getLiveChapterConfig() {
            return liveChapterConfig;
        }

        public String getLiveVersion() {
            return liveVersion;
        }

        public RecordChapterConfigBean getRecordChapterConfig() {
            return recordChapterConfig;
        }

        public String getRecordVersion() {
            return recordVersion;
        }

        /**
         * Registers six entries in order: courseSdk, courseShare and courseVersion for live with
         * flag true, then the same three for record with flag false. Values pass through as they
         * are, with none of the emptiness checks CourseConfigBean applies, so a null url still
         * reaches addItem. Both chapter configs and all six library beans must be non-null.
         */
        public void initPublicResourceConfig() {
            // Runs before any addItem, so on every call the six registrations below follow the
            // clear.
            GlobalState.clearItems();
            LiveChapterConfigBean chapterConfig = getLiveChapterConfig();
            // Each library bean getter is called three times in a row, once each for url, md5 and
            // version.
            GlobalState.addItem(true, "courseSdk", chapterConfig.getCourseSdk().getUrl(), chapterConfig.getCourseSdk().getMd5(), chapterConfig.getCourseSdk().getVersion());
            GlobalState.addItem(true, "courseShare", chapterConfig.getCourseShare().getUrl(),
                    chapterConfig.getCourseShare().getMd5(), chapterConfig.getCourseShare().getVersion());
            GlobalState.addItem(true, "courseVersion", chapterConfig.getCourseVersion().getUrl(),
                    chapterConfig.getCourseVersion().getMd5(), chapterConfig.getCourseVersion().getVersion());

            // Same three names as the live block; only the false flag distinguishes these record
            // entries from the live ones.
            RecordChapterConfigBean recordChapterConfig = getRecordChapterConfig();
            GlobalState.addItem(false, "courseSdk", recordChapterConfig.getCourseSdk().getUrl(),
                    recordChapterConfig.getCourseSdk().getMd5(), recordChapterConfig.getCourseSdk().getVersion());
            GlobalState.addItem(false, "courseShare", recordChapterConfig.getCourseShare().getUrl(),
                    recordChapterConfig.getCourseShare().getMd5(), recordChapterConfig.getCourseShare().getVersion());
            GlobalState.addItem(false, "courseVersion", recordChapterConfig.getCourseVersion().getUrl(),
                    recordChapterConfig.getCourseVersion().getMd5(), recordChapterConfig.getCourseVersion().getVersion());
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
         * Typed live-library trio. CourseSdkBean, CourseShareBean and CourseVersionBean have
         * identical fields and differ only by type.
         */
        public static class LiveChapterConfigBean {

            private CourseSdkBean courseSdk;
            private CourseShareBean courseShare;
            private CourseVersionBean courseVersion;

            public CourseSdkBean getCourseSdk() {
                return courseSdk;
            }

            public CourseShareBean getCourseShare() {
                return courseShare;
            }

            public CourseVersionBean getCourseVersion() {
                return courseVersion;
            }

            public void setCourseSdk(CourseSdkBean courseSdk) {
                this.courseSdk = courseSdk;
            }

            public void setCourseShare(CourseShareBean courseShare) {
                this.courseShare = courseShare;
            }

            public void setCourseVersion(CourseVersionBean courseVersion) {
                this.courseVersion = courseVersion;
            }

            public static class CourseSdkBean {

                private String version;
                private String url;
                private String md5;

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

            public static class CourseShareBean {

                private String version;
                private String url;
                private String md5;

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

            public static class CourseVersionBean {

                private String version;
                private String url;
                private String md5;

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
         * Record counterpart of the live trio. Its X-suffixed beans mirror the live ones field for
         * field, so the record types stay separate from the live ones.
         */
        public static class RecordChapterConfigBean {

            private CourseSdkBeanX courseSdk;
            private CourseShareBeanX courseShare;
            private CourseVersionBeanX courseVersion;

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

            public static class CourseSdkBeanX {

                private String version;
                private String url;
                private String md5;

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

            public static class CourseShareBeanX {

                private String version;
                private String url;
                private String md5;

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

            public static class CourseVersionBeanX {

                private String version;
                private String url;
                private String md5;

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
