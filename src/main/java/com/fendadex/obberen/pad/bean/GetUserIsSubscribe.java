package com.fendadex.obberen.pad.bean;

/**
 * Whether the user follows the service account, and its QR code.
 */
public class GetUserIsSubscribe {
    private String qrcodeUrl;

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }
}
