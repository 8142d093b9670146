/*
 * Answers device and screen questions used for layout: tablet or phone by smallest screen width,
 * notch, navigation bar and status bar checks, screen size and text summaries for diagnostics, and
 * dp or sp to pixel conversion. The tablet answer is computed once from the application context
 * and kept in a static field, which isPad fills lazily when prepare has not run. needsFullScreen
 * instead reads the given activity's configuration on each call. A static timestamp throttles
 * repeated login requests to one per second.
 */
package com.fendadex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.fendadex.obberen.core.spans.StatusBarUtils;

/**
 * 设备类型 (平板/手机)、屏幕信息与尺寸换算 (dp/sp → px)。平板: 最小屏宽 >= 600dp。
 */
public class DeviceUtils2 {

    private static final int PAD_MIN_WIDTH_DP = 600;

    /**
     * Null until prepare runs; nothing here refreshes it after a later configuration change.
     */
    private static Boolean pad;

    private static long lastWechatLoginTime;

    /** 预先计算并缓存设备类型 */
    public static void prepare() {
        pad = isPadDevice(Utils.getApp());
    }

    public static boolean isPad() {
        if (pad == null) {
            prepare();
        }
        return pad;
    }

    public static boolean isPadDevice(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // smallestScreenWidthDp does not depend on orientation, so a device counts the same way in
        // portrait and landscape; e.g. 411dp is a phone, 800dp a tablet.
        return configuration.smallestScreenWidthDp >= PAD_MIN_WIDTH_DP;
    }

    /** 手机等小屏使用紧凑尺寸 */
    public static boolean useCompactSize() {
        return !isPad();
    }

    public static boolean isSmallScreen() {
        return !isPad();
    }

    /** 手机上页面全屏显示 */
    public static boolean needsFullScreen(Activity activity) {
        // Reads the activity's current configuration instead of the cached value.
        return !isPadDevice(activity);
    }

    /** 一秒内重复的微信登录请求被跳过 */
    public static boolean shouldSkipWechatLogin() {
        long now = SystemClock.elapsedRealtime();
        // The first call (time still 0) is never skipped, and the time is stored even when a call
        // is skipped. Example: calls at 5000 and 5600 ms skip the second, and a call at 6700 ms,
        // 1100 ms later, goes through. elapsedRealtime is not affected by wall-clock changes.
        boolean skip = lastWechatLoginTime != 0 && now - lastWechatLoginTime < 1000;
        lastWechatLoginTime = now;
        return skip;
    }

    /** 是否刘海屏 (有 DisplayCutout) */
    public static boolean isNotchScreen(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // Root insets are null while the decor view is not attached, which makes the answer false
        // then.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /** 系统是否配置了虚拟导航栏 */
    public static boolean hasVirtualNavigationBar() {
        Resources resources = Resources.getSystem();
        // getIdentifier returns 0 when the platform has no such resource, and that reads as no
        // navigation bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /** 导航栏在屏幕底部 (而不是侧边) */
    public static boolean isNavigationBarAtBottom(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point size = new Point();
        display.getRealSize(real);
        display.getSize(size);
        // getSize leaves out the system bars, so equal real and usable widths mean the bar takes
        // height, at the bottom; e.g. a real width of 2340 against a usable 2214 puts it at the
        // side.
        return real.x == size.x;
    }

    /** 屏幕真实尺寸, 取不到时为 null */
    public static Point getScreenSize() {
        WindowManager wm = (WindowManager) Utils.getApp().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return null;
        }
        Point point = new Point();
        // getRealSize includes the system bars, unlike getSize.
        wm.getDefaultDisplay().getRealSize(point);
        return point;
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static String getAppInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Package name plus versionName; if the lookup fails, only the package name is
            // returned.
            return context.getPackageName() + " " + info.versionName;
        } catch (Exception e) {
            return context.getPackageName();
        }
    }

    public static String getScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels + " " + dm.densityDpi + "dpi";
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds a positive result to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // Same rounding; the sp unit also follows the user's font scale.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * A status bar is shown when the platform defines one and the top activity is not full screen.
     */
    public static boolean hasStatusBar(Context context) {
        // A height of 0 or less means the platform reports no status bar.
        if (StatusBarUtils.getStatusBarHeight(context) <= 0) {
            return false;
        }
        Activity top = ActivityUtils.getTopActivity();
        // With no top activity it assumes a status bar is shown.
        return top == null || (top.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }
}
