/*
 * RxJava mapping step that runs CoursewareUploader.completePlaybackJson on a File and passes the
 * same File on, through one shared instance.
 */
package com.fendadex.obberen.pad.upload;

import io.reactivex.functions.Function;

import java.io.File;

public final class FileCleanFunction implements Function {

    public final static FileCleanFunction instance = new FileCleanFunction();

    private FileCleanFunction() {
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        File file = (File) obj;
        CoursewareUploader.completePlaybackJson(file);
        return file;
    }
}
