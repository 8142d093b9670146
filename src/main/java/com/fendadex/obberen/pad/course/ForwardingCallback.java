/*
 * Relays each download event of a checkAndDownload run to the caller's listener held by the
 * ResourceCheckHandler, skipping it when that listener is null. Failures are first passed to
 * ExceptionReporter. An IOException whose message contains "Structure needs cleaning" triggers a
 * new checkAndDownload with the handler's key, configs and listener while the storage level is
 * below 2. In that case the caller sees no onFailed for the failed attempt.
 */
package com.fendadex.obberen.pad.course;

import android.text.TextUtils;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;
import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.download.ErrorStage;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.download.callback.DownloadListener;
import com.fendadex.common.exception.ExceptionReporter;
import com.fendadex.obberen.pad.helper2.StorageUtils;

import java.io.IOException;
import java.util.List;

class ForwardingCallback extends DownloadListener {
    /**
     * Supplies the caller's listener and the original check arguments used for a retry.
     */
    final ResourceCheckHandler handler;

    ForwardingCallback(ResourceCheckHandler resourceCheckHandler) {
        super();
        this.handler = resourceCheckHandler;
    }

    @Override
    public void afterCheckResources(ResourceType resourceType, Boolean needDownload, List<DownloadAction> actions) {
        if (this.handler.callback != null) {
            this.handler.callback.afterCheckResources(resourceType, needDownload, actions);
        }
    }

    @Override
    public void onCancel() {
        if (this.handler.callback != null) {
            this.handler.callback.onCancel();
        }
    }

    @Override
    public void onCheckTotalSize(long totalSize) {
        if (this.handler.callback != null) {
            this.handler.callback.onCheckTotalSize(totalSize);
        }
    }

    @Override
    public void onFailed(ResourceType resourceType, ErrorStage errorStage, Throwable th) {
        ExceptionReporter.report(th);
        // 文件系统需要修复时，有限次数内重新检查并下载
        if ((th instanceof IOException) && !TextUtils.isEmpty(th.getMessage()) && th.getMessage().contains("Structure needs cleaning")) {
            int storageLevel = StorageUtils.getStorageLevel();
            // A retry is allowed only while StorageUtils.getStorageLevel() is below 2. Otherwise,
            // and for any other error, the failure reaches the caller.
            if (storageLevel < 2) {
                Toast.makeText(Utils.getApp(), "文件解压遇到一个问题，正在重试", Toast.LENGTH_SHORT).show();
                StorageUtils.countFileStructureCleaning(storageLevel);
                ResourceCheckHandler resourceCheckHandler = this.handler;
                // The retry runs resolveActions again, so resources that finished before the
                // failure are now NEWEST and skipped. A new handler and ForwardingCallback are
                // created for it.
                resourceCheckHandler.courseManager.checkAndDownload(resourceType, resourceCheckHandler.downloadKey, resourceCheckHandler.configs, resourceCheckHandler.callback);
                return;
            }
        }
        if (this.handler.callback != null) {
            this.handler.callback.onFailed(resourceType, errorStage, th);
        }
    }

    @Override
    public void onProgress(ResourceType resourceType, String resourcesKey, int progress) {
        if (this.handler.callback != null) {
            this.handler.callback.onProgress(resourceType, resourcesKey, progress);
        }
    }

    @Override
    public void onStatistics(DownloadAction downloadAction, long byteSpeed, long zipByteSpeed, long diff, String tips) {
        if (this.handler.callback != null) {
            // Statistics pass through unchanged; the speed was already divided by 1024 in
            // CourseManager's task listener.
            this.handler.callback.onStatistics(downloadAction, byteSpeed, zipByteSpeed, diff, tips);
        }
    }

    @Override
    public void onSuccess(ResourceType resourceType) {
        if (this.handler.callback != null) {
            this.handler.callback.onSuccess(resourceType);
        }
    }
}
