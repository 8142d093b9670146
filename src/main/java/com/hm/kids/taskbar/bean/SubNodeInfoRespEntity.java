package com.hm.kids.taskbar.bean;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * Answer of /v1/app/subLink/list: the links (nodes) of a lesson with the learner's state on each; linkStatus 1, 3 and 4 mean unlocked.
 */
public class SubNodeInfoRespEntity {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {

        private int linkId;
        private int linkStatus;
        private Integer userSkipNode;
        private JsonElement questions;
        private Integer lastNode;

        public int getLinkId() {
            return linkId;
        }

        public int getLinkStatus() {
            return linkStatus;
        }

        public Integer getUserSkipNode() {
            return userSkipNode;
        }

        public JsonElement getQuestions() {
            return questions;
        }

        public Integer getLastNode() {
            return lastNode;
        }
    }
}
