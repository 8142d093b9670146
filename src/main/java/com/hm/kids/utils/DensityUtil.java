/*
 * Converts between dp and pixels using the system display density, which is read on first use and
 * cached in scale.
 */
package com.hm.kids.utils;

import android.content.res.Resources;

public class DensityUtil {
    private static float scale = 0;

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dip2px(float dpValue) {
        if (scale == 0) {
            scale = Resources.getSystem().getDisplayMetrics().density;
        }
        // Adding 0.5 before the int cast rounds positive results: 10dp at density 2.75 gives 27.5
        // + 0.5, so 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dip
     */
    public static int px2dip(float pxValue) {
        if (scale == 0) {
            scale = Resources.getSystem().getDisplayMetrics().density;
        }
        return (int) (pxValue / scale + 0.5f);
    }
}
