/*
 * Callback contract for download events; each method receives the DownloadAction the event
 * concerns.
 */
package com.fendadex.downloader;

import com.fendadex.downloader.action.DownloadAction;

public interface DownloadListener {

    void onProgress(DownloadAction action, float progress, long speed);

    void onCancel(DownloadAction action);

    void onComplete(DownloadAction action);

    void onStart(DownloadAction action);

    void onError(DownloadAction action, DownloadErrorCode errorCode);
}
