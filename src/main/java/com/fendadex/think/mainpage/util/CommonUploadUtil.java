/*
 * Router service for uploads. createUploader wraps the one result of an UploadLogViewModel run in
 * an Observable. uploadFiles sends files one after another through uploadFile and collects the
 * server attachment ids in list order. Each upload hashes the file and asks the server for a
 * signature. It then writes bucket, region, domain and temporary credentials into the shared
 * OssConfig singleton, uploads with CosUploader, and reports the outcome to the server. Because
 * that config is global, each file overwrites the settings of the one before it.
 */
package com.fendadex.think.mainpage.util;

import android.content.Context;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.util.FileMd5;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.cloud.oss.CosServiceFactory;
import com.fendadex.obberen.pad.cloud.oss.CosUploader;
import com.fendadex.obberen.pad.cloud.oss.OssConfig;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.bean.OssConfigBean;
import com.fendadex.obberen.pad.bean.OssConfigBeanDoKV;
import com.fendadex.obberen.pad.bean.OssNotifySaveBean;
import com.fendadex.obberen.pad.bean.OssSignatureBean;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.view_model.UploadLogViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/mainpage/upload_util")
public class CommonUploadUtil implements RouterService.IUploadUtil {


    @Override
    public Observable<String> createUploader(Context context) {
        // Each subscription builds a new view model and subscribes to its result before
        // startUpload runs. A success emits an empty string and a failure emits an error carrying
        // the view model's message. The inner disposable is handed to the emitter, so disposing
        // the outer Observable also disposes it.
        return Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                UploadLogViewModel viewModel = new UploadLogViewModel();
                viewModel.getResultSubject()
                        .observeOn(RxSchedulers.io())
                        .doOnSubscribe(emitter::setDisposable)
                        .subscribe(new HttpObserver<UploadLogViewModel.UploadResult>() {
                            @Override
                            public void onNext(UploadLogViewModel.UploadResult uploadResult) {
                                boolean isSuccess = uploadResult.success;
                                if (isSuccess) {
                                    emitter.onNext("");
                                } else {
                                    emitter.onError(new Throwable(uploadResult.message));
                                }
                            }
                        });
                viewModel.startUpload();
            }
        });
    }

    @Override
    public Observable<List<Integer>> uploadFiles(List<File> fileList, String pathPrefix, UploadNameProvider nameProvider) {
        // A null or empty list emits an empty id list at once, and nameProvider is never called.
        if (fileList == null || fileList.size() == 0) {
            return Observable.just(new ArrayList<Integer>());
        } else {
            List<UploadItem> itemList = new ArrayList<>();
            for (int i = 0; i < fileList.size(); i++) {
                File file = fileList.get(i);
                // The upload name comes from the provider given the file's own name and its list
                // position.
                itemList.add(new UploadItem(file,i, nameProvider.buildFileName(file.getName(),i)));
            }
            // One-slot array keeps the source Subscription so the later doOnNext can request one
            // more item after each per-file Observable is produced.
            final org.reactivestreams.Subscription[] s = new org.reactivestreams.Subscription[1];
            return Flowable.fromIterable(itemList)
                    .doOnSubscribe(subscription -> {
                        s[0] = subscription;
                        s[0].request(1);
                    })
                    .onBackpressureBuffer()
                    .flatMap(uploadItem -> Flowable.just(uploadFile(uploadItem.file, pathPrefix, uploadItem.name)))
                    .doOnNext(uploadResult -> s[0].request(1))
                    .toObservable()
                    .concatMap(UploadCompletionMapper.INSTANCE)
                    .toList()
                    .toObservable();
        }
    }

    /**
     * Produces one attachment id per file: MD5, then a server signature, then configuration and
     * upload, then the server notify call. take(1) ends the stream after that id.
     */
    private static Observable<Integer> uploadFile(File file, String pathPrefix, String name) {
        return Observable.just(file)
                .map(new Function<File, String>() {
                    @Override
                    public String apply(File logFile) throws Exception {
                        // Hashes the captured file; logFile is the same object passed through
                        // just.
                        return FileMd5.getFileMd5(file);
                    }
                })
                .flatMap(new Function<String, ObservableSource<HttpResponse<OssSignatureBean>>>() {

                    @Override
                    public ObservableSource<HttpResponse<OssSignatureBean>> apply(String md5) throws Exception {
                        // The request carries the size, full path (prefix plus name), name,
                        // storage driver and MD5 so the server can return upload credentials.
                        OssNotifySaveBean requestBean = new OssNotifySaveBean();
                        requestBean.setSize(file.length());
                        requestBean.setPath(pathPrefix + name);
                        requestBean.setName(name);
                        //腾讯对象存储
                        requestBean.setDriver("tencent_oss");
                        requestBean.setMd5(md5);
                        return ApiService.getInstance().getBaseApi().notifySaveAttachment(requestBean);
                    }
                })
                .flatMap(new Function<HttpResponse<OssSignatureBean>, ObservableSource<Observable<Integer>>>() {
                    @Override
                    public ObservableSource<Observable<Integer>> apply(HttpResponse<OssSignatureBean> response) throws Exception {
                        // The response supplies the bucket, region, domain, temporary token,
                        // target path and attachment id used below.
                        OssSignatureBean bean = response.getData();
                        return Observable.create(new io.reactivex.ObservableOnSubscribe<Observable<Integer>>() {
                            @Override
                            public void subscribe(final io.reactivex.ObservableEmitter<Observable<Integer>> e) throws Exception {
                                // The CosServiceFactory cache is cleared before OssConfig is
                                // rewritten below.
                                CosServiceFactory.clearCache();

                                // 初始化OssConfig
                                OssConfigBean ossConfigBean = new OssConfigBean();
                                // When StringUtils.isEmpty is true for the server value, the bucket or region
                                // stored in OssConfigBeanDoKV is used instead.
                                ossConfigBean.setBucketKey(StringUtils.isEmpty(bean.getBucket()) ?
                                        OssConfigBeanDoKV.newInstance().getBucketKey() : bean.getBucket());
                                ossConfigBean.setRegionKey(StringUtils.isEmpty(bean.getRegion()) ?
                                        OssConfigBeanDoKV.newInstance().getRegionKey() : bean.getRegion());
                                ossConfigBean.setDomainKey(bean.getOssDomain());
                                // Saved into the process-wide OssConfig, which the next file's
                                // upload overwrites.
                                OssConfig.getInstance().saveConfig(ossConfigBean);


                                // Temporary credentials are copied into OssConfig before the
                                // CosUploader is created.
                                OssSignatureBean.OssTokenBean tokenBean = bean.getOssToken();
                                OssConfig.getInstance().setExpiredTime(tokenBean.getExpiredTime());
                                OssConfig.getInstance().setStartTime(tokenBean.getStartTime());
                                OssConfig.getInstance().setTmpSecretId(tokenBean.getCredentials().getTmpSecretId());
                                OssConfig.getInstance().setTmpSecretKey(tokenBean.getCredentials().getTmpSecretKey());
                                OssConfig.getInstance().setSessionToken(tokenBean.getCredentials().getSessionToken());

                                CosUploader uploader = new CosUploader();
                                // Uploads to the path the server returned. Success and failure
                                // both emit a notify call carrying 1 or 0 that maps to the same
                                // id, so a failed upload still yields its id. This emitter never
                                // completes; the take(1) below ends the stream.
                                uploader.uploadFile(bean.getPath(), file.getAbsolutePath(), (success, msg) -> {
                                    int id = bean.getId();
                                    if (!success) {
                                        LogUtil.logNativeWarn("上传图片失败");
                                    } else {
                                        LogUtil.logNativeInfo("上传图片成功");
                                    }
                                    e.onNext(ApiService.getInstance().getBaseApi()
                                            .notifyUploadAttachment(id, success ? 1 : 0)
                                            .map(uploadResult -> id)
                                            .subscribeOn(RxSchedulers.mainThread())
                                    );
                                });
                            }
                        });
                    }
                })
                .flatMap(UploadSourceMapper.INSTANCE)//扁平化两次内部循环接口，使结果只包括当前结果
                .take(1L);//因为是单文件上传，所以请求次数为1
    }


    @Override
    public void init(Context context) {

    }

    /**
     * Pairs a file with its list index and its built upload name.
     */
    public static class UploadItem {
        public File file;
        public int index;
        public String name;

        public UploadItem(File file,int index, String name) {
            this.file = file;
            this.index = index;
            this.name = name;
        }
    }
}
