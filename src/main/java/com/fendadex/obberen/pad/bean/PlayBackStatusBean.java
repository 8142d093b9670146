/*
 * Wraps one data object holding a cid, an int status and a user file id.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Playback states of lessons.
 */
public class PlayBackStatusBean {
    /**
     * Null when the answer has no data, so check it before reading the fields.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String cid;
        private int status;
        private int userFileId;

        public String getCid() {
            return cid;
        }

        public int getStatus() {
            return status;
        }

        public int getUserFileId() {
            return userFileId;
        }
    }
}
