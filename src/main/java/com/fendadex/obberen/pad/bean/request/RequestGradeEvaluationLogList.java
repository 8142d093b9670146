/*
 * Request keyed by user id, with a type and an isChinese flag.
 */
package com.fendadex.obberen.pad.bean.request;

public class RequestGradeEvaluationLogList {

    private int type = 36;
    private int userId;
    private int isChinese = 1;

    /**
     * Keeps the defaults type 36 and isChinese 1.
     */
    public RequestGradeEvaluationLogList(int userId) {
        this.userId = userId;
    }

    public RequestGradeEvaluationLogList(int type, int userId, int isChinese) {
        this.type = type;
        this.userId = userId;
        this.isChinese = isChinese;
    }
}
