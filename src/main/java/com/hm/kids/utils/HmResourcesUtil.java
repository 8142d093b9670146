package com.hm.kids.utils;

import android.content.Context;

/**
 * Reads string resources through the given context.
 */
public class HmResourcesUtil {

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
