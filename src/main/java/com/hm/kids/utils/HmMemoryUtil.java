package com.hm.kids.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.math.BigDecimal;

public class HmMemoryUtil {

    /**
     * 以某单位为标准，格式化byte到指定单位
     * @param bytes byte数
     * @param unit 单位标准，KB：1024  MB: 1048576  GB：1073741824，其他值不换算
     * @param scale 保留小数位数
     * @return 指定单位下的数值，eg：12.45
     */
    private static double formatMem(final long bytes, final int unit, final int scale) {
        double value = (double)bytes;
        switch(unit) {
            case 1024:
                //KB
                value /= 1024.0D;
                break;
            case 1048576:
                //M
                value /= 1048576.0D;
                break;
            case 1073741824:
                //G
                value /= 1.073741824E9D;
                break;
        }

        BigDecimal decimal = new BigDecimal(value);
        // Rounding mode 4 is ROUND_HALF_UP, e.g. 1300000 bytes in MB with scale 2 is 1.2398...,
        // giving 1.24.
        return decimal.setScale(scale, 4).doubleValue();
    }

    /**
     * 获得内存分配信息
     * @param context 上下文
     * @return 内存信息
     */
    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * 获得运行内存， 可用内存
     * @param context 上下文
     * @return bytes
     */
    public static long getAvailMem(final Context context) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(context);
        return memoryInfo.availMem;
    }

    /**
     * 获得运行内存，总内存
     * @param context 上下文
     * @return bytes
     */
    public static long getTotalMem(final Context context) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(context);
        return memoryInfo.totalMem;
    }

    /**
     * 获得运行内存 剩余运行内存
     * @param context 上下文
     * @param unit 单位标准，KB：1024  MB: 1048576  GB：1073741824
     * @param scale 小数位数
     * @return 返回指定单位的double类型运行内存
     */
    public static double getAvailMem(final Context context, final int unit, final int scale) {
        long bytes = getAvailMem(context);
        return formatMem(bytes, unit, scale);
    }

    /**
     * 获得运行内存 总内存
     * @param context 上下文
     * @param unit 单位标准，KB：1024  MB: 1048576  GB：1073741824
     * @param scale 小数位数
     * @return 返回指定单位的double类型运行内存
     */
    public static double getTotalMem(final Context context, final int unit, final int scale) {
        long bytes = getTotalMem(context);
        return formatMem(bytes, unit, scale);
    }
}
