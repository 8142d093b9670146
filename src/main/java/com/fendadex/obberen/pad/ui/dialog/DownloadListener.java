/*
 * Progress and cancel callbacks; DownloadProgressDialog's own instance updates its bar and cancels
 * course tasks.
 */
package com.fendadex.obberen.pad.ui.dialog;

public interface DownloadListener {
    void onProgress(int progress);

    void onCancel();
}
