/*
 * Checks and downloads a course's resources before the course opens. Public calls reach
 * checkStorageThenDownload, which downloads at once or, when free space is low, first asks whether
 * to clear the cache. doDownloadResources then hands the work to CourseManager.checkAndDownload.
 * Unless the caller supplies its own DownloadListener, an anonymous listener shows a progress
 * dialog and reports timing and result events through ExerciseTipsBridge. On failure it opens a
 * retry dialog that restarts the whole chain. onFallbackToAssignments runs once the resources are
 * ready, whether they were just downloaded or already present.
 */
package com.fendadex.obberen.pad.helper2;

import android.os.StatFs;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.download.ErrorStage;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.download.callback.DownloadListener;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.analytics.event.ExerciseTipsBridge;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.enums.ActionType;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.ClassReminder;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.course.CourseManager;
import com.fendadex.obberen.pad.http.tool.speed.SpeedTestManager;
import com.fendadex.obberen.pad.ui.dialog.DownloadProgressDialog;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;

import java.util.List;

/**
 * 课程资源下载器
 * 
 * 封装了课程资源的检查和下载逻辑，包括：
 * - 存储空间检查
 * - 缓存清理
 * - 下载进度显示
 * - 统计上报
 * - 错误重试
 */
public class CourseResourceDownloader {

    /**
     * 重试回调接口
     */
    public interface RetryCallback {
        /**
         * Called when the user presses retry in the error dialog shown by
         * ErrorDialogUtil.showErrorDialog.
         */
        void onRetry();
    }

    /**
     * Lets the caller follow a one-click cache clear. onClearStart runs before any file is
     * deleted, and onClearFinished runs after deletion, just before the download restarts. Neither
     * runs when the callback is null.
     */
    public interface CacheClearCallback {
        void onClearStart();

        void onClearFinished();
    }

    /**
     * Passes a null actionType and a null alternativePlan, so the live-course timers and the
     * per-resource statistics are skipped.
     */
    public static void downloadCourse(FragmentActivity activity, ResourceType resourceType, String courseWareTag,
            @Nullable String replayInfo,
            List<ResourceConfigBean> configs, Runnable onFallbackToAssignments, CacheClearCallback cacheClearCallBack) {
        startCourseDownload(activity, null,
                resourceType, courseWareTag,
                replayInfo,
                configs, onFallbackToAssignments, null, cacheClearCallBack, null);
    }

    /**
     * Same as downloadCourse but with an actionType; showRetryDialog's retry also restarts through
     * here.
     */
    public static void downloadCourseWithType(FragmentActivity activity, ActionType actionType,
            ResourceType resourceType,
            String courseWareTag, @Nullable String replayInfo, List<ResourceConfigBean> configs,
            Runnable onFallbackToAssignments, CacheClearCallback cacheClearCallBack) {
        startCourseDownload(activity, actionType, resourceType, courseWareTag, replayInfo, configs,
                onFallbackToAssignments, null,
                cacheClearCallBack, null);
    }

    /**
     * Like downloadCourseWithType but forwards alternativePlan, which every ExerciseTipsBridge
     * event of this download carries.
     */
    public static void downloadCourseTimed(FragmentActivity activity, ActionType actionType,
            ResourceType resourceType,
            String courseWareTag, @Nullable String replayInfo, List<ResourceConfigBean> configs,
            Runnable onFallbackToAssignments, CacheClearCallback cacheClearCallBack, Integer alternativePlan) {
        startCourseDownload(activity, actionType, resourceType, courseWareTag, replayInfo, configs,
                onFallbackToAssignments, null,
                cacheClearCallBack, alternativePlan);
    }

    /**
     * 检查存储空间并开始下载
     */
    public static void checkStorageThenDownload(FragmentActivity activity, ActionType actionType,
            ResourceType resourceType,
            String courseWareTag, @Nullable String replayInfo, List<ResourceConfigBean> configs,
            Runnable onFallbackToAssignments, Runnable onFallback, CacheClearCallback cacheClearCallBack,
            DownloadListener downloadListener, Integer alternativePlan) {
        // The free bytes of both volumes are summed. For example, 200 MB external plus 250 MB
        // system gives 450 MB, which is below the 524,288,000-byte limit, so the dialog appears.
        StatFs external = StorageUtils.getExternalStatFs();
        StatFs system = StorageUtils.getSystemStatFs();
        // 外置存储与系统存储剩余空间之和不足 500MB 时提示清理缓存
        if ((external.getFreeBytes() + system.getFreeBytes()) < (500 * 1024 * 1024)) {
            new MessageDialog(activity)
                    .setTitle("提醒")
                    .setMessage("检测到当前您的储存空间较小，可能影响到您的课程体验，建议及时清除缓存～")
                    .setCancelable(true)
                    .setCancelText("分项清除")
                    .setConfirmText("一键清除")
                    .setOnClickListener(R.id.iv_dialog_ui_close, (dialog, view) -> {
                        // Closing with the icon skips the clear and downloads with the current
                        // storage.
                        dialog.dismiss();
                        doDownloadResources(activity, actionType, resourceType, courseWareTag, replayInfo, configs,
                                onFallbackToAssignments, onFallback,
                                cacheClearCallBack, downloadListener, alternativePlan);
                    })
                    .setButtonListener(new ClearCacheListener(cacheClearCallBack, activity,
                            actionType, resourceType, courseWareTag, replayInfo, configs,
                            onFallbackToAssignments, onFallback, downloadListener, alternativePlan))
                    .show();
            // Returning here leaves the download to the user's choice. The close icon downloads
            // without clearing, confirm clears and then downloads through ClearCacheListener, and
            // cancel navigates away without downloading.
            return;
        }
        doDownloadResources(activity, actionType, resourceType, courseWareTag, replayInfo, configs,
                onFallbackToAssignments, onFallback,
                cacheClearCallBack, downloadListener, alternativePlan);
    }

    /**
     * 启动课程下载
     */
    public static void startCourseDownload(FragmentActivity activity, ActionType actionType,
            ResourceType resourceType,
            String courseWareTag, @Nullable String replayInfo, List<ResourceConfigBean> configs,
            Runnable onFallbackToAssignments, Runnable fallbackRunnable, CacheClearCallback cacheClearCallBack,
            Integer alternativePlan) {
        // Passes a null DownloadListener, so doDownloadResources always takes the path with the
        // progress dialog, statistics and retry.
        checkStorageThenDownload(activity, actionType, resourceType, courseWareTag, replayInfo, configs,
                onFallbackToAssignments,
                fallbackRunnable, cacheClearCallBack, null, alternativePlan);
    }

    /**
     * 真正执行下载
     */
    static void doDownloadResources(FragmentActivity activity, ActionType actionType, ResourceType resourceType,
            String courseWareTag, @Nullable String replayInfo, List<ResourceConfigBean> configs,
            Runnable onFallbackToAssignments, Runnable onFallback, CacheClearCallback cacheClearCallBack,
            DownloadListener downloadListener, Integer alternativePlan) {
        // With an external listener, the work is delegated unchanged and every outcome goes to
        // that listener alone. No dialog, statistics, retry or fallback runnable is used.
        // null2Length0 turns a null tag into an empty string.
        if (downloadListener != null) {
            CourseManager.getInstance().checkAndDownload(resourceType, StringUtils.null2Length0(courseWareTag), configs, downloadListener);
            return;
        }
        // 统计开始
        new ExerciseTipsBridge.EventBuilder("checkpoint_course_res_donwload", alternativePlan)
                .build()
                .startTiming("spent_Time");

        // The timer started just above is later reported under the same event name with a size and
        // an isNeedDownload value: 1 after a download, failure or cancel, and 2 when nothing
        // needed downloading.
        CourseManager.getInstance().checkAndDownload(resourceType, StringUtils.null2Length0(courseWareTag), configs, new
                DownloadListener() {
                    // State shared by the callbacks of this one download: the progress dialog, the
                    // BaseDialog returned when it was shown, and the total from onCheckTotalSize,
                    // which fills the size field of the reports.
                    private DownloadProgressDialog dialog;
                    private BaseDialog baseDialog;
                    private long totalSize = 0L;

                    @Override
                    public void onCheckTotalSize(long total) {
                        totalSize = total;
                    }

                    @Override
                    public void afterCheckResources(ResourceType resourceType, Boolean needDownload, List<DownloadAction>
                            list) {
                        // Closes any dialog shown by an earlier afterCheckResources call on this
                        // listener before the new result is handled.
                        if (baseDialog != null && baseDialog.isShowing()) {
                            baseDialog.dismiss();
                        }
                        // For live courses, one timer is started per resource kind.
                        // reportDownloadStats reports each one under the same event name when
                        // onStatistics names that kind.
                        if (actionType == ActionType.live_course) {
                            // 统计开始
                            new ExerciseTipsBridge.EventBuilder("checkpoint_live_down_course_start", alternativePlan)
                                    .build()
                                    .startTiming("spent_Time");
                            new ExerciseTipsBridge.EventBuilder("checkpoint_live_down_share_start", alternativePlan)
                                    .build()
                                    .startTiming("spent_Time");
                            new ExerciseTipsBridge.EventBuilder("checkpoint_live_down_version_start", alternativePlan)
                                    .build()
                                    .startTiming("spent_Time");
                            new ExerciseTipsBridge.EventBuilder("checkpoint_down_sdk_start", alternativePlan)
                                    .build()
                                    .startTiming("spent_Time");
                        }
                        if (needDownload) {
                            if (actionType == ActionType.live_course) {
                                // This SLS timer is stopped in reportDownloadStats when the
                                // courseResource statistics arrive.
                                SlsEventLogger.start("courseware_Load");
                            }
                            // The progress dialog is built on the current top activity, with
                            // onFallback handed to its constructor. A non-empty replayInfo
                            // switches to the updating title and to a message that includes
                            // replayInfo.
                            dialog = new DownloadProgressDialog((FragmentActivity) ActivityUtils.getTopActivity(), onFallback)
                                    .setCustomTitle(!TextUtils.isEmpty(replayInfo))
                                    .setTitle(TextUtils.isEmpty(replayInfo) ? R.string.download_course_title :
                                            R.string
                                            .download_updating_res)
                                    .setMessage(TextUtils.isEmpty(replayInfo) ?
                                            StringUtils.getString(R.string.download_course_notice) :
                                            StringUtils.getString(R.string.download_down_progress, replayInfo));
                            baseDialog = dialog.show();
                        } else {
                            LogUtil.logNativeInfo("已有资源,直接进入>>");
                            // isNeedDownload 2 marks that nothing was fetched; size is whatever
                            // onCheckTotalSize last set, or 0 if it was never called.
                            new ExerciseTipsBridge.EventBuilder("checkpoint_course_res_donwload", alternativePlan)
                                    .put("size", totalSize)
                                    .put("isNeedDownload", 2)
                                    .build()
                                    .report();
                            new ExerciseTipsBridge.EventBuilder("checkpoint_open_course", alternativePlan)
                                    .put("isNeedDownload", 2)
                                    .build()
                                    .report();
                            // The resources are already present, so the caller's continuation runs
                            // at once without any dialog.
                            if (onFallbackToAssignments != null) {
                                onFallbackToAssignments.run();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A cancel is reported with size 0 and isNeedDownload 1, and the reminder
                        // flag is reset; onFallbackToAssignments is not run.
                        new ExerciseTipsBridge.EventBuilder("checkpoint_course_res_donwload", alternativePlan)
                                .put("size", 0)
                                .put("isNeedDownload", 1)
                                .setMessage("用户取消")
                                .build()
                                .report();
                        dialog.dismiss();
                        ClassReminder.getInstance().suppressed = false;
                    }

                    @Override
                    public void onFailed(ResourceType resourceType, ErrorStage errorStage, Throwable throwable) {
                        // Both failure events carry the throwable's message.
                        new ExerciseTipsBridge.EventBuilder("checkpoint_course_res_donwload", alternativePlan)
                                .put("size", 0)
                                .put("isNeedDownload", 1)
                                .setMessage(throwable.getMessage())
                                .build()
                                .report();
                        new ExerciseTipsBridge.EventBuilder("checkpoint_open_course", alternativePlan)
                                .put("isNeedDownload", 1)
                                .setMessage(throwable.getMessage())
                                .build()
                                .report();
                        // baseDialog is set only when afterCheckResources found a download was
                        // needed. A failure before that point is reported but opens no retry
                        // dialog.
                        if (baseDialog != null) {
                            baseDialog.dismiss();
                            showRetryDialog(throwable, resourceType, errorStage, activity, actionType, courseWareTag, replayInfo,
                                    configs, onFallbackToAssignments, cacheClearCallBack, alternativePlan);
                        }
                        ClassReminder.getInstance().suppressed = false;
                    }

                    @Override
                    public void onProgress(ResourceType resourceType, String desc, int progressPercent) {
                        // 200f / 3 is about 66.67, so when replayInfo is set, an int progress of
                        // 67 or more switches the message while 66 keeps the earlier one. The
                        // message is set again on every later call.
                        if (!TextUtils.isEmpty(replayInfo) && progressPercent >= (200f / 3)) {
                            dialog.setMessage(StringUtils.getString(R.string.download_ing_progress, replayInfo));
                        }
                        // Each progress value is forwarded to the dialog's own listener.
                        dialog.getListener().onProgress(progressPercent);
                    }

                    @Override
                    public void onStatistics(DownloadAction downloadAction, long connectTime, long speed, long size, String
                            host) {
                        // Null actions are ignored. The action's target directory is passed on as
                        // the course-ware id used in the courseResource report.
                        if (downloadAction != null) {
                            reportDownloadStats(
                                    downloadAction.getResourceType(),
                                    downloadAction.getTargetDir(),
                                    connectTime, speed, size, host, actionType, alternativePlan);
                        }
                    }

                    @Override
                    public void onSuccess(ResourceType resourceType) {
                        // baseDialog is null when no download was needed, so there is then nothing
                        // to close.
                        if (baseDialog != null) {
                            baseDialog.dismiss();
                        }
                        LogUtil.logNativeInfo("下载资源完成>>");
                        new ExerciseTipsBridge.EventBuilder("checkpoint_course_res_donwload", alternativePlan)
                                .put("size", totalSize)
                                .put("isNeedDownload", 1)
                                .build()
                                .report();
                        new ExerciseTipsBridge.EventBuilder("checkpoint_open_course", alternativePlan)
                                .put("isNeedDownload", 1)
                                .build()
                                .report();
                        // Runs the same continuation as the branch where nothing needed
                        // downloading.
                        if (onFallbackToAssignments != null) {
                            onFallbackToAssignments.run();
                        }
                    }
                });
    }

    /**
     * 上报下载统计
     */
    private static void reportDownloadStats(String resourceType, String courseWareId, long connectTime, long
            speed, long size,
            String host, ActionType actionType, Integer alternativePlan) {
        // Only live courses are reported, which matches the four timers started in
        // afterCheckResources only for live courses.
        if (actionType == ActionType.live_course) {
            String message = StringUtils.null2Length0(host);
            // A null or empty type returns before the switch, since switching on a null String
            // throws NullPointerException.
            if (StringUtils.isEmpty(resourceType))
                return;
            ExerciseTipsBridge.EventBuilder builder = null;
            // Any type other than these four leaves builder null, and nothing is reported.
            switch (resourceType) {
                case "courseResource":
                    builder = new ExerciseTipsBridge.EventBuilder("checkpoint_live_down_course_start", alternativePlan);

                    // The live id from GlobalState.courseAdapter, or 0 when there is none, fills
                    // both room_id and live_id.
                    int liveId = GlobalState.courseAdapter != null
                            ? ((CourseAdapterClassBean) GlobalState.courseAdapter).getLiveId() : 0;
                    SlsEventLogger.stop("courseware_Load")
                            .state(1)
                            .put("room_id", String.valueOf(liveId))
                            .put("live_id", String.valueOf(liveId))
                            .put("course_ware_id", courseWareId)
                            .send();

                    break;
                case "courseShare":
                    builder = new ExerciseTipsBridge.EventBuilder("checkpoint_live_down_share_start", alternativePlan);
                    break;
                case "courseVersion":
                    builder = new ExerciseTipsBridge.EventBuilder("checkpoint_live_down_version_start",
                            alternativePlan);
                    break;
                case "courseSdk":
                    builder = new ExerciseTipsBridge.EventBuilder("checkpoint_down_sdk_start", alternativePlan);
                    break;
            }
            if (builder != null) {
                if (!TextUtils.isEmpty(message)) {
                    builder.setMessage(message);
                }
                // isNeedDownload is 1 when bytes were fetched and 2 when size is 0; for example,
                // size 1048576 reports 1. The host becomes the message when it is not empty, and
                // SpeedTestManager's current host is attached as select_cdn.
                builder.put("size", size)
                        .put("isNeedDownload", (size != 0 ? 1 : 2))
                        .put("connectTime", connectTime)
                        .put("speed", speed)
                        .put("select_cdn", SpeedTestManager.getCurrentHost())
                        .build()
                        .report();
            }
        }
    }

    /**
     * 错误码映射
     */
    private static int errorCodeOf(ErrorStage st) {
        // ZIP maps to 10007 and ZIP_MD5 to 10006. Every other stage, including null, gives 10005,
        // which is the code shown in the error dialog.
        if (st == ErrorStage.ZIP)
            return 10007;
        if (st == ErrorStage.ZIP_MD5)
            return 10006;
        return 10005;
    }

    /**
     * 显示重试对话框
     */
    private static void showRetryDialog(Throwable throwable, ResourceType resourceType, ErrorStage stage,
            FragmentActivity activity, ActionType actionType, String courseWareTag,
            String replayInfo, List<ResourceConfigBean> configs, Runnable fallback,
            CacheClearCallback cacheCallback, Integer alternativePlan) {
        // A throwable whose message is exactly "取消下载" opens no dialog.
        if ("取消下载".equals(throwable.getMessage()))
            return;
        // Retry restarts from downloadCourseWithType, so the storage check runs again. The new
        // attempt has a null onFallback, a null DownloadListener and a null alternativePlan.
        ErrorDialogUtil.showErrorDialog("课件下载失败", errorCodeOf(stage), true, new RetryCallback() {
            @Override
            public void onRetry() {
                LogUtil.logInfo("download", "重试下载");
                downloadCourseWithType(activity, actionType, resourceType, courseWareTag, replayInfo, configs, fallback,
                        cacheCallback);
            }
        });
    }
}
