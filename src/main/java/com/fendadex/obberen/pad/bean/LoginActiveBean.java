/*
 * Immutable record of one login attempt: every field is set once in the constructor and has only a
 * getter. Success is passed as a String, not a boolean, and spent_Time is a long with no unit
 * fixed here.
 */
package com.fendadex.obberen.pad.bean;

/**
 * One login attempt for the login event.
 */
public class LoginActiveBean {
    private String login_mode;
    private String login_type;
    private long spent_Time;
    private String isItSuccessful;
    private String reason;

    public LoginActiveBean(String login_mode, String login_type, long spent_Time, String isItSuccessful, String reason) {
        this.login_mode = login_mode;
        this.login_type = login_type;
        this.spent_Time = spent_Time;
        this.isItSuccessful = isItSuccessful;
        this.reason = reason;
    }

    public String getLogin_mode() {
        return login_mode;
    }

    public String getLogin_type() {
        return login_type;
    }

    public long getSpent_Time() {
        return spent_Time;
    }

    public String getIsItSuccessful() {
        return isItSuccessful;
    }

    public String getReason() {
        return reason;
    }
}
