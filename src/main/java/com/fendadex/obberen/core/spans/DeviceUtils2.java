package com.fendadex.obberen.core.spans;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.WindowManager;

import com.blankj.utilcode.util.ActivityUtils;

/**
 * 尺寸换算 (dp/sp → px) 与状态栏、导航栏信息
 */
public class DeviceUtils2 {

    public static int dpToPx(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * A status bar is shown when the platform defines one and the top activity is not full screen.
     */
    public static boolean hasStatusBar(Context context) {
        if (StatusBarUtils.getStatusBarHeight(context) <= 0) {
            return false;
        }
        Activity top = ActivityUtils.getTopActivity();
        return top == null || (top.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    public static boolean hasNavigationBar(Context context) {
        return NavigationBarUtils.hasNavigationBar(context);
    }

    public static int getNavigationBarHeight(Context context) {
        return NavigationBarUtils.getNavigationBarHeight(context);
    }
}
