package com.fendadex.obberen.pad.bean;

/**
 * An agreement document: its file address and text.
 */
public class AgreementBean {
    private String fileUrl;
    private String content;

    public String getFileUrl() {
        return fileUrl;
    }

    public String getContent() {
        return content;
    }
}
