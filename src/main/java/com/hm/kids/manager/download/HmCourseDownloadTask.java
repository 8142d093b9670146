/*
 * Turns URL-array items into ResourceConfigBean download entries that point into per-type folders
 * under the course code directory. Each entry is a PUBLIC_LIVE chapter that uses the URL as both
 * its download key and its resource key. Its target is the relative path /kids/<type
 * name>/<fileID>, and fileIDs that would leave that folder are rejected. getFullTargetDir turns
 * these relative paths into absolute ones, and HmStrategyCourse relies on the same paths when it
 * cleans up.
 */
package com.hm.kids.manager.download;

import com.hm.kids.bean.HmEgretDownloadCourse;
import com.hm.kids.bean.HmEgretDownloadCourse.DownloadCourse.UrlArrayBean;
import com.hm.kids.utils.HmLog;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.obberen.pad.helper2.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 课件下载协助
 */
public class HmCourseDownloadTask {
    private final static String TAG = "->HmEgretCourseTask";

    /**
     * 生成单个下载任务
     *
     * @return ResourceConfigBean
     */
    public static ResourceConfigBean generateDownloadItem(UrlArrayBean uab) {
        ResourceConfigBean res = new ResourceConfigBean();
        res.setChapterConfigEnum(ChapterConfigEnum.PUBLIC_LIVE);
        res.setMd5(uab.getMd5());
        res.setDownloadKey(uab.getUrl());
        res.setResourceKey(uab.getUrl());
        res.setVersion(String.valueOf(uab.getVersion()));
        String parent = mapFileTypeToName(uab.getType());
        HmLog.i("资源分类 parent：" + parent);
        HmLog.i("资源分类 sub   ：" + uab.getFileID());
        String sub = uab.getFileID();
        String targetDirStr = getRelativeTargetDir(parent, sub);
        // The fileID must resolve strictly inside its type folder. "../x" escapes the folder, and
        // "" resolves to the folder itself, so both throw. A null fileID becomes the text "null"
        // through string concatenation.
        if (!isInsideDir(getFullTargetDir(targetDirStr),
                getFullTargetDir(File.separator + "kids" + File.separator + parent))) {
            throw new IllegalArgumentException("invalid fileID: " + sub);
        }
        HmLog.i(TAG, "generateCourseTask: " + targetDirStr);
        res.setTargetDir(targetDirStr);
        res.setUrl(uab.getUrl());
        return res;
    }


    /**
     * 生产一组下载资源 UI/COURSE/SCRATCH
     */
    public static ArrayList<ResourceConfigBean> generateDownloadList(HmEgretDownloadCourse downloadCourse) {

        List<UrlArrayBean> urlArray = downloadCourse.getData().getUrlArray();
        ArrayList<ResourceConfigBean> list = new ArrayList<>();
        // A null array gives an empty list. An invalid fileID in any item throws and aborts the
        // whole list.
        if (urlArray == null) {
            return list;
        }
        for (UrlArrayBean uab : urlArray) {
            list.add(generateDownloadItem(uab));
        }

        return list;
    }


    /**
     * 获取相对路径
     */
    public static String getRelativeTargetDir(String parent, String sub) {
        return File.separator + "kids" +
                File.separator + parent +
                File.separator + sub;
    }


    /**
     * The target is accepted with or without a leading separator, so both "kids/ui" and "/kids/ui"
     * become <course dir>/kids/ui.
     */
    public static String getFullTargetDir(String targetDir) {
        if (!targetDir.startsWith(File.separator)) {
            return StorageUtils.getCourseCodeDir() + File.separator + targetDir;
        } else
            return StorageUtils.getCourseCodeDir() + targetDir;
    }

    public static String getFullTargetDir(String parent, String sub) {
        return getFullTargetDir(getRelativeTargetDir(parent, sub));
    }

    private static boolean isInsideDir(String path, String dir) {
        try {
            String dirPath = new File(dir).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            return filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Resolves to <course dir>/kids/ui/scratch.
     */
    public static String getScratchCodeDirFullPath() {
        return getFullTargetDir(mapFileTypeToName(4), "scratch");
    }

    /**
     * 资源文件类型对照表
     */
    public static String mapFileTypeToName(int type) {
        switch (type) {
            case 1:
                return "course";
            case 2:
                return "common";
            case 3:
                return "game";
            case 4:
                return "ui";
            default:
                return "other";
        }
    }
}
