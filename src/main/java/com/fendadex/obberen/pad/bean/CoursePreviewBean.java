/*
 * Read-only list of preview entries, filled only through deserialization since no setters exist;
 * data stays null when the payload lacks it.
 */
package com.fendadex.obberen.pad.bean;

import com.google.gson.JsonObject;
import java.util.List;

/**
 * Course previews.
 */
public class CoursePreviewBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Kept as a raw Gson JsonObject, so its content is not mapped to fields and callers read
         * its keys directly.
         */
        private JsonObject alls;
        private int chapterId;
        private String cnDifficulty;
        private String coursewareCode;
        /**
         * Names with odd capitals such as curriculumID and lectureUID must match the JSON keys
         * exactly, because Gson maps by field name when no SerializedName is given.
         */
        private String curriculumID;
        private String description;
        private String gameUrl;
        private String lectureUID;
        private String liveCnListId;
        /**
         * number and numberName are text, not ints, so ordering by them is textual unless parsed.
         */
        private String number;
        private String numberName;
        private String title;
        private int type;
        private String voicePath;

        public JsonObject getAlls() {
            return alls;
        }

        public int getChapterId() {
            return chapterId;
        }

        public String getCnDifficulty() {
            return cnDifficulty;
        }

        public String getCoursewareCode() {
            return coursewareCode;
        }

        public String getCurriculumID() {
            return curriculumID;
        }

        public String getDescription() {
            return description;
        }

        public String getGameUrl() {
            return gameUrl;
        }

        public String getLectureUID() {
            return lectureUID;
        }

        public String getLiveCnListId() {
            return liveCnListId;
        }

        public String getNumber() {
            return number;
        }

        public String getNumberName() {
            return numberName;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getVoicePath() {
            return voicePath;
        }
    }
}
