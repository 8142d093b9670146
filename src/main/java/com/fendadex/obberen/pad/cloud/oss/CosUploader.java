/*
 * Runs one file upload through Tencent COS's TransferManager and relays progress and outcome to a
 * callback on the UI thread. uploadFile uses the factory's cached service and the bucket stored in
 * OssConfig. uploadWithConfig builds its own service from an explicit bucket, region and
 * credentials. Both split uploads above 2 MB into 1 MB parts and scale byte progress to a 0–100
 * percentage. The callback's runtime type selects what is called: ProgressCallback adds progress
 * updates, ErrorCallback gets failure text in uploadWithConfig, and a plain ResultCallback only
 * sees onResult.
 */
package com.fendadex.obberen.pad.cloud.oss;

import android.annotation.SuppressLint;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLTask;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;

public class CosUploader {

    /**
     * Holds the service of the latest upload call; cancel acts on whichever one that is.
     */
    private CosXmlSimpleService cosService;

    /**
     * cancelAll works on the service instance itself, which uploadFile shares with other callers
     * through the factory cache, so it can stop their tasks too.
     */
    public void cancel() {
        if (cosService != null) {
            cosService.cancelAll();
        }
    }

    @SuppressLint("DefaultLocale")
    public COSXMLUploadTask uploadFile(String cosPath, String filePath, ResultCallback callback) {
        // 初始化 COS Service
        cosService = CosServiceFactory.getService(false);
        // A file above 2 MB is sent in 1 MB parts, so a 5 MB file goes as five parts; smaller
        // files go in one request.
        TransferConfig transferConfig = new TransferConfig.Builder()
                .setDividsionForCopy(1024 * 1024 * 5) // 分块复制的阈值
                .setSliceSizeForCopy(1024 * 1024 * 5) // 分块复制的块大小
                .setDivisionForUpload(1024 * 1024 * 2) // 分块上传的阈值
                .setSliceSizeForUpload(1024 * 1024) // 分块上传的块大小
                .build();

        //初始化 TransferManager
        TransferManager transferManager = new TransferManager(cosService, transferConfig);

        // The null upload id starts a fresh upload rather than resuming an earlier one.
        COSXMLUploadTask cosxmlUploadTask =
                transferManager.upload(OssConfig.getInstance().getBucketKey2(), cosPath, filePath, null);
        cosxmlUploadTask.setCosXmlProgressListener((complete, target) -> {

            // 512 KB done of 2048 KB gives 1.0f * 524288 / 2097152 * 100 = 25.0; the 1.0f forces
            // float division so the fraction does not truncate to 0.
            float progress = 1.0f * complete / target * 100;

            // Progress is posted to the UI thread, so listeners run there and not on the SDK's
            // thread.
            if (callback instanceof ProgressCallback) {
                ThreadUtils.runOnUiThread(() -> ((ProgressCallback) callback).onProgress(progress));
            }

        });

        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {

            @Override
            public void onFail(CosXmlRequest request,
                               CosXmlClientException clientException,
                               CosXmlServiceException serviceException) {
                // A client-side error gives more detail through toString; when it is null, the
                // service exception's message is used instead.
                String errorMessage = clientException == null ? serviceException.getMessage() : clientException.toString();
                LogUtil.logNativeWarn("腾讯云 上传 OSS.Failed: " + errorMessage + ",requestURL:" + StringUtils.null2Length0(request.getRequestURL()));
                if (callback != null) {
                    // Every failure here reports onResult(false, null), even when the callback is
                    // an ErrorCallback.
                    ThreadUtils.runOnUiThread(() -> callback.onResult(false, null));
                }
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {

                LogUtil.logNativeWarn("腾讯云 上传 OSS.TEST Success: " + result.printResult());

                // Only HTTP 200 reaches the callback, passing the SDK's access URL as ossKey; any
                // other code is only logged.
                if (result.httpCode == 200) {
                    if (callback != null) {
                        ThreadUtils.runOnUiThread(() -> callback.onResult(true, result.accessUrl));
                    }
                }

            }
        });

        // 任务状态回调，可以查看任务过程
        if (KLConfigs.isDebug()) {
            // State changes are logged only when KLConfigs reports a debug build.
            cosxmlUploadTask.setTransferStateListener(new TransferStateListener() {
                @Override
                public void onStateChanged(TransferState state) {
                    LogUtil.logNativeDebug("腾讯云 上传 OSS.TEST Task state:" + state.name());
                }
            });
        }

        // Returned so callers can control this task directly.
        return cosxmlUploadTask;
    }

    @SuppressLint("DefaultLocale")
    public void uploadWithConfig(String bucketKey, String domainKey, String regionKey,
                                 String tmpSecretId, String tmpSecretKey, String sessonToken,
                                 long startTime, long expiredTime,
                                 String cosPath, String filePath, ResultCallback callback) {

        // 初始化 COS Service
        cosService = CosServiceFactory.createService(regionKey, domainKey, tmpSecretId, tmpSecretKey, sessonToken, startTime, expiredTime);

        TransferConfig transferConfig = new TransferConfig.Builder()
                .setDividsionForCopy(1024 * 1024 * 5) // 分块复制的阈值
                .setSliceSizeForCopy(1024 * 1024 * 5) // 分块复制的块大小
                .setDivisionForUpload(1024 * 1024 * 2) // 分块上传的阈值
                .setSliceSizeForUpload(1024 * 1024) // 分块上传的块大小
                .build();

        //初始化 TransferManager
        TransferManager transferManager = new TransferManager(cosService, transferConfig);

        // Typed as COSXMLTask here; onSuccess casts the result back to the upload result type.
        COSXMLTask cosxmlUploadTask =
                transferManager.upload(bucketKey, cosPath, filePath, null);
        cosxmlUploadTask.setCosXmlProgressListener((complete, target) -> {

            float progress = 1.0f * complete / target * 100;

            if (callback instanceof ProgressCallback) {
                ThreadUtils.runOnUiThread(() -> ((ProgressCallback) callback).onProgress(progress));
            }

        });

        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onFail(CosXmlRequest request,
                               CosXmlClientException clientException,
                               CosXmlServiceException serviceException) {
                String errorMessage = clientException == null ? serviceException.getMessage() : clientException.toString();
                LogUtil.logNativeWarn("腾讯云 上传 OSS.Failed: " + errorMessage + ",requestURL:" + StringUtils.null2Length0(request.getRequestURL()));
                if (callback != null) {
                    // ErrorCallback callers get the error text instead of onResult, so they must
                    // treat onError as the failure signal.
                    if (callback instanceof ErrorCallback){
                        ThreadUtils.runOnUiThread(()->((ErrorCallback) callback).onError(errorMessage));
                    }else {
                        ThreadUtils.runOnUiThread(() -> callback.onResult(false, null));
                    }
                }
            }

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {

                // The cast relies on this task being the upload task created above.
                COSXMLUploadTask.COSXMLUploadTaskResult uploadTaskResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                LogUtil.logNativeWarn("腾讯云 上传 OSS.TEST Success: " + uploadTaskResult.printResult());

                if (uploadTaskResult.httpCode == 200) {
                    if (callback != null) {
                        ThreadUtils.runOnUiThread(() -> callback.onResult(true, uploadTaskResult.accessUrl));
                    }
                }

            }
        });

        // 任务状态回调，可以查看任务过程
        cosxmlUploadTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {
                LogUtil.logNativeDebug("OSS.TEST Task state:" + state.name());
                if (state == TransferState.FAILED) {
                    LogUtil.logNativeWarn("OSS.Failed state:" + state.name() + ";OSS Task value:" + String.valueOf(state));
                    if (callback != null) {
                        ThreadUtils.runOnUiThread(() -> callback.onResult(false, null));
                    }
                }
            }
        });

    }

    /**
     * Adds failure text to ProgressCallback; in this class, only uploadWithConfig's onFail calls
     * onError.
     */
    public interface ErrorCallback extends ProgressCallback{
        void onError(String errorMsg);
    }


    public interface ProgressCallback extends ResultCallback{
        void onProgress(float progress);
    }

    /**
     * A false success comes with a null ossKey; on success the ossKey holds the access URL.
     */
    public interface ResultCallback {
        void onResult(boolean success, String ossKey);

    }
}
