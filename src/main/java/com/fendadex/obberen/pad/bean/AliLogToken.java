/*
 * Read-only holder for a set of temporary credentials. The class never assigns its fields, so they
 * stay null unless something sets them by reflection, as a JSON parser does.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Temporary credentials for the log service.
 */
public class AliLogToken {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
