/*
 * Callbacks for one okdownload task's life: it starts, it finishes with an EndCause and an
 * optional underlying exception, it resumes from saved breakpoint info (the failure cause may be
 * null), and its breakpoint info becomes ready.
 */
package com.fendadex.common.http.okdownload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

public interface DownloadConnectListener {
    /**
     * 开始下载的时候，初始化信息
     */
    void onStart(DownloadTask task);

    /**
     * 下载结束的任务信息
     */
    void onFinish(DownloadTask task, EndCause cause, @Nullable Exception realCause);

    /**
     * 恢复断点回调方法信息
     */
    void onResume(@NonNull DownloadTask task, @NonNull BreakpointInfo info,  @Nullable ResumeFailedCause cause);

    /**
     * 断点信息
     */
    void onBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info);




}
