/*
 * Holds a queue of download actions and the progress, size and cancel state that the subclass that
 * performs the downloads works on. addWork and addWorks drop null or url-less actions and create
 * the unzipper once, when the first zip-using action arrives. start does nothing once cancelled,
 * reports an INIT error when the queue is empty, and otherwise records the start time and hands
 * off to startTasks. checkMd5 is shared by subclasses to verify a finished file; on a mismatch it
 * routes the failure through onError and a statistics event.
 */
package com.fendadex.common.download.task;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.download.ErrorStage;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.download.callback.DownloadListener;
import com.fendadex.common.download.callback.ErrorReporter;
import com.fendadex.common.download.callback.ResourceResultListener;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.util.DateUtils;
import com.fendadex.common.util.FileMd5;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseListTask {
    /**
     * The constructor always replaces this default with its taskType argument.
     */
    ResourceType taskType = ResourceType.COURSES;
    protected DownloadListener listener;
    protected ResourceResultListener itemCallback;
    protected ErrorReporter statisticsReporter;

    protected int progress = 0;                              // 总进度，不超过100
    protected long downloadedSize = 0;                         // 已下载文件大小
    protected DownloadAction currentAction;

    protected long startTime = 0;
    protected ZipExtractor unzipper;
    protected boolean cancelled;

    protected String taskTag;
    protected int zippedCount = 0;                           // 已解压的文件数

    protected List<DownloadAction> taskList = new ArrayList<>();
    protected String userId = "";

    public BaseListTask(ResourceType taskType, String taskTag, String userId, DownloadListener listener, ResourceResultListener itemCallback, ErrorReporter statisticsReporter) {
        this.taskType = taskType;
        this.taskTag = taskTag;
        this.userId = userId;
        this.listener = listener;
        this.itemCallback = itemCallback;
        this.statisticsReporter = statisticsReporter;
    }

    /**
     * 添加下载任务，url为空的任务不会被添加
     *
     * @param action
     */
    @LogTag
    public void addWork(DownloadAction action) {
        // A rejected action is logged as its Gson JSON, or as an empty string when it is null, so
        // nothing is queued for it.
        if (null == action || StringUtils.isEmpty(action.url)) {
            AppLog.warn("无法添加任务:" + (null == action ? "" : new Gson().toJson(action)));
            return;
        }
        taskList.add(action);
        // The unzipper is built only on the first zip-using action; later zip actions reuse it,
        // and a queue with no zip actions never creates one.
        if (null == unzipper && action.isUseZip()) {
            initUnzipper();
        }
    }

    public void addWorks(List<DownloadAction> actions) {
        for (DownloadAction act : actions) {
            addWork(act);
        }
    }

    /**
     * Returns 0 both for an empty id and for one that does not parse, so a non-numeric id such as
     * "abc" is reported as uid 0.
     */
    protected int getUserId() {
        try {
            if (!StringUtils.isEmpty(userId)) {
                return Integer.parseInt(userId);
            } else {
                return 0;
            }
        } catch (Exception ex) {
            return 0;
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public abstract void cancel();

    protected boolean checkMd5(DownloadAction action, File rfile) {
        String fileMD5 = FileMd5.getFileMd5(rfile);
        // The comparison ignores case, so an upper-case expected digest still matches a lower-case
        // computed one.
        boolean isSuccess = action.getMd5().equalsIgnoreCase(fileMD5);
        if (!isSuccess) {
            AppLog.verbose("okdown action.md5:" + action.getMd5() + " != " + fileMD5);
            // The error message carries both digests and the local file length, which is the only
            // size detail the listener receives for this failure.
            onError(ErrorStage.ZIP_MD5, action, new Exception("RMD5:" + action.getMd5() + "-LMD5:" + fileMD5
                    + " fileSize:" + rfile.length()));

            if (statisticsReporter != null) {
                // Event 123 is only sent when a reporter was supplied; the onError call above
                // happens regardless.
                statisticsReporter.log(123,
                        "uid", getUserId(),
                        "url", action.url,
                        "date", DateUtils.now(),
                        "comparemd5", action.getMd5(),
                        "localmd5", fileMD5,
                        "version", action.getVersion()
                );
            }
        }

        return isSuccess;
    }

    protected abstract void startTasks();

    /**
     * 开始下载任务
     */
    public void start(Long targetTime) {
        // Once cancelled is set, whether by cancel or by a subclass marking the run finished, a
        // later start is ignored.
        if (cancelled)
            return;
        if (taskList.size() == 0) {
            AppLog.debug("没有下载配置资源");
            // No action is involved here, so onError receives null and subclasses must tolerate a
            // null action.
            onError(ErrorStage.INIT, null, new Exception("没有下载配置资源"));
            return;
        }
        startTime = targetTime;
        startTasks();
    }

    @LogTag
    protected abstract void initUnzipper();

    @LogTag
    protected abstract void onError(ErrorStage type, DownloadAction action, Throwable throwable);
}
