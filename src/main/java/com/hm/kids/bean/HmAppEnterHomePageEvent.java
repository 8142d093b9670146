/*
 * Times the app's entry into the home page and reports it as one "programming_app_enter_homepage"
 * analytics event. start() begins a run: it records the start time and available memory and clears
 * the flags and durations left from the previous run. While the run is open, the Start/End pairs
 * time the version fetch, game download and preload, and egretStart/egretRunning raise flags.
 * sensorsToEvent then sends everything collected. All state is static and shared, so only one run
 * can be measured at a time.
 */
package com.hm.kids.bean;

import com.blankj.utilcode.util.Utils;
import com.hm.kids.event.HmSensorsEventSender;
import com.hm.kids.utils.HmMemoryUtil;
import com.hm.kids.utils.NumberUtil;
import com.fendadex.obberen.pad.function.log.LogUtil;

/**
 * 进入首页事件
 */
public class HmAppEnterHomePageEvent {
    /**
     * Zero means no run is open: either start() was never called or the last run was reported as a
     * success. sensorsToEvent refuses to send while it is zero.
     */
    private static long startTime;
    private static boolean hasEnterHomePage;
    private static boolean isEgretStart;
    private static boolean isEgretRunning;
    private static double enterCurrentRouteMemory;
    private static double versionGetTimeLong;
    private static double gameDownloadTimeLong;
    private static double gamePreloadTimeLong;
    /**
     * Raw start timestamps for the three sub-steps; each End method subtracts its own one, so an
     * End call must follow its matching Start.
     */
    private static long versionGetStartTime, gameDownloadStartTime, gamePreloadStartTime;


    /*埋点，版本号获取耗时*/
    public static void versionGetStart() {
        versionGetStartTime = System.currentTimeMillis();
    }


    public static void versionGetEnd() {
        // The elapsed milliseconds are handed to NumberUtil.formatEventTime, and the formatted
        // result is what the event reports as version_get.
        versionGetTimeLong = NumberUtil.formatEventTime(System.currentTimeMillis() - versionGetStartTime);
    }


    /*埋点，游戏下载*/
    public static void gameDownloadStart() {
        gameDownloadStartTime = System.currentTimeMillis();
    }

    public static void gameDownloadEnd() {
        gameDownloadTimeLong = NumberUtil.formatEventTime(System.currentTimeMillis() - gameDownloadStartTime);
    }


    /*埋点，游戏预加载*/
    public static void gamePreloadStart() {
        gamePreloadStartTime = System.currentTimeMillis();
    }

    public static void gamePreloadEnd() {
        gamePreloadTimeLong = NumberUtil.formatEventTime(System.currentTimeMillis() - gamePreloadStartTime);
    }


    public static void egretStart() {
        isEgretStart = true;
    }

    public static void egretRunning() {
        isEgretRunning = true;
    }


    /**
     * Resetting the flags and durations here stops a new run from reporting values from the
     * previous run; the sub-step start timestamps are not reset, because each Start call
     * overwrites its own.
     */
    public static void start() {
        // 进入首页开始计时
        startTime = System.currentTimeMillis();
        hasEnterHomePage = false;
        isEgretStart = false;
        isEgretRunning = false;
        versionGetTimeLong = 0;
        gameDownloadTimeLong = 0;
        gamePreloadTimeLong = 0;
        // 获取当前系统可用内存
        enterCurrentRouteMemory = HmMemoryUtil.getAvailMem(Utils.getApp(), 1073741824, 2);
    }

    public static void setHasEnterHomePage(boolean hasEnterHomePage) {
        HmAppEnterHomePageEvent.hasEnterHomePage = hasEnterHomePage;
    }

    /**
     * Measured from the timestamp set in start(), so the result is only meaningful while a run is
     * open.
     */
    public static double getTimeLong() {
        return NumberUtil.formatEventTime(System.currentTimeMillis() - startTime);
    }

    public static boolean isHasEnterHomePage() {
        return hasEnterHomePage;
    }

    /**
     * A failed send leaves startTime set, so a later call, for example a success after a retry,
     * reports again with the duration still measured from the original start().
     */
    public static void sensorsToEvent(boolean isSuccess, String errorMessage) {
        // 如果startTime为0说明在开始统计时存在问题
        if (startTime == 0) {
            LogUtil.logNativeInfo("发送埋点数据失败，原因：没有100161回调设置初始时间 programming_app_enter_homepage");
            return;
        }
        HmSensorsEventSender
                .with("programming_app_enter_homepage")
                .putContent("enter_timelong", getTimeLong() + "")//耗时
                .putContent("is_enter_success", isSuccess ? "1" : "2")//是否成功
                .putContent("enter_fail_reason", errorMessage)//失败原因
                .putContent("allMemory", HmMemoryUtil.getTotalMem(Utils.getApp(), 1073741824, 2) + "")//总内存
                .putContent("enterCurrentRouteMemory", enterCurrentRouteMemory + "")//当前内存
                .putContent("version_get", versionGetTimeLong + "")//版本号获取耗时
                .putContent("egret_start", isEgretStart ? 1 + "" : 0 + "")//egret是否已启动
                .putContent("egret_running", isEgretRunning ? 1 + "" : 0 + "")//egret是否已经运行
                .putContent("game_download", gameDownloadTimeLong + "")//游戏下载耗时
                .putContent("game_preload", gamePreloadTimeLong + "")//游戏预加载耗时
                .send();
        // Only success closes the run; after a success, further calls log and return until start()
        // runs again.
        if (isSuccess) {
            startTime = 0;
        }
    }

}
