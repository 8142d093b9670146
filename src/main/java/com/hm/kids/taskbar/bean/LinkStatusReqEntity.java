package com.hm.kids.taskbar.bean;

import com.google.gson.JsonElement;

/**
 * Body of /v1/app/section/updateLinkStatus: the new status of one node for the learner, with the skip, questions and last-node values the server gave for it.
 */
public class LinkStatusReqEntity {

    private int nodeId;
    private int linkStatus;
    private String nodeType;
    private int learnerLinkId;
    private Integer userSkipNode;
    private JsonElement questions;
    private Integer lastNode;

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public void setLinkStatus(int linkStatus) {
        this.linkStatus = linkStatus;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setLearnerLinkId(int learnerLinkId) {
        this.learnerLinkId = learnerLinkId;
    }

    public void setUserSkipNode(Integer userSkipNode) {
        this.userSkipNode = userSkipNode;
    }

    public void setQuestions(JsonElement questions) {
        this.questions = questions;
    }

    public void setLastNode(Integer lastNode) {
        this.lastNode = lastNode;
    }
}
