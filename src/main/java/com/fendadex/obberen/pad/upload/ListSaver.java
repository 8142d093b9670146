package com.fendadex.obberen.pad.upload;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * Passes the list to saveJournal, then returns the same list unchanged for the next step.
 */
public final class ListSaver implements Function {
    public final CaptureUploadManager target;

    public ListSaver(CaptureUploadManager captureUploadManager) {
        this.target = captureUploadManager;
    }

    @Override
    public final Object apply(Object obj) {
        CaptureUploadManager captureUploadManager = this.target;
        List list = (List) obj;
        captureUploadManager.saveJournal(list);
        return list;
    }
}
