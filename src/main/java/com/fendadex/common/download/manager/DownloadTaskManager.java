package com.fendadex.common.download.manager;

import android.util.ArrayMap;

import io.reactivex.disposables.Disposable;

import com.fendadex.common.download.callback.DownloadCallback;
import com.liulishuo.okdownload.DownloadTask;

import java.util.List;

/**
 * @param <T> 任务类型
 */
public abstract class DownloadTaskManager<T> {

    /**
     * Starts null. Subclasses should go through getTaskMap, not read this field directly.
     */
    protected ArrayMap<String, Disposable> taskMap;

    /**
     * The lock covers only the lazy creation. ArrayMap itself is unsynchronized, so later reads
     * and writes need their own locking.
     */
    protected synchronized ArrayMap<String, Disposable> getTaskMap() {
        if (taskMap == null) {
            taskMap = new ArrayMap<>();
        }
        return taskMap;
    }

    public abstract void cancel(String url);

    public abstract void cancelAll();

    public abstract void download(String taskKey, String url, String targetPath, DownloadCallback<T> callback);

    public abstract void downloadBatch(List<String> url, List<T> task,
                                       String parentPath, DownloadCallback<List<DownloadTask>> callback);

    /**
     * Cancels the download notification; the downloads here post none, so there is nothing to
     * cancel unless a subclass posts one.
     */
    public void cancelNotification() {
    }


}
