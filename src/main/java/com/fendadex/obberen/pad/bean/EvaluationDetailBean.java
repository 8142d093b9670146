/*
 * Turns an evaluation's courseConfig JSON into ResourceConfigBean download entries. getResources
 * first restores courseConfig from configString if needed, then builds a CourseAdapterClassBean.
 * Building it reads the chapter entry from liveChapterConfig.thisConfig and refills the shared
 * GlobalState with the public courseSdk, courseShare and courseVersion items. The result is
 * GlobalState's live items followed by the adapter's chapter configs, after which GlobalState is
 * cleared. GlobalState is shared, so this clear, fill, read, clear order must stay intact.
 */
package com.fendadex.obberen.pad.bean;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.obberen.pad.enums.CourseAdapterType;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.course.RecordPaths;
import com.fendadex.obberen.pad.helper2.JsonUtils;

import java.util.ArrayList;

public class EvaluationDetailBean {
    /**
     * JSON text of courseConfig, written by reBuildCourseConfig(true) and used to restore
     * courseConfig when it is null.
     */
    private String configString;
    private JsonObject courseConfig;

    /**
     * Gson accepts either "id" or "ID" for this field, and likewise "code" or "CODE" for
     * courseResourceId.
     */
    @SerializedName(value = "id", alternate = "ID")
    private int id;
    @SerializedName(value = "code", alternate = "CODE")
    private String courseResourceId;
    private String params;

    /**
     * The chapter configs are computed first. initPublicResourceConfig then refills GlobalState,
     * and getResources reads it right after this returns.
     */
    public CourseAdapterClassBean createCourseAdapterBean() {
        CourseAdapterClassBean bean = new CourseAdapterClassBean(CourseAdapterType.EVALUATION);
        bean.setChapterConfigs(true, getLiveChapterConfigs());
        bean.setId(id);
        bean.setCourseResourceId(courseResourceId);
        bean.setFlag(this);
        initPublicResourceConfig();
        return bean;
    }

    private void initPublicResourceConfig() {
        // Clearing first keeps items left from an earlier bean from mixing with this one's public
        // resources.
        GlobalState.clearItems();
        JsonObject liveConfig = JsonUtils.getJsonObject(getCourseConfig(), "liveChapterConfig");
        JsonObject publicConfig = JsonUtils.getJsonObject(liveConfig, "publicConfig");
        Gson gson = com.blankj.utilcode.util.GsonUtils.getGson();
        CourseMainBean.PublicConfigBean.LiveChapterConfigBean liveChapterConfigBean =
                gson.fromJson(publicConfig, CourseMainBean.PublicConfigBean.LiveChapterConfigBean.class);
        // With no publicConfig present, the method returns with GlobalState left empty.
        if (liveChapterConfigBean == null) {
            return;
        }
        CourseMainBean.PublicConfigBean.LiveChapterConfigBean.CourseSdkBean sdkConfig =
                liveChapterConfigBean.getCourseSdk();
        GlobalState.addItem(true,
                "courseSdk",
                sdkConfig.getUrl(),
                sdkConfig.getMd5(),
                sdkConfig.getVersion());

        CourseMainBean.PublicConfigBean.LiveChapterConfigBean.CourseShareBean shareConfig =
                liveChapterConfigBean.getCourseShare();
        GlobalState.addItem(true,
                "courseShare",
                shareConfig.getUrl(),
                shareConfig.getMd5(),
                shareConfig.getVersion());

        CourseMainBean.PublicConfigBean.LiveChapterConfigBean.CourseVersionBean versionConfig =
                liveChapterConfigBean.getCourseVersion();
        GlobalState.addItem(true,
                "courseVersion",
                versionConfig.getUrl(),
                versionConfig.getMd5(),
                versionConfig.getVersion());

    }

    public JsonObject getCourseConfig() {
        return courseConfig;
    }

    public String getCourseResourceId() {
        return courseResourceId;
    }


    public int getId() {
        return id;
    }

    /**
     * Builds at most one entry. For example, with courseResourceId "R1" and a thisConfig that has
     * a non-empty url, md5 and version, it yields a courseResource entry with key "R1_cp", type
     * COURSE_LIVE and a target directory from RecordPaths.getClassDirPath(url). If any of the
     * three values is empty, the list is empty.
     */
    public ArrayList<ResourceConfigBean> getLiveChapterConfigs() {
        JsonObject courseConfig = getCourseConfig();
        ArrayList<ResourceConfigBean> resourceConfigBeans = new ArrayList<>();
        // Returns an empty list when there is no config or when StringUtils.isEmpty(courseResourceId) holds.
        if (courseConfig == null || StringUtils.isEmpty(courseResourceId)) {
            return resourceConfigBeans;
        }
        // Snapshots the current config into configString before reading, so a later
        // reBuildCourseConfig(false) can restore it.
        reBuildCourseConfig(true);
        JsonObject liveConfig = JsonUtils.getJsonObject(courseConfig, "liveChapterConfig");
        JsonObject courseLiveConfig = JsonUtils.getJsonObject(liveConfig, "thisConfig");
        if(courseLiveConfig == null) {
            return resourceConfigBeans;
        }
        String url = JsonUtils.getString(courseLiveConfig, "url");
        String md5 = JsonUtils.getString(courseLiveConfig, "md5");
        String version = JsonUtils.getString(courseLiveConfig, "version");
        if(StringUtils.isEmpty(url) || StringUtils.isEmpty(md5) || StringUtils.isEmpty(version)) {
            return resourceConfigBeans;
        }
        ResourceConfigBean bean = new ResourceConfigBean();
        bean.setResourceType("courseResource");
        bean.setUrl(url);
        bean.setMd5(md5);
        bean.setVersion(version);
        bean.setResourceKey(courseResourceId + "_cp");
        bean.setChapterConfigEnum(ChapterConfigEnum.COURSE_LIVE);
        bean.setTargetDir(RecordPaths.getClassDirPath(url));
        resourceConfigBeans.add(bean);
        return resourceConfigBeans;
    }

    public String getParams() {
        return params;
    }

    public ArrayList<ResourceConfigBean> getResources() {
        reBuildCourseConfig(false);
        CourseAdapterClassBean classBean = createCourseAdapterBean();
        ArrayList<ResourceConfigBean> resources = new ArrayList<>();
        // Public items are added before the chapter configs; GlobalState is cleared afterwards so
        // the next call starts empty.
        resources.addAll(GlobalState.getLiveItems());
        resources.addAll(classBean.getBuildLiveChapterConfigs());
        GlobalState.clearItems();
        return resources;
    }

    // true: cache the config as a string; false: restore the config from the cached string
    public void reBuildCourseConfig(boolean toString) {
        if (toString) {
            configString = com.blankj.utilcode.util.GsonUtils.toJson(courseConfig);
        } else {
            // Restores only when a cached string exists and courseConfig is currently null, so an
            // existing config object is never replaced.
            if (!StringUtils.isEmpty(configString) && getCourseConfig() == null) {
                courseConfig = new Gson().fromJson(configString, JsonObject.class);
            }
        }
    }

    public void setCourseResourceId(String courseResourceId) {
        this.courseResourceId = courseResourceId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
