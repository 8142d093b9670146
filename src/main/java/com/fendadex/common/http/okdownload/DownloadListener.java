package com.fendadex.common.http.okdownload;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.util.List;
import java.util.Map;

/**
 * Full per-task event set. blockIndex is zero-based and offsets are never negative. In onResume
 * the cause is always non-null here.
 */
public interface DownloadListener {

    /**
     * 任务开始*/
    void onStart(@NonNull DownloadTask task);
    /**
     *任务执行结束*/
    void onFinish(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause);

    // download information

    /**
     * 连接成功*/
    void onConnected(@NonNull DownloadTask task, int blockCount, @NonNull Map<String, List<String>> responseHeaderFields);

    /**
     * 连接任务处理*/
    void onConnectTrialStart(@NonNull DownloadTask task, @IntRange(from = 0) int blockIndex,
                             @NonNull Map<String, List<String>> requestHeaderFields);

    /**
     * 连接结束*/
    void onConnectTrialEnd(@NonNull DownloadTask task, @IntRange(from = 0) int blockIndex,
                           int responseCode, @NonNull Map<String, List<String>> responseHeaderFields);

    /**
     * 头部字段收到*/
    void onHeadersReceived(@NonNull DownloadTask task, @NonNull Map<String, List<String>> responseHeaderFields);


    /**
     * 处理恢复断点*/
    void onResume(@NonNull DownloadTask task, @NonNull BreakpointInfo info,
                  @NonNull ResumeFailedCause cause);
    /**
     * 处理断点*/
    void onBreakpointReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info);


    /**
     * currentOffset is a non-negative byte offset for the given block, reported repeatedly while
     * data is fetched.
     */
    void onProgress(@NonNull DownloadTask task, @IntRange(from = 0) int blockIndex,
                    @IntRange(from = 0) long currentOffset);


    // blocks information
    /**
     * Restore from the block of the task.
     *
     * @param task         this task.
     * @param blockIndex   the block is restored.
     * @param restoredOffset the restored offset of block.
     */
    void onBlockRestore(@NonNull DownloadTask task, @IntRange(from = 0) int blockIndex,
                        @IntRange(from = 0) long restoredOffset);

    /**
     * Fetch data of block.
     *
     * @param task         this task.
     * @param blockIndex   the block's fetching data.
     * @param currentBlockOffset the current offset of block.
     */
    void onBlockProgress(@NonNull DownloadTask task, @IntRange(from = 0) int blockIndex,
                         @IntRange(from = 0) long currentBlockOffset);
}
