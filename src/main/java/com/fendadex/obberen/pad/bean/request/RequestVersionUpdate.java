/*
 * Wraps a system type string, set once by the constructor.
 */
package com.fendadex.obberen.pad.bean.request;

public class RequestVersionUpdate {

    private String sysType;

    public RequestVersionUpdate(String sysType) {
        this.sysType = sysType;
    }
}
