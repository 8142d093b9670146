/*
 * Callbacks for a DownloadQueue: one when the queue starts, and one each time a task ends, with
 * its EndCause, an optional exception and the number of tasks still remaining.
 */
package com.fendadex.common.http.okdownload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;

public interface DownloadResultListener {
    /**
     * 队列任务开始下载回调
     *
     */
    void onTaskStart(@NonNull DownloadQueue quequ);

    /**
     * 队列任务下载结束回调
     *
     */
    void onTaskEnd(@NonNull DownloadQueue quequ, @NonNull DownloadTask task,
                   @NonNull EndCause cause, @Nullable Exception realCause, int remainCount);
}
