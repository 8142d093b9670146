/*
 * Mutable holder pairing an auth cookie value with its expiry time.
 */
package com.fendadex.obberen.pad.bean;

/**
 * The home auth cookie and when it expires.
 */
public class AuthorizationBean {
    private long expiredTime;
    /**
     * Field and accessors keep the underscored name; a name-based JSON mapper matches a key
     * spelled the same way, so renaming the field changes that mapping.
     */
    private String klzz_ol_home_auth;

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String getKlzz_ol_home_auth() {
        return klzz_ol_home_auth;
    }

    public void setKlzz_ol_home_auth(String klzz_ol_home_auth) {
        this.klzz_ol_home_auth = klzz_ol_home_auth;
    }
}
