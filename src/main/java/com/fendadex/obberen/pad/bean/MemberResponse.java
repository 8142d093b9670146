package com.fendadex.obberen.pad.bean;

/**
 * Answer of the member service; code 0 is success.
 */
public class MemberResponse {
    private int code;

    public int getCode() {
        return code;
    }
}
