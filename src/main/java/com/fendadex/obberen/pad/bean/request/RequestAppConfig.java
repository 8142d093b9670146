/*
 * Carries the client's resource list and h5 package versions plus a type value; only setters exist
 * here, and any field never set stays 0.
 */
package com.fendadex.obberen.pad.bean.request;

public class RequestAppConfig {

    private int layaResList; // 拉雅资源版本
    private int h5Version; // h5静态包版本
    private int type;

    public RequestAppConfig() {
    }

    public void setH5Version(int h5Version) {
        this.h5Version = h5Version;
    }

    public void setLayaResList(int layaResList) {
        this.layaResList = layaResList;
    }

    public void setType(int type) {
        this.type = type;
    }

}
