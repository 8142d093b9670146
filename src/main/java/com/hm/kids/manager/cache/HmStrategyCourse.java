/*
 * Keeps a record of course download directories in MMKV as a JSON array, in insertion order, and
 * prunes the oldest ones. Record adds the target directories of downloaded items whose URL matches
 * a type-1 entry of the course message. Once six or more are recorded, Clean deletes the oldest
 * directories, drops their entries from the stored ResourceBean's public live config map, and
 * saves the rest. Both read through getCourseRecords and write under KEY_COURSE_TARGET_DIRS, and
 * the order of the LinkedHashSet defines which records count as oldest.
 */
package com.hm.kids.manager.cache;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.hm.kids.bean.HmEgretDownloadCourse;
import com.hm.kids.manager.download.HmCourseDownloadTask;
import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.HmLog;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.obberen.pad.navigator.MmkvStore;
import com.fendadex.obberen.pad.bean.ResourceBean;
import com.fendadex.obberen.pad.bean.ResourceBeanDoKV;
import com.fendadex.obberen.pad.helper2.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地课件存储策略
 */
public class HmStrategyCourse {
    //保存课件的目标路径
    public final static String KEY_COURSE_TARGET_DIRS = "code_download_course_target_dirs";

    /**
     * Canonical paths resolve ".." and symlinks, and the trailing separator in the prefix rejects
     * both the base itself and siblings such as "codeX". For example, base/kids/../../x resolves
     * outside the base and returns false.
     */
    private static boolean isInsideCourseDir(String path) {
        try {
            String base = new File(StorageUtils.getCourseCodeDir()).getCanonicalPath();
            return new File(path).getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * An empty store gives an empty set. Text that fails to parse is reset to "[]" and also gives
     * an empty set.
     */
    private static LinkedHashSet<String> getCourseRecords() {
        String json = MmkvStore.getInstance().
                defaultStore().getString(KEY_COURSE_TARGET_DIRS, "");
        LinkedHashSet<String> map = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                map = GsonUtils.fromJson(json, LinkedHashSet.class);
            } catch (Exception e) {
                HmLog.e(e);
                MmkvStore.getInstance().defaultStore().putString(KEY_COURSE_TARGET_DIRS, "[]");
            }
        }
        return map;
    }

    public static class Record implements IStrategy {
        private HmEgretDownloadCourse downloadCourse;
        private ArrayList<ResourceConfigBean> downloadList;

        public Record(HmEgretDownloadCourse downloadCourse,
                      ArrayList<ResourceConfigBean> downloadList) {
            this.downloadCourse = downloadCourse;
            this.downloadList = downloadList;
        }

        /**
         * Only entries of type 1, which mapFileTypeToName calls "course", count, and they are
         * matched on the exact URL.
         */
        private boolean checkUrlIsCourseType(String url) {
            if (url == null) {
                return false;

            }
            List<HmEgretDownloadCourse.DownloadCourse.UrlArrayBean> urlArray =
                    downloadCourse.getData().getUrlArray();
            for (HmEgretDownloadCourse.DownloadCourse.UrlArrayBean bean : urlArray) {
                if (1 == bean.getType()) {
                    if (url.equals(bean.getUrl())) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void doOperation() {
            // Adding a directory that is already recorded keeps its original position in the
            // LinkedHashSet, so downloading it again does not make it count as newer.
            LinkedHashSet<String> courseRecords = getCourseRecords();

            for (ResourceConfigBean item : downloadList) {
                if (checkUrlIsCourseType(item.getUrl())) {
                    courseRecords.add(item.getTargetDir());
                }
            }

            MmkvStore.getInstance().defaultStore().putString(KEY_COURSE_TARGET_DIRS,
                    HmGsonUtils.beanToJson(courseRecords));
        }
    }


    public static class Clean implements IStrategy {
        private final static String TAG = "HmStrategyCourse.Clean";
        /**
         * The number of newest records kept; pruning starts once the count reaches it.
         */
        private final int maxSize = 6;

        @Override
        public void doOperation() {

            LinkedHashSet<String> courseRecords = getCourseRecords();
            // With 8 records, outIndex is 2: the first two are deleted and six are kept. With
            // exactly 6, outIndex is 0, so nothing is deleted but the list is still rewritten.
            if (courseRecords.size() < maxSize) {
                return;
            }

            //开始清理
            HmLog.d(TAG, "start auto clean local course");
            int outIndex = courseRecords.size() - maxSize;
            Set<String> newRecords = new LinkedHashSet<>();
            ArrayList<String> deleteList = new ArrayList<>();
            int index = 0;
            for (String item : courseRecords) {
                if (index < outIndex) {
                    deleteList.add(item);
                } else {
                    newRecords.add(item);
                }
                index++;
            }

            //先删除课件目录，回收存储空间
            for (String deleteItem : deleteList) {
                if (TextUtils.isEmpty(deleteItem)) {
                    continue;
                }
                // Records are relative directories. Each one is expanded under the course code dir
                // and deleted only when it resolves strictly inside that dir.
                String fullDir = HmCourseDownloadTask.getFullTargetDir(deleteItem);
                if (isInsideCourseDir(fullDir)) {
                    FileUtils.deleteAllInDir(fullDir);
                }
            }

            ResourceBean resourceBean = ResourceBeanDoKV.newInstance().getResourceBean();
            Map<String, ResourceConfigBean> publicLiveConfigList = resourceBean.getPublicLiveConfigMap();
            // Removing through the iterator avoids a ConcurrentModificationException. Because
            // deleteList comes from a set, each map entry matches at most one item and is removed
            // at most once.
            Iterator<Map.Entry<String, ResourceConfigBean>> it = publicLiveConfigList.entrySet().iterator();
            while (it.hasNext()) {
                ResourceConfigBean resConfig = it.next().getValue();
                for (String deleteItem : deleteList) {
                    if (TextUtils.isEmpty(deleteItem)) {
                        continue;
                    }
                    //校验：老数据删除后，本地缓存资源信息是否已经销毁，防止资源误定位
                    //再销毁缓存资源定位信息
                    if (deleteItem.equals(resConfig.getTargetDir())) {
                        it.remove();
                    }
                }
            }

            // The store hands out a copy: the records left are saved back.
            ResourceBeanDoKV.newInstance().setResourceBean(resourceBean);
            //更新课件保存存储列表
            MmkvStore.getInstance().defaultStore().putString(KEY_COURSE_TARGET_DIRS,
                    GsonUtils.toJson(newRecords));
        }
    }

}
