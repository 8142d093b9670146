/*
 * Holds an update-check result as a plain mutable object; each method only reads or writes its own
 * field, with no validation or derived values.
 */
package com.fendadex.obberen.pad.bean;

public class UpdateBean {

    /**
     * isUpdate and is_update are separate fields, as are version_id (int) and versionId (String);
     * when values are filled by matching field names to keys, each reads only its own key, so one
     * being set says nothing about the other.
     */
    private int isUpdate;
    private String url;
    private String title;
    private String content;
    private int code;
    private String msg;
    private int showUpdateRemind;
    /**
     * getRemind_versions returns the stored array itself, so changes a caller makes to its
     * elements appear here too.
     */
    private String[] remind_versions;
    private String android_gray_url;//安卓更新灰度包
    private String ios_gray_url;//ios更新灰度包
    private int is_update;
    private int version_id;
    private int time;//版本time
    private String versionId;

    /**
     * Read and written only through getIs_show_tips and setIs_show_tips; nothing else in this
     * class uses it.
     */
    private int is_show_tips;

    public int getIs_show_tips() {
        return is_show_tips;
    }

    public void setIs_show_tips(int is_show_tips) {
        this.is_show_tips = is_show_tips;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getIs_update() {
        return is_update;
    }

    public void setIs_update(int is_update) {
        this.is_update = is_update;
    }

    public int getVersion_id() {
        return version_id;
    }

    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }

    public String getAndroid_gray_url() {
        return android_gray_url;
    }

    public void setAndroid_gray_url(String android_gray_url) {
        this.android_gray_url = android_gray_url;
    }

    public String getIos_gray_url() {
        return ios_gray_url;
    }

    public void setIos_gray_url(String ios_gray_url) {
        this.ios_gray_url = ios_gray_url;
    }

    public int getShowUpdateRemind() {
        return showUpdateRemind;
    }

    public void setShowUpdateRemind(int showUpdateRemind) {
        this.showUpdateRemind = showUpdateRemind;
    }

    public String[] getRemind_versions() {
        return remind_versions;
    }

    public void setRemind_versions(String[] remind_versions) {
        this.remind_versions = remind_versions;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
