/*
 * Immutable pair fixed at construction: errCode and code are only read afterwards.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Result of the WeChat login page.
 */
public class WXLoginBean {
    private int errCode;
    private String code;

    public WXLoginBean(int errCode, String code) {
        this.errCode = errCode;
        this.code = code;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getCode() {
        return code;
    }
}
