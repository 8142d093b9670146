/*
 * Reads device facts from Build (brand, model, OS release) and the app's own version code and name
 * from PackageManager.
 */
package com.fendadex.think.mainpage.util;

import android.content.pm.PackageManager;
import android.os.Build;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.LogUtils;

/**
 * 获取操作系统相关信息
 */
public class DeviceInfoUtil {
    /**
     * 获取手机品牌,如：HUAWEI
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取手机型号,如：KIW-TL00H
     */
    public static String getDevice() {
        return Build.MODEL;
    }

    /**
     * 获取操作系统版本,如：6.0
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode() {
        PackageManager packageManager = Utils.getApp().getPackageManager();
        // Stays -1 when the package info lookup throws NameNotFoundException.
        int versionCode = -1;
        try {
            // Looks up the running app's own package with no extra flags.
            versionCode = packageManager.getPackageInfo(Utils.getApp().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w("package name not found!");
        }
        return versionCode;
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName() {
        PackageManager packageManager = Utils.getApp().getPackageManager();
        // Stays an empty string when the lookup fails; the returned versionName can still be null
        // if the package has none.
        String versionName = "";
        try {
            versionName = packageManager.getPackageInfo(Utils.getApp().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w("package name not found!");
        }
        return versionName;
    }

}
