package com.fendadex.obberen.pad.bean;

/**
 * Result of the network check: status, how it was created, QR code to show.
 */
public class CheckNetworkBean {
    private int status;
    private int createType;
    private String qrCodeImg;

    public int getStatus() {
        return status;
    }

    public int getCreateType() {
        return createType;
    }

    public String getQrCodeImg() {
        return qrCodeImg;
    }
}
