/*
 * Base callback for a single download: subclasses must handle success with a result of type T,
 * progress and errors. The file, start and statistics hooks are optional, and onStart logs by
 * default.
 */
package com.fendadex.common.download.callback;

import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.util.DateUtils;

import java.io.File;

public abstract class DownloadCallback<T> {


    private String key;
    private String tag;
    private long startTime = 0;


    /**
     * Only this constructor records the key, the tag and a start time; the no-argument form leaves
     * key and tag null and the start time at zero.
     */
    public DownloadCallback(String key, String tag) {
        this.key = key;
        this.tag = tag;
        startTime = DateUtils.now().getTime();
    }

    public DownloadCallback() {

    }

    public abstract void onSuccess(T t);

    public abstract void onProgress(Object o, long current, long total);

    public abstract void onError(Throwable t, Object o);

    public void onFile(File file, Object o) {

    }

    public void onStart() {
        LogFacade.infoNative("下载开始");
    }

    /**
     * 统计回调
     *
     * @param configBean  action
     * @param tips         提示
     */
    public void onStatistics(DownloadAction configBean, long byteSpeed, long zipByteSpeed, long diff, String tips) {

    }
}
