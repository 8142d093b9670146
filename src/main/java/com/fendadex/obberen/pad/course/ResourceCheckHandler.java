/*
 * Receives the result of resolveActions for checkAndDownload. With nothing to fetch, it reports
 * afterCheckResources(type, false, null). Otherwise it stores the list in the manager's
 * resourcesByKey, reports true with the list and calls startDownload with a ForwardingCallback.
 * Its fields keep the check's inputs so ForwardingCallback can repeat checkAndDownload unchanged.
 */
package com.fendadex.obberen.pad.course;

import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.download.callback.DownloadListener;

import java.util.List;

class ResourceCheckHandler implements CourseManager.ResourceCheckListener {
    final CourseManager courseManager;
    final String downloadKey;
    final DownloadListener callback;
    final ResourceType resourceType;
    final List configs;

    ResourceCheckHandler(CourseManager courseManager, String str, DownloadListener downloadCallback, ResourceType resourceType, List list) {
        this.courseManager = courseManager;
        this.downloadKey = str;
        this.callback = downloadCallback;
        this.resourceType = resourceType;
        this.configs = list;
    }

    @Override
    public void onNoResources() {
        if (this.callback != null) {
            this.callback.afterCheckResources(this.resourceType, Boolean.FALSE, null);
        }
    }

    @Override
    public void onResourcesReady(List<DownloadAction> list) {
        // Stored before startDownload, so hasPendingDownloads is true and cancelAllTasks can
        // cancel these URLs while the size is still being measured.
        this.courseManager.resourcesByKey.put(this.downloadKey, list);
        if (this.callback != null) {
            this.callback.afterCheckResources(this.resourceType, Boolean.TRUE, list);
        }
        this.courseManager.startDownload(this.resourceType, this.downloadKey, list, new ForwardingCallback(this));
    }
}
