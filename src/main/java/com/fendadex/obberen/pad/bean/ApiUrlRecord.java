package com.fendadex.obberen.pad.bean;

/**
 * The API base address chosen in the developer settings.
 */
public class ApiUrlRecord {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
