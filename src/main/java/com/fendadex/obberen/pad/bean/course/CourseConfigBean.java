/*
 * Models a course's live and record chapter configurations and turns each into lists of
 * ResourceConfigBean download entries. Each ThisChapterConfigWrapper holds the chapter's own
 * resource (thisConfig), shared resources (publicConfig), a version string, aiType and optional
 * JSON course data. createLiveRecourseConfigs and createRecordRecourseConfigs read these fields
 * and emit tagged entries. Both the wrapper and the outer bean are Parcelable, and each read path
 * must consume values in the exact order writeToParcel wrote them.
 */
package com.fendadex.obberen.pad.bean.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.obberen.pad.course.RecordPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CourseConfigBean  implements Parcelable {
    public static class ThisChapterConfigWrapper implements Parcelable {

        /**
         * Chapter-specific resource; its url, md5 and version must all be non-empty for either
         * create method to emit the main entry.
         */
        private BaseResourceBean thisConfig;
        /**
         * Shared sdk, share and version resources; only createRecordRecourseConfigs reads them,
         * through checkSdk.
         */
        private ChapterConfigBean publicConfig;
        /**
         * Used as a path segment: checkSdk targets File.separator + version, and the record entry
         * puts it in front of the record directory.
         */
        private String version;
        /** AI make-up lessons: -1 sends Laya no courseResData. */
        private int aiType;
        /**
         * Survives parceling as JSON text: writeToParcel stores toString(), and both read paths
         * parse it again with JsonParser.parseString.
         */
        private JsonElement courseResData;

        /**
         * No setter exists in this class; the Parcel constructor and readFromParcel assign this
         * field.
         */
        public int getAiType() {
            return aiType;
        }

        public JsonElement getCourseResData() {
            return courseResData;
        }


        /**
         * Returns true only when the bean is non-null and StringUtils.isEmpty is false for each of
         * url, md5 and version. checkSdk and both create methods skip any resource for which this
         * test fails.
         */
        public boolean checkBaseRecourse(BaseResourceBean baseResourceBean) {
            return baseResourceBean != null
                    && !StringUtils.isEmpty(baseResourceBean.getUrl())
                    && !StringUtils.isEmpty(baseResourceBean.getMd5())
                    && !StringUtils.isEmpty(baseResourceBean.getVersion());
        }

        /**
         * Appends one COURSE_RECORD_LIBS entry for a shared resource when checkBaseRecourse
         * passes, and otherwise leaves the list unchanged. The resource key joins the caller's key
         * and downloadKey, so resourceKey "c7" with "courseSdk" gives "c7_courseSdk"; downloadKey
         * also fills the download key and resource type. The target directory uses this wrapper's
         * version, not sdkBean's, so version "12" gives "/12" on Android, while the entry's own
         * version comes from sdkBean.
         */
        private void checkSdk(String resourceKey, List<ResourceConfigBean> resourceConfigBeans, BaseResourceBean sdkBean, String downloadKey){

            if (!checkBaseRecourse(sdkBean)) {
                return;
            }

            ResourceConfigBean resourceConfigBean = new ResourceConfigBean();
            resourceConfigBean.setDownloadKey(downloadKey);
            resourceConfigBean.setResourceType(downloadKey);
            resourceConfigBean.setUrl(sdkBean.getUrl());
            resourceConfigBean.setMd5(sdkBean.getMd5());
            resourceConfigBean.setResourceKey(resourceKey + "_" + downloadKey);
            resourceConfigBean.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD_LIBS);
            resourceConfigBean.setTargetDir(File.separator + getVersion());
            resourceConfigBean.setVersion(sdkBean.getVersion());
            resourceConfigBeans.add(resourceConfigBean);


        }

        /**
         * Returns a list of zero or one COURSE_LIVE entry for thisConfig, keyed by resourceKey
         * unchanged. Unlike the record builder, it adds no shared entries and sets no download
         * key. It takes the target directory from thisConfig's url through
         * RecordPaths.getClassDirPath, with no version prefix.
         */
        public List<ResourceConfigBean> createLiveRecourseConfigs(String resourceKey){
            List<ResourceConfigBean> resourceConfigBeans = new ArrayList<>();
            if (thisConfig != null && !StringUtils.isEmpty(thisConfig.getUrl()) && !StringUtils.isEmpty(thisConfig.getMd5()) && !StringUtils.isEmpty(thisConfig.getVersion())) {
                ResourceConfigBean resourceConfigBean = new ResourceConfigBean();
                resourceConfigBean.setResourceType("courseResource");
                resourceConfigBean.setUrl(thisConfig.getUrl());
                resourceConfigBean.setMd5(thisConfig.getMd5());
                resourceConfigBean.setVersion(thisConfig.getVersion());
                resourceConfigBean.setResourceKey(resourceKey);
                resourceConfigBean.setChapterConfigEnum(ChapterConfigEnum.COURSE_LIVE);
                resourceConfigBean.setTargetDir(RecordPaths.getClassDirPath(thisConfig.getUrl()));
                resourceConfigBeans.add(resourceConfigBean);
            }

            return resourceConfigBeans;
        }

        /**
         * Returns up to four entries: the COURSE_RECORD entry for thisConfig first, then
         * courseSdk, courseShare and courseVersion in that order. The main entry's target
         * directory is File.separator + version, followed by RecordPaths.getRecordDirPath of the
         * url.
         */
        public List<ResourceConfigBean> createRecordRecourseConfigs(String resourceKey){
            List<ResourceConfigBean> resourceConfigBeans = new ArrayList<>();

            if (thisConfig != null && !StringUtils.isEmpty(thisConfig.getUrl()) && !StringUtils.isEmpty(thisConfig.getMd5()) && !StringUtils.isEmpty(thisConfig.getVersion())) {
                ResourceConfigBean resourceConfigBean = new ResourceConfigBean();
                resourceConfigBean.setResourceType("courseResource");
                resourceConfigBean.setUrl(thisConfig.getUrl());
                resourceConfigBean.setMd5(thisConfig.getMd5());
                resourceConfigBean.setResourceKey(resourceKey);
                resourceConfigBean.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD);
                resourceConfigBean.setTargetDir(File.separator + version + RecordPaths.getRecordDirPath(thisConfig.getUrl()));
                resourceConfigBean.setVersion(thisConfig.getVersion());
                resourceConfigBeans.add(resourceConfigBean);
            }
            // The shared entries need only non-null thisConfig and publicConfig, so they are still
            // added when thisConfig fails the url/md5/version test above; checkSdk then filters
            // each one separately.
            if (thisConfig != null && publicConfig != null) {
                checkSdk( resourceKey, resourceConfigBeans, publicConfig.getCourseSdk(), "courseSdk");
                checkSdk( resourceKey, resourceConfigBeans, publicConfig.getCourseShare(), "courseShare");
                checkSdk( resourceKey, resourceConfigBeans, publicConfig.getCourseVersion(), "courseVersion");

            }

            return resourceConfigBeans;
        }


        public ThisChapterConfigWrapper() {
        }

        public BaseResourceBean getThisConfig() {
            return thisConfig;
        }

        public ChapterConfigBean getPublicConfig() {
            return publicConfig;
        }

        public void setThisConfig(BaseResourceBean thisConfig) {
            this.thisConfig = thisConfig;
        }

        public void setPublicConfig(ChapterConfigBean publicConfig) {
            this.publicConfig = publicConfig;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is version, thisConfig, publicConfig, aiType, courseResData.
            // readFromParcel and the Parcel constructor read in this same order, so a new field
            // must go at the same position in all three.
            dest.writeString(this.version);
            dest.writeParcelable(this.thisConfig, flags);
            dest.writeParcelable(this.publicConfig, flags);
            dest.writeInt(this.aiType);
            // A null courseResData is written as a null string, so both readers restore null
            // instead of parsing.
            dest.writeString(this.courseResData == null ? null : this.courseResData.toString());
        }

        /**
         * Fills an existing instance with the same steps as the Parcel constructor; the two bodies
         * must stay identical.
         */
        public void readFromParcel(Parcel source) {
            this.version = source.readString();
            this.thisConfig = source.readParcelable(BaseResourceBean.class.getClassLoader());
            this.publicConfig = source.readParcelable(ChapterConfigBean.class.getClassLoader());
            this.aiType = source.readInt();
            String resData = source.readString();
            this.courseResData = resData == null ? null : JsonParser.parseString(resData);
        }

        protected ThisChapterConfigWrapper(Parcel in) {
            this.version = in.readString();
            this.thisConfig = in.readParcelable(BaseResourceBean.class.getClassLoader());
            this.publicConfig = in.readParcelable(ChapterConfigBean.class.getClassLoader());
            this.aiType = in.readInt();
            String resData = in.readString();
            this.courseResData = resData == null ? null : JsonParser.parseString(resData);
        }

        public static final Creator<ThisChapterConfigWrapper> CREATOR = new Creator<ThisChapterConfigWrapper>() {
            @Override
            public ThisChapterConfigWrapper createFromParcel(Parcel source) {
                return new ThisChapterConfigWrapper(source);
            }

            @Override
            public ThisChapterConfigWrapper[] newArray(int size) {
                return new ThisChapterConfigWrapper[size];
            }
        };
    }

    /**
     * Parceled in this order: live first, then record.
     */
    private ThisChapterConfigWrapper liveChapterConfig;
    private ThisChapterConfigWrapper recordChapterConfig;


    public  ThisChapterConfigWrapper getLiveChapterConfig() {
        return liveChapterConfig;
    }

    public  ThisChapterConfigWrapper getRecordChapterConfig() {
        return recordChapterConfig;
    }


    public CourseConfigBean() {
    }

    public void setLiveChapterConfig(ThisChapterConfigWrapper liveChapterConfig) {
        this.liveChapterConfig = liveChapterConfig;
    }

    public void setRecordChapterConfig(ThisChapterConfigWrapper recordChapterConfig) {
        this.recordChapterConfig = recordChapterConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each wrapper goes through writeParcelable, so a null chapter comes back as null. Both
        // readers pass the wrapper's class loader to rebuild it through its CREATOR.
        dest.writeParcelable(this.liveChapterConfig, flags);
        dest.writeParcelable(this.recordChapterConfig, flags);
    }

    /**
     * Must read the two chapters in the order writeToParcel wrote them, the same as the Parcel
     * constructor.
     */
    public void readFromParcel(Parcel source) {
        this.liveChapterConfig = source.readParcelable(ThisChapterConfigWrapper.class.getClassLoader());
        this.recordChapterConfig = source.readParcelable(ThisChapterConfigWrapper.class.getClassLoader());
    }

    protected CourseConfigBean(Parcel in) {
        this.liveChapterConfig = in.readParcelable(ThisChapterConfigWrapper.class.getClassLoader());
        this.recordChapterConfig = in.readParcelable(ThisChapterConfigWrapper.class.getClassLoader());
    }

    public static final Creator<CourseConfigBean> CREATOR = new Creator<CourseConfigBean>() {
        @Override
        public CourseConfigBean createFromParcel(Parcel source) {
            return new CourseConfigBean(source);
        }

        @Override
        public CourseConfigBean[] newArray(int size) {
            return new CourseConfigBean[size];
        }
    };
}
