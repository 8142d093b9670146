/*
 * Plain mutable holder: each field keeps its default (0 for the longs, null for the Strings) until
 * its setter is called. Each getter returns exactly what was last set, with no check, copy or
 * conversion. The snake_case names are kept as they stand, so a reflection-based JSON mapper would
 * use them as keys; renaming a field would change those keys.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Courseware addresses and timing of a recorded lesson, kept to upload the recording.
 */
public class SaveRecordDataBean {
    /**
     * detailDeviceTime, detailTime and startDeviceTime are primitive longs, so an unset value
     * reads as 0 and cannot be told apart from a real zero.
     */
    private long detailDeviceTime;
    private long detailTime;
    private String cid;
    private long startDeviceTime;
    private String url_course_version;
    /**
     * The four url_course fields are independent Strings; nothing here checks that they belong to
     * the same courseware version.
     */
    private String url_course;
    private String url_course_sdk;
    private String url_course_share;
    /**
     * course_type, course_code, cpb_use and is_big_live are all Strings, so any code or flag held
     * in them is compared as text, never parsed here.
     */
    private String course_type;
    private String course_code;
    private String cpb_use;
    private String is_big_live;
    /**
     * start_record_time is a String while the other times are longs; this class converts between
     * none of them.
     */
    private String start_record_time;

    public long getDetailDeviceTime() {
        return detailDeviceTime;
    }

    public void setDetailDeviceTime(long detailDeviceTime) {
        this.detailDeviceTime = detailDeviceTime;
    }

    public long getDetailTime() {
        return detailTime;
    }

    public void setDetailTime(long detailTime) {
        this.detailTime = detailTime;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public long getStartDeviceTime() {
        return startDeviceTime;
    }

    public void setStartDeviceTime(long startDeviceTime) {
        this.startDeviceTime = startDeviceTime;
    }

    public String getUrl_course_version() {
        return url_course_version;
    }

    public void setUrl_course_version(String url_course_version) {
        this.url_course_version = url_course_version;
    }

    public String getUrl_course() {
        return url_course;
    }

    public void setUrl_course(String url_course) {
        this.url_course = url_course;
    }

    public String getUrl_course_sdk() {
        return url_course_sdk;
    }

    public void setUrl_course_sdk(String url_course_sdk) {
        this.url_course_sdk = url_course_sdk;
    }

    public String getUrl_course_share() {
        return url_course_share;
    }

    public void setUrl_course_share(String url_course_share) {
        this.url_course_share = url_course_share;
    }

    public String getCourse_type() {
        return course_type;
    }

    public void setCourse_type(String course_type) {
        this.course_type = course_type;
    }

    public String getCourse_code() {
        return course_code;
    }

    public void setCourse_code(String course_code) {
        this.course_code = course_code;
    }

    public String getCpb_use() {
        return cpb_use;
    }

    public void setCpb_use(String cpb_use) {
        this.cpb_use = cpb_use;
    }

    public String getIs_big_live() {
        return is_big_live;
    }

    public void setIs_big_live(String is_big_live) {
        this.is_big_live = is_big_live;
    }

    public String getStart_record_time() {
        return start_record_time;
    }

    public void setStart_record_time(String start_record_time) {
        this.start_record_time = start_record_time;
    }
}
