/*
 * Login request built by one of two constructors. The SMS-code constructor leaves password null,
 * and the password constructor leaves code 0. There are no setters, so a request can't switch mode
 * after it is created.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Phone login request, by SMS code or by password.
 */
public class LoginBean {
    private String mobile;
    private int code;
    private String password;
    private int areaCode;
    private String deviceId;

    public LoginBean(String mobile, int code, int areaCode, String deviceId) {
        this.mobile = mobile;
        this.code = code;
        this.areaCode = areaCode;
        this.deviceId = deviceId;
    }

    public LoginBean(String mobile, String password, int areaCode, String deviceId) {
        this.mobile = mobile;
        this.password = password;
        this.areaCode = areaCode;
        this.deviceId = deviceId;
    }

    public String getMobile() {
        return mobile;
    }

    public int getCode() {
        return code;
    }

    public String getPassword() {
        return password;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
