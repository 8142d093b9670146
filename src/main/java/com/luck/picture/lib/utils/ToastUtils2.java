/*
 * Shows text as a short toast built with the application context rather than the passed one.
 */
package com.luck.picture.lib.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the video-trim screen.
 */
public class ToastUtils2 {

    public static void show(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
