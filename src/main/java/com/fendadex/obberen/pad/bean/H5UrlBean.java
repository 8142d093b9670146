package com.fendadex.obberen.pad.bean;

/**
 * Developer-chosen H5 home address; empty means the built-in one.
 */
public class H5UrlBean {
    private String selectUrl;

    public String getSelectUrl() {
        return selectUrl;
    }

    public void setSelectUrl(String selectUrl) {
        this.selectUrl = selectUrl;
    }
}
