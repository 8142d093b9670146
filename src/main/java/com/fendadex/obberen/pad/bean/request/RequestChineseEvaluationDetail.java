/*
 * Pairs an evaluation id with a user id, both fixed at construction.
 */
package com.fendadex.obberen.pad.bean.request;

public class RequestChineseEvaluationDetail {

    private int evaId;
    private int userId;

    public RequestChineseEvaluationDetail(int evaId, int userId) {
        this.evaId = evaId;
        this.userId = userId;
    }
}
