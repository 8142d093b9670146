/*
 * Drives one file upload in three steps: ask the backend for a COS signature while describing the
 * file, upload with the Tencent SDK using the returned credentials, then tell the backend whether
 * the upload succeeded. upload starts an RxJava chain on the io scheduler. requestSignature zips
 * the API response with the file, and handleSignature validates it and calls startUpload, which
 * stores config and credentials before handing the file to CosUploader. CosUploader's result
 * triggers notifyServer, whose response decides between onSuccess and onFail. Failure paths log,
 * report to Bugly and post onFail to the UI thread.
 */
package com.fendadex.obberen.pad.upload;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.event2.EventInfo;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.OssConfigBean;
import com.fendadex.obberen.pad.bean.OssConfigBeanDoKV;
import com.fendadex.obberen.pad.bean.OssNotifySaveBean;
import com.fendadex.obberen.pad.bean.OssSignatureBean;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.cloud.oss.CosServiceFactory;
import com.fendadex.obberen.pad.cloud.oss.CosUploader;
import com.fendadex.obberen.pad.cloud.oss.OssConfig;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.FileTypeUtils;
import com.fendadex.obberen.pad.bugly.BuglyUtils;
import com.fendadex.obberen.pad.exception.TencentUploadPhotosException;

import java.io.File;
import java.util.Locale;

public class OssUploadService {

    /**
     * Created lazily by getDisposables; it holds both the signature chain and the notify call, so
     * cancel can stop them together.
     */
    private CompositeDisposable disposables;
    private CosUploader cosUploader;

    private CompositeDisposable getDisposables() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    /**
     * Requires both code 200 and non-null data. Otherwise it reports to Bugly and throws an
     * exception, and no upload starts.
     */
    private Object handleSignature(UploadListener listener, HttpResponse httpResponse, File file) throws Exception {
        OssSignatureBean result = (OssSignatureBean) httpResponse.getData();
        if (httpResponse.getCode() != 200 || result == null) {
            BuglyUtils.postException(TencentUploadPhotosException.createTencentUploadPhotosException("文件上传失败: my/notifySaveAttachmentNew接口请求失败,无法获取腾讯云的cos签名"));
            // The thrown exception travels down the Rx chain to onUploadError, which tells the
            // listener.
            throw new Exception("文件上传失败: my/notifySaveAttachmentNew接口请求失败,无法获取腾讯云的cos签名");
        }
        LogUtil.logInfo("uploadFile", "获取token成功---" + result.toString());

        // The upload starts here as a side effect inside the zip function; the emitted Observable
        // is ignored by upload's subscriber.
        startUpload(file, result, listener);
        return Observable.just(result);
    }

    private void onNotifyResult(boolean uploadStatus, UploadListener listener, OssSignatureBean result, String url, HttpResponse httpResponse) throws Exception {
        // Success needs both a good upload and a 200 reply from the notify call, so a failed
        // upload ends in onFail even when the server accepted the status.
        if (uploadStatus && httpResponse != null && httpResponse.getCode() == 200) {
            if (listener != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The id comes from the signature response, not from the upload.
                        listener.onSuccess(String.valueOf(result.getId()), url);

                    }
                });
            }
        } else {
            // Upload true with server message m gives 上传文件:成功，更新状态:m; a null response leaves the
            // status part empty.
            String msg = String.format(Locale.getDefault(), "上传文件:%1$s，更新状态:%2$s", uploadStatus ? "成功" : "失败", httpResponse != null ? httpResponse.getMsg() : "");
            LogUtil.logInfo("uploadFile", msg);
            if (listener != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFail(msg);
                    }
                });
            }
            BuglyUtils.postException(TencentUploadPhotosException.createTencentUploadPhotosException(msg));
        }
    }

    private void onNotifyError(boolean uploadStatus, UploadListener listener, Throwable error) throws Exception {
        error.printStackTrace();
        final String msg = String.format(Locale.getDefault(), "上传文件:%1$s，更新状态:%2$s", uploadStatus ? "成功" : "失败", error.getMessage());
        LogUtil.logInfo("uploadFile", msg);

        if (listener != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(msg);
                }
            });
        }
        BuglyUtils.postException(TencentUploadPhotosException.createTencentUploadPhotosException(msg));
    }

    private io.reactivex.ObservableSource<?> requestSignature(String path, UploadListener listener, File file) throws Exception {
        // A negative length is clamped to 0 in the metadata sent to the server.
        long size = FileUtils.getFileLength(file.getAbsolutePath());
        OssNotifySaveBean attachment = new OssNotifySaveBean();
        attachment.setName(file.getName());
        attachment.setSize(size < 0 ? 0 : size);
        attachment.setExt(FileTypeUtils.getFileExtension(file.getAbsolutePath()));
        attachment.setMime(FileTypeUtils.getMimeType(file.getAbsolutePath()));
        attachment.setDir(path);
        attachment.setDriver("tencent_oss");
        // zip pairs the single API response with the file so handleSignature gets both; an API
        // error skips handleSignature and goes straight to onUploadError.
        return Observable.zip(ApiService.getInstance().getBaseApi().notifySaveAttachmentNew(attachment), Observable.just(file),
                (httpResponse, signedFile) -> handleSignature(listener, httpResponse, signedFile));
    }

    private void onUploadError(final UploadListener listener, final Throwable error) throws Exception {
        error.printStackTrace();
        EventInfo eventInfo = new EventInfo();
        eventInfo.name = RouterServices.getLoginService().getUid() + "";
        eventInfo.key = "文件上传失败:" + error.getMessage();
        // The event is tracked before logging and the Bugly report, with the uid and error message
        // serialized as JSON.
        PageEvent.trackEventLastWith(127, "data", GsonUtils.toJson(eventInfo));

        LogUtil.logError("uploadFile", "文件上传失败:" + error.getMessage());
        BuglyUtils.postException(TencentUploadPhotosException.createTencentUploadPhotosException("文件上传失败:" + error.getMessage()));
        if (listener != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(error.getMessage());
                }
            });
        }
    }

    private void notifyServer(final OssSignatureBean result, final boolean status, final String url, final UploadListener listener) {
        LogUtil.logInfo("uploadFile", "通知服务器更新状态---start---");
        // Status is sent as 1 for success and 0 for failure, and the response is observed on the
        // main thread.
        io.reactivex.disposables.Disposable notifyDisposable = ApiService.getInstance().getBaseApi().notifyUploadAttachment(result.getId(), status ? 1 : 0)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(
                        response -> onNotifyResult(status, listener, result, url, response),
                        error -> onNotifyError(status, listener, error)
                );

        // Added so that cancel can drop a pending notify call.
        getDisposables().add(notifyDisposable);

    }

    private void startUpload(final File file, final OssSignatureBean result, final UploadListener listener) {
        // Must run before uploadFile, which calls getService(false); without clearing, a cached
        // service for the same region would keep the previous credentials.
        CosServiceFactory.clearCache();
        OssConfigBean configBean = new OssConfigBean();
        // When StringUtils.isEmpty is true for the response value, the stored bucket or region is
        // kept. The domain always comes from the response.
        configBean.setBucketKey(StringUtils.isEmpty(result.getBucket()) ? OssConfigBeanDoKV.newInstance().getBucketKey() : result.getBucket());
        configBean.setRegionKey(StringUtils.isEmpty(result.getRegion()) ? OssConfigBeanDoKV.newInstance().getRegionKey() : result.getRegion());
        configBean.setDomainKey(result.getOssDomain());
        // saveConfig may refuse this config (empty region, or empty bucket and domain), in which
        // case the stored values stay and the upload uses them.
        OssConfig.getInstance().saveConfig(configBean);
        OssSignatureBean.OssTokenBean ossTokenBean = result.getOssToken();
        // Credentials are set before uploadFile because the service created there reads them from
        // OssConfig.
        OssConfig.getInstance().setExpiredTime(ossTokenBean.getExpiredTime());
        OssConfig.getInstance().setStartTime(ossTokenBean.getStartTime());
        OssConfig.getInstance().setTmpSecretId(ossTokenBean.getCredentials().getTmpSecretId());
        OssConfig.getInstance().setTmpSecretKey(ossTokenBean.getCredentials().getTmpSecretKey());
        OssConfig.getInstance().setSessionToken(ossTokenBean.getCredentials().getSessionToken());

        // A new uploader is made per file; the field keeps only the latest, which is the one
        // cancel reaches.
        cosUploader = new CosUploader();


        LogUtil.logInfo("uploadFile", "腾讯云sdk上传参数[cosPath: " + result.getPath() + "] ");
        LogUtil.logInfo("uploadFile", "腾讯云sdk上传参数[filePath: " + file.getAbsolutePath() + "] ");
        LogUtil.logInfo("uploadFile", "开始上传文件---start---");
        // uploadFile reports failures through onResult(false, null), so the server is still
        // notified, with status false.
        cosUploader.uploadFile(result.getPath(), file.getAbsolutePath(), new CosUploader.ErrorCallback() {//上传文件

            @Override
            public void onResult(final boolean status, final String url) {
                LogUtil.logInfo("uploadFile", "上传文件完成---status is " + status + ",url is " + url);
                // Runs on the UI thread, where CosUploader posts its result.
                notifyServer(result, status, url, listener);
            }

            @Override
            public void onProgress(final float progress) {
                if (listener != null) {
                    // CosUploader already posts progress to the UI thread, and this queues it
                    // there once more.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(progress);
                        }
                    });
                }
            }

            @Override
            public void onError(final String errorMsg) {
                BuglyUtils.postException(TencentUploadPhotosException.createTencentUploadPhotosException("腾讯云sdk文件上传失败:" + errorMsg));
                if (listener != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(errorMsg);
                        }
                    });
                }
            }
        });
    }

    public void cancel() {
        if (cosUploader != null) {
            cosUploader.cancel();
        }
        if (disposables != null) {
            // clear rather than dispose keeps the container usable for later uploads.
            disposables.clear();
        }
    }

    /**
     * 上传文件流程：
     * 第一步：请求 my/notifySaveAttachmentNew 接口获取签名 token 相关信息
     * 第二步：通过腾讯云 sdk 上传文件
     * 第三步：通知服务器更新上传状态
     */
    public void upload(final File file, final String path, final UploadListener listener) {
        LogUtil.logInfo("uploadFile", "获取token---start---");
        // Only the error branch does work; the chain's success output is ignored, since results
        // reach the listener through notifyServer.
        io.reactivex.disposables.Disposable uploadDisposable = Observable.just(file)
                .flatMap(sourceFile -> requestSignature(path, listener, sourceFile))
                .subscribeOn(RxSchedulers.io())
                .subscribe(result -> {
                }, error -> onUploadError(listener, error));

        getDisposables().add(uploadDisposable);
    }

}
