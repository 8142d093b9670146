/*
 * Keeps one app-wide overlay that fills the screen with a tinted, translucent colour. register()
 * watches activity lifecycles: on each resume, if the preference is on and the overlay permission
 * is granted, it shows the overlay with the colour for the saved level; it cancels the overlay
 * when the last resumed activity stops. All access goes through the lazily created singleton.
 */
package com.fendadex.obberen.pad.ui.popwin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.xtoast.XToast;
import com.fendadex.obberen.pad.helper2.AppPrefs;

/**
 * 护眼
 */
public class FloatToast extends XToast<FloatToast> {

    /**
     * Indexed by the saved level. Nine entries, so valid indexes are 0 to 8, and any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] BACKGROUND_COLORS = {
            0x20FFCC99,
            0x20FFC987,
            0x30FFB872,
            0x30FFB662,
            0x40FF9836,
            0x40FF9829,
            0x40FF8300,
            0x40FF8200,
            0x40FF6600,
    };

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile FloatToast instance = null;

    /**
     * The Application passed after the first call is ignored.
     */
    public static FloatToast getInstance(Application application) {
        if (instance == null) {
            synchronized (FloatToast.class) {
                if (instance == null) {
                    instance = new FloatToast(application);
                }
            }
        }
        return instance;
    }

    public FloatToast(Application application) {
        super(application);
        setDuration(0);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A blank View stretched over the whole window carries the tint colour.
        View view = new View(application);
        setView(view);
        addWindowFlags(24);
    }

    public FloatToast setBackgroundIndex(int index) {

        getView().setBackgroundColor(BACKGROUND_COLORS[index]);

        return this;
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // The last resumed activity, compared in onActivityStopped.
            private Activity activity;

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                this.activity = activity;
                if (AppPrefs.isEyeshield()) {
                    if (com.hjq.permissions.XXPermissions.isGranted(activity, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                        if (!FloatToast.getInstance(activity.getApplication()).isShow()) {
                            FloatToast.getInstance(activity.getApplication()).setBackgroundIndex(AppPrefs.getEyeshieldLevel()).show();
                        }
                    }
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // Only the stop of the last resumed activity cancels the overlay. Example: going
                // from A to B runs A paused, B resumed, A stopped; A is not the tracked activity,
                // so the overlay stays. Going to the background stops the tracked activity and
                // cancels it.
                if (this.activity == activity) {
                    this.activity = null;
                    if (FloatToast.getInstance(activity.getApplication()).isShow()) {
                        FloatToast.getInstance(activity.getApplication()).cancel();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }
}
