package com.fendadex.obberen.pad.bean;

/**
 * Address of the customer-service robot.
 */
public class Robot {
    private String url;

    public String getUrl() {
        return url;
    }
}
