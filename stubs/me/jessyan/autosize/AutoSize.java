// Stand-in for AndroidAutoSize (not on Maven Central): on init it adapts each created activity to
// its design size (CustomAdapt) unless it is CancelAdapt, calling the onAdaptListener around it.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import me.jessyan.autosize.internal.CancelAdapt;
import me.jessyan.autosize.internal.CustomAdapt;
import me.jessyan.autosize.utils.ScreenUtils;

public final class AutoSize {
    private static boolean inited;

    public static synchronized void checkAndInit(Application application) {
        if (inited || application == null) return;
        inited = true;
        int[] size = ScreenUtils.getScreenSize(application);
        AutoSizeConfig.getInstance().setScreenWidth(size[0]).setScreenHeight(size[1]);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { autoConvertDensityOfCustomAdapt(a); }
            @Override public void onActivityStarted(Activity a) { autoConvertDensityOfCustomAdapt(a); }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }

    public static void initCompatMultiProcess(Context context) {
        if (context != null) checkAndInit((Application) context.getApplicationContext());
    }

    static void autoConvertDensityOfCustomAdapt(Activity activity) {
        // Only activities that implement CustomAdapt are adapted here; any other activity that is
        // not CancelAdapt stays at the system density. AutoSize itself adapts such activities to
        // the global design size read from the manifest.
        if (activity instanceof CancelAdapt || !(activity instanceof CustomAdapt)) return;
        CustomAdapt adapt = (CustomAdapt) activity;
        onAdaptListener l = AutoSizeConfig.getInstance().getOnAdaptListener();
        if (l != null) l.onAdaptBefore(activity, activity);
        AutoSizeCompat.autoConvertDensity(activity.getResources(), adapt.getSizeInDp(), adapt.isBaseOnWidth());
        if (l != null) l.onAdaptAfter(activity, activity);
    }
}
