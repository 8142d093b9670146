/*
 * Models one course record and its chapter list, and turns each chapter into a
 * CourseAdapterClassBean with download descriptors for its resources. The course-level class is a
 * plain holder whose chapterList carries ChapterListBean items. getCourseAdapterClassBean copies
 * chapter fields into a CLASS-type adapter bean. When the chapter has a courseConfig, it also asks
 * CourseConfigBean for live and record ResourceConfigBean lists. Those lists are built from raw
 * JsonElement configs that are checked for url, md5 and version. Record entries get target
 * directories rooted at the config's publicVersion, and live entries get a directory derived from
 * the url.
 */
package com.fendadex.obberen.pad.bean;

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
 * Course-level holder; every accessor reads or writes its field directly, and the list getter
 * returns the stored list itself, so changes a caller makes to it are seen by this object.
 */
public class CourseAiRecordBean {

    /**
     * The int fields start at 0 unless a setter assigns them, so a value of 0 cannot be told apart
     * from one that was never set.
     */
    private int campEvalId;
    private int campEvalStatus;
    private int campId;
    private int chapterNum;
    private String coverUrl;
    private int getCert;
    private int hourTotal;
    private int id;
    private int medalType;
    private String name;
    private int pid;
    private int presetNum;
    private int recordCourseId;
    private int status;
    private int useHour;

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

    public int getCampId() {
        return campId;
    }

    public void setCampId(int campId) {
        this.campId = campId;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getGetCert() {
        return getCert;
    }

    public void setGetCert(int getCert) {
        this.getCert = getCert;
    }

    public int getHourTotal() {
        return hourTotal;
    }

    public void setHourTotal(int hourTotal) {
        this.hourTotal = hourTotal;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMedalType() {
        return medalType;
    }

    public void setMedalType(int medalType) {
        this.medalType = medalType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPresetNum() {
        return presetNum;
    }

    public void setPresetNum(int presetNum) {
        this.presetNum = presetNum;
    }

    public int getRecordCourseId() {
        return recordCourseId;
    }

    public void setRecordCourseId(int recordCourseId) {
        this.recordCourseId = recordCourseId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUseHour() {
        return useHour;
    }

    public void setUseHour(int useHour) {
        this.useHour = useHour;
    }

    /** 章节数据 */
    private List<ChapterListBean> chapterList;

    /**
     * Returns null until setChapterList has been called, so callers that loop over chapters must
     * check for null first.
     */
    public List<ChapterListBean> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<ChapterListBean> chapterList) {
        this.chapterList = chapterList;
    }

    /**
     * One chapter of the course; most fields have both accessors, but courseResourceId, previewId,
     * previewStatus and subjectId have only getters in this class.
     */
    public static class ChapterListBean {
        private int campChapterId;  //课节id
        private int chapterId;      //章节id
        private String chapterName;
        private int checkStatus;
        private int onlineWorkId;   //作品id
        private int onlineWorkStatus; //作品状态
        private String checkStatusStr;
        /** 课程配置 */
        private CourseConfigBean courseConfig;
        /**
         * Not read by getCourseAdapterClassBean, which takes the resource id from its argument
         * instead of this field.
         */
        private String courseResourceId;
        private String coverUrl;
        private String endTime;
        private String gameHost;
        private int liveId;
        private int liveStatus;
        private String liveStatusStr;
        private int lockStatus;
        private int previewId;
        private int previewStatus;
        private int relationId;
        private int reserveCount;
        private int reviewChapterId;
        private int sort;
        private int starNum;
        private String startTime;
        private int studyStatus;
        private String studyTime;
        private String tableName;
        private String unlockTime;
        private String gameUrl;
        private int type; // 作品类型
        private int subjectId;
        /**
         * Explicitly starts at 0 and is copied unchanged into the adapter bean's course type.
         */
        private int courseType = 0;

        public int getCampChapterId() {
            return campChapterId;
        }

        public void setCampChapterId(int campChapterId) {
            this.campChapterId = campChapterId;
        }

        public int getChapterId() {
            return chapterId;
        }

        public void setChapterId(int chapterId) {
            this.chapterId = chapterId;
        }

        public String getChapterName() {
            return chapterName;
        }

        public void setChapterName(String chapterName) {
            this.chapterName = chapterName;
        }

        public int getCheckStatus() {
            return checkStatus;
        }

        public void setCheckStatus(int checkStatus) {
            this.checkStatus = checkStatus;
        }

        public String getCheckStatusStr() {
            return checkStatusStr;
        }

        public void setCheckStatusStr(String checkStatusStr) {
            this.checkStatusStr = checkStatusStr;
        }

        public CourseConfigBean getCourseConfig() {
            return courseConfig;
        }

        public void setCourseConfig(CourseConfigBean courseConfig) {
            this.courseConfig = courseConfig;
        }

        public String getCourseResourceId() {
            return courseResourceId;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getGameHost() {
            return gameHost;
        }

        public void setGameHost(String gameHost) {
            this.gameHost = gameHost;
        }

        public int getLiveId() {
            return liveId;
        }

        public void setLiveId(int liveId) {
            this.liveId = liveId;
        }

        public int getLiveStatus() {
            return liveStatus;
        }

        public void setLiveStatus(int liveStatus) {
            this.liveStatus = liveStatus;
        }

        public String getLiveStatusStr() {
            return liveStatusStr;
        }

        public void setLiveStatusStr(String liveStatusStr) {
            this.liveStatusStr = liveStatusStr;
        }

        public int getLockStatus() {
            return lockStatus;
        }

        public void setLockStatus(int lockStatus) {
            this.lockStatus = lockStatus;
        }

        public int getOnlineWorkId() {
            return onlineWorkId;
        }

        public void setOnlineWorkId(int onlineWorkId) {
            this.onlineWorkId = onlineWorkId;
        }

        public int getOnlineWorkStatus() {
            return onlineWorkStatus;
        }

        public void setOnlineWorkStatus(int onlineWorkStatus) {
            this.onlineWorkStatus = onlineWorkStatus;
        }

        public int getPreviewId() {
            return previewId;
        }

        public int getPreviewStatus() {
            return previewStatus;
        }

        public int getRelationId() {
            return relationId;
        }

        public void setRelationId(int relationId) {
            this.relationId = relationId;
        }

        public int getReserveCount() {
            return reserveCount;
        }

        public void setReserveCount(int reserveCount) {
            this.reserveCount = reserveCount;
        }

        public int getReviewChapterId() {
            return reviewChapterId;
        }

        public void setReviewChapterId(int reviewChapterId) {
            this.reviewChapterId = reviewChapterId;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public int getStarNum() {
            return starNum;
        }

        public void setStarNum(int starNum) {
            this.starNum = starNum;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public int getStudyStatus() {
            return studyStatus;
        }

        public void setStudyStatus(int studyStatus) {
            this.studyStatus = studyStatus;
        }

        public String getStudyTime() {
            return studyTime;
        }

        public void setStudyTime(String studyTime) {
            this.studyTime = studyTime;
        }

        public String getTableName() {
            return tableName;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        public String getUnlockTime() {
            return unlockTime;
        }

        public void setUnlockTime(String unlockTime) {
            this.unlockTime = unlockTime;
        }

        public String getGameUrl() {
            return gameUrl;
        }

        public void setGameUrl(String gameUrl) {
            this.gameUrl = gameUrl;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getSubjectId() {
            return subjectId;
        }

        /**
         * Builds a CLASS adapter bean from this chapter: liveId fills both id and liveId,
         * startTime fills both subtitle and start time, the chapter's type becomes the work type,
         * and sessionRecordCourseId becomes the resource id for the bean and for every download
         * entry. Chapter configs are attached only when courseConfig is non-null. In that case
         * both liveChapterConfig and recordChapterConfig, and their thisConfig values, must be
         * non-null, since both config methods dereference them without a check.
         */
        public CourseAdapterClassBean getCourseAdapterClassBean(String sessionRecordCourseId) {
            CourseAdapterClassBean classBean = new CourseAdapterClassBean(CourseAdapterType.CLASS);
            classBean.setTitle(getChapterName());
            classBean.setSubtitle(getStartTime());
            classBean.setId(getLiveId());
            classBean.setLiveId(getLiveId());
            classBean.setStartTime(getStartTime());
            classBean.setEndTime(getEndTime());
            classBean.setCheckStatus(getCheckStatus());
            classBean.setCourseResourceId(sessionRecordCourseId);
            classBean.setGameHost(getGameHost());
            classBean.setChapterId(getChapterId());
            classBean.setCourseType(getCourseType());
            classBean.setOnlineWorkStatus(getOnlineWorkStatus());
            classBean.setSubjectId(getSubjectId());
            classBean.setCampChapterId(getCampChapterId());
            classBean.setWorkType(getType());
            // With no courseConfig neither setChapterConfigs call is made, and the bean is
            // returned with only the copied fields.
            if (getCourseConfig() != null) {
                // The live list is passed with true and the record list with false, each built for
                // the same sessionRecordCourseId key.
                classBean.setChapterConfigs(true, getCourseConfig().getLiveChapterConfigs(sessionRecordCourseId));
                classBean.setChapterConfigs(false, getCourseConfig().getRecordChapterConfigs(sessionRecordCourseId));
            }
            return classBean;
        }

        public int getCourseType() {
            return courseType;
        }

        public void setCourseType(int courseType) {
            this.courseType = courseType;
        }

        /**
         * Holds the live and record config parts of a chapter; each part keeps its data as a raw
         * JsonElement that the two methods below turn into download entries.
         */
        public static class CourseConfigBean {
            private LiveChapterConfigBean liveChapterConfig;
            private RecordChapterConfigBean recordChapterConfig;

            public LiveChapterConfigBean getLiveChapterConfig() {
                return liveChapterConfig;
            }

            public void setLiveChapterConfig(LiveChapterConfigBean liveChapterConfig) {
                this.liveChapterConfig = liveChapterConfig;
            }

            public RecordChapterConfigBean getRecordChapterConfig() {
                return recordChapterConfig;
            }

            public void setRecordChapterConfig(RecordChapterConfigBean recordChapterConfig) {
                this.recordChapterConfig = recordChapterConfig;
            }

            /**
             * Returns at most one entry, and returns an empty list when thisConfig is not a JSON
             * object or when StringUtils.isEmpty holds for any of url, md5 or version.
             * liveChapterConfig and its thisConfig must be non-null, because both are dereferenced
             * without a check.
             */
            public ArrayList<ResourceConfigBean> getLiveChapterConfigs(String courseResourceId) {
                JsonElement jsonElement = liveChapterConfig.getThisConfig();
                ArrayList<ResourceConfigBean> resourceConfigs = new ArrayList<>();

                // A JSON null, array or primitive skips the block, so the method returns an empty
                // list and does not throw.
                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = (JsonObject) jsonElement;
                    String url = JsonUtils.getString(jsonObject, "url");
                    String md5 = JsonUtils.getString(jsonObject, "md5");
                    String version = JsonUtils.getString(jsonObject, "version");
                    // For example, an object with url and md5 but a version that
                    // JsonUtils.getString gives as null or "" produces no entry, because all three
                    // values must be non-empty.
                    if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(md5) && !StringUtils.isEmpty(version)) {
                        ResourceConfigBean resourceConfig = new ResourceConfigBean();
                        resourceConfig.setResourceType("courseResource");
                        resourceConfig.setUrl(url);
                        resourceConfig.setMd5(md5);
                        resourceConfig.setVersion(version);
                        resourceConfig.setResourceKey(courseResourceId);
                        resourceConfig.setChapterConfigEnum(ChapterConfigEnum.COURSE_LIVE);
                        // The live target directory depends only on the url through
                        // RecordPaths.getClassDirPath; unlike record entries, no publicVersion
                        // prefix is added.
                        String extPath = RecordPaths.getClassDirPath(url);
                        resourceConfig.setTargetDir(extPath);
                        resourceConfigs.add(resourceConfig);
                    }
                }
                return resourceConfigs;
            }

            /**
             * Returns zero to four entries in a fixed order: the main record resource first, then
             * courseSdk, courseShare and courseVersion. Each extra entry needs a non-empty
             * sub-object with non-empty url, md5 and version. The extra entries are looked at only
             * after the main entry has qualified, so a record config without a valid main url, md5
             * and version yields an empty list even if its sub-objects are complete.
             * recordChapterConfig and its thisConfig must be non-null.
             */
            public ArrayList<ResourceConfigBean> getRecordChapterConfigs(String courseResourceId) {
                JsonElement jsonElement = recordChapterConfig.getThisConfig();
                ArrayList<ResourceConfigBean> resourceConfigs = new ArrayList<>();

                if (jsonElement.isJsonObject()) {
                    JsonObject jsonObject = (JsonObject) jsonElement;
                    String url = JsonUtils.getString(jsonObject, "url");
                    String md5 = JsonUtils.getString(jsonObject, "md5");
                    String recordVersion = JsonUtils.getString(jsonObject, "version");
                    // publicVersion is read but never checked; it becomes the leading directory of
                    // every target dir built below, so an empty value leaves just the separator.
                    String publicVersion = JsonUtils.getString(jsonObject, "publicVersion");
                    // Only the main resource's three values decide whether anything is added;
                    // publicVersion is not part of this test.
                    if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(md5) && !StringUtils.isEmpty(recordVersion)) {
                        ResourceConfigBean resourceConfig = new ResourceConfigBean();
                        resourceConfig.setResourceType("courseResource");
                        resourceConfig.setUrl(url);
                        resourceConfig.setMd5(md5);
                        resourceConfig.setResourceKey(courseResourceId);
                        resourceConfig.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD);
                        // For example, with publicVersion "v2" and "/" as separator, the target
                        // dir is "/v2" followed by whatever RecordPaths.getRecordDirPath returns
                        // for the url.
                        String extPath = File.separator + publicVersion + RecordPaths.getRecordDirPath(url);
                        resourceConfig.setTargetDir(extPath);
                        resourceConfig.setVersion(recordVersion);
                        resourceConfigs.add(resourceConfig);

                        // size() is called on the result directly, so this relies on
                        // JsonUtils.getJsonObject returning an object rather than null when the
                        // key is absent; an empty object is skipped by the size check.
                        JsonObject courseSdkJson = JsonUtils.getJsonObject(jsonObject, "courseSdk");
                        if (courseSdkJson.size() > 0) {
                            // Reassigning these locals does not change the main entry, because it
                            // already holds references to the earlier String values, which are
                            // immutable.
                            url = JsonUtils.getString(courseSdkJson, "url");
                            md5 = JsonUtils.getString(courseSdkJson, "md5");
                            recordVersion = JsonUtils.getString(courseSdkJson, "version");
                            if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(md5) && !StringUtils.isEmpty(recordVersion)) {
                                ResourceConfigBean sdkConfig = new ResourceConfigBean();
                                // Unlike the main entry, the library entries set a download key
                                // equal to their resource type.
                                sdkConfig.setDownloadKey("courseSdk");
                                sdkConfig.setResourceType("courseSdk");
                                sdkConfig.setUrl(url);
                                sdkConfig.setMd5(md5);
                                // The suffix keeps the keys distinct from the main entry; for
                                // example, courseResourceId "123" gives "123_courseSdk".
                                sdkConfig.setResourceKey(courseResourceId + "_courseSdk");
                                sdkConfig.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                                // The target dir is only the separator plus publicVersion, so with
                                // "v2" the sdk, share and version entries all go to "/v2", the
                                // same root that prefixes the main record directory.
                                String libPath = File.separator + publicVersion;
                                sdkConfig.setTargetDir(libPath);
                                sdkConfig.setVersion(recordVersion);
                                resourceConfigs.add(sdkConfig);
                            }
                        }

                        // Same checks and layout as the courseSdk block, with "courseShare" as
                        // download key, resource type and key suffix.
                        JsonObject courseShareJson = JsonUtils.getJsonObject(jsonObject, "courseShare");
                        if (courseShareJson.size() > 0) {
                            url = JsonUtils.getString(courseShareJson, "url");
                            md5 = JsonUtils.getString(courseShareJson, "md5");
                            recordVersion = JsonUtils.getString(courseShareJson, "version");
                            if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(md5) && !StringUtils.isEmpty(recordVersion)) {
                                ResourceConfigBean shareConfig = new ResourceConfigBean();
                                shareConfig.setDownloadKey("courseShare");
                                shareConfig.setResourceType("courseShare");
                                shareConfig.setUrl(url);
                                shareConfig.setMd5(md5);
                                // With courseResourceId "123" this gives "123_courseShare",
                                // distinct from the main and sdk keys.
                                shareConfig.setResourceKey(courseResourceId + "_courseShare");
                                shareConfig.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                                String sdkPath = File.separator + publicVersion;
                                shareConfig.setTargetDir(sdkPath);
                                shareConfig.setVersion(recordVersion);
                                resourceConfigs.add(shareConfig);
                            }
                        }

                        // Same checks and layout again, with "courseVersion" as download key,
                        // resource type and key suffix; this entry is appended last when present.
                        JsonObject courseVersionJson = JsonUtils.getJsonObject(jsonObject, "courseVersion");
                        if (courseVersionJson.size() > 0) {
                            url = JsonUtils.getString(courseVersionJson, "url");
                            md5 = JsonUtils.getString(courseVersionJson, "md5");
                            recordVersion = JsonUtils.getString(courseVersionJson, "version");
                            if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(md5) && !StringUtils.isEmpty(recordVersion)) {
                                ResourceConfigBean versionConfig = new ResourceConfigBean();
                                versionConfig.setDownloadKey("courseVersion");
                                versionConfig.setResourceType("courseVersion");
                                versionConfig.setUrl(url);
                                versionConfig.setMd5(md5);
                                // With courseResourceId "123" this gives "123_courseVersion".
                                versionConfig.setResourceKey(courseResourceId + "_courseVersion");
                                versionConfig.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                                String versionPath = File.separator + publicVersion;
                                versionConfig.setTargetDir(versionPath);
                                versionConfig.setVersion(recordVersion);
                                resourceConfigs.add(versionConfig);
                            }
                        }
                    }
                }
                return resourceConfigs;
            }

            /**
             * Live config part; it has only a getter here, and its JSON shape is not checked until
             * getLiveChapterConfigs looks at it.
             */
            public static class LiveChapterConfigBean {
                /** 使用{@link JsonElement}得到具体的数据 */
                private JsonElement thisConfig;

                public JsonElement getThisConfig() {
                    return thisConfig;
                }
            }

            /**
             * Record config part; unlike the live part it also has a setter, so thisConfig can be
             * replaced after construction.
             */
            public static class RecordChapterConfigBean {
                public void setThisConfig(JsonElement thisConfig) {
                    this.thisConfig = thisConfig;
                }

                private JsonElement thisConfig;

                /**
                 * Returns the "publicVersion" value when thisConfig is a JSON object and "" for
                 * any other JSON type; thisConfig must be non-null, since it is dereferenced
                 * without a check.
                 */
                public String getPublicVersion() {
                    if (thisConfig.isJsonObject()) {
                        JsonObject jsonObject = (JsonObject) thisConfig;
                        return JsonUtils.getString(jsonObject, "publicVersion");
                    }
                    return "";
                }

                public JsonElement getThisConfig() {
                    return thisConfig;
                }
            }
        }

    }
}
