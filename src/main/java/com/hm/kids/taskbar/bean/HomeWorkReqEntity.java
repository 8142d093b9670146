/*
 * Carries the ids and work details for creating a homework, filled field by field through setters;
 * nothing in this class reads them back.
 */
package com.hm.kids.taskbar.bean;

/**
 * Body of POST /v1/app/homework: creates the homework of a scratch node.
 */
public class HomeWorkReqEntity {

    private int childLinkId;
    private int mainLinkId;
    private int learnerLinkId;
    private String workCode;
    private String workName;
    /**
     * The only boxed id, so it can stay null when no child link is carried, while the primitive
     * ids fall back to 0 when unset.
     */
    private Integer carryChildLinkId;
    private String workType;

    public void setChildLinkId(int childLinkId) {
        this.childLinkId = childLinkId;
    }

    public void setMainLinkId(int mainLinkId) {
        this.mainLinkId = mainLinkId;
    }

    public void setLearnerLinkId(int learnerLinkId) {
        this.learnerLinkId = learnerLinkId;
    }

    public void setWorkCode(String workCode) {
        this.workCode = workCode;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public void setCarryChildLinkId(Integer carryChildLinkId) {
        this.carryChildLinkId = carryChildLinkId;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }
}
