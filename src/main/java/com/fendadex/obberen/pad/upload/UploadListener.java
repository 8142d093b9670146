/*
 * Callback for one upload: progress updates, then either failure text or the record id and file
 * URL.
 */
package com.fendadex.obberen.pad.upload;

public interface UploadListener {

    void onProgress(float progress);

    /**
     * 上传失败
     */
    void onFail(String errorMsg);

    /**
     * 上传成功
     */
    void onSuccess(String id, String ossUrl);


}
