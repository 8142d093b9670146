package com.fendadex.obberen.pad.bean;

import com.fendadex.common.util.DateUtils;

/**
 * AI 数据统计上报
 */
public class AIReportBean {
    //房间号
    String roomId;
    //直播间ID
    Integer liveId;
    //当前课件的ID
    String coursewareId;
    // 学生ID
    String studentId;
    // 老师ID
    String teacherId;
    // 检测到人脸的数量。
    Integer faceNumber;
    /*
     0 生气 anger
     1 恶心 nausea
     2 害怕 fear
     3 高兴 happy
     4 伤心 sad
     5 惊讶 surprise
     6 正常 poker_face
     */
    // 人的表情。
    String expression;
    // 手势动作
    String gestureAction;
    // 专注值
    Integer concentration;
    // 课件页码
    String pageNumber;
    /**
     * 采集时间
     */
    Long collectTime;

    /**
     * Student and teacher ids arrive as ints and are stored as decimal strings. The boxed
     * parameters may be null. collectTime is stamped at construction in epoch milliseconds, not
     * when the report is sent.
     */
    public AIReportBean(String roomId, Integer liveId, String coursewareId, int studentId, int teacherId, Integer faceNumber, String expression, String gestureAction, Integer concentration, String pageNumber) {
        this.roomId = roomId;
        this.liveId = liveId;
        this.coursewareId = coursewareId;
        this.studentId = "" + studentId;
        this.teacherId = "" + teacherId;
        this.faceNumber = faceNumber;
        this.expression = expression;
        this.gestureAction = gestureAction;
        this.concentration = concentration;

        this.pageNumber = pageNumber;
        this.collectTime = DateUtils.now().getTime();

    }
}
