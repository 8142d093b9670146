package com.fendadex.obberen.pad.bean;

/**
 * Token given for a checked verification code.
 */
public class VerificationCodeResponseBean {
    private String verificationCodeToken;

    public String getVerificationCodeToken() {
        return verificationCodeToken;
    }
}
