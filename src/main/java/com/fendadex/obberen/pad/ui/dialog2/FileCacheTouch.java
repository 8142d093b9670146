/*
 * Singleton RxJava mapping step that zips the playback JSON for the given file via
 * PlaybackUploadDialog and emits the same File unchanged.
 */
package com.fendadex.obberen.pad.ui.dialog2;

import io.reactivex.functions.Function;

import java.io.File;

public final class FileCacheTouch implements Function<File, File> {
    public static final FileCacheTouch INSTANCE = new FileCacheTouch();

    private FileCacheTouch() {}

    @Override
    public File apply(File file) throws Exception {
        PlaybackUploadDialog.zipPlaybackJson(file);
        return file;
    }
}
