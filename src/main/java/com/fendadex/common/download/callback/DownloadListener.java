/*
 * Receives the outcome of checking and downloading a whole resource type: success, failure with
 * its stage, cancellation, progress per resource key and the failed actions after a check. The
 * total-size and statistics hooks do nothing by default.
 */
package com.fendadex.common.download.callback;

import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.download.ErrorStage;
import com.fendadex.common.download.ResourceType;

import java.util.List;

public abstract class DownloadListener {


    /**
     * isSuccess is a boxed Boolean, and unboxing it when null throws NullPointerException.
     */
    public abstract void afterCheckResources(ResourceType resourceType, Boolean isSuccess, List<DownloadAction> failedList);

    public abstract void onCancel();

    public void onCheckTotalSize(long totalSize) {

    }

    /**
     * @param resourceType 失败的资源类型
     * @param errorStage   错误阶段
     * @param throwable    失败异常明细
     */
    public abstract void onFailed(ResourceType resourceType, ErrorStage errorStage, Throwable throwable);

    public abstract void onProgress(ResourceType resourceType, String resourcesKey, int progress);

    public void onStatistics(DownloadAction configBean, long byteSpeed, long zipByteSpeed, long diff, String tips){

    }

    public abstract void onSuccess(ResourceType resourceType);

}
