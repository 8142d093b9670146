/*
 * Serializable route data for opening a web page: URL, tag, position, a parameter string,
 * configuration JSON, whether to show the task bar with its Integer-keyed messages, and an
 * aggregated HmScratchLinkBean. It holds no logic beyond plain getters and setters. Java
 * serialization also writes the scratchLinkBean field, so that type must be serializable as well.
 * toString reports only the URL and tag.
 */
package com.hm.kids.webview;

import com.hm.kids.bean.HmScratchLinkBean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * webView的路由数据
 */
public class HmWebViewRouteItem implements Serializable {
    public static final String STATUS_0001 = "0001";
    public static final String STATUS_0002 = "0002";
    private String configDataJson;
    private String param;
    private String position;
    private String url;
    private String tag;
    /**
     * Defaults to false when never set.
     */
    private boolean showTaskbar;
    private HashMap<Integer, String> taskbarMessMap;
    /**
     * Package-private, unlike the other fields, so classes in this package can set it without the
     * setter.
     */
    HmScratchLinkBean scratchLinkBean;//聚合的scratch参数

    public String getConfigDataJson() {
        return configDataJson;
    }

    public void setConfigDataJson(String configDataJson) {
        this.configDataJson = configDataJson;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    /**
     * Returns the stored map itself, so changes made by the caller alter this item.
     */
    public HashMap<Integer, String> getTaskbarMessMap() {
        return taskbarMessMap;
    }

    public void setTaskbarMessMap(HashMap<Integer, String> taskbarMessMap) {
        this.taskbarMessMap = taskbarMessMap;
    }

    /**
     * 是否显示任务栏消息
     */
    public boolean isShowTaskbar() {
        return showTaskbar;
    }

    public void setShowTaskbar(boolean showTaskbar) {
        this.showTaskbar = showTaskbar;
    }

    public HmScratchLinkBean getScratchLinkBean() {
        return scratchLinkBean;
    }

    public void setScratchLinkBean(HmScratchLinkBean scratchLinkBean) {
        this.scratchLinkBean = scratchLinkBean;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // Prints only url and tag; param, config JSON and the link bean are left out.
        return "HmWebViewRouteItem{" +
                "url='" + url + '\'' +
                ", tag='" + tag + '\'' +
                '}';
    }
}
