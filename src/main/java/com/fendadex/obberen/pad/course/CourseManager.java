/*
 * Turns resource configs, or a course package's URLs, into DownloadAction lists. It measures their
 * total size with HEAD requests and runs them as one BaseListTask. Two entry points share this
 * path: checkAndDownload goes through resolveActions and a ResourceCheckHandler, which drops
 * resources already up to date, and downloadCourse goes through buildCourseResources, which keeps
 * every action. Both store the list in resourcesByKey under its key before startDownload. The
 * singleton is passed to the task factory as its last two arguments; as ResourceResultListener it
 * saves each finished resource's config to ResourceBeanDoKV, which getResourceStatus reads to
 * compare versions. resourcesByKey and downloadTasks are shared state, emptied by success, failure
 * or cancelAllTasks.
 */
package com.fendadex.obberen.pad.course;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.uber.autodispose.ObservableSubscribeProxy;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.download.ErrorStage;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.download.callback.DownloadListener;
import com.fendadex.common.download.callback.ErrorReporter;
import com.fendadex.common.download.callback.ResourceResultListener;
import com.fendadex.common.download.manager.DownloadManager;
import com.fendadex.common.download.task.BaseListTask;
import com.fendadex.common.download.task.TaskFactory;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.ResourceBean;
import com.fendadex.obberen.pad.bean.ResourceBeanDoKV;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.enums.ResourceStatus;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.bugly.BuglyUtils;
import com.fendadex.obberen.pad.exception.OkDownLoadException;
import com.fendadex.obberen.pad.exception.ZipDownLoadException;
import com.fendadex.obberen.pad.exception.ZipMd5LoadException;
import com.fendadex.obberen.pad.http.tool.speed.SpeedTestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 课程管理
 */
public class CourseManager implements ResourceResultListener, ErrorReporter {

    /**
     * Pending action lists, keyed by download key or course package. An entry is put before a
     * download starts and removed on success, failure or a failed size check. cancelAllTasks walks
     * it to cancel each URL. It is public because ResourceCheckHandler writes it, and
     * hasPendingDownloads reports whether it is non-empty.
     */
    public HashMap<String, List<DownloadAction>> resourcesByKey = new HashMap<>();

    /**
     * Every task started by startDownloadTask. Only cancelAllTasks empties it, after cancelling
     * each task that is not yet cancelled.
     */
    private final List<BaseListTask> downloadTasks = new ArrayList<>();

    /**
     * 检查下载行为
     */
    private DownloadAction prepareResource(ResourceConfigBean chapter, DownloadAction action) {
        // A null action comes from an unhandled resource type in resolveActions; returning null
        // makes the caller skip it.
        if (action == null) {
            return null;
        }
        // The config must be attached before the status check, because getResourceStatus reads
        // action.getConfig().getChapterConfigEnum().
        action.setConfig(chapter);
        // Keeps the action for NEED_DOWNLOAD or NEED_UPDATE; a NEWEST resource yields null and is
        // left out of the download.
        if (!isNewest(action)) {
            return action;
        }
        return null;
    }

    /**
     * Builds one action per config, choosing the base directory by resource type, and hands the
     * survivors to the listener before returning. A null or empty list, or one where every item is
     * up to date or of an unhandled type, ends in onNoResources.
     */
    private void resolveActions(ResourceType resourceType, List<ResourceConfigBean> chapter, ResourceCheckListener resourceCheckListener) {
        List<DownloadAction> actions = new ArrayList<>();
        if (chapter != null && chapter.size() > 0) {
            DownloadAction action;
            for (ResourceConfigBean item : chapter) {
                if (resourceType == ResourceType.H5) {
                    action = toResource(StorageUtils.getH5Dir(), item);
                } else if (resourceType == ResourceType.COURSES) {
                    action = toResource(StorageUtils.getCommonCourseDir(), item);
                } else if (resourceType == ResourceType.REPAIR_RECORD) {
                    action = toResource(StorageUtils.getRecordCourseDir(), item);
                } else if (resourceType == ResourceType.BOUTIQUE_RECORD) {
                    action = toResource(StorageUtils.getBoutiqueDirPath(), item);
                } else if (resourceType == ResourceType.CODE) {
                    action = toResource(StorageUtils.getCourseCodeDir(), item);
                } else {
                    action = null;
                }
                // The status check runs per item, so a list mixing fresh and stale resources
                // downloads only the stale ones.
                action = prepareResource(item, action);
                if (action != null) {
                    actions.add(action);
                }
            }
        }
        if (actions.size() > 0) {
            resourceCheckListener.onResourcesReady(actions);
        } else {
            resourceCheckListener.onNoResources();
        }
    }

    /**
     * 计算文件总大小
     */
    private void computeTotalSizeAsync(List<DownloadAction> resources, SizeListener listener) {
        // The size is computed inside ThreadUtils.runOnUiThread; the listener is called later, not before this
        // returns.
        ThreadUtils.runOnUiThread(() -> computeTotalSize(resources, listener));
    }

    /**
     * Holder idiom: the instance is created when getInstance first loads this class, and the JVM's
     * class initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static CourseManager instance = new CourseManager();
    }

    public static CourseManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Builds the playback set for one course package: course zip, course SDK zip, share zip,
     * version zip, optionally two mp4 recordings, and the user-file zip. All share the package id
     * and version. No status check is made, so every action goes to onResourcesReady. An empty
     * package yields onNoResources.
     */
    private void buildCourseResources(String coursePackage,
                                      String coursePVersion,
                                      String courseUrl,
                                      String coursePSdkUrl,
                                      String coursePShareUrl,
                                      String applicationVersionDataUrl,
                                      String userFileUrl,
                                      String userFileMD5,
                                      String studentUrl,
                                      String teacherUrl,
                                      ResourceCheckListener resourceCheckListener) {
        String coursePath = courseUrl;
        if (!StringUtils.isEmpty(coursePackage)) {
            List<DownloadAction> actions = new ArrayList<>();
            // A URL containing "/video/class/" is cut to the part after it; 13 is that marker's
            // length. For "x/video/class/a/b/c.zip" the path becomes "a/b/c.zip". A marker at
            // index 0 is not cut.
            if (!StringUtils.isEmpty(courseUrl) && courseUrl.indexOf("/video/class/") > 0) {
                coursePath = courseUrl.substring(courseUrl.indexOf("/video/class/") + 13);
            }
            String defaultChapterName = File.separator;
            // subPath is everything before the last separator: "a/b/c.zip" gives "a/b". coursePath
            // must be non-null and contain a separator, otherwise substring throws.
            String subPath = coursePath.substring(0, coursePath.lastIndexOf(defaultChapterName));
            DownloadAction action = new DownloadAction();
            action.setResourceId(coursePackage);
            action.setUrl(courseUrl);
            action.setDownloadDir(StorageUtils.getDownloadDir());
            action.setCacheName("urlCourse.zip");
            action.setVersion(coursePVersion);
            // The course zip unpacks into the custom root plus subPath, so the example lands in
            // root/a/b.
            action.setTargetDir(StorageUtils.getCustomRootPath() + defaultChapterName + subPath);
            action.setFinishToDeleteCache(!KLConfigs.isDebug());
            action.setUseZip(true);
            action.setFinishToDeleteCache(true);
            action.setTips("playback_tag");
            actions.add(action);

            DownloadAction actionForCourseSdk = new DownloadAction();
            actionForCourseSdk.setResourceId(coursePackage);
            actionForCourseSdk.setUrl(coursePSdkUrl);
            actionForCourseSdk.setDownloadDir(StorageUtils.getDownloadDir());
            actionForCourseSdk.setCacheName("urlCourseSdk.zip");
            actionForCourseSdk.setVersion(coursePVersion);
            // The SDK, share and version zips unpack straight into the custom root, not under
            // subPath.
            actionForCourseSdk.setTargetDir(StorageUtils.getCustomRootPath());
            actionForCourseSdk.setFinishToDeleteCache(!KLConfigs.isDebug());
            actionForCourseSdk.setUseZip(true);
            actionForCourseSdk.setFinishToDeleteCache(true);
            actionForCourseSdk.setTips("playback_tag");
            actions.add(actionForCourseSdk);

            DownloadAction actionForCoursePShareSdk = new DownloadAction();
            actionForCoursePShareSdk.setResourceId(coursePackage);
            actionForCoursePShareSdk.setUrl(coursePShareUrl);
            actionForCoursePShareSdk.setDownloadDir(StorageUtils.getDownloadDir());
            actionForCoursePShareSdk.setCacheName("urlCourseShare.zip");
            actionForCoursePShareSdk.setVersion(coursePVersion);
            actionForCoursePShareSdk.setTargetDir(StorageUtils.getCustomRootPath());
            actionForCoursePShareSdk.setFinishToDeleteCache(!KLConfigs.isDebug());
            actionForCoursePShareSdk.setUseZip(true);
            actionForCoursePShareSdk.setFinishToDeleteCache(true);
            actionForCoursePShareSdk.setTips("playback_tag");
            actions.add(actionForCoursePShareSdk);

            DownloadAction applicationVersionAction = new DownloadAction();
            applicationVersionAction.setResourceId(coursePackage);
            applicationVersionAction.setUrl(applicationVersionDataUrl);
            applicationVersionAction.setDownloadDir(StorageUtils.getDownloadDir());
            applicationVersionAction.setCacheName("urlCourseVersion.zip");
            applicationVersionAction.setVersion(coursePVersion);
            applicationVersionAction.setTargetDir(StorageUtils.getCustomRootPath());
            applicationVersionAction.setFinishToDeleteCache(!KLConfigs.isDebug());
            applicationVersionAction.setUseZip(true);
            applicationVersionAction.setFinishToDeleteCache(true);
            applicationVersionAction.setTips("playback_tag");
            actions.add(applicationVersionAction);

            // 未开启在线回放时才下载录像
            if (!(GlobalState.getAppConfig().getModule_config().getSwitch_playback_online().getValue() == 1)) {
                // Recordings are plain files (no unzip) whose cache is kept. Their target is the
                // root followed by a separator, and onResourceResult relocates them when their
                // download dir ends in ".mp4".
                DownloadAction recordStudent = new DownloadAction();
                recordStudent.setResourceId(coursePackage);
                recordStudent.setUrl(studentUrl);
                recordStudent.setDownloadDir(StorageUtils.getDownloadDir());
                recordStudent.setCacheName("student.mp4");
                recordStudent.setVersion(coursePVersion);
                recordStudent.setUseZip(false);
                recordStudent.setTargetDir(StorageUtils.getCustomRootPath() + defaultChapterName);
                recordStudent.setFinishToDeleteCache(false);
                recordStudent.setTips("playback_tag");
                actions.add(recordStudent);

                DownloadAction recordTeacher = new DownloadAction();
                recordTeacher.setResourceId(coursePackage);
                recordTeacher.setUrl(teacherUrl);
                recordTeacher.setDownloadDir(StorageUtils.getDownloadDir());
                recordTeacher.setCacheName("teacher.mp4");
                recordTeacher.setVersion(coursePVersion);
                recordTeacher.setFinishToDeleteCache(false);
                recordTeacher.setTargetDir(StorageUtils.getCustomRootPath() + defaultChapterName);
                recordTeacher.setUseZip(false);
                recordTeacher.setTips("playback_tag");
                actions.add(recordTeacher);
            }
            DownloadAction actionFilesZip = new DownloadAction();
            actionFilesZip.setResourceId(coursePackage);
            actionFilesZip.setUrl(userFileUrl);
            actionFilesZip.setDownloadDir(StorageUtils.getDownloadDir());
            actionFilesZip.setCacheName("userFile.zip");
            actionFilesZip.setVersion(coursePVersion);
            // The user-file zip shares the course zip's target directory.
            actionFilesZip.setTargetDir(StorageUtils.getCustomRootPath() + defaultChapterName + subPath);
            actionFilesZip.setFinishToDeleteCache(!KLConfigs.isDebug());
            actionFilesZip.setUseZip(true);
            // Only the user-file action in this set carries an MD5.
            actionFilesZip.setMd5(userFileMD5);
            actionFilesZip.setTips("playback_tag");
            actions.add(actionFilesZip);

            resourceCheckListener.onResourcesReady(actions);
        } else {
            resourceCheckListener.onNoResources();
        }

    }

    /**
     * Reduces a record URL or name to a separator-prefixed sub path. It first cuts past
     * "/video/record/" (14 characters), then drops everything from the last underscore on. For
     * "x/video/record/lesson1_3.zip" the result is "/lesson1". A null input or one without an
     * underscore throws.
     */
    public static String getRecordSubPath(String coursePackage) {
        if (!StringUtils.isEmpty(coursePackage) && coursePackage.indexOf("/video/record/") > 0)
            coursePackage = coursePackage.substring(coursePackage.indexOf("/video/record/") + 14);
        coursePackage = coursePackage.substring(0, coursePackage.lastIndexOf("_"));
        return File.separator + coursePackage;
    }

    private boolean isNewest(DownloadAction action) {
        return getResourceStatus(action) == ResourceStatus.NEWEST;
    }

    /**
     * 计算文件总大小
     */
    private void computeTotalSize(List<DownloadAction> l, SizeListener sizeListener) {
        ((ObservableSubscribeProxy) io.reactivex.Observable.fromIterable(l)
                .flatMap(action -> ApiService.getInstance().getCommonApi().head(action.url))
                .map(responseBodyResp -> okhttp3.internal.http.HttpHeaders.contentLength(responseBodyResp.headers())).take(l.size()).toList().flatMapObservable(sizes -> {
                    // The stream sums the Content-Length of each action's HEAD response. Order
                    // from flatMap does not matter for a sum, and take caps the count at one value
                    // per action: sizes 100 and 250 give 350. An empty list still emits 0. It
                    // subscribes on the io scheduler with no observeOn, so the listener runs off
                    // the main thread. AutoDispose ends the subscription at the top activity's
                    // ON_DESTROY, after which neither listener method is called.
                    long size = 0L;
                    for (Iterator iterator = sizes.iterator(); iterator.hasNext(); ) {
                        Long item = (Long) iterator.next();
                        size += item;
                    }
                    return io.reactivex.Observable.just(size);
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from((LifecycleOwner) com.blankj.utilcode.util.ActivityUtils.getTopActivity(), Lifecycle.Event.ON_DESTROY))))
                .subscribe(new HttpObserver<Long>() {
                    @Override
                    public void onNext(Long size) {
                        // This leads into startDownloadTask on the io thread, which is why that
                        // method posts its callbacks to the UI thread.
                        sizeListener.onSizeComputed(size);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // HttpObserver's own error handling runs first; startDownload's listener
                        // then removes the key and reports the failure.
                        super.onError(e);
                        sizeListener.onSizeFailed(e);
                    }
                });

    }

    /**
     * 开始下载
     */
    private void startDownloadTask(DownloadListener downloadCallback, ResourceType resourceType, String coursePackage, List downloadActions, long size) {
        // The total is reported before the task exists, on the thread that computed it.
        if (downloadCallback != null) {
            downloadCallback.onCheckTotalSize(size);
        }
        // The wrapper listener reposts each event to the UI thread. Its afterCheckResources is
        // empty because the check has already been reported by the caller.
        BaseListTask task = TaskFactory.getInstance().createTask(resourceType, coursePackage, RouterServices.getLoginService().getUid(), new DownloadListener() {
            @Override
            public void afterCheckResources(ResourceType resourceType, Boolean needDownload, List<DownloadAction> actions) {

            }

            @Override
            public void onProgress(ResourceType resourceType, String name, int progress) {
                ThreadUtils.runOnUiThread(() -> {
                    if (downloadCallback != null) {
                        downloadCallback.onProgress(resourceType, name, progress);
                    }
                });
            }

            @Override
            public void onStatistics(DownloadAction action, long fileDownloadedLength, long speed, long allDownloadLength, String speedStr) {
                ThreadUtils.runOnUiThread(() -> {
                    if (downloadCallback != null) {
                        // Only the speed is divided by 1024 before forwarding, e.g. 2048 becomes
                        // 2; the other values pass unchanged.
                        downloadCallback.onStatistics(action, fileDownloadedLength, speed / 1024, allDownloadLength, speedStr);
                    }
                });
            }

            @Override
            public void onSuccess(ResourceType resourceType) {
                System.out.println("---------->onSuccess");
                // Removing the key lets hasPendingDownloads turn false. This happens on the task's
                // thread, before the UI callback.
                CourseManager.this.resourcesByKey.remove(coursePackage);
                ThreadUtils.runOnUiThread(() -> {
                    if (downloadCallback != null) {
                        downloadCallback.onSuccess(resourceType);
                    }
                });

            }

            @Override
            public void onFailed(ResourceType resourceType, ErrorStage errorStage, Throwable e) {
                System.out.println("---------->type:" + errorStage);
                // One failing task also stops every other task and pending URL under every key,
                // through cancelAllTasks, which clears resourcesByKey. The caller still gets
                // onFailed afterwards.
                CourseManager.this.resourcesByKey.remove(coursePackage);
                CourseManager.getInstance().cancelAllTasks();

                ThreadUtils.runOnUiThread(() -> {
                    if (downloadCallback != null) {
                        downloadCallback.onFailed(resourceType, errorStage, e);
                    }
                });

            }

            @Override
            public void onCancel() {

                // Cancel leaves resourcesByKey untouched here; cancelAllTasks clears it itself.
                ThreadUtils.runOnUiThread(() -> {
                    if (downloadCallback != null) {
                        downloadCallback.onCancel();
                    }
                });
            }
        }, getInstance(), getInstance());

        task.addWorks(downloadActions);
        // The task is recorded before start so cancelAllTasks can reach it while it runs.
        downloadTasks.add(task);
        task.start(size);

    }

    @Override
    public void onError(String url, ErrorStage stage, String code, String msg) {
        LogUtil.logNativeVerbose("下载失败! download url is " + url + " ,download error:" + msg);
        int downloadType = DownloadManager.getInstance().getType();
        boolean isOkDownLoad = false;
        // Only type 1 counts as the OkDownload path; every other type is reported as "retrofit" or
        // ZipDownLoadException.
        if (downloadType == 1) {
            isOkDownLoad = true;
        }
        // An MD5 failure takes precedence over the download type and carries "okDown" or
        // "retrofit" only as a label. Any other stage is split by type alone.
        if (stage == ErrorStage.ZIP_MD5) {
            //MD5校验错误上报
            BuglyUtils.postException(ZipMd5LoadException.createZipMd5LoadException(url, code, isOkDownLoad ? "okDown" : "retrofit", msg));
        } else if (isOkDownLoad) {
            BuglyUtils.postException(OkDownLoadException.createOkDownLoadException(url, code, msg));
        } else {
            BuglyUtils.postException(ZipDownLoadException.createZipDownLoadException(url, code, msg));
        }
    }

    @Override
    public void log(int category, Object... args) {
        ExtraEvent.trackAll(category, args);
    }

    @Override
    public synchronized void onResourceResult(DownloadAction action, ResourceType resourceType) {

        ResourceBean bean = ResourceBeanDoKV.newInstance().getResourceBean();
        ResourceConfigBean resourceConfigBean = action.getConfig();
        if (bean == null) {
            bean = new ResourceBean();
        }
        if (resourceConfigBean != null) {
            bean.saveResourceConfig(resourceConfigBean.getChapterConfigEnum(), resourceConfigBean.getResourceKey(), resourceConfigBean);
        }
        ResourceBeanDoKV.newInstance().setResourceBean(bean);
        // For a playback download whose download dir ends in ".mp4", any existing file at
        // targetDir/resourceId is deleted. The download is then moved there and the source path
        // deleted.
        if ("playback_tag".equals(action.getTips()) && action.getDownloadDir().endsWith(".mp4")) {
            FileUtils.delete(action.getTargetDirOrNull() + File.separator + action.getResourceId());
            FileUtils.move(action.getDownloadDir(), action.getTargetDirOrNull() + File.separator + action.getResourceId());
            FileUtils.delete(action.getDownloadDir());
        }

    }

    /**
     * 检查资源目前的状态
     */
    public ResourceStatus getResourceStatus(DownloadAction action) {
        // Starts from NEED_DOWNLOAD; NEWEST is reached only with a saved config of equal version
        // plus a non-empty file or directory on disk. action.getConfig() must be non-null, as it
        // is dereferenced below.
        ResourceStatus resourceStatus = ResourceStatus.NEED_DOWNLOAD;

        ResourceBean bean = ResourceBeanDoKV.newInstance().getResourceBean();
        if (bean == null) {
            bean = new ResourceBean();
        }
        // The saved config is looked up by the action's resource id (the config's resource key,
        // under which onResourceResult saves it), under the config's chapter enum.
        String chapterId = action.getResourceId();
        ResourceConfigBean resourceConfigBean = bean.getResourceConfig(action.getConfig().getChapterConfigEnum(), chapterId);
        // A resource never saved, or an action without a version, stays NEED_DOWNLOAD without any
        // disk check.
        if (resourceConfigBean == null || StringUtils.isEmpty(action.getVersion())) {
            LogFacade.infoNative("\n┌---------------------------------------------------------------" +
                    "\n├下载action:" + action.toString() +
                    "\n├下载路径:" + action.getDownloadDir() +
                    "\n├解压路径:" + action.getTargetDirOrNull() +
                    "\n├没有下载过，不检查路径:" +
                    "\n├是否需要下载:" + true +
                    "\n├这里没有判断版本号，所以结果不一定正确" +
                    "\n└---------------------------------------------------------------");
        } else if (!action.getVersion().equals(resourceConfigBean.getVersion())) {
            // A differing saved version means NEED_UPDATE, decided without touching the disk.
            resourceStatus = ResourceStatus.NEED_UPDATE;
        } else {
            // With matching versions, a path under the target dir is checked. Its suffix depends
            // on the resource id prefix or, for "courseResource" types, on the URL's file name up
            // to "_" plus version. For url "x/pack_12.zip" and version "12", folder is "/pack" and
            // the checked path is targetDir + "/pack". Any other case checks the target dir
            // itself.
            String folder = "";
            if (action.getResourceId().startsWith("courseSdk")) {
                folder = File.separator + "index.html";
            } else if (action.getResourceId().startsWith("courseShare")) {
                folder = File.separator + "libs";
            } else if (action.getResourceId().startsWith("courseVersion")) {
                folder = File.separator + "version.json";
            } else if (!StringUtils.isEmpty(action.getResourceType()) && action.getResourceType().startsWith("courseResource") && !StringUtils.isEmpty(action.url)) {
                if (action.url.lastIndexOf(File.separator) > 0) {
                    folder = action.url.substring(action.url.lastIndexOf(File.separator));
                    if (!StringUtils.isEmpty(folder) && folder.contains("_" + action.getVersion())) {
                        folder = folder.substring(0, folder.indexOf("_" + action.getVersion()));
                        if (StringUtils.isEmpty(folder)) {
                            folder = "";
                        }
                    } else {
                        folder = "";
                    }
                } else {
                    folder = "";
                }
            }
            String path = action.getTargetDirOrNull() + folder;
            File check = new File(path);
            if (check.exists()) {
                // An existing empty directory stays NEED_DOWNLOAD; an existing file or a non-empty
                // directory counts as NEWEST.
                if (check.isDirectory() && check.listFiles().length == 0) {
                } else
                    resourceStatus = ResourceStatus.NEWEST;
            }

            LogFacade.infoNative("\n" +
                    "┌---------------------------------------------------------------" + "\n" +
                    "├下载action:" + action.toString() + "\n" +
                    "├下载路径:" + action.getDownloadDir() + "\n" +
                    "├解压路径:" + action.getTargetDirOrNull() + "\n" +
                    "├检查路径:" + check.getAbsolutePath() + "\n" +
                    "├是否需要下载:" + (resourceStatus == ResourceStatus.NEED_DOWNLOAD) + "\n" +
                    "├这里没有判断版本号，所以结果不一定正确" + "\n" +
                    "└---------------------------------------------------------------"
            );
        }
        return resourceStatus;
    }

    /**
     * Cancels each task not yet cancelled and asks DownloadManager's delegate to cancel every URL
     * in every pending list, then clears both collections. It is also called from a task failure,
     * so one failure ends all downloads.
     */
    public void cancelAllTasks() {

        for (int i = 0; i < downloadTasks.size(); i++) {
            BaseListTask task = downloadTasks.get(i);
            if (task != null && !task.isCancelled()) {
                task.cancel();
            }
        }

        downloadTasks.clear();

        if (resourcesByKey != null) {

            for (Map.Entry<String, List<DownloadAction>> entry : resourcesByKey.entrySet()) {
                List<DownloadAction> actions = entry.getValue();
                for (DownloadAction action : actions) {
                    DownloadManager.getInstance().getDelegate().cancel(action.url);
                }
            }
            resourcesByKey.clear();
        }

    }

    /**
     * Maps a config to a zip action. The cache name is the download key plus ".zip". The target
     * dir is a plain concatenation, so "/h5" and "/abc" give "/h5/abc". The config itself is
     * attached later by prepareResource.
     */
    public DownloadAction toResource(String dir, ResourceConfigBean chapter) {
        String cacheName = chapter.getDownloadKey() + ".zip";
        DownloadAction action = new DownloadAction();
        action.setResourceId(chapter.getResourceKey());
        action.setResourceType(chapter.getResourceType());
        action.setCacheName(cacheName);
        action.setUrl(chapter.getUrl());
        action.setMd5(chapter.getMd5());
        action.setVersion(chapter.getVersion());
        action.setDownloadDir(StorageUtils.getDownloadDir());
        action.setTargetDir(dir + chapter.getTargetDir());
        action.setFinishToDeleteCache(true);
        action.setUseZip(true);
        action.setTips("关联资源提示");
        return action;
    }


    /**
     * 检测并下载课程资源
     */
    public void checkAndDownload(ResourceType resourceType, String downloadKey, List<ResourceConfigBean> chapter, DownloadListener downloadCallback) {
        // Status filtering happens in resolveActions. The handler stores the surviving list and
        // starts the download with a ForwardingCallback, which may call this method again after a
        // file-system error.
        resolveActions(resourceType, chapter, new ResourceCheckHandler(this, downloadKey, downloadCallback, resourceType, chapter));
    }

    /**
     * 下载课程
     */
    public void downloadCourse(String coursePackage, String jinyaSrc, String coursePVersion, String courseUrl,
                               String coursePSdkUrl, String coursePShareSdkUrl,
                               String applicationVersionDataUrl, String userFileUrl, String userFileMD5,
                               String studentUrl, String teacherUrl, DownloadListener downloadCallback) {
        // Every course action is downloaded, since no status filter applies. The listener stores
        // the list under coursePackage, reports afterCheckResources(COURSES, true) and starts the
        // download. Only the five overridden events are passed to downloadCallback.
        buildCourseResources(coursePackage, coursePVersion, courseUrl,
                coursePSdkUrl, coursePShareSdkUrl, applicationVersionDataUrl,
                userFileUrl, userFileMD5, studentUrl,
                teacherUrl, new ResourceCheckListener() {
                    @Override
                    public void onResourcesReady(List<DownloadAction> actions) {
                        resourcesByKey.put(coursePackage, actions);
                        if (downloadCallback != null) {
                            downloadCallback.afterCheckResources(ResourceType.COURSES, true, actions);
                        }
                        startDownload(ResourceType.COURSES, coursePackage, actions, new DownloadListener() {
                            @Override
                            public void afterCheckResources(ResourceType type, Boolean needDownload, List<DownloadAction> actions) {
                                if (downloadCallback != null) {
                                    downloadCallback.afterCheckResources(type, needDownload, actions);
                                }
                            }

                            @Override
                            public void onProgress(ResourceType type, String name, int progress) {
                                if (downloadCallback != null) {
                                    downloadCallback.onProgress(type, name, progress);
                                }
                            }

                            @Override
                            public void onSuccess(ResourceType type) {
                                if (downloadCallback != null) {
                                    downloadCallback.onSuccess(type);
                                }
                            }

                            @Override
                            public void onFailed(ResourceType type, ErrorStage errorStage, Throwable e) {
                                if (downloadCallback != null) {
                                    downloadCallback.onFailed(type, errorStage, e);
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (downloadCallback != null) {
                                    downloadCallback.onCancel();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNoResources() {
                        if (downloadCallback != null) {
                            downloadCallback.afterCheckResources(ResourceType.COURSES, false, null);
                        }
                    }
                });
    }

    /**
     * 是否有正在下载的资源
     */
    public boolean hasPendingDownloads() {
        // True from the moment a list is stored until its success, failure, size failure or a
        // cancelAllTasks.
        return resourcesByKey.size() > 0;
    }

    /**
     * 计算总大小后开始下载
     */
    @LogTag
    public void startDownload(ResourceType resourceType, String downloadKey, List<DownloadAction> actions, DownloadListener callback) {
        // Any running speed test is cancelled first. The download starts only once the total size
        // is known.
        SpeedTestManager.cancelTest();
        computeTotalSizeAsync(actions, new SizeListener() {
            @Override
            public void onSizeComputed(long size) {
                startDownloadTask(callback, resourceType, downloadKey, actions, size);
            }

            @Override
            public void onSizeFailed(Throwable e) {
                // On a size failure no task is created; the key is removed and onFailed is sent on
                // the UI thread with a null ErrorStage.
                resourcesByKey.remove(downloadKey);
                ThreadUtils.runOnUiThread(() -> {
                    if (callback != null) {
                        callback.onFailed(resourceType, null, e);
                    }
                });
            }
        });
    }

    /**
     * Result of building a resource list: an empty result, or the actions to fetch.
     */
    interface ResourceCheckListener {
        void onNoResources();

        void onResourcesReady(List<DownloadAction> actions);
    }

    /**
     * Outcome of the HEAD-based size sum.
     */
    interface SizeListener {
        void onSizeComputed(long size);

        void onSizeFailed(Throwable e);
    }
}
