/*
 * Fans each download event out to every listener in the given set by calling the matching
 * DownloadListener method, in the set's iteration order; progress is first turned into a
 * percentage.
 */
package com.fendadex.downloader;

import com.fendadex.downloader.action.DownloadAction;

import java.util.Set;

public class DownloadCallbacks {

    public static void dispatchCancel(Set<DownloadListener> listeners, DownloadAction action) {
        for (DownloadListener listener : listeners) {
            listener.onCancel(action);
        }
    }

    public static void dispatchComplete(Set<DownloadListener> listeners, DownloadAction action) {
        for (DownloadListener listener : listeners) {
            listener.onComplete(action);
        }
    }

    public static void dispatchError(Set<DownloadListener> listeners, DownloadAction action, DownloadErrorCode errorCode) {
        for (DownloadListener listener : listeners) {
            listener.onError(action, errorCode);
        }
    }

    /**
     * downloadByte is a float, so the division is floating point: 512 of 2048 bytes gives
     * 512/2048*100 = 25.0; a zero total reports 0 instead of dividing by zero, which would yield
     * Infinity or NaN.
     */
    public static void dispatchProgress(Set<DownloadListener> listeners, float downloadByte, long total, DownloadAction action, long speed) {
        for (DownloadListener listener : listeners) {
            if (total == 0) {
                listener.onProgress(action, 0, speed);
            } else {
                listener.onProgress(action, downloadByte / total * 100, speed);
            }
        }
    }

    public static void dispatchStart(Set<DownloadListener> listeners, DownloadAction action) {
        for (DownloadListener listener : listeners) {
            listener.onStart(action);
        }
    }
}
