package com.fendadex.downloader.sample;

import android.content.Context;

import java.io.File;

/**
 * Where the downloader keeps its files: the app's external cache dir, or the internal cache dir
 * when no external storage is mounted.
 */
public class SampleStorage {

    public static File getDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
