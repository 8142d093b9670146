/*
 * Upload callbacks keyed by each file's position; failures still carry a result bean.
 */
package com.fendadex.think.homework.file;

public interface UploadListener {

    void onProgress(int position, float progress);

    void onSuccess(int position, FileResultBean data);

    void onFailure(int position, String errMsg, FileResultBean data);
}
