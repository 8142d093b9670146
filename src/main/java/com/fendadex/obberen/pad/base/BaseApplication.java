/*
 * Runs the app-wide startup sequence in onCreate and tracks whether any activity is visible.
 * onCreate goes in a fixed order: the WebView data directory suffix, the subclass's initCore,
 * logging, the activity lifecycle callbacks, the four key-value holders, crash capture, the
 * channel id, third-party libraries, and then analytics, services and players inside a block that
 * logs and rethrows any exception. The lifecycle callback keeps a static count of started
 * activities. When that count moves from 0 to 1 or back to 0, it logs and posts true or false
 * under "app_is_forground" on the event bus; on the way down it also hides the floating tool.
 * Low-memory callbacks are forwarded to the memory helpers.
 */
package com.fendadex.obberen.pad.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.blankj.utilcode.util.Utils;
import com.kk.taurus.exoplayer.ExoMediaPlayer;
import com.kk.taurus.playerbase.config.PlayerConfig;
import com.kk.taurus.playerbase.config.PlayerLibrary;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.lifecycle.ActivityCallbackAdapter;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.annotation.dokv.DoKVHolderBinder;
import com.fendadex.obberen.annotation.dokv.DoKVHolderHost;
import com.fendadex.obberen.annotation.dokv.DoKVHolderLocator;
import com.fendadex.obberen.annotation.dokv.DoKVHolderRegistry;
import com.fendadex.obberen.core.spans.CurrentActivityHolder;
import com.fendadex.obberen.pad.alilog.AliHaInit;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.common.dokvHolder.MmH5DiskDoKvHolder;
import com.fendadex.obberen.pad.common.dokvHolder.MmKvCookieDoKvHolder;
import com.fendadex.obberen.pad.common.dokvHolder.MmKvDoKvHolder;
import com.fendadex.obberen.pad.common.dokvHolder.MmKvDownDoKvHolder;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.config.RootNameHolder;
import com.fendadex.obberen.pad.crash.CrashActivity;
import com.fendadex.obberen.pad.crash.CrashHelper;
import com.fendadex.obberen.pad.function.log.LogManager;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.FloatingTool;
import com.fendadex.obberen.pad.helper.NetChangeManager;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.MemoryHelper;
import com.fendadex.obberen.pad.helper2.SensorsTracker;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.helper2.memory.MemoryCleaner;
import com.fendadex.obberen.pad.ui.popwin.FloatToast;
import com.llew.huawei.verifier.LoadedApkHuaWei;

import me.jessyan.autosize.AutoSize;
import me.yokeyword.fragmentation.Fragmentation;
import me.yokeyword.fragmentation.helper.ExceptionHandler;

/**
 * Subclasses supply three hooks, which onCreate calls in the order initCore, initAnalytics,
 * initServices. The last two run inside the rethrowing try block, so an exception from either one
 * aborts startup.
 */
public abstract class BaseApplication extends Application {

    /**
     * Static count of activities between start and stop, so isForeground can be called without
     * the application instance.
     */
    private static int foregroundActivityCount;
    /**
     * Filled once in onCreate from ChannelHelper, then handed to initAnalytics and
     * SensorsTracker.init.
     */
    private String channelId;

    /**
     * Finds the name of the running process by matching this process's pid against the activity
     * manager's list. Returns null for a null context or when no entry matches.
     */
    private String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Called from onCreate after the channel id is read. Utils must be initialised here because
     * later code in onCreate calls Utils.getApp(). The broadcast hook's callback only logs a
     * warning carrying the limit. The fragment library takes its debug flag from KLConfigs and
     * sends its exceptions to the native error log.
     */
    private void initThirdPartyLibs() {
        initPlaceholder();

        Utils.init(this);

        LoadedApkHuaWei.hookHuaWeiVerifier(this, new LoadedApkHuaWei.TooManyBroadcastCallback() {
            @Override
            public void tooManyBroadcast(int broadcastFrequency, int broadcastLimit) {
                AppLog.warn("too many broadcast registed " + broadcastLimit);
            }
        });

        //Fragmentation
        Fragmentation.builder()
                .stackViewMode(2)
                .debug(KLConfigs.isDebug())
                .handleException(new ExceptionHandler() {
                    @Override
                    public void onException(Exception e) {
                        LogUtil.logNativeError("Fragmentation错误", e);
                    }
                })
                .install();
    }

    /**
     * Receives the id from ChannelHelper and runs before SensorsTracker is set up.
     */
    protected abstract void initAnalytics(String channelId);

    /**
     * Runs after AliHaInit and before the player libraries are initialised.
     */
    protected abstract void initServices();

    /**
     * Runs right after the WebView suffix and before AppLog.plantLogTree, so any logging inside it
     * happens before the log tree is planted.
     */
    protected abstract void initCore();

    /**
     * Crash callback whose three methods all do nothing, for callers that need a callback but no
     * crash handling.
     */
    public static class EmptyCrashCallback implements CrashHelper.CrashCallback {
        private static final long serialVersionUID = -3047273590452097527L;

        @Override
        public void onCrash() {

        }

        @Override
        public void onRestart() {

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * True while at least one activity has been started and not yet stopped. It is static, so it
     * works without an application reference.
     */
    public static boolean isForeground() {
        return foregroundActivityCount > 0;
    }

    /**
     * On Android P and later, a WebView data directory cannot be shared by several processes.
     * Every process other than the main one (whose name equals the package name) therefore gets
     * its process name as a suffix. This must run before any WebView is created in the process,
     * which is why it sits at the top of onCreate.
     */
    private void initWebViewSuffix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initWebViewSuffix();
        initCore();
        AppLog.plantLogTree(KLConfigs.isDebug());

        AppConfigHolder.setPackageName(getApplicationInfo().processName);

        FloatToast.register(this);

        registerActivityLifecycleCallbacks(new ActivityCallbackAdapter() {
            // Time the app last went to the background. It stays 0 until the first such move,
            // which lets the start handler skip the long-absence check on first launch.
            private long backgroundTime;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                LogUtil.logNativeInfo(activity.getClass().getSimpleName() + " 创建");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                LogUtil.logNativeInfo(activity.getClass().getSimpleName() + " 销毁");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);
                LogUtil.logNativeInfo(activity.getClass().getSimpleName() + " 从前台暂停");
            }

            // The crash screen is not recorded as the root name, so after a crash the name still
            // points to the last normal screen. The current-activity holder is updated on every
            // resume, the crash screen included.
            @Override
            public void onActivityResumed(Activity activity) {
                LogUtil.logNativeInfo(activity.getClass().getSimpleName() + " 前台显示");
                if (activity.getClass() != CrashActivity.class) {
                    RootNameHolder.setRootName(activity.getClass().getSimpleName());
                }
                CurrentActivityHolder.getInstance().setActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                // Checked before the increment, so only the first started activity counts as a
                // return to the foreground; that transition tracks event 56 and posts true.
                if (BaseApplication.foregroundActivityCount == 0) {
                    LogFacade.infoNative("应用显示到前台");
                    // 在后台超过 10 分钟后回到前台
                    if (backgroundTime > 0 && System.currentTimeMillis() - backgroundTime > 1000 * 60 * 10) {
                        LogFacade.infoNative("重加载ark");

                    }
                    EventTracker.track(56);
                    EventBus.getInstance().post(true, "app_is_forground");
                }
                ++BaseApplication.foregroundActivityCount;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                LogUtil.logNativeInfo(activity.getClass().getSimpleName() + " 从前台停止");
                // Clamped at zero in case a stop arrives without a matching start, such as an
                // activity started before this callback was registered.
                --BaseApplication.foregroundActivityCount;
                if (BaseApplication.foregroundActivityCount < 0) {
                    BaseApplication.foregroundActivityCount = 0;
                }
                // After the clamp, 0 means the last visible activity has stopped. It records the
                // time for the next start's check, posts false and hides the floating tool.
                if (! isForeground()) {
                    backgroundTime = System.currentTimeMillis();
                    LogFacade.infoNative("应用隐藏到后台");
                    EventBus.getInstance().post(false, "app_is_forground");
                    FloatingTool.hide();
                }
            }
        });

        // The log output type comes from saved preferences.
        LogManager.init(AppPrefs.getLogType());

        // Each of the four static holders gets its own store bound to this context, before crash
        // capture and the channel lookup run.
        DoKVHolderLocator.setHolder(new MmKvDoKvHolder(this));
        DoKVHolderRegistry.setHolder(new MmKvDownDoKvHolder(this));
        DoKVHolderHost.setHolder(new MmKvCookieDoKvHolder(this));
        DoKVHolderBinder.setHolder(new MmH5DiskDoKvHolder(this));

        // 注册 Java crash 监听
        CrashHelper.install(this);

        channelId = ChannelHelper.getChannelId(this);

        initThirdPartyLibs();

        // Any exception here is printed, logged, tracked with its message as failReason, then
        // rethrown, so startup stops rather than continuing with these parts missing. The network
        // registration and screen-size setup below are then skipped.
        try {
            initAnalytics(channelId);
            SensorsTracker.init(this, channelId);
            // A user already logged in at launch is tied to the tracker by uid, which the
            // empty-string concatenation turns into a string.
            if (RouterServices.getLoginService().isLoggedIn()) {
                SensorsTracker.login2("" + RouterServices.getLoginService().getUid());
            }
            AliHaInit.init(this);
            initServices();

            // The player config flag has to be set before PlayerLibrary.init reads the
            // configuration.
            PlayerConfig.setUseDefaultNetworkEventProducer(true);
            PlayerLibrary.init(this);

            ExoMediaPlayer.init(this);

            ToastHelper.init(this);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logNativeVerbose("初始化异常:" + e.getMessage());
            PageEvent.trackEventLastWith(2, "failReason", e.getMessage());
            throw e;
        }

        NetChangeManager.getInstance().register(Utils.getApp());
        AutoSize.initCompatMultiProcess(this);
    }

    private  void initPlaceholder(){
        //占位
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogFacade.infoNative("内存不足onLowMemory");
        MemoryHelper.onLowMemory(this);
    }

    /**
     * The level is only logged; MemoryCleaner gets the same call at every level.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogFacade.infoNative("内存不足onTrimMemory:level" + level);
        MemoryCleaner.onTrimMemory();
    }
}
