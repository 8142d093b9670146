/*
 * Carries the WeChat payment parameters as Gson fills them from the page's JSON. The class has
 * only getters, so every value comes from deserialisation.
 */
package com.fendadex.obberen.pad.wxshare;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付参数, as the H5 payment page sends them (AppWechatPay).
 */
public class WeChatBean {
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * "package" is a Java keyword and cannot be a field name, so this maps the JSON key "package",
     * or "packages" as an alternate, onto this field.
     */
    @SerializedName(value = "package", alternate = "packages")
    private String packages;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackages() {
        return packages;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
