/*
 * Resolves the app's storage directories, formats sizes and clears what the directories hold.
 * Almost every directory getter goes through getAppSubDir, which picks external or internal app
 * data as the root. The choice depends on whether the external path exists and on the level kept
 * in AppPrefs, and the requested subdirectory is created as a side effect, so calling a getter can
 * touch the disk. countFileStructureCleaning raises that level, and once it reaches 2 all later
 * lookups move to internal storage. Size text and cache clearing both work on the cache directory
 * plus the Course root, either synchronously or on an RxJava io thread.
 */
package com.fendadex.obberen.pad.helper2;

import android.os.Environment;
import android.os.StatFs;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.rx.BaseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.util.FileUtils;
import com.fendadex.common.log.AppLog;
import com.fendadex.obberen.pad.function.log.LogUtil;

import java.io.File;
import java.util.Locale;

/**
 * 存储工具类
 */

public class StorageUtils extends FileUtils {

    /**
     * Paths relative to the app root chosen by getAppSubDir; the Course entries all sit under
     * getCourseRoot, the apad-logs ones under getLogsRootDir, and h5Dir under getResourceDir.
     */
    private static final String h5Dir = "resource" + File.separator + "h5";
    private static final String cacheSubDir = "cache" + File.separator + "cache";
    private static final String agoraLogDir = "apad-logs" + File.separator + "agora";
    private static final String commonCourseDir = "Course" + File.separator + "commonCourse";
    private static final String recordCourseDir = "Course" + File.separator + "recordCourse";
    private static final String boutiqueDir = "Course" + File.separator + "boutique";
    private static final String nativeResDir = "Course" + File.separator + "nativeResPath";
    private static final String tempDir = "cache" + File.separator + "temp";
    /**
     * These three begin with a separator, unlike the others; getPlaybackDir appends playbackDir
     * straight onto Course to form Course/Playback.
     */
    private static final String playbackDir = File.separator + "Playback";
    private static final String effectDir = File.separator + "effect";
    private static final String pictureDir = File.separator + "picture";
    private static final String txCloudLogDir = "apad-logs" + File.separator + "TXCloud";
    private static final String courseCodeDir = "Course" + File.separator + "code";

    /**
     * Read only by getLegacyRootPath; setFolderName changes it for later calls.
     */
    private static String folderName = "obberen";
    private static String customRootPath;

    /**
     * 获取通用文件存放路径
     */
    @Deprecated
    public static String getLegacyRootPath() {
        // Appends folderName only when PathUtils.getExternalStoragePath() is non-empty; otherwise
        // that empty or null value is returned unchanged.
        String rootPath = PathUtils.getExternalStoragePath();
        if (!isEmptyString(rootPath)) {
            rootPath += File.separator + folderName;
        }
        return rootPath;
    }

    /**
     * 图片保存地址
     */
    public static File getPictureDir() {
        return getAppSubDir(pictureDir);
    }

    /**
     * 外部存储 '图片' 目录
     */
    public static File getExternalPicturesDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /**
     * 获取课程回放目录
     */
    public static String getPlaybackDir() {
        return getAppSubDir("Course" + playbackDir).getAbsolutePath();
    }

    /**
     * 获取自定义文件保存路径
     */
    @Deprecated
    public static String getCustomRootPath() {
        return customRootPath;
    }

    /**
     * 获取录课视频保存地址
     */
    public static String getRecordCourseDir() {
        return getAppSubDir(recordCourseDir).getAbsolutePath();
    }

    /**
     * 获取录制文件目录
     */
    public static File getRecordingDir() {
        // getRecordingDir and getResourceDir return the File itself, while most Course getters
        // return absolute path strings.
        return getAppSubDir("recording");
    }

    /**
     * 获取课程资源目录
     */
    public static File getResourceDir() {
        return getAppSubDir("resource");
    }

    /**
     * Reports space for the shared external storage volume, not for the app root that getAppSubDir
     * chooses.
     */
    public static StatFs getExternalStatFs() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * 获取 App Cache 目录下子目录的路径 path
     */
    public static String getCachePathFor(String subPath) {
        // getCacheDirPath creates the cache directory if it is missing, but subPath itself is only
        // joined, never created.
        return getCacheDirPath() + File.separator + subPath;
    }

    /**
     * 获取可用的存储目录
     */
    public static String getAvailableRootDir() {
        // Tries PathUtils.getExternalStoragePath(), then getExternalAppDataPath(), then
        // getInternalAppDataPath(); the result can still be empty if all three are.
        String rootPath = PathUtils.getExternalStoragePath();
        if (isEmptyString(rootPath)) {
            rootPath = PathUtils.getExternalAppDataPath();
            if (isEmptyString(rootPath)) {
                rootPath = PathUtils.getInternalAppDataPath();
            }
        }
        return rootPath;
    }

    /**
     * Stats the system partition, which is separate from any data or external storage.
     */
    public static StatFs getSystemStatFs() {
        return new StatFs(Environment.getRootDirectory().getPath());
    }

    /**
     * 获取腾讯 '云直播' SDK 本地日志目录。
     */
    public static File getTxCloudLogDir() {
        return getAppSubDir(txCloudLogDir);
    }

    public static void setFolderName(String name) {
        // A name rejected by StringUtils.isEmpty keeps the previous folder name, "obberen" by default.
        if (StringUtils.isEmpty(name)) return;
        folderName = name;
    }

    /**
     * Null and the empty string count as empty; a string of spaces does not.
     */
    public static boolean isEmptyString(String str) {
        return str == null || "".equals(str) || str.length() == 0;
    }

    /**
     * Each call raises the stored level by one from the value passed in, not from the stored one,
     * and the log line records the level as passed.
     */
    public static int countFileStructureCleaning(int level) {
        // Stores level+1 and returns it. Example: level 1 stores 2, which makes getAppSubDir
        // switch to PathUtils.getInternalAppDataPath().
        LogUtil.logNativeWarn("onFileStructureNeedsCleaning:" + level);
        AppPrefs.setDiskFileGetterLv2(++level);
        return level;
    }

    /**
     * 自定义保存文件的路径
     */
    @Deprecated
    public static void setCustomRootPath(String path) {
        StorageUtils.customRootPath = path;
    }

    /**
     * 格式化文件的大小
     */
    public static String formatSizeCoarse(long size) {
        // Anything below 1 GiB is shown in MB, so 1024 bytes gives 0.00MB and 1572864 gives
        // 1.50MB; 1073741824 and above switch to GB. The decimal separator follows the default
        // locale.
        if (size <= 0) {
            return "0MB";
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", size / 1048576.0D);
        } else {
            return String.format(Locale.getDefault(), "%.2fGB", size / (1024 * 1024 * 1024.0D));
        }
    }

    /**
     * 普通人看得那种文件大小，以字节为单位，可精确至到小数点后两位。
     *
     * @param size 以字节做为单位的
     * @return 返回精确至两位小数的某个单位的文件大小字符串
     */
    public static String formatFileSize(long size) {
        String fileSizeString;
        // Negative sizes return a message instead of a size; otherwise the thresholds step by
        // 1024, for example 500 gives 500.00B and 1536 gives 1.50KB.
        if (size < 0) {
            fileSizeString = "shouldn't be less than zero!";
        } else if (size == 0) {
            fileSizeString = "0B";
        } else if (size < 1024) {
            fileSizeString = String.format(Locale.getDefault(), "%.2fB", (double) size);
        } else if (size < 1024 * 1024) {
            fileSizeString = String.format(Locale.getDefault(), "%.2fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            fileSizeString = String.format(Locale.getDefault(), "%.2fMB", size / 1048576.0);
        } else {
            fileSizeString = String.format(Locale.getDefault(), "%.2fGB", size / (1024 * 1024 * 1024.0));
        }
        return fileSizeString;
    }

    /**
     * True only when this call created the directory; an existing directory and a failed mkdirs
     * both give false.
     */
    public static boolean createDirectory(String absDirPath) {
        File dir = new File(absDirPath);
        if (!dir.exists()) {
            return dir.mkdirs();
        }
        return false;
    }

    public static boolean clearAppCache() {
        // The cache dir (by path) and the course root (by File) are both emptied; the result is
        // always true.
        com.blankj.utilcode.util.FileUtils.deleteAllInDir(getCacheDirPath());
        com.blankj.utilcode.util.FileUtils.deleteAllInDir(getCourseRoot());
        return true;
    }

    /**
     * Each path's contents are deleted in order on an io thread. The callback runs on the main
     * thread after success and after an error alike, so it cannot tell the two apart. An empty
     * array completes at once.
     */
    public static void clearCacheAsync(String[] paths, OnCompleteCallback callback) {
        LogUtil.logInfo("clearCache", "---start---");
        Observable.fromArray(paths)
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        com.blankj.utilcode.util.FileUtils.deleteAllInDir(path);
                    }
                })
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onComplete() {
                        LogUtil.logInfo("clearCache", "---onComplete---");
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The BaseObserver error handling runs first, then the error is logged.
                        super.onError(e);
                        LogUtil.logError("clearCache", "---onError---" + e.getMessage());
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
    }

    /**
     * 创建多级文件夹。
     *
     * @param rootPath 根路径
     * @param nextPath root下一层开始的路径
     * @return 最后一级目录是否新建成功
     */
    public static boolean createDirectories(String rootPath, String nextPath) {
        boolean result = false;
        if (!StringUtils.isEmpty(nextPath)) {
            // Each prefix is appended directly to rootPath with no separator, so rootPath must end
            // with one; example: root /a/ and b/c creates /a/b and then /a/b/c. Only the last
            // createDirectory result is returned, so an existing last level gives false.
            String[] nextPaths = nextPath.split(File.separator);
            if (nextPaths != null && nextPaths.length > 0) {
                String path = "";
                for (int i = 0; i < nextPaths.length; i++) {
                    String fixPath = nextPaths[i];
                    if (i == 0) {
                        path = fixPath;
                    } else {
                        path = path + File.separator + fixPath;
                    }
                    String absPath = rootPath + path;
                    result = createDirectory(absPath);
                }
            }
        }
        return result;
    }

    /**
     * 获取 声网 日志文件路径
     */
    public static File getLogDir() {
        return getAppSubDir(agoraLogDir);
    }

    public static String getBoutiqueDirPath() {
        return getAppSubDir(boutiqueDir).getAbsolutePath();
    }

    /**
     * 获取 App Cache 目录大小的可读文本信息。
     * 可能影响主线程
     */
    public static String getCacheSizeText() {
        // Walks both trees on the calling thread; the two byte counts are summed before formatting
        // with formatFileSize.
        return formatFileSize(com.blankj.utilcode.util.FileUtils.getLength(getCacheDirPath()) + com.blankj.utilcode.util.FileUtils.getLength(getCourseRoot()));
    }

    /**
     * 获取 App Cache 路径
     */
    public static String getCacheDirPath() {
        return getAppSubDir("cache").getAbsolutePath();
    }

    /**
     * 获取 sdcard 课程 Code 缓存路径
     */
    public static String getCourseCodeDir() {
        return getAppSubDir(courseCodeDir).getAbsolutePath();
    }

    /**
     * 获取课程视频保存地址
     */
    public static String getCommonCourseDir() {
        return getAppSubDir(commonCourseDir).getAbsolutePath();
    }

    /**
     * 获取课程根目录路径
     */
    public static File getCourseRoot() {
        // Parent of every Course subdirectory above, so clearAppCache and getCacheSizeText also
        // cover course videos, recordings and resources.
        return getAppSubDir("Course");
    }

    public static int getStorageLevel() {
        // The same stored value that getAppSubDir compares against 2.
        return AppPrefs.getDiskFileGetterLv2();
    }

    /**
     * 下载保存的文件夹
     */
    public static String getDownloadDir() {
        // getExternalFilesDir returns null when shared storage is unavailable; the cache directory
        // from getAppSubDir is used in that case.
        File file = Utils.getApp().getExternalFilesDir("download");
        if (file != null) {
            return file.getAbsolutePath();
        }
        return getAppSubDir("cache").getAbsolutePath();
    }

    /**
     * Completion hook for clearCacheAsync, called on the main thread whether or not the deletion
     * failed.
     */
    public interface OnCompleteCallback {
        void onComplete();
    }

    /**
     * 获取程序存储的子目录
     * 若目录不存在，创建目录
     *
     * @param subDir 子目录
     * @return File对象，子目录不存在创建
     */
    public static File getAppSubDir(String subDir) {
        String rootPath = PathUtils.getExternalAppDataPath();
        // Uses PathUtils.getExternalAppDataPath() unless it is empty or the stored level has
        // reached 2, then PathUtils.getInternalAppDataPath(). A mkdirs failure is only logged,
        // and the File is returned anyway.
        if (isEmptyString(rootPath) || AppPrefs.getDiskFileGetterLv2() >= 2) {
            rootPath = PathUtils.getInternalAppDataPath();
        }
        // Example: subDir Course/code with external root R gives R/Course/code, created with any
        // missing parents.
        String absPath = rootPath + File.separator + subDir;
        File dir = new File(absPath);
        if (!dir.exists() && !dir.mkdirs()) {
            AppLog.debug(String.format("file: %s mkdirs error!", absPath));
        }
        return dir;
    }

    /**
     * h5保存地址
     */
    public static String getH5Dir() {
        return getAppSubDir(h5Dir).getAbsolutePath();
    }

    /**
     * 获取原生课件保存地址绝对路径
     */
    public static String getNativeResDirPath() {
        return getAppSubDir(nativeResDir).getAbsolutePath();
    }

    /**
     * 上报日志的 zip 文件生成路径
     */
    public static File getEventsZipDir() {
        return getAppSubDir("events_zip");
    }

    /**
     * 日志压缩文件的临时生成路径
     */
    public static File getEventsZipTempDir() {
        return getAppSubDir("events_zip_temp");
    }

    public static File getLogsRootDir() {
        // Parent of both the Agora and TXCloud log directories.
        return getAppSubDir("apad-logs");
    }

    /**
     * 回放录像文件
     */
    public static File getVideosDir() {
        // Public Movies/obbeRenStudent, outside the app root used by getAppSubDir.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + File.separator + "obbeRenStudent");
        // The mkdirs result is ignored; the File is returned even if the folder could not be made.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

}
