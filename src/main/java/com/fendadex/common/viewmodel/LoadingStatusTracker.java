/*
 * Filters a request's loading status into the LiveData, posting only the transitions the indicator
 * needs, with a new LoadingStatus object for each post.
 */
package com.fendadex.common.viewmodel;

import androidx.lifecycle.MutableLiveData;

public class LoadingStatusTracker {
    private int status = 0;
    private MutableLiveData<LoadingStatus> statusLiveData;

    public LoadingStatusTracker(MutableLiveData<LoadingStatus> statusLiveData) {
        this.statusLiveData = statusLiveData;
    }

    /**
     * 状态改变时才通知
     * 从0切换到-1、从-1切换到0时不通知，
     * 设置为0的时候，原始状态必须是1，才能触发，否则不触发
     */
    public void updateStatus(int status) {
        // With no LiveData, every update is ignored.
        if (statusLiveData == null) {
            return;
        }
        boolean shouldPost = false;
        if (status == -1) {
            shouldPost = this.status != 0;
        } else if (status == 0) {
            shouldPost = -1 != this.status;
        } else {
            shouldPost = true;
        }

        // Starting at 0, the sequence 1, 0, 0, -1 posts 1 and 0 only: the repeated 0 equals the
        // current status, and -1 after 0 is refused.
        if ((status != this.status) && shouldPost) {
            this.status = status;
            LoadingStatus loadingStatus = new LoadingStatus();
            loadingStatus.setStatus(status);
            statusLiveData.postValue(loadingStatus);
        }
    }

    public static class LoadingStatus {
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
