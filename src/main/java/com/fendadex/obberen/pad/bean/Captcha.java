/*
 * Holds a single verification-code token string. toString prints it between quotes, and a null
 * token prints as the text null.
 */
package com.fendadex.obberen.pad.bean;

public class Captcha {

    private String verificationCodeToken;

    public String getVerificationCodeToken() {
        return verificationCodeToken;
    }

    public void setVerificationCodeToken(String verificationCodeToken) {
        this.verificationCodeToken = verificationCodeToken;
    }

    @Override
    public String toString() {
        return "Captcha{" +
                "verificationCodeToken='" + verificationCodeToken + '\'' +
                '}';
    }
}
