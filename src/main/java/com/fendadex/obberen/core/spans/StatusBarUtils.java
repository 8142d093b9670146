package com.fendadex.obberen.core.spans;

import android.content.Context;
import android.content.res.Resources;

public class StatusBarUtils {

    /**
     * The platform's status_bar_height dimension in pixels, or 0 when it is not defined.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
