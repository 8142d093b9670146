/*
 * Routes incoming pushes either into the app or on to its H5 page, which receives them as
 * "reciveJpushMessage" messages. Queued JsonObject messages live in the shared pendingMessages
 * vector. PendingPush items flow through a PublishSubject created by subscribe() and are handled
 * on the main thread by handlePush. handlePush branches on whether the app is in the foreground
 * and on the push's actionType: type 1 is dropped from the queue, type 3 opens its link when
 * linkActionEnabled is set, and other types wait for a ready H5 page, retrying every 800 ms while
 * the app is in the background. sendPendingMessage forwards the oldest queued message.
 */
package com.fendadex.think.mainpage.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import io.reactivex.subjects.PublishSubject;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.base.BaseApplication;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.PushReceiveBean;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.FragmentUtils;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.ui.fragment.H5Fragment;
import com.fendadex.obberen.pad.ui.laya2.ContainerActivity;
import com.fendadex.obberen.pad.ui.laya2.LayaVase;
import com.fendadex.obberen.pad.course.CourseManager;
import com.fendadex.obberen.pad.util.app.ActivityUtil;

import java.util.List;
import java.util.Vector;

@Route(path = "/mainpage/pushimpl")
public class PushMessageHelper implements RouterService.IPush {
    /**
     * Messages waiting for the H5 page, oldest first. Vector synchronizes each add and remove, and
     * remove(Object) drops the first equal entry.
     */
    private final static Vector<JsonObject> pendingMessages = new Vector<>();
    public static class PendingPush {
        public Context context;
        public PushReceiveBean receiveBean;
        public JsonObject message;
        /**
         * Set once the launch intent has been started for this push, so later retries of the same
         * PendingPush do not launch the app again.
         */
        boolean launchRequested;
    }

    /**
     * Process-wide flag, so the usage-access settings screen is opened at most once per process.
     */
    private static boolean usageAccessRequested;

    /**
     * Returns the name of the first running process marked IMPORTANCE_FOREGROUND. Failing that, on
     * API levels above LOLLIPOP, it returns the most recently used package from usage stats. It
     * returns "" when there is no usage-access screen, access is not granted or the package lookup
     * fails, and null when no stats are found; isAppForeground treats all of these as not in the
     * foreground.
     */
    private static String getForegroundProcessName(Context context) {

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

        // 从运行中的进程获取前台进程
        if (processInfos != null && processInfos.size() > 0) {
            for (RunningAppProcessInfo appProcess : processInfos) {
                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return appProcess.processName;
                }
            }
        }

        // 通过使用情况统计获取前台应用
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            PackageManager packageManager = context.getPackageManager();
            Intent usageStatsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            List<ResolveInfo> applicationInfos = packageManager.
                    queryIntentActivities(usageStatsIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // No activity handles the usage-access settings intent, so the permission cannot be
            // requested.
            if (applicationInfos.size() <= 0) {
                Log.w("Process", "getForegroundProcessName: noun of access to usage information.");
                return "";
            } else {
                try {
                    ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), 0);
                    AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                    int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", info.uid, info.packageName);
                    // When usage access is not granted, opens the system settings screen for it once.
                    // The next check reads the mode again right away and returns "" if it is still
                    // not allowed.
                    if (mode != AppOpsManager.MODE_ALLOWED && !usageAccessRequested) {
                        usageAccessRequested = true;
                        usageStatsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(usageStatsIntent);
                    }

                    mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", info.uid, info.packageName);
                    if(mode != AppOpsManager.MODE_ALLOWED) {
                        Log.i("Process", "getForegroundProcessName: refuse to device usage stats.");
                        return "";
                    }

                    UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                    List<UsageStats> stats = null;
                    if (usageStatsManager != null) {
                        long time = System.currentTimeMillis();
                        // Looks back seven days: 7 * 24 * 3600 * 1000 = 604,800,000 ms, which
                        // still fits in an int before it is subtracted from the long time.
                        stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 7 * 24 * 3600 * 1000, time);
                    }

                    if(stats != null && !stats.isEmpty()) {
                        // 获取最后一次打开的APP
                        UsageStats latestStats = null;
                        // Keeps the entry with the largest lastTimeUsed; on a tie the earlier
                        // entry stays. For example, times 5, 9, 9 keep the first 9.
                        for (UsageStats stat : stats) {
                            if (latestStats != null && stat.getLastTimeUsed() <= latestStats.getLastTimeUsed()) {
                                continue;
                            }
                            latestStats = stat;
                        }
                        if (latestStats != null) {
                            return latestStats.getPackageName();
                        }
                    }
                    return null;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    private static Intent getLaunchIntent(Context context, boolean newTask) {
        PackageManager packageManager = context.getPackageManager();
        // Null when the fixed package has no launch activity.
        Intent ht = packageManager.getLaunchIntentForPackage("com.fendadex.obberen.pad");
        if (ht == null) {
            return null;
        }
        //如果要求newTask
        return newTask ? ht.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : ht;
    }

    /**
     * Compares against the fixed package name, ignoring case; a null or empty result gives false.
     */
    private static boolean isAppForeground(Context context) {
        String forground = getForegroundProcessName(context);
        return "com.fendadex.obberen.pad".equalsIgnoreCase(forground);
    }

    // 为true时直接打开链接类推送(actionType == 3)
    private static boolean linkActionEnabled;

    /**
     * Takes the foreground path only when BaseApplication.isForeground() and the
     * foreground-package check both hold. Otherwise it launches the app once, then resolves the
     * push or schedules a retry.
     */
    private static void handlePush(PendingPush pending) {
        Context context = pending.context;
        boolean appForeground = isAppForeground(context);
        boolean foregroundState = BaseApplication.isForeground() && appForeground;
        if (!foregroundState) {
            if (!pending.launchRequested) {
                pending.launchRequested = true;
                context.startActivity(getLaunchIntent(context, false));
            }

            if (pending.receiveBean.getActionType() == 1) {
                //不需要等到，直接消费
                pendingMessages.remove(pending.message);
                LogUtil.logInfo("PushMessageHelper", "打开app2");
            } else if (pending.receiveBean.getActionType() == 3 && linkActionEnabled) {
                pendingMessages.remove(pending.message);
                String url = pending.receiveBean.getActionLink();

                LogUtil.logInfo("PushMessageHelper", "打开链接2:" + url);

                // Navigation is skipped when StringUtils.isEmpty(url) is true, but the message has already been
                // removed.
                if (!StringUtils.isEmpty(url)) {
                    KlzzNavigator.getInstance(context).toMainPageByState(url, false);
                }
            } else {
                //需要等到H5唤醒系统
                ThreadUtils.runOnUiThreadDelayed(() -> handlePush(pending), 800);
            }

            return;
        }

        if (pending.receiveBean.getActionType() == 1) {
            pendingMessages.remove(pending.message);
            LogUtil.logInfo("PushMessageHelper", "打开app1");
            return;
        }

        if (pending.receiveBean.getActionType() == 3 && linkActionEnabled) {
            pendingMessages.remove(pending.message);

            String url = pending.receiveBean.getActionLink();

            LogUtil.logInfo("PushMessageHelper", "打开链接1:" + url);

            if (!StringUtils.isEmpty(url)) {
                KlzzNavigator.getInstance(context).toMainPageByState(url, false);
            }

            return;
        }

        //当前为APP
        Activity top = ActivityUtils.getTopActivity();
        if (top instanceof ContainerActivity) {
            LayaVase fragment = ((ContainerActivity) top).getLayaVase();
            // With a page fragment present, delivery happens only if it is a ready, visible
            // H5Fragment. Otherwise the message stays queued, and no retry is scheduled from here.
            if (!FragmentUtils.isEmpty(fragment)) {
                if(fragment instanceof H5Fragment) {
                    if(((H5Fragment) fragment).isReadyAndVisible()) {
                        // sendPendingMessage forwards the head of the queue, which may be an older
                        // message than this push's.
                        if (sendPendingMessage()) {
                            return;
                        }
                    } else {
                        LogUtil.logInfo("PushMessageHelper", "等待H5活跃1");
                    }
                }
                return;
            }

            // During a live lesson with no page fragment, the push is removed from the queue and
            // never delivered.
            if (GlobalState.pageState == LessonType.LIVE) {
                pendingMessages.remove(pending.message);

                LogUtil.logInfo("PushMessageHelper", "直播中,不处理");
                return;
            }

        }

        // Cancels course tasks, then passes sendPendingMessage as the callback to
        // finishActivitiesToRoot. Without a ContainerActivity in the stack, the message stays
        // queued.
        if (ActivityUtils.isActivityExistsInStack(ContainerActivity.class)) {
            CourseManager.getInstance().cancelAllTasks();
            ActivityUtil.finishActivitiesToRoot(PushMessageHelper::sendPendingMessage);
        } else {
            LogUtil.logInfo("PushMessageHelper", "等待H5活跃2");
        }

    }

    /**
     * Pops the oldest queued message, cancels course tasks and posts the message to H5 with
     * returnCode 0 and type "JPush". Returns false with no side effects when the queue is empty.
     */
    public static boolean sendPendingMessage() {
        if (pendingMessages.size() == 0) {
            return false;
        }

        JsonObject msg = pendingMessages.remove(0);

        CourseManager.getInstance().cancelAllTasks();

        LogUtil.logNativeInfo("推送转发H5");

        //转发到H5
        H5Message.create("reciveJpushMessage")
                .setMsgid("reciveJpush_0")
                .addDataProperty("param", msg)
                .addDataProperty("returnCode", 0)
                .addDataProperty("type", "JPush").send();

        return true;
    }

    /**
     * Created once by subscribe(); handlePush runs for each PendingPush emitted on it.
     */
    private static PublishSubject<PendingPush> pushSubject;
    public static void subscribe() {
        // Repeated calls return early, so only one subscription ever exists.
        if (pushSubject != null) {
            return;
        }

        pushSubject = PublishSubject.create();
        pushSubject
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new HttpObserver<PushMessageHelper.PendingPush>(){
                    @Override
                    public void onNext(PendingPush pendingPush) {
                        if (KLConfigs.isDebug()) {
                            Log.i("PushMessageHelper", "handle");
                        }
                        // Exceptions from handlePush are logged here instead of propagating out of
                        // onNext.
                        try {
                            handlePush(pendingPush);
                        } catch (Exception e) {
                            Log.e("PushMessageHelper", "handle", e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiException.from(e);
                    }
                });
    }

    public PushMessageHelper() {
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public boolean isPushEnabled() {
        // Delivers one queued message, if there is one, and reports whether it sent it.
        return sendPendingMessage();
    }

    /** Turns push handling on once the home page has started. */
    @Override
    public void registerPush() {
        // Also sets PushUtil's enabled flag and creates the push subject through
        // PushMessageHelper.subscribe().
        PushUtil.enablePush();
    }
}
