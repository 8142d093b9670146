/*
 * Downloads every queued action as one batch through the DownloadManager delegate, checks each
 * arriving file's MD5, then extracts zip archives and reports the results. startTasks first
 * validates every action, stopping at the first empty url, non-http url or directory that cannot
 * be created, and gives each valid action its list index as its type. Download progress is mapped
 * onto 0–70 and extraction onto 70–100 through updateProgress, which only notifies the listener
 * when the shared progress value rises. Extraction runs on the io scheduler and finishes on the
 * main thread, where cancelled is set so the same task cannot be started again. cancel stops all
 * delegate downloads and disposes any pending extraction work.
 */
package com.fendadex.common.download.task;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.blankj.utilcode.util.FileUtils;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.download.ErrorStage;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.download.callback.DownloadCallback;
import com.fendadex.common.download.callback.DownloadListener;
import com.fendadex.common.download.callback.ErrorReporter;
import com.fendadex.common.download.callback.ResourceResultListener;
import com.fendadex.common.download.manager.DownloadManager;
import com.liulishuo.okdownload.DownloadTask;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OkListTask extends BaseListTask {
    /**
     * Holds the extraction subscriptions so cancel can stop them; once disposed, RxJava disposes
     * anything added later straight away.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public OkListTask(ResourceType taskType, String taskTag, String userId, DownloadListener listener, ResourceResultListener itemCallback, ErrorReporter statisticsReporter) {
        super(taskType, taskTag, userId, listener, itemCallback, statisticsReporter);
    }

    /**
     * Each validateTasks run calls exactly one of these methods: one of the three failure
     * callbacks or onTasksReady.
     */
    private interface TaskCheckCallback {
        void onUrlInvalid(DownloadAction action);

        void onUrlEmpty(DownloadAction action);

        void onDirMissing(DownloadAction action);

        void onTasksReady(List<String> urls, String targetDir);
    }

    /**
     * startUnzip calls exactly one of these, depending on whether any downloaded file looks like a
     * zip.
     */
    private interface UnzipCallback {
        void onUnzipStart(int taskSize);

        void onUnzipNone();
    }

    private interface FileCheckCallback {
        void onMd5Match(DownloadAction action);

        void onMd5Empty(DownloadAction action);

        void onMd5Mismatch(DownloadAction action, File file);
    }

    @Override
    public void cancel() {
        // The flag makes cancel idempotent, so the delegate cancel and listener.onCancel happen at
        // most once per task.
        if (!cancelled) {
            cancelled = true;
            DownloadManager.getInstance().getDelegate().cancelAll();
            disposables.dispose();
            disposables.clear();

            if (listener != null) listener.onCancel();
        }
    }

    @Override
    protected void initUnzipper() {
        unzipper = new ZipExtractor();
    }

    private int calcProgress(long currentDownloadSize, long tempTotalSiz, int defaultEveryTaskProgress) {
        // Each task gets an equal share of 70 and is offset by its index (its type). With 3 tasks
        // the share is 23; task index 1 at half size gives 23*0.5 + 23 = 34.5, cast to 34. A zero
        // total size produces Infinity or NaN in float arithmetic, which the int cast and the cap
        // turn into 70 or 0.
        float totalPercent = (defaultEveryTaskProgress) *
                (1.0f * currentDownloadSize / tempTotalSiz)
                + currentAction.getType() * defaultEveryTaskProgress;
        return Math.min((int) totalPercent, 70);
    }

    private void startUnzip(List<DownloadTask> tasks, UnzipCallback callback) {
        int length = 0;
        for (DownloadTask task : tasks) {
            // The path only has to contain ".zip" somewhere, not end with it, and this count sets
            // each archive's share of the extraction range.
            if (task.getFile() != null && task.getFile().getAbsolutePath().contains(".zip")) length++;
        }

        if (length == 0) {
            callback.onUnzipNone();
        } else {
            callback.onUnzipStart(length);
        }
    }

    private void validateTasks(TaskCheckCallback callback) {
        List<String> urlTaskList = new ArrayList<>();
        String dir = "";

        // Validation stops at the first bad action, so actions before it have already had their
        // type set while later ones are untouched.
        for (int index = 0; index < taskList.size(); index++) {
            DownloadAction action = taskList.get(index);
            if (isEmptyUrl(action)) {
                LogFacade.error("OkListTask", " url null");
                callback.onUrlEmpty(action);
                return;
            }
            if (!isValidUrl(action.url)) {
                LogFacade.error("OkListTask", " url 不合法: " + action.url);
                callback.onUrlInvalid(action);
                return;
            }
            if (!isDirReady(action)) {
                LogFacade.error("OkListTask", " 文件夹创建失败:" + action.getDownloadDir());
                callback.onDirMissing(action);
                return;
            }
            // Only the first action's download directory is kept, and the whole batch is
            // downloaded into that directory.
            dir = resolveDirectory(dir, action);
            // The index stored as type is what calcProgress uses to offset this action's progress.
            action.setType(index);
            urlTaskList.add(action.url);
        }
        callback.onTasksReady(urlTaskList, dir);
    }

    private void verifyDownloadedFile(File file, DownloadAction action, FileCheckCallback callback) {
        // An empty expected MD5 skips verification entirely and the file is kept as downloaded.
        if (StringUtils.isEmpty(action.getMd5())) {
            callback.onMd5Empty(action);
            return;
        }

        boolean md5Valid = checkMd5(action, file);
        if (!md5Valid) {
            callback.onMd5Mismatch(action, file);
            return;
        }

        callback.onMd5Match(action);
    }

    private void handleChecksumFailure(File file, DownloadAction action) {
        String corruptFile = action.getDownloadDir() + File.separator + action.getResourceId();
        LogFacade.error("OkListTask", String.format("下载 %s校验md5不通过", corruptFile));
        // A mismatch on any single file cancels every download in the batch, not just this one.
        DownloadManager.getInstance().getDelegate().cancelAll();

        // Only urls containing "playback_" take the move-and-upload path; every other mismatch
        // deletes the file.
        boolean isUploadMedia = StringUtils.null2Length0(action.url).contains("playback_") && corruptFile.contains(File.separator);
        if (isUploadMedia) {
            boolean moveSuccess = FileUtils.move(file.getAbsolutePath(), corruptFile);
            if (moveSuccess) {
                LogFacade.error("OkListTask", " 校验md5不通过,文件移动成功,执行上传");
                FileUtils.delete(file);

                String url = action.url;
                // The name is everything after the last slash of the url, for example
                // "playback_1.zip" from ".../playback_1.zip".
                String uploadFileName = url.substring(url.lastIndexOf("/") + 1);
                // The payload is the moved path and the url's file name joined by "=", posted
                // under the upload key.
                EventBus.getInstance().post(corruptFile + "=" + uploadFileName, "courseware_upload_zip_key");
            }
        } else {
            deleteCorruptFile(file, action);
        }
    }

    /**
     * Deletes both the path built from download directory plus resource id and the file actually
     * delivered; failures are only logged and never reported to the listener.
     */
    private void deleteCorruptFile(File file, DownloadAction action) {
        String corruptFile = action.getDownloadDir() + File.separator + action.getResourceId();

        LogFacade.error("OkListTask", " 任务数据:" + action.toString());
        LogFacade.error("OkListTask", " MD5错误, 删除下载缓存文件path:" + corruptFile + " exists:" + new File(corruptFile).exists());
        boolean deletedPath = FileUtils.delete(corruptFile);
        if (!deletedPath) {
            LogFacade.error("OkListTask", " 删除下载缓存文件失败path:" + corruptFile);
        }

        LogFacade.error("OkListTask", " MD5错误,删除下载缓存文件file:" + file.getAbsolutePath() + " exists:" + file.exists());
        boolean deletedFile = FileUtils.delete(file);
        if (!deletedFile) {
            LogFacade.error("OkListTask", " 删除下载缓存文件失败file:" + file.getAbsolutePath());
        } else {
            LogFacade.info("OkListTask", " 删除下载缓存文件成功file:" + file.getAbsolutePath());
        }
    }

    private boolean isEmptyUrl(DownloadAction action) {
        return TextUtils.isEmpty(action.url);
    }

    private boolean isValidUrl(String url) {
        // Only the scheme prefix is checked, so any string beginning with "http" passes, including
        // every https url.
        return url.startsWith("http") || url.startsWith("https");
    }

    private boolean isDirReady(DownloadAction action) {
        return FileUtils.createOrExistsDir(action.getDownloadDir());
    }

    private String resolveDirectory(String current, DownloadAction action) {
        return TextUtils.isEmpty(current) ? action.getDownloadDir() : current;
    }


    @LogTag
    @Override
    protected void onError(ErrorStage type, DownloadAction action, Throwable throwable) {
        // Extraction failures send event 127 without a url; every other stage sends onError plus
        // event 126 when an action is known, or an onError with empty url and name when it is
        // null.
        if (ErrorStage.ZIP == type) {
            LogFacade.errorWithThrowable("OkListTask", "解压失败", throwable);
            if (statisticsReporter != null)
                statisticsReporter.log(127,
                        "uid", getUserId(), "date", DateUtils.now(),
                        "errormsg", "解压失败：" + throwable.getMessage());
        } else {
            LogFacade.errorWithThrowable("OkListTask", "下载完全失败", throwable);
            if (statisticsReporter != null) {
                if (action != null) {
                    statisticsReporter.onError(action.url, type,
                            action.getCacheName(),
                            throwable.getMessage());
                    statisticsReporter.log(126,
                            "uid", getUserId(), "date", DateUtils.now(),
                            "url", action.url,
                            "version", action.getVersion(),
                            "errormsg", "下载完全失败：" + throwable.getMessage());
                } else {
                    statisticsReporter.onError("", type, "", throwable.getMessage());
                }
            }
        }
        // The listener gets onFailed for every error, whichever stage it came from and whether or
        // not statistics were sent.
        if (listener != null) {
            LogFacade.error("OkListTask", "下载失败的通知回调");
            listener.onFailed(taskType, type, throwable);
        }
    }

    @Override
    protected void startTasks() {
        if (cancelled)
            return;

        // start already rejects an empty queue; this guard covers subclasses or callers that reach
        // startTasks directly.
        if (taskList.size() == 0) {
            return;
        }

        validateTasks(new TaskCheckCallback() {
            @Override
            public void onUrlInvalid(DownloadAction action) {
                onError(ErrorStage.URL_ERROR, action, new Exception("下载链接格式异常"));
            }

            @Override
            public void onUrlEmpty(DownloadAction action) {
                onError(ErrorStage.INIT, action, new Exception("下载链接空异常"));
            }

            @Override
            public void onDirMissing(DownloadAction action) {
                onError(ErrorStage.INIT, action, new Exception("下载目录不存在"));
            }

            @Override
            public void onTasksReady(List<String> urlTaskList, String targetDir) {
                // 初始化*当前任务*已下载文件大小为0
                downloadedSize = 0;
                // Integer division, so 3 urls give 23 each and the last task can reach 69 rather
                // than 70. The list cannot be empty here because validation added every queued
                // action.
                int everyTaskProgress = 70 / urlTaskList.size();

                LogFacade.warn("OkListTask", "currentDownSize is " + downloadedSize);
                // Each action is attached to its download, which is why the callbacks below cast
                // the tag at key 10 and the obj arguments back to DownloadAction.
                DownloadManager.getInstance().getDelegate().downloadBatch(
                        urlTaskList,
                        taskList,
                        targetDir,
                        new DownloadCallback<List<DownloadTask>>() {
                            @Override
                            public void onSuccess(List<DownloadTask> downloadTasks) {
                                // An empty result returns without notifying the listener or
                                // setting cancelled, so the task stays restartable.
                                if (downloadTasks == null || downloadTasks.size() == 0) {
                                    LogFacade.info("OkListTask", "下载成功，taskList 大小为空");
                                    return;
                                }

                                LogFacade.info("OkListTask", "下载成功了,这里可以判断可不可以解压缩了");
                                startUnzip(downloadTasks, new UnzipCallback() {
                                    @Override
                                    public void onUnzipStart(int taskSize) {
                                        // Integer share of the 30-point extraction range per
                                        // archive, for example 4 archives give 7 each.
                                        int everyTaskProgress = 30 / taskSize; //解压缩每个文件占进度

                                        zippedCount = 0; //解压缩的数量
                                        Disposable compositeDisposable1 = Observable.fromIterable(downloadTasks).flatMap(task -> {
                                            DownloadAction action = (DownloadAction) task.getTag(10);
                                            File zipfile = task.getFile();
                                            // A missing file reports a RESOURCE error here and
                                            // then fails the stream, which also reaches the ZIP
                                            // error handler, so the listener gets onFailed twice.
                                            if (zipfile == null) {
                                                LogFacade.info("OkListTask", " 找不到本地的解压缩资源了:file == null");
                                                OkListTask.this.onError(ErrorStage.RESOURCE, action, new Exception("找不到本地的解压缩资源了"));
                                                return Observable.error(new Exception("找不到本地的解压缩资源了"));
                                            }
                                            // From here on the action's download directory is the
                                            // archive's own path, which is what the cache deletion
                                            // below removes.
                                            action.setDownloadDir(zipfile.getAbsolutePath());
                                            // Actions that do not use zip pass through unchanged
                                            // and still reach itemCallback.
                                            if (unzipper != null && action.isUseZip()) {
                                                String unzipPath = action.getTargetDirOrNull();
                                                FileUtils.createOrExistsDir(unzipPath);//建立出口文件夹目录
                                                unzipper.unzip(zipfile.getAbsolutePath(), unzipPath, new ZipExtractor.ProgressListener() {
                                                    @Override
                                                    public void onProgress(int precent) {
                                                        //已解压文件的进度加上当前文件的解压进度
                                                        int totalSize = (int) (everyTaskProgress * zippedCount + everyTaskProgress * (precent / 100f));
                                                        totalSize = 70 + totalSize; //解压进度从70开始
                                                        updateProgress(action, ErrorStage.ZIP, totalSize);
                                                    }
                                                });
                                                // Counted only after unzip returns, so the progress
                                                // offset above reflects archives finished before the
                                                // current one.
                                                zippedCount++;
                                                LogFacade.info("OkListTask", " 解压成功:" + unzipPath + ",zipFile path:" + action.getDownloadDir());
                                            }
                                            return Observable.just(action);
                                        }).toList()
                                                .flatMap(actions2 -> {
                                                    // Runs once all tasks have passed through: flagged
                                                    // archives are deleted, then each action is reported
                                                    // to itemCallback.
                                                    for (DownloadAction action : actions2) {
                                                        if (action.isFinishToDeleteCache()) {
                                                            LogFacade.info("OkListTask", " 下载.解压成功，删除压缩包:" + action.getDownloadDir());
                                                            FileUtils.delete(action.getDownloadDir());
                                                        }
                                                        if (itemCallback != null)
                                                            itemCallback.onResourceResult(action, taskType);
                                                    }
                                                    return Single.just(actions2);
                                                })
                                                .subscribeOn(RxSchedulers.io())
                                                .observeOn(RxSchedulers.mainThread())
                                                .subscribe(list -> {
                                                    // Marks the run finished so a later start is
                                                    // ignored.
                                                    cancelled = true;
                                                    if (listener != null) {
                                                        LogFacade.info("OkListTask", "下载.全部解压成功");
                                                        listener.onSuccess(taskType);
                                                    }
                                                }, throwable -> {
                                                    LogFacade.errorWithThrowable("OkListTask", " 解压异常:", throwable);
                                                    // Any failure in the chain, including the
                                                    // missing-file error, is reported as a ZIP error
                                                    // with no action.
                                                    OkListTask.this.onError(ErrorStage.ZIP, null, throwable);
                                                });
                                        // Registered so cancel can dispose the extraction while it
                                        // is still running.
                                        disposables.add(compositeDisposable1);

                                    }

                                    @Override
                                    public void onUnzipNone() {
                                        {
                                            LogFacade.info("OkListTask", " 下载的文件无需解压缩");
                                        }


                                        // The no-extraction path also marks the run finished
                                        // before reporting each action and the overall success.
                                        cancelled = true;
                                        for (DownloadTask task : downloadTasks) {
                                            DownloadAction action = (DownloadAction) task.getTag(10);
                                            if (itemCallback != null)
                                                itemCallback.onResourceResult(action, taskType);
                                        }

                                        if (listener != null) {
                                            LogFacade.info("OkListTask", "下载全部成功");
                                            listener.onSuccess(taskType);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFile(File rfile, Object obj) {
                                DownloadAction action = (DownloadAction) obj;
                                verifyDownloadedFile(rfile, action, new FileCheckCallback() {
                                    @Override
                                    public void onMd5Match(DownloadAction action) {
                                        LogFacade.info("OkListTask", String.format("下载  %sMD5 onMd5Match", action.url));
                                    }

                                    @Override
                                    public void onMd5Empty(DownloadAction action) {
                                        LogFacade.error("OkListTask", String.format("下载 %sMD5 数值为空", action.url));
                                    }

                                    @Override
                                    public void onMd5Mismatch(DownloadAction action, File file) {
                                        // A mismatch cancels the whole batch and then moves or
                                        // deletes the file.
                                        handleChecksumFailure(file, action);
                                    }
                                });
                            }

                            @Override
                            public void onProgress(Object obj, long progress, long totalSize) {
                                // Stored so calcProgress can read the type of the action currently
                                // reporting progress.
                                OkListTask.this.currentAction = (DownloadAction) obj;
                                int totalPercent = calcProgress(progress, totalSize, everyTaskProgress);
                                updateProgress(currentAction, ErrorStage.DOWNLOAD, totalPercent);
                            }

                            @Override
                            public void onError(Throwable throwable, Object obj) {
                                LogFacade.error("OkListTask", "下载异常:" + throwable.getMessage());
                                DownloadAction action = (DownloadAction) obj;
                                // Only the message is carried over, so the original exception type
                                // and stack do not reach onError or the listener.
                                OkListTask.this.onError(ErrorStage.DOWNLOAD, action, new Exception(throwable.getMessage()));
                            }

                            @Override
                            public void onStatistics(DownloadAction action, long startTime, long endTime, long fileSize, String speed) {
                                if (listener != null)
                                    listener.onStatistics(action, startTime, endTime, fileSize, speed);
                            }
                        });
            }
        });
    }

    /**
     * 更新下载进度，只在进度增加时通知回调
     *
     * @param action
     * @param type
     * @param totalProgress
     */
    protected void updateProgress(DownloadAction action, ErrorStage type, int totalProgress) {
        // Without a listener the shared progress value is not updated either.
        if (null == listener) {
            return;
        }
        long oldTotalProgress = progress;
        if (null != action) {
            if (action.isUseZip()) {
                // Download values for zip actions are capped at 70 so the extraction phase owns
                // 70–100.
                if (type == ErrorStage.DOWNLOAD) {  //区间[0,70]
                    progress = Math.min(totalProgress, 70);
                } else if (type == ErrorStage.ZIP) { //区间[70,100]
                    // Extraction values are clamped into 70–100, so for example 65 becomes 70.
                    progress = Math.min(Math.max(totalProgress, 70), 100);
                }
            } else {
                progress = Math.min(totalProgress, 100);
            }

            // Progress is shared across all actions and only moves upward: if it is 34 and a new
            // value of 30 arrives, progress drops to 30 but no callback fires.
            if (oldTotalProgress < progress) {
                LogFacade.warn("OkListTask", String.format("下载进度：%d, type: %s, oldTotalProgress: %d, totalProgress: %d",
                        totalProgress, type, oldTotalProgress, progress));
                listener.onProgress(taskType, action.getTargetDir(), progress);
            }
        }
    }
}
