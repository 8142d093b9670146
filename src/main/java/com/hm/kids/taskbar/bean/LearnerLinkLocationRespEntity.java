package com.hm.kids.taskbar.bean;

/**
 * Answer of GET /v1/app/learnerLink/learnerLinkLocation: the node where the learner stopped in the lesson.
 */
public class LearnerLinkLocationRespEntity {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private Integer nodeId;

        public Integer getNodeId() {
            return nodeId;
        }
    }
}
