/*
 * Receives the result of the cache wipe in ClearCacheListener and resumes the interrupted download
 * on the main thread with the listener's saved arguments.
 */
package com.fendadex.obberen.pad.helper2;

import com.fendadex.common.rx.HttpObserver;
import com.fendadex.obberen.pad.helper.ClassReminder;

class ClearCacheObserver extends HttpObserver<Boolean> {
    final ClearCacheListener listener;

    ClearCacheObserver(ClearCacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void onNext(Boolean value) {
        if (listener.cacheCallback != null) {
            listener.cacheCallback.onClearFinished();
        }
        ToastHelper.showInfo("清除成功");
        // doDownloadResources is called directly rather than checkStorageThenDownload, so the
        // low-storage dialog is not shown again after the clear.
        CourseResourceDownloader.doDownloadResources(listener.activity,
                listener.actionType, listener.resourceType,
                listener.courseId, listener.tips,
                listener.resources, listener.onComplete, listener.onFail,
                listener.cacheCallback, listener.listener,
                listener.eventType);
        ClassReminder.getInstance().suppressed = false;

    }
}
