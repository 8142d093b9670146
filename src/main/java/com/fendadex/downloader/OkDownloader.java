/*
 * Runs batches of download URLs one after another. addToQueue validates a set of DownloadActions
 * and stores it with its directory as an ActionQueue, and start polls the oldest batch into a
 * DownloadQueue that reports to this object. Task callbacks map each task back to its
 * DownloadAction by URL and forward start, progress, completion, cancel and error events to the
 * listeners set shared through the Downloader interface. init must run first, because enqueue uses
 * its context and taskStart and progress use its speed calculator.
 */
package com.fendadex.downloader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendadex.common.http.okdownload.DownloadQueue;
import com.fendadex.common.http.okdownload.DownloadResultListener;
import com.fendadex.common.http.okdownload.DownloadSpeed;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.fendadex.common.log.LogFacade;
import com.fendadex.downloader.action.ActionQueue;
import com.fendadex.downloader.action.DownloadAction;
import com.fendadex.downloader.sample.SampleStorage;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 持有多个下载队列
 * 每个下载队列中的url需要去重
 */
public class OkDownloader extends DownloadListener1 implements Downloader {

    private final String TAG = "OkDownloader";

    /**
     * Insertion-ordered, so pollQueue hands out batches first-in first-out; ActionQueue does not
     * override equals, so every added batch is kept even when the URLs repeat.
     */
    private final Set<ActionQueue> queue = new LinkedHashSet<>();//下载队列

    private Context appContext;
    private DownloadQueue downloadCall;  //当前的下载
    private DownloadSpeed speedCalculator;//速度计算器

    /**
     * The batch being downloaded; findAction reads it, so startNext must set it before task
     * callbacks arrive.
     */
    private ActionQueue currentItem;
    /**
     * Byte offset seen at the previous progress callback, used to turn the cumulative offset into
     * a per-callback delta.
     */
    private long lastBytes; //上一次回调时的下载偏移

    @Override
    public void connected(@NonNull DownloadTask task, int blockIndex, long currentOffset, long totalLength) {
        // 分段下载
    }

    private ActionQueue pollQueue() {
        Iterator<ActionQueue> it = queue.iterator();
        if (it.hasNext()) {
            ActionQueue item = it.next();
            it.remove();
            return item;
        }
        return null;
    }


    @Override
    public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
        DownloadAction action = findAction(task);
        // Feeds only the bytes that are new since the last callback: offsets 4096 then 6144 give a
        // delta of 2048.
        speedCalculator.downloading(currentOffset - lastBytes);
        DownloadCallbacks.dispatchProgress(listeners, currentOffset, totalLength, action, speedCalculator.getInstantSpeed());
        LogFacade.debug(TAG, "当前下载速度" + speedCalculator.getSpeedText());
        lastBytes = currentOffset;
    }

    @Override
    public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model info) {
        DownloadAction action = findAction(task);
        DownloadCallbacks.dispatchStart(listeners, action);
        // Reset here so the first delta for this task is measured from zero and not from the
        // previous task's offset.
        lastBytes = 0;
        speedCalculator.reset();
        LogFacade.info(TAG, String.format(
                "下载任务开始: 连接数%d %s", task.getConnectionCount(), action.toString()));
    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, Listener1Assist.Listener1Model model) {
        DownloadAction action = findAction(task);
        if (cause == EndCause.COMPLETED) {
            File file = task.getFile();
            // A completed task with no file attached is still reported as FILE_NOT_FOUND, with a
            // detail message.
            if (file == null) {
                DownloadCallbacks.dispatchError(listeners, action, DownloadErrorCode.FILE_NOT_FOUND.withExtra("下载完毕，文件不存在"));
                return;
            }
            action.setFilePath(file.getAbsolutePath());
            DownloadCallbacks.dispatchComplete(listeners, action);
        } else if (cause == EndCause.CANCELED) {
            DownloadCallbacks.dispatchCancel(listeners, action);
        } else {
            // Any other end cause is reported as NETWORK_ERROR, with the exception message as the
            // detail, or the cause name when no exception was given.
            DownloadCallbacks.dispatchError(listeners, action, DownloadErrorCode.NETWORK_ERROR.withExtra(realCause != null ? realCause.getMessage() : cause.name()));
        }
    }

    @Override
    public void retry(@NonNull DownloadTask task, ResumeFailedCause cause) {
    }

    /**
     * Matches the task to an action of the current batch by URL, because DownloadAction.equals
     * compares URLs only; when none matches, a fresh action holding just the URL is returned.
     */
    private DownloadAction findAction(DownloadTask task) {
        DownloadAction item = new DownloadAction(task.getUrl());
        for (DownloadAction action : currentItem.getActions()) {
            if (action.equals(item)) {
                return action;
            }
        }
        return item;
    }

    /**
     * An empty queue leaves currentItem null and calls stop, which halts the previous
     * DownloadQueue if it still reports started.
     */
    private void startNext() {
        currentItem = pollQueue();
        if (currentItem == null) {
            LogFacade.info(TAG, "当前下载队列为空");
            stop();
            return;
        }
        DownloadQueue.QueueOptions builder = createBuilder(new File(currentItem.getPath()));
        addUrls(currentItem.getActions(), builder);
        downloadCall = builder.build();
        downloadCall.start(this);
    }

    private void addUrls(Set<DownloadAction> actions, DownloadQueue.QueueOptions builder) {
        for (DownloadAction action : actions) {
            builder.addUrl(action.url);
        }
    }


    private DownloadQueue.QueueOptions createBuilder(File dir) {
        DownloadQueue.QueueBuilder task = new DownloadQueue.QueueBuilder();
        task.setParentDir(dir);
        task.setMinIntervalMillis(1000);

        DownloadQueue.QueueOptions builder = task.commit();
        builder.setListener(new DownloadResultListener() {
            // The next batch is launched from here, so batches chain each time the DownloadQueue
            // invokes onTaskStart.
            @Override
            public void onTaskStart(DownloadQueue queue) {
                LogFacade.info(TAG, "queueEnd");
                //这里进行队列中下一个下载
                startNext();
            }

            @Override
            public void onTaskEnd(DownloadQueue queue, DownloadTask task, EndCause cause, @Nullable Exception e, int remainCount) {
                LogFacade.info(TAG, "taskEnd");
            }
        });
        return builder;
    }

    @Override
    public void cancel() {
        if (isStarted()) {
            LogFacade.info(TAG, "取消下载");
            // Stops the running DownloadQueue and drops every waiting batch, whereas stop keeps
            // the waiting batches.
            downloadCall.stop();
            queue.clear();
        } else {
            LogFacade.info(TAG, "取消下载 isStarted false");
        }
    }

    @Override
    public void enqueueUrl(String url) {
        DownloadAction item = new DownloadAction(url);

        Set<DownloadAction> items = new HashSet<>();

        items.add(item);

        enqueue(items);
    }

    @Override
    public void removeListener(DownloadListener listener) {
        LogFacade.info(TAG, "移除下载回调");
        listeners.remove(listener);
    }

    @Override
    public void init(Context context) {
        this.appContext = context.getApplicationContext();
        this.speedCalculator = new DownloadSpeed();
    }

    @Override
    public void addListener(DownloadListener listener) {
        LogFacade.info(TAG, "添加下载回调");
        listeners.add(listener);
    }

    @Override
    public void enqueue(Set<DownloadAction> actions) {
        // Batches go to a "queue" directory under the SampleStorage directory, so appContext from
        // init must already be set.
        addToQueue(actions, new File(SampleStorage.getDir(appContext), "queue"));
    }

    @Override
    public void start() {
        // A second start while a DownloadQueue is running is ignored rather than launching another
        // one.
        if (isStarted()) {
            LogFacade.debugNative("队列已经开始下载");
            return;
        }
        startNext();
    }

    @Override
    public void stop() {
        if (isStarted()) {
            downloadCall.stop();
        }
    }

    @Override
    public void addToQueue(Set<DownloadAction> actions, File dir) {
        // Every action is checked before any is queued: one non-http URL dispatches ILLEGAL_URL
        // for that action and the whole set is dropped.
        for (DownloadAction action : actions) {
            if (!isValidAction(action)) {
                DownloadCallbacks.dispatchError(listeners, action, DownloadErrorCode.ILLEGAL_URL);
                return;
            }
        }
        queue.add(new ActionQueue(dir.getAbsolutePath(), actions));
    }

    @Override
    public boolean isStarted() {
        return downloadCall != null && downloadCall.isStarted();
    }

    private boolean isValidAction(DownloadAction action) {
        return isHttpUrl(action.url);
    }

    private boolean isHttpUrl(String url) {
        return url.startsWith("http");
    }
}
