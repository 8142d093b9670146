package com.hm.kids.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Puts a font from the assets in place of the system default typeface.
 */
public class HmTypefaceUtil {

    public static void replaceSystemDefaultFontFromAsset(Context context, String fontPath) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            Field field = Typeface.class.getDeclaredField("DEFAULT");
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            HmLog.e("replaceSystemDefaultFontFromAsset " + fontPath + " " + e);
        }
    }
}
