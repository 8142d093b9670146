package com.fendadex.obberen.pad.bean;

/**
 * New home auth after a token refresh.
 */
public class RefreshAuthBean {
    private String klzzOlHomeAuth;
    private long tokenExpired;

    public String getKlzzOlHomeAuth() {
        return klzzOlHomeAuth;
    }

    public long getTokenExpired() {
        return tokenExpired;
    }
}
