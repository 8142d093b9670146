package com.fendadex.obberen.pad.bean;

/**
 * Token of the English class service.
 */
public class MmearsTokenBean {
    private String token;

    public String getToken() {
        return token;
    }
}
