/*
 * Eagerly created singleton that remembers the last Activity passed to setActivity through a weak
 * reference, so holding it never keeps that Activity from being garbage-collected.
 */
package com.fendadex.obberen.core.spans;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class CurrentActivityHolder {

    private static CurrentActivityHolder instance = new CurrentActivityHolder();
    private WeakReference<Activity> activityRef;

    private CurrentActivityHolder() {}

    public static CurrentActivityHolder getInstance() {
        return instance;
    }

    /**
     * Returns null before any setActivity call, after setActivity(null), or once the referenced
     * Activity has been collected.
     */
    public Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    public void setActivity(Activity activity) {
        if (activityRef != null) {
            activityRef.clear();
        }

        activityRef = new WeakReference<>(activity);
    }
}
