package com.fendadex.common.download.manager;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.j;
import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.download.callback.DownloadCallback;
import com.fendadex.common.http.okdownload.DownloadContext;
import com.fendadex.common.http.okdownload.DownloadContextListener;
import com.fendadex.common.http.okdownload.DownloadTask;
import com.fendadex.common.http.okdownload.SpeedCalculator;
import com.fendadex.common.http.okdownload.k.d.BlockInfo;
import com.fendadex.common.http.okdownload.k.d.BreakpointInfo;
import com.fendadex.common.http.okdownload.k.e.EndCause;
import com.fendadex.common.http.okdownload.k.e.ResumeFailedCause;
import com.fendadex.common.http.okdownload.k.l.DownloadListener1;
import com.fendadex.common.http.okdownload.k.l.DownloadListener4WithSpeed;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.util.RxUtils;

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

    private DownloadTask task;
    private EndCause lastCause;
    private DownloadContext queue;


    protected DownloadManager2() {
    }

    /**
     * 创建单任务下载回调
     * @param callback 外部回调
     * @return 下载回调
     */
    private DownloadListener1 createSingleTaskListener(String url, String fileName, DownloadCallback<DownloadAction> callback) {
        return new DownloadListener1() {

            @Override
            public void r(@NonNull DownloadTask task, int blockIndex, long currentOffset, long totalLength) {
                LogFacade.info("OkDownload", "connected " + task.f());
            }

            @Override
            public void e(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                LogFacade.info("OkDownload", " currentOffset " + currentOffset + ",totalLength is " + totalLength);
                if (callback != null) {
                    callback.onProgress(null, currentOffset, totalLength);
                }
            }

            @Override
            public void n(@NonNull DownloadTask task, @NonNull com.fendadex.common.http.okdownload.k.l.f.a_2.b_2 model) {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void j(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull com.fendadex.common.http.okdownload.k.l.f.a_2.b_2 model) {
                // Renaming happens for every end cause, including errors, whenever fileName is
                // non-empty.
                if (!TextUtils.isEmpty(fileName)) {
                    File oldFile = task.p();
                    j.G(oldFile, fileName);
                    LogFacade.info("OkDownload", " taskEnd 重命名" + fileName);
                } else {
                    LogFacade.error("OkDownload", " taskEnd 重命名失败：filename 空");
                }
                if (callback != null) {
                    // A completed single task only logs here. onError is the only end callback
                    // this listener sends.
                    if (cause == EndCause.COMPLETED) {
                        LogFacade.info("OkDownload", "taskEnd");
                    } else {
                        callback.onError(realCause, task.E(10));
                    }
                }
            }

            @Override
            public void h(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                LogFacade.info("OkDownload", "retry 下载 url is " + url);
            }
        };
    }


    private DownloadListener4WithSpeed createQueueTaskListener(DownloadCallback<List<DownloadTask>> callback) {
        return new DownloadListener4WithSpeed() {

            // One listener instance serves every task in the queue, so these fields hold the
            // values of whichever task last reached these callbacks. costTime and totalLength are
            // read from that shared state.
            private int progressCount = 0;
            private long totalLength;
            private long startTime;


            @Override
            public void a(@NonNull DownloadTask task) {
                LogFacade.info("OkDownload", " taskStart ,url is " + task.f());
            }

            @Override
            public void s(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakInfo, @NonNull com.fendadex.common.http.okdownload.k.l.f.c_2.b_2 model) {
                totalLength = info.j();
                startTime = System.currentTimeMillis();
            }

            @Override
            public void d(@NonNull DownloadTask task, int blockIndex, int contentLength, @NonNull Map<String, List<String>> responseHeaderFields) {
                LogFacade.info("OkDownload", " connectEnd  , task is " + task.f());
            }

            @Override
            public void t(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator speed) {
                LogFacade.info("OkDownload", "blockEnd, speed " + speed.a());
            }

            @Override
            public void h(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {
            }

            @Override
            public void i(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
                // The counter starts at 0 and is reset before the increment, so the first log
                // comes on call 51 and later logs come every 50 calls (101, 151, ...).
                if (progressCount == 50) {
                    LogFacade.info("OkDownload", String.format(" task progress, url: %s, speed: %s, connection count: %d", task.f(), taskSpeed.l(), task.o()));
                    progressCount = 0;
                }
                progressCount++;

                if (callback != null) {
                    Utils.o(() -> callback.onProgress(task.E(10), currentOffset, totalLength));
                }
            }

            @Override
            public void q(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
                LogFacade.info("OkDownload", " connectStart  , totalLength is " + totalLength + ",task is " + task.f());
            }

            @Override
            public void j(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                LogFacade.info("OkDownload", "taskEnd ");
                // lastCause is shared with the queue listener and the single-task path. queueEnd
                // reads only the cause that was written last.
                lastCause = cause;
                DownloadAction downloadAction = (DownloadAction) task.E(10);
                long endTime = System.currentTimeMillis();
                long costTime = endTime - startTime;
                if (cause == EndCause.COMPLETED) {
                    LogFacade.log(" task completed,url is " + task.f() + ",download speed is " + taskSpeed.l());
                    Utils.o(() -> {
                        if (callback != null) {
                            // The last argument is an empty string only when the file exists with
                            // nonzero length. Otherwise the statistics carry the failure text.
                            callback.onStatistics(downloadAction, costTime, taskSpeed.f(), totalLength, (task.p() == null || task.p().length() == 0) ? "下载失败了" : "");
                        }
                    });
                    return;
                }

                if (isCanceled(cause)) {
                    Utils.o(() -> {
                        if (callback != null) {
                            callback.onError(new Exception("取消下载"), task.E(10));
                        }
                    });
                }

                // hasError excludes CANCELED, so a canceled task with an exception is reported
                // once by the branch above, not twice.
                if (hasError(realCause, cause)) {
                    LogFacade.error("OkDownload", " taskEnd realCause is " + realCause.getMessage() + "；url is " + task.f());
                    // Error statistics and onError are sent here only when task.p() is null. With
                    // a non-null value, the error is only logged.
                    if (task.p() == null) {
                        LogFacade.info("OkDownload", "task error ,url is " + task.f() + ",download speed is " + taskSpeed.l()
                                + ",error msg is " + realCause.getMessage());
                        Utils.o(() -> {
                            if (callback != null) {
                                callback.onStatistics(downloadAction, costTime, taskSpeed.f(), totalLength, realCause.getMessage());
                                callback.onError(realCause, downloadAction);
                            }
                        });
                    }
                }
            }
        };
    }


    private void enqueueTasks(List<String> urls, List<DownloadAction> downloadActions, String groupName, DownloadCallback<List<DownloadTask>> callback) {
        DownloadContext.b_3 builder = buildQueue(groupName);
        addTasks(urls, downloadActions, builder);

        // The listener is attached before d() builds the queue. The queue field is assigned
        // afterwards and is read only when callbacks fire.
        attachQueueListener(callback, builder);
        queue = builder.d();
    }

    private DownloadContext.b_3 buildQueue(String groupName) {
        DownloadContext.d_2 builder = new DownloadContext.d_2();
        builder.m(Boolean.FALSE)
               .o(groupName)
               .n(200);
        return builder.l();
    }

    private boolean isCanceled(EndCause cause) {
        return cause == EndCause.CANCELED;
    }

    private boolean hasError(Exception realCause, EndCause cause) {
        return realCause != null && cause != EndCause.CANCELED;
    }

    private void attachQueueListener(DownloadCallback<List<DownloadTask>> callback, DownloadContext.b_3 builder) {
        builder.e(new DownloadContextListener() {
            @Override
            public void a(@NonNull DownloadContext context, @NonNull DownloadTask task, @NonNull EndCause endCause, @Nullable Exception realCause, int remainCount) {
                LogFacade.info("OkDownload", "taskEnd ");
                lastCause = endCause;
                if (callback == null) {
                    return;
                }

                // Exactly one branch runs per task end. An exception that comes with CANCELED goes
                // to the cancel branch, not the error branch.
                if (endCause == EndCause.COMPLETED) {
                    LogFacade.info("OkDownload", "taskEnd 文件验证 ");
                    Utils.o(() -> {
                        callback.onTaskComplete(task.p(), task.E(10));
                    });
                } else if (endCause == EndCause.CANCELED) {
                    Utils.o(() -> {
                        LogFacade.error("OkDownload", "用户取消");
                        callback.onError(new Exception("取消下载"), task.E(10));
                    });

                } else if (hasError(realCause, endCause)) {
                    LogFacade.error("OkDownload", "taskEnd realCause is " + realCause.getMessage());
                    Utils.o(() -> callback.onError(realCause, task.E(10)));
                    // After the error has been reported, the stored queue gets i() when d() holds.
                    // This is the same call that cancel and cancelAll use.
                    if (queue != null && queue.d()) {
                        queue.i();
                    }
                }
            }

            @Override
            public void b(@NonNull DownloadContext queue) {
                LogFacade.info("OkDownload", "队列结束了 queueEnd ");
                if (callback == null) {
                    LogFacade.error("OkDownload", "队列结束 回调为空");
                    return;
                }
                // If the last recorded cause was CANCELED, verification and onAllComplete are
                // skipped and nothing further is sent.
                if (isCanceled(lastCause)) {
                    LogFacade.info("OkDownload", "队列结束 用户取消");
                    return;
                }
                List<DownloadTask> list = Arrays.asList(queue.c());
                verifyFiles(list, new QueueCallback() {
                    @Override
                    public void onTaskFailed(DownloadTask task) {
                        Utils.o(() -> callback.onError(new Exception("文件下载失败了"), task.E(10)));
                    }

                    @Override
                    public void onAllCompleted(List<DownloadTask> list) {
                        Utils.o(() -> callback.onAllComplete(list));
                    }
                });

            }
        });
    }


    /**
     * verifyFiles calls exactly one of these per run.
     */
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

    private void createTask(String url, String saveFilePath) {
        File file = new File(saveFilePath);
        j.h(file);
        // Each call replaces the task field, so cancel reaches only the most recent single task.
        task = new DownloadTask.a_2(url, file).g(16).h(true).b(true).a();
    }

    /**
     * 运行下载
     */
    @Override
    public void download(String url, String saveFilePath, String fileName, DownloadCallback<DownloadAction> callback) {
        LogFacade.info("OkDownload", " url is " + url + ",saveFilePath is " + saveFilePath);
        createTask(url, saveFilePath);
        task.l(createSingleTaskListener(url, fileName, callback));
    }

    /**
     * 批量下载
     */
    @Override
    public void downloadBatch(List<String> urls, List<DownloadAction> downloadActions, String groupName, DownloadCallback<List<DownloadTask>> callback) {
        enqueueTasks(urls, downloadActions, groupName, callback);
        // enqueueTasks must run first, because it assigns the queue used on this line.
        queue.g(createQueueTaskListener(callback), true);
    }


    /**
     * 添加下载任务到队列中
     *
     * @param urls            url列表
     * @param downloadActions 下载记录列表
     * @param builder         队列构建器
     */
    private void addTasks(List<String> urls, List<DownloadAction> downloadActions, DownloadContext.b_3 builder) {
        // Each url is paired with the action at the same index. If there are fewer actions than
        // urls, the last action is reused. For example, 3 urls and 2 actions use actions 0, 1, 1.
        // When urls is not empty, downloadActions must hold at least one entry, or the index
        // becomes -1 and get throws.
        for (int i = 0; i < urls.size(); i++) {
            builder.c(urls.get(i), 1)
                   .i(10, downloadActions.get(Math.min(i, downloadActions.size() - 1)));
        }
    }

    /**
     * Runs one check over the finished batch. It stops at the first task whose file is null or
     * does not exist, so onTaskFailed fires at most once and onAllCompleted is then skipped. An
     * empty list goes straight to onAllCompleted.
     */
    private void verifyFiles(List<DownloadTask> list, QueueCallback callback) {
        for (DownloadTask tmpItem : list) {
            if (tmpItem.p() == null || !tmpItem.p().exists()) {
                LogFacade.error("OkDownload", "校验下载结果 失败 queueEnd");
                callback.onTaskFailed(tmpItem);
                return;
            }
        }
        callback.onAllCompleted(list);
    }

    @Override
    public void cancel(String actionUUID) {
        // Only the entry for actionUUID is removed from the map. The single task and the queue
        // below are acted on no matter which id is passed.
        c.a.y.b_2 disposable = getTaskMap().remove(actionUUID);
        RxUtils.dispose(disposable);
        if (this.task != null) {
            this.task.j();
        }
        if (queue != null && queue.d()) {
            queue.i();
        }
    }

    @Override
    public void cancelAll() {
        // Every stored disposable is disposed before the map is cleared. Only the queue is acted
        // on below; the task field is not.
        for (Map.Entry<String, c.a.y.b_2> entry : getTaskMap()
                .entrySet()) {
            c.a.y.b_2 temp = entry.getValue();
            RxUtils.dispose(temp);
        }
        getTaskMap().clear();

        if (queue != null && queue.d()) {
            LogFacade.warn("OkDownload", "取消全部任务 cancelAll");
            queue.i();
        }
    }


}
