/*
 * Immutable request: code and channelId are set once by the constructor and only read through
 * getters afterwards.
 */
package com.fendadex.obberen.pad.bean;

/**
 * WeChat login request to the gateway.
 */
public class WechatLoginAicBean {
    private String code;
    private String channelId;

    public WechatLoginAicBean(String code, String channelId) {
        this.code = code;
        this.channelId = channelId;
    }

    public String getCode() {
        return code;
    }

    public String getChannelId() {
        return channelId;
    }
}
