/*
 * Decides whether the activity's screen has a notch by trying vendor checks in a fixed order: a
 * Xiaomi system property, a Huawei helper class, an OPPO system feature and a vivo feature class.
 * The platform DisplayCutout on API 28+ is the last fallback. hasNotch stops at the first positive
 * check. Each reflection failure is caught and logged, so that check counts as negative.
 */
package com.fendadex.think.mainpage.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 各手机厂商刘海屏适配Util
 */
public class NotchUtil {

    //小米刘海屏判断
    private static int getSystemPropertyInt(String key, Activity activity) {
        // Returns 0 on non-Xiaomi devices and whenever the reflective call throws, so hasNotch
        // treats both as no notch.
        int result = 0;
        if (isXiaomiDevice()) {
            try {
                // SystemProperties is loaded by name through the activity's class loader and
                // getInt(String, int) is called reflectively.
                ClassLoader classLoader = activity.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("rawtypes")
                Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = int.class;
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = new Object[2];
                params[0] = key;
                // 0 is the default getInt returns when the property is unset.
                params[1] = 0;
                // The class object is passed as the receiver, which reflection ignores for a
                // static method.
                result = (int) getInt.invoke(SystemProperties, params);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 判断是否为小米手机
     */
    private static boolean isXiaomiDevice() {
        // Exact, case-sensitive comparison with the manufacturer string.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    //华为刘海屏
    @SuppressLint("PrivateApi")
    private static boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            // The class only exists on some devices; on others ClassNotFoundException is logged
            // and false is returned.
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Static method invoked with the class object as receiver; its result is unboxed to
            // boolean.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtils.e("hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.e("hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            LogUtils.e("hasNotchAtHuawei Exception");
        }
        return ret;
    }

    //OPPO刘海屏
    private static boolean hasOppoNotch() {
        // True only when the package manager reports that named system feature.
        return Utils.getApp().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    //vivo刘海屏
    @SuppressLint("PrivateApi")
    private static boolean hasVivoNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            // Loaded by name so the code still runs on devices without the class, returning false.
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            // The int argument is passed unchanged to isFeatureSupport.
            ret = (boolean) method.invoke(ftFeature, 0x00000020);
        } catch (ClassNotFoundException e) {
            LogUtils.e("hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.e("hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            LogUtils.e("hasNotchAtVivo Exception");
        }
        return ret;
    }

    /**
     * Checks run in the order shown and stop at the first true one. A non-Xiaomi device skips the
     * property read and goes on to the Huawei check.
     */
    public static boolean hasNotch(Activity activity) {
        boolean ret = false;
        if (getSystemPropertyInt("ro.miui.notch", activity) == 1) {
            ret = true;
        } else if (hasHuaweiNotch(activity)) {
            ret = true;
        } else if (hasOppoNotch()) {
            ret = true;
        } else if (hasVivoNotch(activity)) {
            ret = true;
        } else {
            // Used only when every vendor check said no.
            DisplayCutout displayCutout = getDisplayCutout(activity);
            if (displayCutout != null) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 9.0 刘海屏
     */
    private static DisplayCutout getDisplayCutout(Activity activity) {
        DisplayCutout displayCutout = null;
        View rootView = activity.getWindow().getDecorView();
        // DisplayCutout exists only from API 28, so older devices always get null here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = rootView.getRootWindowInsets();
            // getRootWindowInsets is null while the decor view is not attached to a window, so an
            // early call reports no cutout.
            if (windowInsets != null)
                displayCutout = windowInsets.getDisplayCutout();
        }
        return displayCutout;
    }

}
