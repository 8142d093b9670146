/*
 * Holds a list of ScoreDataBean together with a type, a remark and three ids; it has no logic, and
 * values come from the constructor or the setters.
 */
package com.fendadex.obberen.pad.bean;

import java.util.List;

public class ScoreDataDataWrapperBean {
    private int type;
    private String remark;
    /**
     * The ids are boxed Integers, so they can be null, unlike the primitive type, which is never
     * null.
     */
    private Integer liveId;
    private Integer campChapterId;
    private Integer subjectId;
    private List<ScoreDataBean> evaluateInfo;

    /**
     * The parameter order differs from the field order: remark comes last, after evaluateInfo, so
     * callers must pass it in that place.
     */
    public ScoreDataDataWrapperBean(int type, Integer liveId, Integer campChapterId, Integer subjectId, List<ScoreDataBean> evaluateInfo, String remark) {
        this.type = type;
        this.remark = remark;
        this.liveId = liveId;
        this.campChapterId = campChapterId;
        this.subjectId = subjectId;
        this.evaluateInfo = evaluateInfo;
    }

    public Integer getCampChapterId() {
        return campChapterId;
    }

    public List<ScoreDataBean> getEvaluateInfo() {
        return evaluateInfo;
    }

    public Integer getLiveId() {
        return liveId;
    }

    public String getRemark() {
        return remark;
    }

    public Integer getSubjectId() {
        return subjectId;
    }

    public int getType() {
        return type;
    }

    public void setCampChapterId(Integer campChapterId) {
        this.campChapterId = campChapterId;
    }

    public void setEvaluateInfo(List<ScoreDataBean> evaluateInfo) {
        this.evaluateInfo = evaluateInfo;
    }

    public void setLiveId(Integer liveId) {
        this.liveId = liveId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSubjectId(Integer subjectId) {
        this.subjectId = subjectId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
