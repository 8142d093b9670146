package com.fendadex.obberen.pad.helper2.memory;

import com.blankj.utilcode.util.Utils;
import com.fendadex.obberen.pad.helper2.MemoryHelper;

/**
 * Cleans up when the system asks the app to trim its memory; the same at every level.
 */
public final class MemoryCleaner {

    private MemoryCleaner() {
    }

    public static void onTrimMemory() {
        MemoryHelper.onLowMemory(Utils.getApp());
    }
}
