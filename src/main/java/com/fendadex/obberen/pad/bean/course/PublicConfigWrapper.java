/*
 * Builds download entries for shared course resources from a parsed public configuration.
 * PublicConfigBean holds separate live and record ChapterConfigBean sets.
 * getPublicLiveResourceConfig and getPublicRecordResourceConfig each read one set and pass its
 * courseSdk, courseShare and courseVersion beans to addResourceConfig, which appends one
 * ResourceConfigBean for each non-null bean.
 */
package com.fendadex.obberen.pad.bean.course;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.ResourceConfigBean;

import java.util.ArrayList;
import java.util.List;

public class PublicConfigWrapper {
    private PublicConfigBean publicConfig;

    public static class PublicConfigBean {

        /**
         * Neither builder below reads recordVersion or liveVersion; the class stores and returns
         * them without using them.
         */
        private String recordVersion;
        private String liveVersion;
        private ChapterConfigBean recordChapterConfig;
        private ChapterConfigBean liveChapterConfig;

        public String getRecordVersion() {
            return recordVersion;
        }

        public String getLiveVersion() {
            return liveVersion;
        }

        public ChapterConfigBean getRecordChapterConfig() {
            return recordChapterConfig;
        }

        public ChapterConfigBean getLiveChapterConfig() {
            return liveChapterConfig;
        }

        public void setRecordVersion(String recordVersion) {
            this.recordVersion = recordVersion;
        }

        public void setLiveVersion(String liveVersion) {
            this.liveVersion = liveVersion;
        }

        public void setRecordChapterConfig(ChapterConfigBean recordChapterConfig) {
            this.recordChapterConfig = recordChapterConfig;
        }

        public void setLiveChapterConfig(ChapterConfigBean liveChapterConfig) {
            this.liveChapterConfig = liveChapterConfig;
        }


    }



    /**
     * Skips a bean only when it is null. Unlike checkBaseRecourse in CourseConfigBean, it does not
     * test url, md5 or version, so an entry with empty fields is still appended. No target
     * directory is set here.
     */
    private void addResourceConfig(BaseResourceBean baseResourceBean, ChapterConfigEnum chapterConfigEnum, String downloadKey, List<ResourceConfigBean> resourceConfigBeans) {
        if (baseResourceBean != null) {

            ResourceConfigBean resourceConfigBean = new ResourceConfigBean();
            // When StringUtils.isEmpty(downloadKey) is true, download key and resource type stay unset. The
            // resource key below is set in every case.
            if (!StringUtils.isEmpty(downloadKey)) {
                resourceConfigBean.setDownloadKey(downloadKey);
                resourceConfigBean.setResourceType(downloadKey);
            }

            // The resource key is the bare downloadKey, such as "courseSdk", with no course
            // prefix, unlike the "c7_courseSdk" form that checkSdk builds.
            resourceConfigBean.setResourceKey(downloadKey);
            resourceConfigBean.setUrl(baseResourceBean.getUrl());
            resourceConfigBean.setMd5(baseResourceBean.getMd5());
            resourceConfigBean.setVersion(baseResourceBean.getVersion());
            resourceConfigBean.setChapterConfigEnum(chapterConfigEnum);
            resourceConfigBeans.add(resourceConfigBean);
        }
    }

    /**
     * Returns up to three PUBLIC_LIVE entries in the order courseSdk, courseShare, courseVersion.
     * The list is empty when publicConfig or its liveChapterConfig is null, and shorter when a
     * resource bean is null.
     */
    public List<ResourceConfigBean> getPublicLiveResourceConfig(){
        List<ResourceConfigBean> resourceConfigBeans = new ArrayList<>();
        if(publicConfig != null && publicConfig.liveChapterConfig != null){
            BaseResourceBean courseSdk = publicConfig.liveChapterConfig.getCourseSdk();
            ChapterConfigEnum chapterConfigEnum = ChapterConfigEnum.PUBLIC_LIVE;
            addResourceConfig(courseSdk,chapterConfigEnum,"courseSdk",resourceConfigBeans);
            addResourceConfig(publicConfig.liveChapterConfig.getCourseShare(), chapterConfigEnum,"courseShare",resourceConfigBeans);
            addResourceConfig(publicConfig.liveChapterConfig.getCourseVersion(), chapterConfigEnum,"courseVersion",resourceConfigBeans);

        }
        return resourceConfigBeans;

    }

    /**
     * Same steps as the live builder but over recordChapterConfig, tagging entries PUBLIC_RECORD,
     * with the same order and the same null handling.
     */
    public List<ResourceConfigBean> getPublicRecordResourceConfig(){
        List<ResourceConfigBean> resourceConfigBeans = new ArrayList<>();
        if(publicConfig != null && publicConfig.recordChapterConfig != null){
            BaseResourceBean courseSdk = publicConfig.recordChapterConfig.getCourseSdk();
            ChapterConfigEnum chapterConfigEnum = ChapterConfigEnum.PUBLIC_RECORD;
            addResourceConfig(courseSdk,chapterConfigEnum,"courseSdk",resourceConfigBeans);
            addResourceConfig(publicConfig.recordChapterConfig.getCourseShare(), chapterConfigEnum,"courseShare",resourceConfigBeans);
            addResourceConfig(publicConfig.recordChapterConfig.getCourseVersion(), chapterConfigEnum,"courseVersion",resourceConfigBeans);

        }
        return resourceConfigBeans;

    }


    // Setter and Getter
    public PublicConfigBean getPublicConfig() {
        return publicConfig;
    }

    public void setPublicConfig(PublicConfigBean publicConfig) {
        this.publicConfig = publicConfig;
    }

}
