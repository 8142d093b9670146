/*
 * Runs file downloads through OkDownload, either as a single URL or as a serial queue of URLs, and
 * reports the outcome through a DownloadCallback. download builds one DownloadTask and enqueues it
 * with a listener that forwards progress, renames the finished file and reports success or error.
 * downloadBatch builds a DownloadContext whose tasks each carry a DownloadAction under tag key 10.
 * It attaches a context listener for per-task and queue-end outcomes, then starts the queue
 * serially with a speed listener that posts progress and statistics. The fields task, queue and
 * lastCause are shared by these paths and by the cancel methods, which dispose entries of the
 * inherited task map and stop whatever single task and queue are currently stored.
 */
package com.fendadex.common.download.manager;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.FileUtils;
import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.download.callback.DownloadCallback;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.rx.RxUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *     desc  : 下载管理类
 * </pre>
 */
public class DownloadManager2 extends DownloadTaskManager<DownloadAction> {

    /**
     * Holds only the most recent single download; each download call replaces it, so cancel and
     * cancelAll reach only that latest task.
     */
    private DownloadTask task;
    /**
     * End cause of the last queue task to finish, written by both queue listeners; queueEnd reads
     * it to skip verification and success when the queue ended by cancellation.
     */
    private EndCause lastCause;
    /**
     * The queue built by the latest downloadBatch call; the context listener stops it on a task
     * error and the cancel methods stop it when started.
     */
    private DownloadContext queue;


    protected DownloadManager2() {
    }

    /**
     * 创建单任务下载回调
     * @param callback 外部回调
     * @return 下载回调
     */
    private DownloadListener1 createSingleTaskListener(String url, String fileName, DownloadCallback<DownloadAction> callback) {
        // The task is built with auto callback to the UI thread, so these callbacks reach the
        // DownloadCallback without extra thread switching.
        return new DownloadListener1() {

            @Override
            public void connected(@NonNull DownloadTask task, int blockIndex, long currentOffset, long totalLength) {
                LogFacade.info("OkDownload", "connected " + task.getUrl());
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                LogFacade.info("OkDownload", " currentOffset " + currentOffset + ",totalLength is " + totalLength);
                if (callback != null) {
                    // No tag is passed with single-task progress; the first argument is always
                    // null here.
                    callback.onProgress(null, currentOffset, totalLength);
                }
            }

            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                // Renaming happens only for a completed task whose fileName is non-empty.
                if (cause == EndCause.COMPLETED && !TextUtils.isEmpty(fileName)) {
                    // The task was given a directory, so getFile is the file OkDownload named
                    // there, and it is renamed inside that same directory to fileName.
                    File oldFile = task.getFile();
                    FileUtils.rename(oldFile, fileName);
                    LogFacade.info("OkDownload", " taskEnd 重命名" + fileName);
                } else if (cause == EndCause.COMPLETED) {
                    LogFacade.error("OkDownload", " taskEnd 重命名失败：filename 空");
                }
                if (callback != null) {
                    // A completed single task reports onSuccess here; other causes go to onError.
                    if (cause == EndCause.COMPLETED) {
                        LogFacade.info("OkDownload", "taskEnd");
                        // The success value is whatever object is stored under tag key 10 of the
                        // task, cast to DownloadAction.
                        callback.onSuccess((DownloadAction) task.getTag(10));
                    } else {
                        callback.onError(realCause, task.getTag(10));
                    }
                }
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                LogFacade.info("OkDownload", "retry 下载 url is " + url);
            }
        };
    }


    private DownloadListener4WithSpeed createQueueTaskListener(DownloadCallback<List<DownloadTask>> callback) {
        // One listener instance serves every task in the queue; because the queue runs serially,
        // its fields describe the task currently running and are reset in infoReady for each one.
        return new DownloadListener4WithSpeed() {

            // Counts progress calls so that the speed is logged only once per 50 calls instead of
            // on each callback.
            private int progressCount = 0;
            private long totalLength;
            private long startTime;


            @Override
            public void taskStart(@NonNull DownloadTask task) {
                LogFacade.info("OkDownload", " taskStart ,url is " + task.getUrl());
            }

            @Override
            public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakInfo, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                // Captured per task so progress and statistics can report the full length, and so
                // costTime measures from the point the breakpoint info is ready.
                totalLength = info.getTotalLength();
                startTime = System.currentTimeMillis();
            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int contentLength, @NonNull Map<String, List<String>> responseHeaderFields) {
                LogFacade.info("OkDownload", " connectEnd  , task is " + task.getUrl());
            }

            @Override
            public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator speed) {
                LogFacade.info("OkDownload", "blockEnd, speed " + speed.averageSpeed());
            }

            @Override
            public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
                // The check comes before the increment, so the first log happens on the 51st call;
                // after the reset to 0 and the increment to 1, the next log follows 50 calls
                // later.
                if (progressCount == 50) {
                    LogFacade.info("OkDownload", String.format(" task progress, url: %s, speed: %s, connection count: %d", task.getUrl(), taskSpeed.lastSpeed(), task.getConnectionCount()));
                    progressCount = 0;
                }
                progressCount++;

                if (callback != null) {
                    // The queue is built without auto callback to the UI thread, so each callback
                    // to the caller is posted to it explicitly.
                    ThreadUtils.runOnUiThread(() -> callback.onProgress(task.getTag(10), currentOffset, totalLength));
                }
            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
                LogFacade.info("OkDownload", " connectStart  , totalLength is " + totalLength + ",task is " + task.getUrl());
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                LogFacade.info("OkDownload", "taskEnd ");
                lastCause = cause;
                DownloadAction downloadAction = (DownloadAction) task.getTag(10);
                long endTime = System.currentTimeMillis();
                // Elapsed time since infoReady for this task; for example, a startTime of 1000 and
                // an end at 4500 gives 3500 ms.
                long costTime = endTime - startTime;
                if (cause == EndCause.COMPLETED) {
                    LogFacade.log(" task completed,url is " + task.getUrl() + ",download speed is " + taskSpeed.lastSpeed());
                    ThreadUtils.runOnUiThread(() -> {
                        if (callback != null) {
                            // A completed task still reports a failure text in statistics when its
                            // file is missing or empty; otherwise the message is an empty string.
                            callback.onStatistics(downloadAction, costTime, taskSpeed.getBytesPerSecondFromBegin(), totalLength, (task.getFile() == null || task.getFile().length() == 0) ? "下载失败了" : "");
                        }
                    });
                    return;
                }

                if (isCanceled(cause)) {
                    LogFacade.info("OkDownload", "taskEnd 取消下载, url is " + task.getUrl());
                }

                // hasError excludes CANCELED, so a canceled task with an exception is not
                // reported here; the queue listener reports the cancel.
                if (hasError(realCause, cause)) {
                    LogFacade.error("OkDownload", " taskEnd realCause is " + realCause.getMessage() + "；url is " + task.getUrl());
                    // Error statistics and onError are sent here only when task.getFile() is null. With
                    // a non-null value, the error is only logged.
                    if (task.getFile() == null) {
                        LogFacade.info("OkDownload", "task error ,url is " + task.getUrl() + ",download speed is " + taskSpeed.lastSpeed()
                                + ",error msg is " + realCause.getMessage());
                        ThreadUtils.runOnUiThread(() -> {
                            if (callback != null) {
                                callback.onStatistics(downloadAction, costTime, taskSpeed.getBytesPerSecondFromBegin(), totalLength, realCause.getMessage());
                                callback.onError(realCause, downloadAction);
                            }
                        });
                    }
                }
            }
        };
    }


    /**
     * Order matters: tasks and listener go onto the builder first, and only build() produces the
     * queue that downloadBatch then starts.
     */
    private void enqueueTasks(List<String> urls, List<DownloadAction> downloadActions, String groupName, DownloadCallback<List<DownloadTask>> callback) {
        DownloadContext.Builder builder = buildQueue(groupName);
        addTasks(urls, downloadActions, builder);

        // The listener is attached before build() builds the queue. The queue field is assigned
        // afterwards and is read only when callbacks fire.
        attachQueueListener(callback, builder);
        queue = builder.build();
    }

    private DownloadContext.Builder buildQueue(String groupName) {
        // No auto UI callback means listener code runs off the main thread and must post to it.
        // Files are saved under groupName, and progress callbacks come at most every 200 ms.
        DownloadContext.QueueSet builder = new DownloadContext.QueueSet();
        builder.setAutoCallbackToUIThread(Boolean.FALSE)
               .setParentPath(groupName)
               .setMinIntervalMillisCallbackProcess(200);
        return builder.commit();
    }

    private boolean isCanceled(EndCause cause) {
        return cause == EndCause.CANCELED;
    }

    private boolean hasError(Exception realCause, EndCause cause) {
        // True only for a non-null exception on a non-cancel end, so a cancel is never treated as
        // an error even when it carries an exception.
        return realCause != null && cause != EndCause.CANCELED;
    }

    private void attachQueueListener(DownloadCallback<List<DownloadTask>> callback, DownloadContext.Builder builder) {
        // This listener sees each task's final outcome and the end of the whole queue, alongside
        // the speed listener passed to start.
        builder.setListener(new DownloadContextListener() {
            @Override
            public void taskEnd(@NonNull DownloadContext context, @NonNull DownloadTask task, @NonNull EndCause endCause, @Nullable Exception realCause, int remainCount) {
                LogFacade.info("OkDownload", "taskEnd ");
                lastCause = endCause;
                if (callback == null) {
                    return;
                }

                if (endCause == EndCause.COMPLETED) {
                    LogFacade.info("OkDownload", "taskEnd 文件验证 ");
                    ThreadUtils.runOnUiThread(() -> {
                        // A completed task hands its file and tag to onFile; overall success is
                        // decided later in queueEnd after all files are checked.
                        callback.onFile(task.getFile(), task.getTag(10));
                    });
                } else if (endCause == EndCause.CANCELED) {
                    ThreadUtils.runOnUiThread(() -> {
                        LogFacade.error("OkDownload", "用户取消");
                        // A canceled task is reported to the caller as an error carrying a fixed
                        // cancel message.
                        callback.onError(new Exception("取消下载"), task.getTag(10));
                    });

                } else if (hasError(realCause, endCause)) {
                    LogFacade.error("OkDownload", "taskEnd realCause is " + realCause.getMessage());
                    ThreadUtils.runOnUiThread(() -> callback.onError(realCause, task.getTag(10)));
                    // After the error has been reported, the stored queue gets stop() when isStarted() holds.
                    // This is the same call that cancel and cancelAll use.
                    if (queue != null && queue.isStarted()) {
                        queue.stop();
                    }
                }
            }

            @Override
            public void queueEnd(@NonNull DownloadContext queue) {
                LogFacade.info("OkDownload", "队列结束了 queueEnd ");
                if (callback == null) {
                    LogFacade.error("OkDownload", "队列结束 回调为空");
                    return;
                }
                // A queue whose last finished task was canceled ends with no onSuccess and no file
                // checks.
                if (isCanceled(lastCause)) {
                    LogFacade.info("OkDownload", "队列结束 用户取消");
                    return;
                }
                // The queue parameter here is the finished context passed in, not the field, and
                // its tasks are verified in their queue order.
                List<DownloadTask> list = Arrays.asList(queue.getTasks());
                verifyFiles(list, new QueueCallback() {
                    @Override
                    public void onTaskFailed(DownloadTask task) {
                        ThreadUtils.runOnUiThread(() -> callback.onError(new Exception("文件下载失败了"), task.getTag(10)));
                    }

                    @Override
                    public void onAllCompleted(List<DownloadTask> list) {
                        ThreadUtils.runOnUiThread(() -> callback.onSuccess(list));
                    }
                });

            }
        });
    }


    interface QueueCallback {
        /**
         * 文件验证失败
         */
        void onTaskFailed(DownloadTask task);

        /**
         * 文件验证成功
         */
        void onAllCompleted(List<DownloadTask> list);
    }

    /**
     * saveFilePath is created as a directory and passed to the task as its target, leaving the
     * file name to OkDownload until taskEnd renames it.
     */
    private void createTask(String url, String saveFilePath) {
        File file = new File(saveFilePath);
        FileUtils.createOrExistsDir(file);
        // Progress callbacks come at most every 16 ms; a file already fully downloaded passes as
        // completed instead of being fetched again.
        task = new DownloadTask.Builder(url, file).setMinIntervalMillisCallbackProcess(16).setPassIfAlreadyCompleted(true).setAutoCallbackToUIThread(true).build();
    }

    /**
     * 运行下载
     */
    @Override
    public void download(String url, String saveFilePath, String fileName, DownloadCallback<DownloadAction> callback) {
        LogFacade.info("OkDownload", " url is " + url + ",saveFilePath is " + saveFilePath);
        // createTask must run first, because enqueue is called on the task field that it replaces.
        createTask(url, saveFilePath);
        task.enqueue(createSingleTaskListener(url, fileName, callback));
    }

    /**
     * 批量下载
     */
    @Override
    public void downloadBatch(List<String> urls, List<DownloadAction> downloadActions, String groupName, DownloadCallback<List<DownloadTask>> callback) {
        enqueueTasks(urls, downloadActions, groupName, callback);
        // The second argument makes the queue run serially, one task after another, which the
        // shared fields of the speed listener rely on.
        queue.start(createQueueTaskListener(callback), true);
    }


    /**
     * 添加下载任务到队列中
     *
     * @param urls            url列表
     * @param downloadActions 下载记录列表
     * @param builder         队列构建器
     */
    private void addTasks(List<String> urls, List<DownloadAction> downloadActions, DownloadContext.Builder builder) {
        // Each URL becomes one task tagged with a DownloadAction. The action index is capped at
        // the last element: 3 URLs with 1 action tag all three with action 0, while 3 URLs with 5
        // actions use 0, 1 and 2. downloadActions must therefore hold at least one element
        // whenever urls is not empty.
        for (int i = 0; i < urls.size(); i++) {
            builder.bind(urls.get(i))
                   .addTag(10, downloadActions.get(Math.min(i, downloadActions.size() - 1)));
        }
    }

    /**
     * Stops at the first task whose file is null or absent on disk, reports only that task, and
     * skips onAllCompleted; an empty list goes straight to onAllCompleted.
     */
    private void verifyFiles(List<DownloadTask> list, QueueCallback callback) {
        for (DownloadTask tmpItem : list) {
            if (tmpItem.getFile() == null || !tmpItem.getFile().exists()) {
                LogFacade.error("OkDownload", "校验下载结果 失败 queueEnd");
                callback.onTaskFailed(tmpItem);
                return;
            }
        }
        callback.onAllCompleted(list);
    }

    @Override
    public void cancel(String actionUUID) {
        // Removes and disposes only the entry keyed by actionUUID, but the single task and queue
        // below are canceled whatever the key is.
        io.reactivex.disposables.Disposable disposable = getTaskMap().remove(actionUUID);
        RxUtils.dispose(disposable);
        if (this.task != null) {
            this.task.cancel();
        }
        if (queue != null && queue.isStarted()) {
            queue.stop();
        }
    }

    @Override
    public void cancelAll() {
        // Every stored disposable is disposed before the map is cleared. The single task and the
        // queue are both acted on below.
        for (Map.Entry<String, io.reactivex.disposables.Disposable> entry : getTaskMap()
                .entrySet()) {
            io.reactivex.disposables.Disposable temp = entry.getValue();
            RxUtils.dispose(temp);
        }
        // Clearing happens after the loop so that no entry is removed while the map is being
        // iterated.
        getTaskMap().clear();

        if (this.task != null) {
            this.task.cancel();
        }
        if (queue != null && queue.isStarted()) {
            LogFacade.warn("OkDownload", "取消全部任务 cancelAll");
            queue.stop();
        }
    }


}
