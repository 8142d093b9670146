/*
 * Models a lesson list plus shared library download settings, turning JSON-shaped fields into
 * download descriptors. PublicConfigBean.initPublicResourceConfig copies the url, md5 and version
 * of courseSdk, courseShare and courseVersion into GlobalState: the live set with the flag true,
 * the record set with false. Each ListBean is one lesson; getCourseAdapterClassBean copies its
 * fields into a CLASS adapter entry. When courseConfig is set, that entry also gets the
 * ResourceConfigBean lists that CourseConfigBean builds from raw JsonElement values, skipping any
 * entry whose url, md5 or version is empty.
 */
package com.fendadex.obberen.pad.bean;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.obberen.pad.course.RecordPaths;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.enums.CourseAdapterType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CourseAiLessonBean {

    /**
     * Lessons; ListBean.getCourseAdapterClassBean turns each one into an adapter entry.
     */
    private List<ListBean> list;

    /**
     * List-level host. Each ListBean also carries its own gameHost, and getCourseAdapterClassBean
     * copies the lesson's value, not this one.
     */
    private String gameHost;

    /**
     * Shared library settings. Nothing in this class calls initPublicResourceConfig, so it has to
     * be invoked on this object to push the libraries into GlobalState.
     */
    private PublicConfigBean publicConfig;

    public PublicConfigBean getPublicConfig() {
        return publicConfig;
    }

    public void setPublicConfig(PublicConfigBean publicConfig) {
        this.publicConfig = publicConfig;
    }

    public String getGameHost() {
        return gameHost;
    }

    public void setGameHost(String gameHost) {
        this.gameHost = gameHost;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Public library settings split into a live set and a record set. Each set names courseSdk,
     * courseShare and courseVersion, each with a url, md5 and version. liveVersion and
     * recordVersion are stored alongside, but initPublicResourceConfig does not pass them to
     * GlobalState.
     */
    public static class PublicConfigBean {
        private LiveChapterConfigBean liveChapterConfig;
        private String liveVersion;
        private RecordChapterConfigBean recordChapterConfig;
        private String recordVersion;

        public LiveChapterConfigBean getLiveChapterConfig() {
            return liveChapterConfig;
        }

        public void setLiveChapterConfig(LiveChapterConfigBean liveChapterConfig) {
            this.liveChapterConfig = liveChapterConfig;
        }

        public String getLiveVersion() {
            return liveVersion;
        }

        public void setLiveVersion(String liveVersion) {
            this.liveVersion = liveVersion;
        }

        public RecordChapterConfigBean getRecordChapterConfig() {
            return recordChapterConfig;
        }

        public void setRecordChapterConfig(RecordChapterConfigBean recordChapterConfig) {
            this.recordChapterConfig = recordChapterConfig;
        }

        public String getRecordVersion() {
            return recordVersion;
        }

        public void setRecordVersion(String recordVersion) {
            this.recordVersion = recordVersion;
        }

        /**
         * Live set of the three libraries; initPublicResourceConfig registers its entries with the
         * flag true.
         */
        public static class LiveChapterConfigBean {
            private CourseSdkBean courseSdk;
            private CourseShareBean courseShare;
            private CourseVersionBean courseVersion;

            public CourseSdkBean getCourseSdk() {
                return courseSdk;
            }

            public void setCourseSdk(CourseSdkBean courseSdk) {
                this.courseSdk = courseSdk;
            }

            public CourseShareBean getCourseShare() {
                return courseShare;
            }

            public void setCourseShare(CourseShareBean courseShare) {
                this.courseShare = courseShare;
            }

            public CourseVersionBean getCourseVersion() {
                return courseVersion;
            }

            public void setCourseVersion(CourseVersionBean courseVersion) {
                this.courseVersion = courseVersion;
            }

            /**
             * Its url, md5 and version go to GlobalState.addItem in that order, under the key
             * courseSdk.
             */
            public static class CourseSdkBean {
                private String md5;
                private String url;
                private String version;

                public String getMd5() {
                    return md5;
                }

                public void setMd5(String md5) {
                    this.md5 = md5;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getVersion() {
                    return version;
                }

                public void setVersion(String version) {
                    this.version = version;
                }
            }

            /**
             * Passed to GlobalState.addItem under the key courseShare, in the same url, md5,
             * version order.
             */
            public static class CourseShareBean {
                private String md5;
                private String url;
                private String version;

                public String getMd5() {
                    return md5;
                }

                public void setMd5(String md5) {
                    this.md5 = md5;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getVersion() {
                    return version;
                }

                public void setVersion(String version) {
                    this.version = version;
                }
            }

            /**
             * Passed to GlobalState.addItem under the key courseVersion, in the same url, md5,
             * version order.
             */
            public static class CourseVersionBean {
                private String md5;
                private String url;
                private String version;

                public String getMd5() {
                    return md5;
                }

                public void setMd5(String md5) {
                    this.md5 = md5;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getVersion() {
                    return version;
                }

                public void setVersion(String version) {
                    this.version = version;
                }
            }
        }

        /**
         * Record set. It has the same shape as the live set but uses X-suffixed nested types, and
         * its entries are registered with the flag false.
         */
        public static class RecordChapterConfigBean {
            private CourseSdkBeanX courseSdk;
            private CourseShareBeanX courseShare;
            private CourseVersionBeanX courseVersion;

            public CourseSdkBeanX getCourseSdk() {
                return courseSdk;
            }

            public void setCourseSdk(CourseSdkBeanX courseSdk) {
                this.courseSdk = courseSdk;
            }

            public CourseShareBeanX getCourseShare() {
                return courseShare;
            }

            public void setCourseShare(CourseShareBeanX courseShare) {
                this.courseShare = courseShare;
            }

            public CourseVersionBeanX getCourseVersion() {
                return courseVersion;
            }

            public void setCourseVersion(CourseVersionBeanX courseVersion) {
                this.courseVersion = courseVersion;
            }

            /**
             * Record counterpart of CourseSdkBean, added under the key courseSdk with the flag
             * false.
             */
            public static class CourseSdkBeanX {
                private String md5;
                private String url;
                private String version;

                public String getMd5() {
                    return md5;
                }

                public void setMd5(String md5) {
                    this.md5 = md5;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getVersion() {
                    return version;
                }

                public void setVersion(String version) {
                    this.version = version;
                }
            }

            /**
             * Record counterpart of CourseShareBean, added under the key courseShare with the flag
             * false.
             */
            public static class CourseShareBeanX {
                private String md5;
                private String url;
                private String version;

                public String getMd5() {
                    return md5;
                }

                public void setMd5(String md5) {
                    this.md5 = md5;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getVersion() {
                    return version;
                }

                public void setVersion(String version) {
                    this.version = version;
                }
            }

            /**
             * Record counterpart of CourseVersionBean, added under the key courseVersion with the
             * flag false.
             */
            public static class CourseVersionBeanX {
                private String md5;
                private String url;
                private String version;

                public String getMd5() {
                    return md5;
                }

                public void setMd5(String md5) {
                    this.md5 = md5;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public String getVersion() {
                    return version;
                }

                public void setVersion(String version) {
                    this.version = version;
                }
            }
        }

        /**
         * Adds six entries to GlobalState: courseSdk, courseShare and courseVersion from the live
         * set with true, then the same three keys from the record set with false. Every nested
         * bean must be non-null. A missing one throws NullPointerException partway through, after
         * clearItems has already run and with only the earlier entries added.
         */
        public void initPublicResourceConfig() {
            // Runs before either set is read, so it takes effect even when a later null throws.
            GlobalState.clearItems();
            final LiveChapterConfigBean liveChapterConfig = getLiveChapterConfig();
            GlobalState.addItem(true, "courseSdk", liveChapterConfig.getCourseSdk().getUrl(), liveChapterConfig.getCourseSdk().getMd5(), liveChapterConfig.getCourseSdk().getVersion());
            GlobalState.addItem(true, "courseShare", liveChapterConfig.getCourseShare().getUrl(), liveChapterConfig.getCourseShare().getMd5(), liveChapterConfig.getCourseShare().getVersion());
            GlobalState.addItem(true, "courseVersion", liveChapterConfig.getCourseVersion().getUrl(), liveChapterConfig.getCourseVersion().getMd5(), liveChapterConfig.getCourseVersion().getVersion());

            // Same three keys as above. The false flag, and the values, are all that set these
            // record entries apart from the live ones.
            final RecordChapterConfigBean recordChapterConfig = getRecordChapterConfig();
            GlobalState.addItem(false, "courseSdk", recordChapterConfig.getCourseSdk().getUrl(), recordChapterConfig.getCourseSdk().getMd5(), recordChapterConfig.getCourseSdk().getVersion());
            GlobalState.addItem(false, "courseShare", recordChapterConfig.getCourseShare().getUrl(), recordChapterConfig.getCourseShare().getMd5(), recordChapterConfig.getCourseShare().getVersion());
            GlobalState.addItem(false, "courseVersion", recordChapterConfig.getCourseVersion().getUrl(), recordChapterConfig.getCourseVersion().getMd5(), recordChapterConfig.getCourseVersion().getVersion());
        }
    }


    /**
     * One lesson in the list, with ids, time strings, status codes and its own courseConfig.
     */
    public static class ListBean {

        private int chapterId;
        private String chapterName;
        private int checkStatus;
        private String classDate;
        private int classHour;
        /**
         * Optional. When it is null, getCourseAdapterClassBean attaches no resource lists.
         */
        private CourseConfigBean courseConfig;
        /**
         * Used unchanged as the resource key of the chapter entries, and as the prefix of the
         * library keys built by getRecordChapterConfigs.
         */
        private String courseResourceId;
        private int courseType;
        private String endTime;
        /**
         * Per-lesson host, copied into the adapter entry instead of the list-level
         * CourseAiLessonBean.gameHost.
         */
        private String gameHost;
        private int liveCnListId;
        private int liveId;
        private int liveStudentId;
        private int missedLessonStatus;
        private int onlineWorkStatus;
        private int prepareLessons;
        private String remedialChapterName;
        /**
         * May be null. The getter turns null into an empty string through
         * StringUtils.null2Length0.
         */
        private String remedialGameUrl;
        private int remedialTeachChapterId;
        private int reviewStatus;
        private String roomId;
        private int score;
        private String startTime;
        private int status;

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

        public String getClassDate() {
            return classDate;
        }

        public void setClassDate(String classDate) {
            this.classDate = classDate;
        }

        public int getClassHour() {
            return classHour;
        }

        public void setClassHour(int classHour) {
            this.classHour = classHour;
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

        public void setCourseResourceId(String courseResourceId) {
            this.courseResourceId = courseResourceId;
        }

        public int getCourseType() {
            return courseType;
        }

        public void setCourseType(int courseType) {
            this.courseType = courseType;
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

        public int getLiveCnListId() {
            return liveCnListId;
        }

        public void setLiveCnListId(int liveCnListId) {
            this.liveCnListId = liveCnListId;
        }

        public int getLiveId() {
            return liveId;
        }

        public void setLiveId(int liveId) {
            this.liveId = liveId;
        }

        public int getLiveStudentId() {
            return liveStudentId;
        }

        public void setLiveStudentId(int liveStudentId) {
            this.liveStudentId = liveStudentId;
        }

        public int getMissedLessonStatus() {
            return missedLessonStatus;
        }

        public void setMissedLessonStatus(int missedLessonStatus) {
            this.missedLessonStatus = missedLessonStatus;
        }

        public int getOnlineWorkStatus() {
            return onlineWorkStatus;
        }

        public void setOnlineWorkStatus(int onlineWorkStatus) {
            this.onlineWorkStatus = onlineWorkStatus;
        }

        public int getPrepareLessons() {
            return prepareLessons;
        }

        public void setPrepareLessons(int prepareLessons) {
            this.prepareLessons = prepareLessons;
        }

        public String getRemedialChapterName() {
            return remedialChapterName;
        }

        public void setRemedialChapterName(String remedialChapterName) {
            this.remedialChapterName = remedialChapterName;
        }

        /**
         * Unlike the other getters, this one returns remedialGameUrl passed through
         * StringUtils.null2Length0 rather than the raw field. getCourseAdapterClassBean copies this
         * result.
         */
        public String getRemedialGameUrl() {
            return StringUtils.null2Length0(remedialGameUrl);
        }

        public void setRemedialGameUrl(String remedialGameUrl) {
            this.remedialGameUrl = remedialGameUrl;
        }

        public int getRemedialTeachChapterId() {
            return remedialTeachChapterId;
        }

        public void setRemedialTeachChapterId(int remedialTeachChapterId) {
            this.remedialTeachChapterId = remedialTeachChapterId;
        }

        public int getReviewStatus() {
            return reviewStatus;
        }

        public void setReviewStatus(int reviewStatus) {
            this.reviewStatus = reviewStatus;
        }

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Raw per-lesson chapter configuration. The two builder methods below turn it into
         * ResourceConfigBean lists, one for live and one for record.
         */
        public static class CourseConfigBean {
            private LiveChapterConfigBeanX liveChapterConfig;
            private RecordChapterConfigBeanX recordChapterConfig;

            public LiveChapterConfigBeanX getLiveChapterConfig() {
                return liveChapterConfig;
            }

            public void setLiveChapterConfig(LiveChapterConfigBeanX liveChapterConfig) {
                this.liveChapterConfig = liveChapterConfig;
            }

            public RecordChapterConfigBeanX getRecordChapterConfig() {
                return recordChapterConfig;
            }

            public void setRecordChapterConfig(RecordChapterConfigBeanX recordChapterConfig) {
                this.recordChapterConfig = recordChapterConfig;
            }

            public static class LiveChapterConfigBeanX {
                /**
                 * Kept as a JsonElement, not a typed bean, so getLiveChapterConfigs can first
                 * check isJsonObject and then read url, md5 and version by name.
                 */
                private JsonElement thisConfig;

                public JsonElement getThisConfig() {
                    return thisConfig;
                }

                public void setThisConfig(JsonElement thisConfig) {
                    this.thisConfig = thisConfig;
                }

                /**
                 * Names the url, md5 and version fields that getLiveChapterConfigs reads from
                 * thisConfig by name.
                 */
                public static class ThisConfigBean {
                    private String md5;
                    private String url;
                    private String version;

                    public String getMd5() {
                        return md5;
                    }

                    public void setMd5(String md5) {
                        this.md5 = md5;
                    }

                    public String getUrl() {
                        return url;
                    }

                    public void setUrl(String url) {
                        this.url = url;
                    }

                    public String getVersion() {
                        return version;
                    }

                    public void setVersion(String version) {
                        this.version = version;
                    }
                }
            }

            public static class RecordChapterConfigBeanX {
                /**
                 * Besides url, md5 and version, getRecordChapterConfigs reads publicVersion and
                 * the nested courseSdk, courseShare and courseVersion objects from this element.
                 */
                private JsonElement thisConfig;

                public JsonElement getThisConfig() {
                    return thisConfig;
                }

                public void setThisConfig(JsonElement thisConfig) {
                    this.thisConfig = thisConfig;
                }

                /**
                 * Names the record url, md5 and version that getRecordChapterConfigs reads from
                 * thisConfig. publicVersion and the library objects are read there by name as
                 * well.
                 */
                public static class ThisConfigBean {
                    private String md5;
                    private String url;
                    private String version;

                    public String getMd5() {
                        return md5;
                    }

                    public void setMd5(String md5) {
                        this.md5 = md5;
                    }

                    public String getUrl() {
                        return url;
                    }

                    public void setUrl(String url) {
                        this.url = url;
                    }

                    public String getVersion() {
                        return version;
                    }

                    public void setVersion(String version) {
                        this.version = version;
                    }
                }
            }

            /**
             * Returns at most one COURSE_LIVE entry keyed by courseResourceId. liveChapterConfig
             * and its thisConfig must be non-null. A thisConfig that is not a JSON object, or one
             * where StringUtils.isEmpty holds for url, md5 or version, gives an empty list.
             */
            public ArrayList<ResourceConfigBean> getLiveChapterConfigs(String courseResourceId) {
                final JsonElement thisConfig = liveChapterConfig.getThisConfig();
                ArrayList<ResourceConfigBean> configBeans = new ArrayList<>();
                // Any other JSON kind, including JsonNull, skips this block and returns the empty
                // list created above.
                if (thisConfig.isJsonObject()) {
                    final JsonObject jsonConfig = (JsonObject) thisConfig;
                    final String url = JsonUtils.getString(jsonConfig, "url");
                    final String md5 = JsonUtils.getString(jsonConfig,"md5");
                    final String version = JsonUtils.getString(jsonConfig,"version");
                    // All three fields must be non-empty; a single empty one drops the whole
                    // entry.
                    if (StringUtils.isEmpty(url) || StringUtils.isEmpty(md5) || StringUtils.isEmpty(version)) {
                        return configBeans;
                    }

                    final ResourceConfigBean resourceConfigBean = new ResourceConfigBean();
                    resourceConfigBean.setResourceType("courseResource");
                    resourceConfigBean.setUrl(url);
                    resourceConfigBean.setMd5(md5);
                    resourceConfigBean.setVersion(version);
                    // The key is courseResourceId exactly as given, with no suffix, unlike the
                    // library entries built in getRecordChapterConfigs.
                    resourceConfigBean.setResourceKey(courseResourceId);
                    resourceConfigBean.setChapterConfigEnum(ChapterConfigEnum.COURSE_LIVE);
                    // RecordPaths.getClassDirPath derives the target directory from the url alone.
                    // Unlike the record path, no version prefix is added.
                    resourceConfigBean.setTargetDir(RecordPaths.getClassDirPath(url));
                    configBeans.add(resourceConfigBean);
                }

                return configBeans;
            }

            /**
             * Returns the record chapter entry first, then up to three library entries in the order
             * courseSdk, courseShare, courseVersion. recordChapterConfig and its thisConfig must be
             * non-null. If thisConfig is not an object, or StringUtils.isEmpty holds for the record
             * url, md5 or version, the list is empty and no library is considered.
             */
            public ArrayList<ResourceConfigBean> getRecordChapterConfigs(String courseResourceId) {
                final JsonElement thisConfig = recordChapterConfig.getThisConfig();
                ArrayList<ResourceConfigBean> configBeans = new ArrayList<>();
                if (thisConfig.isJsonObject()) {
                    final JsonObject jsonConfig = (JsonObject) thisConfig;

                    final String recordUrl = JsonUtils.getString(jsonConfig, "url");
                    final String recordMd5 = JsonUtils.getString(jsonConfig, "md5");
                    final String recordVersion = JsonUtils.getString(jsonConfig, "version");
                    // publicVersion is not checked for emptiness. It becomes the top directory for
                    // the record entry and for every library entry below.
                    final String courseSdkVersion = JsonUtils.getString(jsonConfig,"publicVersion");
                    // Only the three record fields decide whether anything is returned.
                    // publicVersion and the libraries are not needed for the record entry to be
                    // added.
                    if (StringUtils.isEmpty(recordUrl) || StringUtils.isEmpty(recordMd5) || StringUtils.isEmpty(recordVersion)) {
                        return configBeans;
                    }

                    // Added first, so index 0 of any non-empty result is the record chapter entry.
                    final ResourceConfigBean recordConfigBean = new ResourceConfigBean();
                    recordConfigBean.setResourceType("courseResource");
                    recordConfigBean.setUrl(recordUrl);
                    recordConfigBean.setMd5(recordMd5);
                    recordConfigBean.setResourceKey(courseResourceId);
                    recordConfigBean.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD);
                    final String fileSeparator = File.separator;
                    // The path is the separator, then publicVersion, then
                    // RecordPaths.getRecordDirPath(recordUrl). For example, on a system using '/'
                    // with publicVersion 3, the path starts with /3.
                    recordConfigBean.setTargetDir(fileSeparator + courseSdkVersion + RecordPaths.getRecordDirPath(recordUrl));
                    recordConfigBean.setVersion(recordVersion);
                    configBeans.add(recordConfigBean);

                    // Each library is optional and checked on its own. An empty object, or one
                    // with an empty url, md5 or version, is skipped without affecting the others.
                    final JsonObject courseSdk = JsonUtils.getJsonObject(jsonConfig, "courseSdk");
                    if (courseSdk.size() > 0) {
                        final String courseSdkUrl = JsonUtils.getString(courseSdk, "url");
                        final String courseSdkMd5 = JsonUtils.getString(courseSdk, "md5");
                        final String courseSdkVersion1 = JsonUtils.getString(courseSdk, "version");
                        if (!StringUtils.isEmpty(courseSdkUrl) && !StringUtils.isEmpty(courseSdkMd5) && !StringUtils.isEmpty(courseSdkVersion1)) {
                            final ResourceConfigBean courseSdkConfigBean = new ResourceConfigBean();
                            // Unlike the chapter entries, library entries set a download key, here
                            // equal to the library name, which is also used as the resource type.
                            courseSdkConfigBean.setDownloadKey("courseSdk");
                            courseSdkConfigBean.setResourceType("courseSdk");
                            courseSdkConfigBean.setUrl(courseSdkUrl);
                            courseSdkConfigBean.setMd5(courseSdkMd5);
                            // The suffix keeps this lesson's library entries apart from its
                            // chapter entry; for example, courseResourceId 42 gives 42_courseSdk.
                            courseSdkConfigBean.setResourceKey(courseResourceId + "_" + "courseSdk");
                            courseSdkConfigBean.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                            // All three libraries use the directory separator + publicVersion (for
                            // example /3), so lessons that share a publicVersion point at the same
                            // library directory.
                            courseSdkConfigBean.setTargetDir(fileSeparator + courseSdkVersion);
                            // The entry version is the library's own version, not the
                            // publicVersion used for the directory.
                            courseSdkConfigBean.setVersion(courseSdkVersion1);
                            configBeans.add(courseSdkConfigBean);
                        }
                    }


                    // Same checks as for courseSdk, with key suffix, download key and resource
                    // type set to courseShare.
                    final JsonObject courseShare = JsonUtils.getJsonObject(jsonConfig, "courseShare");
                    if (courseShare.size() > 0) {
                        final String courseShareUrl = JsonUtils.getString(courseShare, "url");
                        final String courseShareMd5 = JsonUtils.getString(courseShare, "md5");
                        final String courseShareSdkVersion = JsonUtils.getString(courseShare, "version");

                        if (!StringUtils.isEmpty(courseShareUrl) && !StringUtils.isEmpty(courseShareMd5) && !StringUtils.isEmpty(courseShareSdkVersion)) {
                            final ResourceConfigBean courseShareConfigBean = new ResourceConfigBean();
                            courseShareConfigBean.setDownloadKey("courseShare");
                            courseShareConfigBean.setResourceType("courseShare");
                            courseShareConfigBean.setUrl(courseShareUrl);
                            courseShareConfigBean.setMd5(courseShareMd5);
                            courseShareConfigBean.setResourceKey(courseResourceId + "_" + "courseShare");
                            courseShareConfigBean.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                            courseShareConfigBean.setTargetDir(fileSeparator + courseSdkVersion);
                            courseShareConfigBean.setVersion(courseShareSdkVersion);
                            configBeans.add(courseShareConfigBean);
                        }
                    }


                    // Same checks again, with key suffix, download key and resource type set to
                    // courseVersion.
                    final JsonObject courseVersion = JsonUtils.getJsonObject(jsonConfig, "courseVersion");
                    if (courseVersion.size() > 0) {
                        final String courseVersionUrl = JsonUtils.getString(courseVersion, "url");
                        final String courseVersionMd5 = JsonUtils.getString(courseVersion, "md5");
                        final String courseVersionSdkVersion = JsonUtils.getString(courseVersion, "version");

                        if (!StringUtils.isEmpty(courseVersionUrl) && !StringUtils.isEmpty(courseVersionMd5) && !StringUtils.isEmpty(courseVersionSdkVersion)) {
                            final ResourceConfigBean courseVersionConfigBean = new ResourceConfigBean();
                            courseVersionConfigBean.setDownloadKey("courseVersion");
                            courseVersionConfigBean.setResourceType("courseVersion");
                            courseVersionConfigBean.setUrl(courseVersionUrl);
                            courseVersionConfigBean.setMd5(courseVersionMd5);
                            courseVersionConfigBean.setResourceKey(courseResourceId + "_" + "courseVersion");
                            courseVersionConfigBean.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
                            courseVersionConfigBean.setTargetDir(fileSeparator + courseSdkVersion);
                            courseVersionConfigBean.setVersion(courseVersionSdkVersion);
                            configBeans.add(courseVersionConfigBean);
                        }
                    }
                }

                // The list is empty when thisConfig is not an object or a record field is empty.
                // Otherwise it holds 1 to 4 entries, depending on how many libraries pass their
                // checks.
                return configBeans;
            }
        }

        /**
         * Builds a CLASS adapter entry by copying lesson fields one by one. A field added to
         * ListBean or CourseAdapterClassBean is carried over only if a matching line is added
         * here.
         */
        public CourseAdapterClassBean getCourseAdapterClassBean() {
            CourseAdapterClassBean bean = new CourseAdapterClassBean(CourseAdapterType.CLASS);
            bean.setTitle(this.getChapterName());
            // The start time is used both as the subtitle and as startTime.
            bean.setSubtitle(this.getStartTime());
            // liveId also serves as the entry id.
            bean.setId(this.getLiveId());
            bean.setLiveId(this.getLiveId());
            bean.setClassDate(this.getClassDate());
            bean.setStartTime(this.getStartTime());
            bean.setEndTime(this.getEndTime());
            bean.setStatus(this.getStatus());
            bean.setCheckStatus(this.getCheckStatus());
            bean.setCourseResourceId(this.getCourseResourceId());
            bean.setGameHost(this.getGameHost());
            bean.setMissedLessonStatus(this.getMissedLessonStatus());
            bean.setScore(this.getScore());
            bean.setChapterId(this.getChapterId());
            bean.setCourseType(this.getCourseType());
            bean.setRemedialTeachChapterId(this.getRemedialTeachChapterId());
            bean.setRoomId(this.getRoomId());
            bean.setPrepareLessons(this.getPrepareLessons());
            bean.setReviewStatus(this.getReviewStatus());
            bean.setOnlineWorkStatus(this.getOnlineWorkStatus());
            bean.setLiveStudentId(this.getLiveStudentId());
            bean.setLiveCnListId(this.getLiveCnListId());
            // Receives an empty string, not null, when remedialGameUrl was never set.
            bean.setRemedialGameUrl(this.getRemedialGameUrl());
            // Both lists are built only when courseConfig exists. In that case liveChapterConfig
            // and recordChapterConfig, and each one's thisConfig, must be non-null, or the
            // builders throw.
            if (this.getCourseConfig() != null) {
                // The live list is passed with true and the record list with false, the same
                // pairing initPublicResourceConfig uses for GlobalState.
                bean.setChapterConfigs(true, this.getCourseConfig().getLiveChapterConfigs(this.getCourseResourceId()));
                bean.setChapterConfigs(false, this.getCourseConfig().getRecordChapterConfigs(this.getCourseResourceId()));
            }
            return bean;
        }


    }

}
