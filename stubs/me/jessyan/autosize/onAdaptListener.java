// Stand-in for AndroidAutoSize (not on Maven Central): called around each activity's adaptation.
package me.jessyan.autosize;

import android.app.Activity;

public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);
    void onAdaptAfter(Object target, Activity activity);
}
