/*
 * Process-wide entry point that lazily holds one DownloadTaskManager delegate, plus an integer
 * type setting that is only stored and logged.
 */
package com.fendadex.common.download.manager;

import com.fendadex.common.log.AppLog;

public class DownloadManager {

    private DownloadManager() {

    }

    private static DownloadManager instance;

    /**
     * Creates the single instance on first use and checks again inside the class lock.
     */
    public static DownloadManager getInstance() {

        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private com.fendadex.common.download.manager.DownloadTaskManager delegate;

    /**
     * Synchronized so that concurrent first calls create only one DownloadManager2; later calls
     * return that same delegate.
     */
    public synchronized com.fendadex.common.download.manager.DownloadTaskManager getDelegate() {

        if (delegate == null) {
            delegate = new DownloadManager2();
        }
        return delegate;
    }


    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        AppLog.verbose("DownLoadManager type is " + type);
        this.type = type;
    }
}
