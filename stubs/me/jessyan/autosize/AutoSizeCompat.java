// Stand-in for AndroidAutoSize (not on Maven Central): sets the resources' density so that the
// design size in dp spans the screen width (or height).
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeCompat {
    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        if (resources == null || sizeInDp <= 0) return;
        DisplayMetrics dm = resources.getDisplayMetrics();
        AutoSizeConfig cfg = AutoSizeConfig.getInstance();
        int px = isBaseOnWidth ? cfg.getScreenWidth() : cfg.getScreenHeight();
        if (px <= 0) px = isBaseOnWidth ? dm.widthPixels : dm.heightPixels;
        if (px <= 0) return;
        float fontScale = dm.density > 0 ? dm.scaledDensity / dm.density : 1f;
        dm.density = px / sizeInDp;
        dm.scaledDensity = dm.density * fontScale;
        dm.densityDpi = (int) (dm.density * 160);
    }
}
