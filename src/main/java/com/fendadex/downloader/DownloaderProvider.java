/*
 * Lazily creates a single OkDownloader with double-checked locking on a volatile field, so
 * concurrent first callers share one instance.
 */
package com.fendadex.downloader;

public class DownloaderProvider {

    private static volatile Downloader instance = null;

    public static Downloader getInstance() {
        if (instance == null) {
            synchronized (DownloaderProvider.class) {
                if (instance == null) {
                    instance = new OkDownloader();
                }
            }
        }
        return instance;
    }
}
