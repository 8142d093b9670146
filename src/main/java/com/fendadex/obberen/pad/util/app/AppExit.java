/*
 * Forces the app to quit by flushing logs, finishing all activities and killing its own process,
 * with System.exit as a second way to end it. exitApp also flushes the tracker and exits with 0,
 * while exitAppWithError exits with 10.
 */
package com.fendadex.obberen.pad.util.app;

import android.os.Process;

import com.blankj.utilcode.util.ActivityUtils;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.SensorsTracker;

/**
 * 通过 Process.killProcess() 与 System.exit(n) 强制退出app
 */
public class AppExit {

    /**
     * 以非0状态码强制退出App
     */
    public static void exitAppWithError() {
        LogUtil.flushLogs();
        ActivityUtils.finishAllActivities();
        Process.killProcess(Process.myPid());
        System.exit(10);
    }

    /**
     * 强制退出app
     */
    public static void exitApp() {
        LogUtil.flushLogs();
        SensorsTracker.flush2();
        ActivityUtils.finishAllActivities();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
