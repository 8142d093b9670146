/*
 * Wraps the Bugly crash-reporting SDK in static helpers. init first checks that the Bugly classes
 * can be loaded. Only then does it set the shared initialized flag, install a crash callback,
 * decide which process uploads, and start the SDK with version, channel and debug mode. Every
 * logging, exception and user-id helper except setGameUrl returns silently while that flag is
 * false, so calls made before init, or in builds without Bugly, do nothing. The URL stored by
 * setGameUrl is read inside the crash callback and added to both the crash data and the crash
 * event when it is non-empty.
 */
package com.fendadex.obberen.pad.bugly;

import android.app.Application;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.obberen.pad.analytics.event.EventTracker3;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.config.RootNameHolder;
import com.fendadex.obberen.pad.config.VersionHelper;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.exception.ErrorCodeException;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 描述:Bugly相关工具类
 */
public class BuglyUtils {
    /**
     * Stays false when init was never called or the Bugly classes are missing; init is the only
     * place that sets it, and it never sets it back to false.
     */
    private static boolean initialized = false;

    /**
     * Not guarded by initialized, so it can be set before init; the crash callback leaves out
     * game_url when this is null or empty.
     */
    private static String gameUrl;

    static String getGameUrl() {
        return gameUrl;
    }

    /**
     * 获取进程名称
     */
    private static String readProcessName(int processId) {
        // Reads /proc/<pid>/cmdline, whose arguments are NUL-separated with no newline, so
        // readLine returns the whole content. trim then drops trailing NULs because it strips
        // every char up to U+0020. Any failure is printed and yields null, and the reader is
        // closed in finally on both paths.
        BufferedReader cmdlineReader = null;
        try {
            cmdlineReader = new BufferedReader(new FileReader("/proc/" + processId + "/cmdline"));
            String processName = cmdlineReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (cmdlineReader != null) {
                    cmdlineReader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }


    public static void init(Application application,String logFlag,String appId) {
        // 未引入相关bugly包时直接返回
        try {
            // Forcing the class to load is how missing Bugly builds are detected;
            // NoClassDefFoundError is caught as well because the reference to BuglyLog.class can
            // itself fail to link.
            Class.forName(BuglyLog.class.getName());
            initialized = true;
            LogUtil.logNativeInfo("BuglyUtils初始化");
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            LogUtil.logNativeWarnRecord("未开启Bugly功能", false);
            return;
        }

        String packageName = application.getPackageName();
        String processName = readProcessName(Process.myPid());
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(application);
        // Runs while Bugly handles a crash; the returned map is attached to the report as extra
        // key/value data.
        userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType,
                                                                       String errorType, String errorMessage, String errorStack) {
                // A LinkedHashMap keeps insertion order, so the JSON logged below lists device
                // fields before the error fields.
                LinkedHashMap<String, String> crashHandleMap = new LinkedHashMap<>();
                crashHandleMap.put("DeviceManufacturer", Build.MANUFACTURER);
                crashHandleMap.put("DeviceMODEL", Build.MODEL);
                crashHandleMap.put("AndroidVersion", Build.VERSION.RELEASE);
                crashHandleMap.put("APPVersion", VersionHelper.getFullVersionName());
                crashHandleMap.put("crashType", String.valueOf(crashType));
                crashHandleMap.put("uid", RouterServices.getLoginService().getUid()+ "");
                crashHandleMap.put("page_name", RootNameHolder.getRootName());
                if (!TextUtils.isEmpty(BuglyUtils.getGameUrl())) {
                    crashHandleMap.put("game_url",BuglyUtils.getGameUrl());
                }
                crashHandleMap.put("errorType", errorType);
                crashHandleMap.put("errorMessage", errorMessage);
                crashHandleMap.put("errorStack", errorStack);
                LogUtil.logNativeVerbose("bugly-发生崩溃:"+GsonUtils.toJson(crashHandleMap));

                // Logs are flushed and today's crash count is bumped here, during crash handling,
                // before the crashing process goes away.
                LogUtil.flushLogs();
                AppPrefs.incrementTodayCrashCount();
                EventTracker3.track(
                        1,
                        "page_name",RootNameHolder.getRootName()
                );

                // The same crash is also sent as a rush_collapse event, carrying the page and
                // optional game URL along with the message and stack.
                SlsEventLogger.EventBuilder eb = SlsEventLogger.createEvent("rush_collapse")
                        .put("page_name",RootNameHolder.getRootName());
                if (!TextUtils.isEmpty(BuglyUtils.getGameUrl())) {
                    eb.put("game_url",BuglyUtils.getGameUrl());
                }
                eb.put("errorMessage", errorMessage)
                        .put("errorStack", errorStack)
                        .send();

                return crashHandleMap;
            }

            @Override
            public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                                        String errorMessage, String errorStack) {
                // No extra binary data is added; the call defers to the default.
                return super.onCrashHandleStart2GetExtraDatas(crashType, errorType, errorMessage, errorStack);
            }
        });
        // Uploads only from the main process, whose name equals the package name. A null name,
        // meaning cmdline could not be read, also counts as main, so a failed read never turns
        // uploads off.
        userStrategy.setUploadProcess(processName == null || processName.equals(packageName));
        userStrategy.setAppVersion(VersionHelper.getFullVersionName()); //App的版本
        userStrategy.setAppPackageName(application.getPackageName());  //App的包名
        userStrategy.setAppChannel(StringUtils.null2Length0(logFlag));     //设置渠道

        // The BuglyLog cache is set to 30 * 1024 = 30720.
        BuglyLog.setCache(30 * 1024);
        // A null logFlag becomes "" through null2Length0, so both the strategy and CrashReport
        // receive a non-null channel.
        CrashReport.setAppChannel(application, StringUtils.null2Length0(logFlag));
        // KLConfigs.isDebug() is passed as the SDK's debug switch; this call comes after every
        // strategy setting so the SDK starts with all of them.
        CrashReport.initCrashReport(application, appId, KLConfigs.isDebug(), userStrategy);
    }

    public static void logError(String tag, String msg, Throwable throwable) {
        if (!initialized)
            return;
        BuglyLog.e(tag, msg, throwable);
    }

    public static void logInfo(String tag, String msg) {
        if (!initialized)
            return;
        BuglyLog.i(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        if (!initialized)
            return;
        BuglyLog.w(tag, msg);
    }

    public static void postException(Throwable throwable) {
        if (!initialized)
            return;
        // The error code becomes the scene tag before posting, so the caught-exception report
        // carries it.
        if (throwable instanceof ErrorCodeException) {
            CrashReport.setUserSceneTag(Utils.getApp(), ((ErrorCodeException) throwable).getErrorCode());
        }
        CrashReport.postCatchedException(throwable);
    }

    public static void setDefaultUserId() {
        if (!initialized)
            return;
        // The fixed id is set both as the report user id and as the userId user-data entry.
        String userId = "88888888";
        CrashReport.setUserId(userId);
        CrashReport.putUserData(Utils.getApp(), "userId", userId);
    }

    public static void setGameUrl(String url) {
        // Has no initialized check, unlike the other setters, because the value is only read later
        // by the crash callback.
        gameUrl = url;
    }

    public static void setUserId(String userId) {
        if (!initialized)
            return;
        // A null or empty id falls back to the same fixed id that setDefaultUserId uses.
        if (StringUtils.isEmpty(userId)) {
            userId = "88888888";
        }
        CrashReport.putUserData(Utils.getApp(), "userId", userId);
        CrashReport.setUserId(userId);
    }

    public static void setSceneTag(int errorCode) {
        if (!initialized)
            return;
        CrashReport.setUserSceneTag(Utils.getApp(), errorCode);
    }
}
