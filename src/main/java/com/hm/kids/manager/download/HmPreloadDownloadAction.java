/*
 * Converts hotfix preload items into download entries. Each relative URL gets a base URL chosen by
 * environment, is copied with its md5, fileID, type and version into a UrlArrayBean, and then goes
 * through generateDownloadItem. That gives preloads the same folder layout and fileID check as
 * course downloads.
 */
package com.hm.kids.manager.download;

import com.hm.kids.bean.HmEgretDownloadCourse;
import com.hm.kids.bean.HmHotfixUpdate;
import com.hm.kids.utils.HmEnvironment;
import com.fendadex.common.download.ResourceConfigBean;

import java.util.ArrayList;
import java.util.List;

public class HmPreloadDownloadAction {

    private final String BASE_URL_DEV = "http://oss.staging.example/s/platform/interactive/common/interactiveTemplate/wdProj/";
    private final String BASE_URL_TEST = "http://oss.staging.example/s/platform/interactive/common/interactiveTemplate/wdProj_uat/";
    private final String BASE_URL_PRO = "http://oss.production.example/s/platform/interactive/common/interactiveTemplate/wdProj/";

    /**
     * Environment 0 selects the dev base and 2 selects production. Any other value, including 1,
     * selects the test base. The path is appended as given, so it must not repeat the base's
     * trailing slash.
     */
    private String genFullUrl(String path) {
        int env = HmEnvironment.getEnv();
        String baseUrl = BASE_URL_DEV;
        switch (env) {
            case 0: {
                baseUrl = BASE_URL_DEV;
                break;
            }

            case 2: {
                baseUrl = BASE_URL_PRO;
                break;
            }

            default: {
                baseUrl = BASE_URL_TEST;
            }

        }
        return baseUrl + path;
    }

    /**
     * A null or empty list gives an empty result. An invalid fileID throws
     * IllegalArgumentException from generateDownloadItem, and no partial list is returned.
     */
    public ArrayList<ResourceConfigBean> genDownloadTask(List<HmHotfixUpdate.PreloadItem> list) {
        if (list == null || list.size() == 0) {
            return new ArrayList<>();
        }
        ArrayList<HmEgretDownloadCourse.DownloadCourse.UrlArrayBean> urlArrayBeans = new ArrayList<>(list.size());
        for (HmHotfixUpdate.PreloadItem item : list) {
            HmEgretDownloadCourse.DownloadCourse.UrlArrayBean bean = new HmEgretDownloadCourse.DownloadCourse.UrlArrayBean();
            bean.setUrl(genFullUrl(item.getUrl()));
            bean.setMd5(item.getMd5());
            bean.setFileID(item.getFileID());
            bean.setType(item.getType());
            bean.setVersion(item.getVersion());
            urlArrayBeans.add(bean);
        }

        ArrayList<ResourceConfigBean> ret = new ArrayList<>(urlArrayBeans.size());
        for (HmEgretDownloadCourse.DownloadCourse.UrlArrayBean bean : urlArrayBeans) {
            ret.add(HmCourseDownloadTask.generateDownloadItem(bean));
        }
        return ret;
    }
}
