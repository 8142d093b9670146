package com.hm.kids.bean;

/**
 * Taskbar configuration from the course (protocol 100149): where the lesson config lies (type, configRoot), which learner and section it is for and the section's study status (3 studying, 4 finished).
 */
public class HmTaskbarConfigMess extends HmBaseEgretMessage<HmTaskbarConfigMess.DataEntity> {

    public static class DataEntity {
        private int type;
        private String configRoot;
        private int learnerId;
        private int learnerSectionId;
        private int studyStatus;
        private String fileId;

        public int getType() {
            return type;
        }

        public String getConfigRoot() {
            return configRoot;
        }

        public int getLearnerId() {
            return learnerId;
        }

        public int getLearnerSectionId() {
            return learnerSectionId;
        }

        public int getStudyStatus() {
            return studyStatus;
        }

        public String getFileId() {
            return fileId;
        }

        @Override
        public String toString() {
            return "{" + "type=" + type + ", configRoot=" + configRoot + ", learnerId=" + learnerId + ", learnerSectionId=" + learnerSectionId + ", studyStatus=" + studyStatus + ", fileId=" + fileId + "}";
        }
    }
}
