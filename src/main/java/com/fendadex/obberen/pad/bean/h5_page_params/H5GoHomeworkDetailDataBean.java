/*
 * Holds a Gson-mapped payload: identifying and paging values, a list of per-topic records
 * (TopicArrayBean) and a nested course configuration (CourseConfigBean). The nested configuration
 * splits into live and record chapters, each with its own resource and three shared resources;
 * every resource is an md5/url/version triple. Every type here has only getters and setters and
 * does no validation. JSON keys that are absent leave int fields at 0 and object fields null. The
 * record chapter's thisConfig is the one field read through a custom Gson adapter.
 */
package com.fendadex.obberen.pad.bean.h5_page_params;

import com.google.gson.annotations.JsonAdapter;
import com.fendadex.obberen.pad.bean.ThisConfigTypeAdapter;

import java.util.List;

public class H5GoHomeworkDetailDataBean {
    /**
     * One element of topicArray. Its numeric-looking fields use mixed types: answerImgId and
     * testId are int, while answerScore, timeScore, trueImgId and time are String. Callers must
     * convert before doing arithmetic or comparing across them.
     */
    public static class TopicArrayBean {
        private String answerDesc;
        private String answerImg;
        private int answerImgId;
        private String answerScore;
        private String guideVideoPath;
        /**
         * Gson reads int fields with JsonReader.nextInt, so a JSON value with a fraction, such as
         * 1.5, or one outside the int range fails the parse instead of being truncated.
         */
        private int id;
        private int level;
        private int status;
        /**
         * An int here, but the outer bean's testId is a String. Comparing the two needs a
         * conversion such as Integer.parseInt on the outer value, which throws
         * NumberFormatException for non-numeric text.
         */
        private int testId;
        private String time;
        private int timeLong;
        private String timeScore;
        private String trueImg;
        private String trueImgId;

        public String getAnswerDesc() {
            return answerDesc;
        }

        public String getAnswerImg() {
            return answerImg;
        }

        public int getAnswerImgId() {
            return answerImgId;
        }

        public String getAnswerScore() {
            return answerScore;
        }

        public String getGuideVideoPath() {
            return guideVideoPath;
        }

        public int getId() {
            return id;
        }

        public int getLevel() {
            return level;
        }

        public int getStatus() {
            return status;
        }

        public int getTestId() {
            return testId;
        }

        public String getTime() {
            return time;
        }

        public int getTimeLong() {
            return timeLong;
        }

        public String getTimeScore() {
            return timeScore;
        }

        public String getTrueImg() {
            return trueImg;
        }

        public String getTrueImgId() {
            return trueImgId;
        }

        public void setAnswerDesc(String answerDesc) {
            this.answerDesc = answerDesc;
        }

        public void setAnswerImg(String answerImg) {
            this.answerImg = answerImg;
        }

        public void setAnswerImgId(int answerImgId) {
            this.answerImgId = answerImgId;
        }

        public void setAnswerScore(String answerScore) {
            this.answerScore = answerScore;
        }

        public void setGuideVideoPath(String guideVideoPath) {
            this.guideVideoPath = guideVideoPath;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTestId(int testId) {
            this.testId = testId;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTimeLong(int timeLong) {
            this.timeLong = timeLong;
        }

        public void setTimeScore(String timeScore) {
            this.timeScore = timeScore;
        }

        public void setTrueImg(String trueImg) {
            this.trueImg = trueImg;
        }

        public void setTrueImgId(String trueImgId) {
            this.trueImgId = trueImgId;
        }
    }

    /**
     * This type is separate from com.fendadex.obberen.pad.bean.course.CourseConfigBean. It is a plain
     * Gson shape with no Parcelable support and no download-entry builders. Both share the simple
     * name, so imports must name the intended one.
     */
    public static class CourseConfigBean {
        /**
         * Live chapter shape: publicConfig holds three shared resources, thisConfig the chapter's
         * own resource, and version a chapter-level string kept apart from each resource's
         * version.
         */
        public static class LiveChapterConfigBean {
            /**
             * CourseSdkBean, CourseShareBean and CourseVersionBean are separate classes with
             * identical md5, url and version fields. One cannot be assigned where another is
             * expected, even though the JSON objects look the same.
             */
            public static class PublicConfigBean {
                public static class CourseSdkBean {
                    /**
                     * Nothing here checks these three values, and a missing key leaves each one
                     * null. By contrast, checkBaseRecourse in the course package rejects a
                     * resource with any of them empty.
                     */
                    private String md5;
                    private String url;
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

                public static class CourseShareBean {
                    private String md5;
                    private String url;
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

                public static class CourseVersionBean {
                    private String md5;
                    private String url;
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
            }

            /**
             * The chapter's own md5/url/version triple. RecordChapterConfigBean reuses this type
             * for its thisConfig field, so changing it changes parsing for both chapters.
             */
            public static class ThisConfigBean {
                private String md5;
                private String url;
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

            private PublicConfigBean publicConfig;
            private ThisConfigBean thisConfig;
            /**
             * Chapter-level version, distinct from thisConfig.getVersion(); a caller that needs
             * the resource version must read it from thisConfig.
             */
            private String version;

            public PublicConfigBean getPublicConfig() {
                return publicConfig;
            }

            public ThisConfigBean getThisConfig() {
                return thisConfig;
            }

            public String getVersion() {
                return version;
            }

            public void setPublicConfig(PublicConfigBean publicConfig) {
                this.publicConfig = publicConfig;
            }

            public void setThisConfig(ThisConfigBean thisConfig) {
                this.thisConfig = thisConfig;
            }

            public void setVersion(String version) {
                this.version = version;
            }
        }

        /**
         * Record chapter shape, parallel to LiveChapterConfigBean. Its shared-resource classes
         * carry an X suffix and are distinct types from the live ones, but its thisConfig field
         * reuses the live ThisConfigBean type.
         */
        public static class RecordChapterConfigBean {
            /**
             * The same three md5/url/version resources as the live PublicConfigBean, but as
             * separate types, so converting between the live and record shapes means copying
             * fields one by one.
             */
            public static class PublicConfigBeanX {
                /**
                 * A field-for-field copy of the live CourseSdkBean under its own type; a change to
                 * one JSON shape needs the matching change in the other.
                 */
                public static class CourseSdkBeanX {
                    private String md5;
                    private String url;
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

                public static class CourseShareBeanX {
                    private String md5;
                    private String url;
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

                public static class CourseVersionBeanX {
                    private String md5;
                    private String url;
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
                 * Read from the same JSON keys as the live publicConfig (courseSdk, courseShare
                 * and courseVersion), but into the X types.
                 */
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
            }

            /**
             * Gson uses ThisConfigTypeAdapter for this field instead of its reflective mapping, so
             * the accepted JSON is whatever that adapter reads. The live chapter's thisConfig has
             * the same type but no annotation, so it maps reflectively.
             */
            @JsonAdapter(value = ThisConfigTypeAdapter.class)
            private LiveChapterConfigBean.ThisConfigBean thisConfig;
            private PublicConfigBeanX publicConfig;
            private String version;

            public PublicConfigBeanX getPublicConfig() {
                return publicConfig;
            }

            public LiveChapterConfigBean.ThisConfigBean getThisConfig() {
                return thisConfig;
            }

            public String getVersion() {
                return version;
            }

            public void setPublicConfig(PublicConfigBeanX publicConfig) {
                this.publicConfig = publicConfig;
            }

            public void setThisConfig(LiveChapterConfigBean.ThisConfigBean thisConfig) {
                this.thisConfig = thisConfig;
            }

            public void setVersion(String version) {
                this.version = version;
            }
        }

        /**
         * Either chapter is null when its JSON key is absent, so each one needs a null check
         * before its publicConfig or thisConfig is read.
         */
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
    }


    /**
     * Nested course configuration; null when the payload omits it.
     */
    private CourseConfigBean courseConfig;
    private String courseKey;
    private String gameUrl;
    /**
     * Nothing in this class ties index or totalCount to the size of topicArray.
     */
    private int index;
    private int level;
    private String testId;
    private String testName;
    /**
     * Null when the key is absent, and empty for an empty JSON array.
     */
    private List<TopicArrayBean> topicArray;
    private int totalCount;

    /**
     * Returns the stored instance as parsed, or null; setters called on it change this bean.
     */
    public CourseConfigBean getCourseConfig() {
        return courseConfig;
    }

    public String getCourseKey() {
        return courseKey;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public int getIndex() {
        return index;
    }

    public int getLevel() {
        return level;
    }

    public String getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this bean.
     */
    public List<TopicArrayBean> getTopicArray() {
        return topicArray;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setCourseConfig(CourseConfigBean courseConfig) {
        this.courseConfig = courseConfig;
    }

    public void setCourseKey(String courseKey) {
        this.courseKey = courseKey;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setTopicArray(List<TopicArrayBean> topicArray) {
        this.topicArray = topicArray;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
