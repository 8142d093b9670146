/*
 * Carries one missed lesson's data: the live session, room and chapter identifiers, start time,
 * the make-up chapter's id, name and game URL, and a nested config. The constructor tags each
 * instance with CourseAdapterType.MISSING through the parent class, so code that branches on the
 * adapter type can pick it out. Data enters only through setters and leaves through getters, and
 * nothing here checks, parses or links fields. CourseConfigBean holds a live and a record
 * ChapterConfigBean slot, and each slot wraps one ThisConfigBean with md5, url and version
 * strings.
 */
package com.fendadex.obberen.pad.bean;

import com.fendadex.obberen.pad.enums.CourseAdapterType;

import java.io.Serializable;

/**
 * Every type in this file, nested ones included, implements Serializable, so the object graph down
 * to ThisConfigBean can be written with Java serialization. A new field of a type that isn't
 * Serializable would make that write fail.
 */
public class MissCourseBean extends CourseAdapterBean implements Serializable {
    /**
     * Java serialization rejects stored data whose id differs from this one, so leave it unchanged
     * for as long as older serialized instances must stay readable.
     */
    private static final long serialVersionUID = -8210890920041267782L;

    private int liveId;
    /**
     * This int has no meaning fixed here. It reads 0 until set, so an explicit 0 can't be told
     * apart from a value that was never delivered.
     */
    private int missedLessonStatus;
    private String roomId;
    private String startTime;

    private String courseResourceId;
    private String chapterName;
    private int chapterId;
    //补课章节id
    private int remedialTeachChapterId;
    private String gameHost;
    private String remedialGameUrl;
    private String remedialChapterName;

    /**
     * This is null until set, and every nested reference below it also starts null. A chain such
     * as getCourseConfig().getLiveChapterConfig().getThisConfig() therefore needs a null check at
     * each step.
     */
    private CourseConfigBean courseConfig;

    /**
     * Takes no arguments, so reflective creation can build the bean before its fields are filled.
     * The adapter type is chosen here, and this class offers no way to change it.
     */
    public MissCourseBean() {
        super(CourseAdapterType.MISSING);
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public CourseConfigBean getCourseConfig() {
        return courseConfig;
    }

    public String getCourseResourceId() {
        return courseResourceId;
    }

    public String getGameHost() {
        return gameHost;
    }

    public int getLiveId() {
        return liveId;
    }

    public int getMissedLessonStatus() {
        return missedLessonStatus;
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

    public String getRoomId() {
        return roomId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setCourseConfig(CourseConfigBean courseConfig) {
        this.courseConfig = courseConfig;
    }

    public void setCourseResourceId(String courseResourceId) {
        this.courseResourceId = courseResourceId;
    }

    public void setGameHost(String gameHost) {
        this.gameHost = gameHost;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public void setMissedLessonStatus(int missedLessonStatus) {
        this.missedLessonStatus = missedLessonStatus;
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

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        // Prints only this class's fields, not the parent's. Null strings show inside the quotes,
        // as in roomId='null'. courseConfig prints in Object's default class-and-hash form,
        // because CourseConfigBean does not override toString.
        return "MissCourseBean{" +
                "liveId=" + liveId +
                ", missedLessonStatus=" + missedLessonStatus +
                ", roomId='" + roomId + '\'' +
                ", startTime='" + startTime + '\'' +
                ", courseResourceId='" + courseResourceId + '\'' +
                ", chapterName='" + chapterName + '\'' +
                ", chapterId=" + chapterId +
                ", remedialTeachChapterId=" + remedialTeachChapterId +
                ", gameHost='" + gameHost + '\'' +
                ", remedialGameUrl='" + remedialGameUrl + '\'' +
                ", remedialChapterName='" + remedialChapterName + '\'' +
                ", courseConfig=" + courseConfig +
                '}';
    }

    public static class CourseConfigBean implements Serializable {
        private static final long serialVersionUID = -4829399737106541625L;

        /**
         * The live and record slots are set independently, so either can be null while the other
         * is filled.
         */
        private ChapterConfigBean liveChapterConfig;
        private ChapterConfigBean recordChapterConfig;

        public ChapterConfigBean getLiveChapterConfig() {
            return liveChapterConfig;
        }

        public ChapterConfigBean getRecordChapterConfig() {
            return recordChapterConfig;
        }

        public void setLiveChapterConfig(ChapterConfigBean liveChapterConfig) {
            this.liveChapterConfig = liveChapterConfig;
        }

        public void setRecordChapterConfig(ChapterConfigBean recordChapterConfig) {
            this.recordChapterConfig = recordChapterConfig;
        }

        public static class ChapterConfigBean implements Serializable {
            private static final long serialVersionUID = 4451389465844132722L;

            private ThisConfigBean thisConfig;

            public ThisConfigBean getThisConfig() {
                return thisConfig;
            }

            public void setThisConfig(ThisConfigBean thisConfig) {
                this.thisConfig = thisConfig;
            }

            public static class ThisConfigBean implements Serializable {
                private static final long serialVersionUID = 6593143619064179721L;

                /**
                 * Stored as given. Nothing here checks it against the content at url or compares
                 * version strings.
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

        }
    }
}
