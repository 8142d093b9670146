/*
 * Decides whether a system navigation bar is visible and how tall it is. For an Activity on API 22
 * and up it inspects the window's decor view; for any other context it combines a framework config
 * flag, a system property override and a gesture-navigation setting.
 */
package com.fendadex.obberen.core.spans;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;

public class NavigationBarUtils {

    /**
     * Returns 0 whenever isNavigationBarShown is false, otherwise the framework's
     * navigation_bar_height dimension in pixels.
     */
    public static int getNavigationBarHeight(Context context) {
        if (!isNavigationBarShown(context)) {
            return 0;
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(id);
    }

    public static boolean hasNavigationBar(Context context) {
        boolean result = false;
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the framework resource is missing, so the result then
        // starts out false.
        int defaultId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (defaultId > 0) {
            result = resources.getBoolean(defaultId);
        }
        try {
            // SystemProperties is reached by reflection and any failure keeps the config value. A
            // property of "1" forces false and "0" forces true; any other value, including an
            // empty one, leaves the config result.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class);
            String prop = (String) method.invoke(cls, "qemu.hw.mainkeys");
            if ("1".equals(prop)) {
                result = false;
            } else if ("0".equals(prop)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static boolean hasNavigationBarView(@NonNull Activity activity) {
        ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
        if (vp != null) {
            for (int i = 0; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).getContext().getPackageName();
                // Only direct children of the decor view are checked; a child with an id whose
                // resource entry name is navigationBarBackground counts as the bar.
                if (vp.getChildAt(i).getId() != -1 &&
                    "navigationBarBackground".equals(activity.getResources().getResourceEntryName(vp.getChildAt(i).getId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isNavigationBarShown(Context context) {
        // On API 22 and up an Activity context relies on the view check alone and skips the config
        // and gesture checks.
        if (Build.VERSION.SDK_INT > 21 && context instanceof Activity) {
            return hasNavigationBarView((Activity) context);
        }

        if (hasNavigationBar(context) && !isGestureNavigationEnabled(context)) {
            return true;
        }

        return false;
    }

    private static boolean isGestureNavigationEnabled(Context context) {
        // A missing setting reads as 0, meaning gesture navigation is off.
        int mode = Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 0);
        return mode != 0;
    }


}
