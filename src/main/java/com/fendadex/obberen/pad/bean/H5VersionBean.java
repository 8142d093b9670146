package com.fendadex.obberen.pad.bean;

/**
 * Versions of the H5 sdk, common and project packages.
 */
public class H5VersionBean {
    private String sdk_version;
    private String common_version;
    private String proj_version;

    public String getSdk_version() {
        return sdk_version;
    }

    public String getCommon_version() {
        return common_version;
    }

    public String getProj_version() {
        return proj_version;
    }
}
