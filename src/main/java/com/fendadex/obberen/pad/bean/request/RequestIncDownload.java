/*
 * Carries a system type and a version number, both strings fixed by the constructor.
 */
package com.fendadex.obberen.pad.bean.request;

public class RequestIncDownload {

    private String sysType;
    private String versionNumber;

    public RequestIncDownload(String sysType, String versionNumber) {
        this.sysType = sysType;
        this.versionNumber = versionNumber;
    }
}
