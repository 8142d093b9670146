package com.fendadex.obberen.pad.upload;

import c.a.a0.g_2;

import java.io.File;

/**
 * Stateless shared instance. It returns the same File it receives, so it can sit in a chain
 * without altering the item.
 */
public final class FileCleanFunction implements g_2 {

    public final static FileCleanFunction instance = new FileCleanFunction();

    private FileCleanFunction() {
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        File file = (File) obj;
        CoursewareUploader.access$12700(file);
        return file;
    }
}
