/*
 * Pairs an openid with a unionid, both fixed by the constructor.
 */
package com.fendadex.obberen.pad.bean.request;

public class RequestWxBind {

    private String openid;
    private String unionid;

    public RequestWxBind(String openid, String unionid) {
        this.openid = openid;
        this.unionid = unionid;
    }
}
