/*
 * Wraps one live id, held as a string and set only by the constructor.
 */
package com.fendadex.obberen.pad.bean.request;

public class RequestCourseWareNet {

    private String liveId;

    public RequestCourseWareNet(String liveId) {
        this.liveId = liveId;
    }
}
