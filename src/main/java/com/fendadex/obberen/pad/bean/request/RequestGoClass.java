/*
 * Bundles the three ids passed to the constructor; none can be changed afterwards.
 */
package com.fendadex.obberen.pad.bean.request;

public class RequestGoClass {

    private int liveId;
    private int liveStudentId;
    private int liveCnListId; // 语文课id


    public RequestGoClass(int liveId, int liveStudentId, int liveCnListId) {
        this.liveId = liveId;
        this.liveStudentId = liveStudentId;
        this.liveCnListId = liveCnListId;
    }
}
