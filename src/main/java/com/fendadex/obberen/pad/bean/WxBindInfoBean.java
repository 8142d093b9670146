package com.fendadex.obberen.pad.bean;

/**
 * The user info after binding WeChat.
 */
public class WxBindInfoBean {
    private MyInfoBean userinfo;

    public MyInfoBean getUserinfo() {
        return userinfo;
    }
}
