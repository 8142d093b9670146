/*
 * Holds process-wide mutable state in static fields: current page and sort selections, cached
 * JSON, evaluation details, and two lists of resource download entries split into live and
 * recorded. The add methods build one entry per call and append it to the list chosen by isLive,
 * and clearItems empties both lists. The app configuration is kept in memory and mirrored to
 * persistent storage through AppConfigBeanDoKV, which also supplies it when the memory copy is
 * null.
 */
package com.fendadex.obberen.pad.helper;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.AppConfigBeanDoKV;
import com.fendadex.obberen.pad.bean.CourseAdapterBean;
import com.fendadex.obberen.pad.bean.H5VersionBean;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.enums.SortType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GlobalState {

    public static String currentKey;
    public static volatile String currentUrl;
    public static int pageIndex;
    public static H5VersionBean h5Version;
    @Deprecated
    public static volatile CourseAdapterBean courseAdapter;
    /**
     * The getters hand out these same lists, so changes made by callers are seen by every other
     * reader.
     */
    private volatile static ArrayList<ResourceConfigBean> liveItems = new ArrayList<>();
    private volatile static ArrayList<ResourceConfigBean> recordItems = new ArrayList<>();

    public volatile static HashMap<String, JsonElement> jsonCache = new HashMap<>();

    public volatile static LessonType pageState = LessonType.EMPTY;
    public volatile static SortType sortType = SortType.RANK;
    public volatile static List<Integer> selectedIds = new ArrayList<>();
    public volatile static List<Integer> pendingIds = new ArrayList<>();
    public volatile static List<Integer> doneIds = new ArrayList<>();

    public volatile static JsonObject featureJson = new JsonObject();

    /** The evaluation last opened from the H5 page: title, gameUrl, code, id, count. */
    public volatile static JsonObject testingInfo;
    public volatile static String currentEvaName;
    public volatile static String currentEvaStep;


    /**
     * @param isLive      是否直播
     * @param resourceKey 资源key
     * @param url         资源url
     * @param md5         资源md5
     * @param version     资源版本
     */

    public static void addItem(boolean isLive, String resourceKey, String url, String md5, String version) {
        // Download key and resource type are set only when StringUtils.isEmpty(resourceKey) is
        // false. Resource key, url, md5 and version are always copied.
        ResourceConfigBean resourceConfigBean = new ResourceConfigBean();

        if (!StringUtils.isEmpty(resourceKey)) {
            resourceConfigBean.setDownloadKey(resourceKey);
            resourceConfigBean.setResourceType(resourceKey);
        }

        resourceConfigBean.setResourceKey(resourceKey);
        resourceConfigBean.setUrl(url);
        resourceConfigBean.setMd5(md5);
        resourceConfigBean.setVersion(version);

        // Example: isLive true tags the entry PUBLIC_LIVE and appends it to liveItems; false tags
        // it PUBLIC_RECORD and uses recordItems.
        if (isLive) {
            resourceConfigBean.setChapterConfigEnum(ChapterConfigEnum.PUBLIC_LIVE);
            liveItems.add(resourceConfigBean);
        } else {
            resourceConfigBean.setChapterConfigEnum(ChapterConfigEnum.PUBLIC_RECORD);
            recordItems.add(resourceConfigBean);
        }
    }

    /**
     * Same as addItem plus the target directory; with an empty key, the download key and resource
     * type stay unset.
     */
    public static void addItemWithExtra(boolean isLive, String resourceKey, String url, String md5, String version, String targetDir) {
        ResourceConfigBean resourceConfigBean = new ResourceConfigBean();

        if (!StringUtils.isEmpty(resourceKey)) {
            resourceConfigBean.setDownloadKey(resourceKey);
            resourceConfigBean.setResourceType(resourceKey);
        }

        resourceConfigBean.setResourceKey(resourceKey);
        resourceConfigBean.setUrl(url);
        resourceConfigBean.setMd5(md5);
        resourceConfigBean.setVersion(version);
        resourceConfigBean.setTargetDir(targetDir);

        if (isLive) {
            resourceConfigBean.setChapterConfigEnum(ChapterConfigEnum.PUBLIC_LIVE);
            liveItems.add(resourceConfigBean);
        } else {
            resourceConfigBean.setChapterConfigEnum(ChapterConfigEnum.PUBLIC_RECORD);
            recordItems.add(resourceConfigBean);
        }
    }

    /**
     * Always reports true; no configuration is consulted.
     */
    public static boolean isEnabled() {
        return true;
    }


    public static boolean isRecordEnabled() {
        // Needs the app config and its module and record parts to be non-null; only a value of
        // exactly 1 turns recording on.
        return getAppConfig().getModule_config().getRecord().getValue() == 1;
    }

    public static synchronized void clearItems() {
        liveItems.clear();
        recordItems.clear();
    }

    private volatile static boolean loading;
    private volatile static AppConfigBean appConfig;

    @Nullable
    public static AppConfigBean getAppConfig() {
        // Loaded lazily from storage on the first call, and again after the memory copy has been
        // set to null.
        if (appConfig == null) {
            appConfig = AppConfigBeanDoKV.newInstance().getAppConfigBean();
        }
        return appConfig;
    }

    public static ArrayList<ResourceConfigBean> getLiveItems() {
        return liveItems;
    }

    public static ArrayList<ResourceConfigBean> getRecordItems() {
        return recordItems;
    }

    public static void setAppConfig(AppConfigBean appConfig) {
        GlobalState.appConfig = appConfig;
        // A null argument clears only the memory copy; the stored one stays, so the next
        // getAppConfig call reloads it.
        if (appConfig != null) {
            AppConfigBeanDoKV.newInstance().setAppConfigBean(appConfig);
        }
    }

    public static void setLoading(boolean loading) {
        GlobalState.loading = loading;
    }

    public volatile static boolean ready = false;


}
