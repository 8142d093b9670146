/*
 * Immutable request: all four values are set once by the constructor and only read afterwards.
 * countryCode is an int, so a leading zero would be lost, while phone stays text.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Request for an SMS verification code.
 */
public class VerificationCodeRequestBean {
    private String phone;
    private String smsType;
    private String code;
    private int countryCode;

    public VerificationCodeRequestBean(String phone, String smsType, String code, int countryCode) {
        this.phone = phone;
        this.smsType = smsType;
        this.code = code;
        this.countryCode = countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getSmsType() {
        return smsType;
    }

    public String getCode() {
        return code;
    }

    public int getCountryCode() {
        return countryCode;
    }
}
