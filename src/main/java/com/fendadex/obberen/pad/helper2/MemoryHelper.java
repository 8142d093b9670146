package com.fendadex.obberen.pad.helper2;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Frees what the app can rebuild when the system runs low on memory.
 */
public final class MemoryHelper {

    private MemoryHelper() {
    }

    /** Drops the image memory cache. Runs on the main thread, as the system callback does. */
    public static void onLowMemory(Context context) {
        Glide.get(context).clearMemory();
    }
}
