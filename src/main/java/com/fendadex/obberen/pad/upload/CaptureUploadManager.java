/*
 * Keeps a journal of answer screenshots on disk and uploads them to cloud object storage, then
 * links each uploaded object to an evaluation, homework or practice record on the server. The
 * singleton loads the journal into captureList when it is built. addCaptures, updateCaptures,
 * retryLocalImages and deleteUploaded each run an Rx pipeline on the io scheduler that deletes the
 * files of beans already marked uploaded, drops beans whose file is gone, and rewrites captureList
 * and the journal. The first three then ask notifySaveAttachment for a signature for each
 * surviving bean, and configureCosUpload stores the returned credentials in OssConfig and starts
 * CosUploader. When an upload succeeds it calls the matching binding API and marks the bean
 * uploaded in the journal. Every Rx subscription made here goes into one CompositeDisposable that
 * clear() disposes.
 */
package com.fendadex.obberen.pad.upload;

import android.text.TextUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.event2.EventInfo;
import com.fendadex.common.event2.StatusEvent;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.util.FileMd5;
import com.fendadex.common.log.AppLog;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.AnswerCarnieDailyImgBean;
import com.fendadex.obberen.pad.bean.AnswerCarnieQuestionImgBean;
import com.fendadex.obberen.pad.bean.CaptureScreenBean;
import com.fendadex.obberen.pad.bean.OssConfigBean;
import com.fendadex.obberen.pad.bean.OssConfigBeanDoKV;
import com.fendadex.obberen.pad.bean.OssNotifySaveBean;
import com.fendadex.obberen.pad.bean.OssSignatureBean;
import com.fendadex.obberen.pad.bean.SetAnswerChallengeImgBean;
import com.fendadex.obberen.pad.bean.SetAnswerImgBean;
import com.fendadex.obberen.pad.bean.SetEvaluationImgBean;
import com.fendadex.obberen.pad.bugly.BuglyUtils;
import com.fendadex.obberen.pad.cloud.oss.CosUploader;
import com.fendadex.obberen.pad.cloud.oss.OssConfig;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.enums.CaptureScreenEnum;
import com.fendadex.obberen.pad.exception.TencentLiveUploadException;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.StorageUtils;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Sink;
import okio.Source;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 截图上传管理类
 * des：上传步骤：
 * 1.获得capturebean
 * 2.获取oss的签名
 * 3.执行上传
 * 4.上传成功后SetAnswerImgBean，id为 OssSignatureBean的id
 */
public class CaptureUploadManager {

    /**
     * Created by getInstance on its first call and reused after that. Nothing shown resets it, so
     * the constructor's journal load and directory setup happen once per process.
     */
    private static CaptureUploadManager instance;
    /**
     * Starts as the picture directory path and is used to build noMediaDir and journalPath. It is
     * also the object the upload-result callback synchronizes on before it changes captureList.
     */
    private String storageDir = StorageUtils.getPictureDir().getAbsolutePath();
    /**
     * In-memory copy of the journal: every bean not yet pruned, whether uploaded or not. The
     * pipelines replace or extend its contents and then call saveJournal so the file matches.
     * loadJournal fills it with a CopyOnWriteArrayList in every branch.
     */
    private List<CaptureScreenBean> captureList;
    /**
     * File that holds captureList as a JSON array. loadJournal reads it once and saveJournal
     * rewrites the whole file each time.
     */
    private final String journalPath;
    /**
     * Target directory for copyCaptureFile, chosen in the constructor from whether the SD card is
     * available.
     */
    private String cacheDir;
    private final String noMediaDir;
    private final String externalDir;
    private final String externalNoMediaDir;
    /**
     * Holds every subscription started here so that clear() can cancel them. It is null after
     * clear() until getDisposables builds a new one.
     */
    private CompositeDisposable disposables;

    /**
     * Disposing cancels pending pipelines and binding requests. It does not stop an upload already
     * handed to CosUploader, whose result callback later adds a subscription to a fresh composite.
     * The field must be set to null because a disposed CompositeDisposable disposes anything added
     * to it later.
     */
    public void clear() {
        AppLog.verbose("线上作业-clear");
        if (disposables != null) {
            disposables.dispose();
            disposables.clear();
            disposables = null;
        }
    }

    private CaptureUploadManager() {
        // The ".nomedia" entries are created as empty files so the Android media scanner skips the
        // directory.
        noMediaDir = storageDir + File.separator + ".nomedia";
        externalDir = StorageUtils.getPictureDir().getAbsolutePath();
        externalNoMediaDir = externalDir + File.separator + ".nomedia";
        // The journal path is fixed here from the field-initializer value of storageDir; the later
        // reassignment inside the SDCardUtils.isSDCardEnableByEnvironment() branch does not move
        // it.
        journalPath = storageDir + File.separator + "homework_journal";
        // This must come after the journalPath assignment, because loadJournal reads that path.
        captureList = loadJournal();
        // The field is still null at this point, so this assigns a new CompositeDisposable.
        disposables = getDisposables();
        // Both branches create a picture directory and its ".nomedia" marker and then set
        // cacheDir. storageDir and externalDir are both built from StorageUtils.getPictureDir().
        if (SDCardUtils.isSDCardEnableByEnvironment()) {
            storageDir = StorageUtils.getPictureDir().getAbsolutePath();
            FileUtils.createOrExistsDir(storageDir);
            FileUtils.createOrExistsFile(noMediaDir);
            cacheDir = storageDir;
        } else {
            FileUtils.createOrExistsDir(externalDir);
            FileUtils.createOrExistsFile(externalNoMediaDir);
            cacheDir = externalDir;
        }

    }

    /**
     * Builds the composite again after clear() has set it to null, so later add calls always get a
     * live container.
     */
    private CompositeDisposable getDisposables() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    /**
     * This method is not synchronized. The first call builds the manager, which reads the journal
     * from disk on the calling thread.
     */
    public static CaptureUploadManager getInstance() {
        if (instance == null) {
            instance = new CaptureUploadManager();
        }
        return instance;
    }

    /**
     * 上次流程失败，重试一下
     * 线上作业，内容工坊截图上传后，删除本地的图片
     */
    public void retryLocalImages() {
        // 1. 本地有留存的图片需要上传，并在成功后删除
        if (captureList == null || captureList.size() == 0) {
            // With nothing journaled, no request is made and no subscription is added.
            return;
        }
        LogUtil.logNativeInfo("本地图片重传start");

        // The uid is read once here and reused for every bean's object path and for the failure
        // report.
        final String uid = RouterServices
                .getLoginService()
                .getUid();
        // No evaId filter follows, unlike addCaptures and updateCaptures, so homework and
        // evaluation beans are both signed again. buildLocalRetryRequest picks the path and the
        // binding from evaId. toList waits until every bean has been checked, so the journal is
        // rewritten once before any request starts.
        io.reactivex.disposables.Disposable disposable = Observable.fromIterable(captureList)
                .doOnNext(bean -> {
                    // 2. 如果本地图片已上传过，就删除
                    if (bean.getUpload()) {
                        // A bean marked uploaded has its file deleted, so the existence filter
                        // below drops it from the journal. If the delete does not remove the file,
                        // the bean stays and is signed and uploaded again.
                        FileUtils.delete(bean.getFilePath());
                    }
                }).filter(bean -> {
                    // 3. 如果本地没有了图片就移除
                    return FileUtils.isFileExists(bean.getFilePath());
                }).toList().flatMapObservable(list -> {
                    // 本地图片没有移除的话，保存到journal中
                    return replaceAndReturn(list);
                }).flatMap(bean -> {
                    // 4. 上次上传失败的记录，这里直接请求获取签名
                    return buildLocalRetryRequest(uid, bean);
                }).subscribeOn(RxSchedulers.io())
                .subscribe(o -> {
                    // This runs once for each bean whose signature request succeeded. o is the
                    // value returned by the zip function, and the upload itself is still running
                    // in CosUploader.
                    AppLog.verbose("item is" + o.toString());
                    LogUtil.logNativeInfo("本地图片重传succeed");
                }, e -> {
                    // Any error ends the whole stream, including a failed signature response or an
                    // exception thrown while building a request. Beans after the failing one wait
                    // for the next call. Each failure is reported to StatusEvent, the native log
                    // and BuglyUtils.
                    e.printStackTrace();
                    EventInfo eventInfo = new EventInfo();
                    eventInfo.name = uid;
                    eventInfo.key = "本地图片重传失败:" + e.getMessage();
                    StatusEvent.report(117, "data", GsonUtils.toJson(eventInfo), "type", "photo");
                    LogUtil.logNativeVerbose("本地图片重传失败:" + e.getMessage());
                    BuglyUtils.postException(TencentLiveUploadException
                            .createTencentLiveUploadException("-1", -1, "", "本地图片上传重传失败:" + e.getMessage()));
                });
        // The subscription is tracked so that clear() can cancel it.
        getDisposables().add(disposable);

    }

    /**
     * 本地图片重传时，需要重新获取oss的签名
     */
    private io.reactivex.ObservableSource<?> buildLocalRetryRequest(String uid, CaptureScreenBean bean) throws Exception {
        // 测评的时候传递 path： app/student/evaluation/{uid}/{chapterId}_{fileName}
        // name： {chapterId}_{fileName}
        // md5
        // size
        // driver：tencent_oss
        File file = new File(bean.getFilePath());
        long size = FileUtils.getFileLength(bean.getFilePath());
        OssNotifySaveBean notifySaveBean = new OssNotifySaveBean();
        // This plain file name is replaced further down by the name with the chapter prefix, and
        // only that name is sent.
        notifySaveBean.setName(file.getName());
        // A negative length from FileUtils.getFileLength is sent as 0.
        notifySaveBean.setSize(size < 0 ? 0 : size);
        notifySaveBean.setMd5(FileMd5.getFileMd5(file));
        // 测评
        String path = bean.getEvaId() <= 0
                ? "app/student/homework/" + uid + "/" + bean.getChapterId() + "_" + file.getName()
                : "app/student/evaluation/" + uid + "/" + bean.getChapterId() + "_" + file.getName();
        // evaId decides both the object path and the isEvaluation flag passed to
        // configureCosUpload below, so the two always agree. Example: uid 42, chapterId 7 and file
        // shot.jpg give app/student/homework/42/7_shot.jpg when evaId is 0. When evaId is 3 they
        // give app/student/evaluation/42/7_shot.jpg.
        notifySaveBean.setPath(path);
        notifySaveBean.setName(bean.getChapterId() + "_" + file.getName());
        notifySaveBean.setDriver("tencent_oss");

        // zip pairs the single signature response with the bean, so the combiner runs once per
        // bean after the request returns. Its return value is what the subscriber receives.
        return Observable.zip(ApiService.getInstance().getBaseApi().notifySaveAttachment(notifySaveBean)
                , Observable.just(bean)
                , (responseData, oldBean) -> {
                    OssSignatureBean data = responseData.getData();
                    // 5. 请求oss签名成功，或返回失败
                    if (responseData.getCode() == 200 && data != null) {
                        // This starts the upload without waiting for it. The outcome arrives later
                        // in CosUploader's callback, not in this stream.
                        configureCosUpload(oldBean, data, bean.getEvaId() > 0);
                        return Observable.just(data);
                    }
                    BuglyUtils.postException(TencentLiveUploadException
                            .createTencentLiveUploadException(bean.getLiveId(),
                                    bean.getEvaId(),
                                    bean.getTitle(),
                                    "本地图片上传重传失败:my/notifySaveAttachment接口请求失败,无法获取腾讯云的cos签名"));
                    // Throwing inside the combiner turns a non-200 code or missing data into an
                    // error for the whole pipeline.
                    throw new IllegalArgumentException("网络请求失败");
                });
    }

    /**
     * 从磁盘加载此前暂存的截图
     */
    private List<CaptureScreenBean> loadJournal() {
        List<CaptureScreenBean> list;
        File itemFile = new File(journalPath);
        // A missing journal, an empty file, a read failure or invalid JSON each produce an empty
        // list. So a first run or an unreadable journal starts with nothing to retry.
        if (!FileUtils.isFileExists(journalPath)) {
            return new CopyOnWriteArrayList<>();
        }
        try (Source journalSource = okio.Okio.source(itemFile);
             BufferedSource source = okio.Okio.buffer(journalSource)) {
            String itemJson = source.readString(StandardCharsets.UTF_8);
            if (TextUtils.isEmpty(itemJson)) {
                list = new CopyOnWriteArrayList<>();
            } else {
                // The type token asks Gson for a CopyOnWriteArrayList, the same kind of list as
                // the empty-list branches, because pipeline threads later add to and remove from
                // it.
                Type t = new TypeToken<CopyOnWriteArrayList<CaptureScreenBean>>() {
                }.getType();
                list = GsonUtils.getGson().fromJson(itemJson, t);
            }
        } catch (JsonSyntaxException | IOException e) {
            e.printStackTrace();
            list = new CopyOnWriteArrayList<>();
        }
        return list;
    }

    /**
     * 上传测评的图片
     */
    public void addCaptures(List<CaptureScreenBean> captureList) {
        // Nothing is appended or journaled for a null or empty batch.
        if (captureList == null || captureList.size() == 0) {
            return;
        }
        LogUtil.logNativeWarn("测评上传start");
        // The new beans are appended to the shared list. Evaluation beans left from earlier runs
        // therefore go through the evaluation signature step too; homework beans stay listed for
        // the homework upload.
        this.captureList.addAll(captureList);
        // toList collects every bean before replaceWithSaved runs, so the journal is rewritten
        // once, after all beans are checked. Only after that do evaluation beans go on to signing.
        io.reactivex.disposables.Disposable disposable = Observable.fromIterable(this.captureList)
                .doOnNext(bean -> {
                    // 补偿逻辑，已上传成功的图片删除
                    if (bean.getUpload()) {
                        // This is the same pruning as in retryLocalImages: uploaded beans lose
                        // their file here and then fail the existence check below.
                        FileUtils.delete(bean.getFilePath());
                    }
                }).filter(bean -> {
                    // 过滤掉路径不存在的图片
                    return FileUtils.isFileExists(bean.getFilePath());
                }).toList().flatMapObservable(list -> {
                    // 如果图片路径不存在,从journal中去除
                    return replaceWithSaved(list);
                }).filter(bean -> bean.getEvaId() > 0).flatMap(bean -> {
                    // Only beans with evaId > 0 reach this point, and each is signed and uploaded
                    // with isEvaluation set to true.
                    return requestEvaluationSignature(bean);
                }).subscribeOn(RxSchedulers.io())
                .subscribe(o -> {
                    // Logged once per evaluation bean when its signature returns; the upload
                    // finishes later in the CosUploader callback.
                    AppLog.verbose("item is" + o.toString());
                    LogUtil.logNativeInfo("测评图片上传-获取腾讯云cos签名成功");
                }, e -> {
                    // The first error ends the stream for the remaining evaluation beans, which
                    // stay journaled and unuploaded. This path reports through PageEvent instead
                    // of StatusEvent.
                    e.printStackTrace();
                    EventInfo eventInfo = new EventInfo();
                    eventInfo.name = "" + RouterServices
                            .getLoginService()
                            .getUid();
                    eventInfo.key = "测评上传失败:" + e.getMessage();
                    PageEvent.trackEventLastWith(127, "data", GsonUtils.toJson(eventInfo));
                    LogUtil.logNativeVerbose("测评图片上传失败:" + e.getMessage());
                    BuglyUtils.postException(TencentLiveUploadException
                            .createTencentLiveUploadException("-1", -1, "", "测评图片上传失败:" + e.getMessage()));
                });
        getDisposables().add(disposable);
    }

    /**
     * Builds the same attachment notice as buildLocalRetryRequest, but always under the evaluation
     * prefix and with the uid read at call time, then uploads with isEvaluation set to true.
     * Example: uid 42, chapterId 7 and file p.png give path app/student/evaluation/42/7_p.png and
     * name 7_p.png.
     */
    private io.reactivex.ObservableSource<?> requestEvaluationSignature(CaptureScreenBean bean) throws Exception {
        // 测评的时候传递 path： app/student/evaluation/{uid}/{chapterId}_{fileName}
        // name： {chapterId}_{fileName}
        // md5
        // size
        // driver：tencent_oss
        File file = new File(bean.getFilePath());
        long size = FileUtils.getFileLength(bean.getFilePath());
        OssNotifySaveBean notifySaveBean = new OssNotifySaveBean();
        notifySaveBean.setName(file.getName());
        notifySaveBean.setSize(size < 0 ? 0 : size);
        notifySaveBean.setMd5(FileMd5.getFileMd5(file));
        notifySaveBean.setPath("app/student/evaluation/" + RouterServices
                .getLoginService()
                .getUid() + "/" + bean.getChapterId() + "_" + file.getName());
        // This overwrites the plain file name set above, so the server receives the name with the
        // chapter prefix.
        notifySaveBean.setName(bean.getChapterId() + "_" + file.getName());
        notifySaveBean.setDriver("tencent_oss");

        return Observable.zip(ApiService.getInstance().getBaseApi().notifySaveAttachment(notifySaveBean)
                , Observable.just(bean)
                , (responseData, oldBean) -> {
                    OssSignatureBean data = responseData.getData();
                    // 5. 请求oss签名成功，或返回失败
                    if (responseData.getCode() == 200 && data != null) {
                        configureCosUpload(oldBean, data, true);
                        return Observable.just(data);
                    }
                    BuglyUtils.postException(TencentLiveUploadException
                            .createTencentLiveUploadException(bean.getLiveId(),
                                    bean.getEvaId(),
                                    bean.getTitle(),
                                    "测评图片上传失败:my/notifySaveAttachment接口请求失败,无法获取腾讯云的cos签名"));
                    // A failed response is reported to BuglyUtils before the stream errors.
                    // requestOnlineSignature does not make that report.
                    throw new IllegalArgumentException("网络请求失败");
                });
    }

    /**
     * Makes captureList and the journal hold exactly the surviving beans, then emits them from the
     * shared list. With no survivors the journal is saved as an empty JSON array and the stream
     * completes without items.
     */
    private Observable<CaptureScreenBean> replaceWithSaved(List<CaptureScreenBean> list) throws Exception {
        captureList.clear();
        captureList.addAll(list);
        saveJournal(captureList);
        if (captureList.size() == 0) {
            return Observable.empty();
        } else {
            return Observable.fromIterable(captureList);
        }
    }


    /**
     * 把截图复制到缓存目录，删除原文件并更新截图路径
     */
    public void copyCaptureFile(CaptureScreenBean bean, long index) throws IOException {
        // Precondition: the constructor has run, so cacheDir is set, and the bean's path points to
        // a readable file.
        File inFile = new File(bean.getFilePath());
        // Any path that does not end in ".png", for example ".jpeg", gets a ".jpg" name. The bytes
        // are copied unchanged.
        String fileType = bean.getFilePath().endsWith(".png") ? ".png" : ".jpg";
        // Concatenation starts with the cacheDir string, so the numeric parts are joined as text
        // and not added. Example: cacheDir "/pics", uid "42", onlineWorkId 5, page 2, index 0 and
        // ".png" give "/pics/42520.png".
        String outFilePath = cacheDir + File.separator + RouterServices.getLoginService().getUid() + bean.getOnlineWorkId() + bean.getPage() + index + fileType;
        File outFile = new File(outFilePath);
        try (BufferedSource source = okio.Okio.buffer(okio.Okio.source(inFile));
             BufferedSink sink = okio.Okio.buffer(okio.Okio.sink(outFile))) {
            // Copies in 2048-byte chunks until read returns -1. The try-with-resources closes both
            // streams even if a write throws.
            byte[] bytes = new byte[2048];
            int len = -1;
            while (true) {
                len = source.read(bytes);
                if (len == -1) {
                    break;
                }
                sink.write(bytes, 0, len);
            }
            sink.flush();
        }
        // This line is reached only after a complete copy. On an IOException the method throws
        // first, so the original file and the bean's path stay unchanged.
        FileUtils.delete(inFile);
        bean.setFilePath(outFilePath);
    }

    /**
     * 线上作业上传
     */
    public void updateCaptures(List<CaptureScreenBean> mCaptureList, boolean isWithHistory) {
        // The log records whether the batch was non-empty, before the empty case returns.
        LogUtil.logNativeInfo("线上作业-上传start: " + (mCaptureList != null && mCaptureList.size() > 0));
        if (mCaptureList == null || mCaptureList.size() == 0) {
            return;
        }
        // Starting from one dummy item delays selectUploadList until subscription. It and its
        // merge into captureList therefore run on the io scheduler, not on the caller's thread.
        io.reactivex.disposables.Disposable disposable = Observable.just("").flatMap(something -> {
            return selectUploadList(isWithHistory, mCaptureList, something);
        }).doOnNext(bean -> {
            // 补偿逻辑，已上传成功的图片删除
            if (bean.getUpload()) {
                // Uploaded beans lose their file here and are then dropped by the existence
                // filter.
                FileUtils.delete(bean.getFilePath());
            }
        }).filter(bean -> {
            // 过滤掉路径不存在的图片
            return FileUtils.isFileExists(bean.getFilePath());
        }).toList().flatMapObservable(list -> {
            // 如果图片路径不存在,从journal中去除
            if (!isWithHistory) {
                // Earlier captures stay listed and journaled; only this batch is uploaded.
                captureList.addAll(list);
                saveJournal(captureList);
                return Observable.fromIterable(list);
            }
            // With history, captureList already holds the merged list from selectUploadList. This
            // replaces it with the survivors of that merge and emits all of them.
            return replaceAndSaveObservable(list);
        }).filter(bean -> bean.getEvaId() <= 0).flatMap(bean -> {
            // Evaluation beans (evaId > 0) stay in the list and journal but are not uploaded here;
            // addCaptures uploads them.
            return requestOnlineSignature(bean);
        }).subscribeOn(RxSchedulers.io())
                .subscribe(o -> {
                    // Logged once per bean when its signature returns; the upload itself finishes
                    // later.
                    AppLog.verbose("item is" + o.toString());
                    LogUtil.logNativeInfo("线上作业-获取腾讯云cos参数成功,启动腾讯云sdk");
                }, e -> {
                    // The first error stops the remaining beans of the batch. They were already
                    // journaled with upload false, so retryLocalImages can pick them up later.
                    e.printStackTrace();
                    EventInfo eventInfo = new EventInfo();
                    eventInfo.name = "" + RouterServices
                            .getLoginService()
                            .getUid();
                    eventInfo.key = "线上作业上传失败:" + e.getMessage();
                    StatusEvent.report(117, "data", GsonUtils.toJson(eventInfo), "type", "photo");
                    LogUtil.logNativeVerbose("线上作业-上传失败:" + e.getMessage());
                    BuglyUtils.postException(TencentLiveUploadException
                            .createTencentLiveUploadException("-1", -1, "", "测评图片上传失败:" + e.getMessage()));
                });
        getDisposables().add(disposable);
    }

    /**
     * 查找文件路径包含指定文件名的最近截图的文件路径
     */
    public String findLatestFilePath(String filename) {
        // Matching is by substring, so a name fragment matches every path that contains it.
        List<CaptureScreenBean> list = new ArrayList<>();
        if (captureList != null) {
            for (CaptureScreenBean screenBean : captureList) {
                if (screenBean != null && screenBean.getFilePath().contains(filename)) {
                    list.add(screenBean);
                }
            }
        }
        // No match, or a null captureList, gives an empty string.
        if (list.size() == 0) {
            return "";
        }
        if (list.size() == 1) {
            return list.get(0).getFilePath();
        }
        // Picks the largest cutTime. The strict comparison keeps the earlier list entry on ties,
        // so cutTimes 100, 300, 300 return the path of the first bean with 300.
        CaptureScreenBean captureScreenBean = list.get(0);
        for (CaptureScreenBean item : list) {
            if (item.getCutTime() > captureScreenBean.getCutTime()) {
                captureScreenBean = item;
            }
        }
        return captureScreenBean.getFilePath();
    }

    /**
     * 删除已经上传的
     */
    public void deleteUploaded() {
        // Nothing to prune, so no subscription is started.
        if (captureList == null || captureList.size() == 0) {
            return;
        }
        // The same pruning as the upload pipelines, but with no requests. Uploaded files are
        // deleted, beans without a file are dropped, and replaceAll rewrites captureList and the
        // journal with the rest.
        io.reactivex.disposables.Disposable disposable = Observable.fromIterable(captureList)
                .doOnNext(capture -> {
                    // 如果已上传过，则删除本地图片
                    if (capture.getUpload()) {
                        FileUtils.delete(capture.getFilePath());
                    }
                })
                .filter(capture -> {
                    // 2. 如果本地没有了图片就移除
                    return FileUtils.isFileExists(capture.getFilePath());
                }).toList().map(list -> replaceAll(list))
                .subscribeOn(RxSchedulers.io())
                .subscribe(list -> {
                    AppLog.verbose("上传成功的图片都已经删除了");
                }, Throwable::printStackTrace);
        getDisposables().add(disposable);

    }

    /**
     * Serializes the whole list to JSON and replaces the journal: the old file is deleted first
     * and then written again. A write failure is only logged, so the file can stay missing until
     * the next save succeeds, and a load in that state starts empty.
     */
    void saveJournal(List<CaptureScreenBean> list) {
        String result = GsonUtils.getGson().toJson(list);
        File jo = new File(journalPath);
        FileUtils.delete(jo);
        try (Sink journalSink = okio.Okio.sink(jo);
             BufferedSink sink = okio.Okio.buffer(journalSink)
        ) {
            sink.writeString(result, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.logNativeVerbose("saveJournal err:" + e.getMessage());
        }
    }

    /**
     * 上传过程中，本地截图的数量变化
     */
    private Observable<CaptureScreenBean> replaceAndReturn(List<CaptureScreenBean> listFromSP) throws Exception {
        // The same replace-and-save as replaceWithSaved, but it emits from the passed list instead
        // of captureList. Both hold the same beans at this point.
        captureList.clear();
        captureList.addAll(listFromSP);
        saveJournal(captureList);
        if (captureList.size() == 0) {
            return Observable.empty();
        } else {
            return Observable.fromIterable(listFromSP);
        }
    }

    /**
     * Uses raw List types and returns its argument unchanged, so map passes the survivors on to
     * the subscriber.
     */
    private List replaceAll(List captureScreens) {
        captureList.clear();
        captureList.addAll(captureScreens);
        saveJournal(captureList);
        return captureScreens;
    }

    /**
     * 根据list，决定此次需要上传的list
     */
    private io.reactivex.ObservableSource<CaptureScreenBean> selectUploadList(boolean isWithHistory, List<CaptureScreenBean> mCaptureList, String something) throws Exception {
        // Without history, only this batch is uploaded and captureList is not merged here. The later
        // step then appends this batch's surviving beans to captureList and the journal, next to the
        // earlier ones.
        if (!isWithHistory) {
            LogUtil.logNativeInfo("线上作业-当前是错题重练,不需要上传历史图片:");
            return Observable.fromIterable(mCaptureList);
        } else {
            LogUtil.logNativeInfo("线上作业-当前提交全部图片");
            // With history, the batch is appended to the shared list and the whole list is
            // emitted, so captures journaled by earlier runs are uploaded with it. A bean passed
            // again is appended again, because addAll does not check for duplicates.
            captureList.addAll(mCaptureList);
            return Observable.fromIterable(captureList);
        }
    }

    /**
     * 线上作业上传前，申请腾讯云的cos签名
     */
    private io.reactivex.ObservableSource<?> requestOnlineSignature(CaptureScreenBean bean) throws Exception {
        LogUtil.logNativeInfo("线上作业-启动上传腾讯云,获取腾讯云的cos签名");
        File file = new File(bean.getFilePath());
        long size = FileUtils.getFileLength(bean.getFilePath());
        OssNotifySaveBean notifySaveBean = new OssNotifySaveBean();
        notifySaveBean.setSize(size < 0 ? 0 : size);
        notifySaveBean.setMd5(FileMd5.getFileMd5(file));
        String prefix = "app/student/homework/";
        // The prefix depends on logId and capture type. logId <= 0 gives homework, logId > 0 with
        // ParkPractice gives parkPractice, and logId > 0 with any other type gives youngUpSmall.
        // Example: logId 9, ParkHomeWork, uid 42, chapterId 7 and file a.jpg give
        // app/student/youngUpSmall/42/7_a.jpg.
        if (bean.getLogId() > 0) {
            if (bean.getCaptureScreenEnum() == CaptureScreenEnum.ParkPractice) {
                prefix = "app/student/parkPractice/";
            } else {
                prefix = "app/student/youngUpSmall/";
            }
        }
        notifySaveBean.setPath(prefix + RouterServices
                .getLoginService()
                .getUid() + "/" + bean.getChapterId() + "_" + file.getName());
        // The name is set only once here, already with the chapter prefix.
        notifySaveBean.setName(bean.getChapterId() + "_" + file.getName());
        notifySaveBean.setDriver("tencent_oss");

        return Observable.zip(ApiService.getInstance().getBaseApi().notifySaveAttachment(notifySaveBean)
                , Observable.just(bean)
                , (responseData, oldBean) -> {
                    OssSignatureBean data = responseData.getData();
                    // 5. 请求oss签名成功，或返回失败
                    if (responseData.getCode() == 200 && data != null) {
                        configureCosUpload(oldBean, data, false);
                        return Observable.just(data);
                    }
                    // A non-200 code or missing data errors the stream without a separate
                    // BuglyUtils report.
                    throw new IllegalArgumentException("网络请求失败");
                });
    }

    /**
     * 配置腾讯云上传图片
     */
    private void configureCosUpload(CaptureScreenBean bean, OssSignatureBean firstData, boolean isEvaluation) {
        // OssConfig is a shared singleton. Each call overwrites its bucket, region, domain and
        // temporary credentials, so it holds the values from the most recent signature response.
        OssConfigBean ossConfigBean = new OssConfigBean();
        // Bucket and region come from the local store, and the domain comes from the signature
        // response.
        ossConfigBean.setBucketKey(OssConfigBeanDoKV.newInstance().getBucketKey());
        ossConfigBean.setRegionKey(OssConfigBeanDoKV.newInstance().getRegionKey());
        ossConfigBean.setDomainKey(firstData.getOssDomain());
        OssConfig.getInstance().saveConfig(ossConfigBean);
        OssSignatureBean.OssTokenBean tokenBean = firstData.getOssToken();
        // The temporary credentials and their start and expiry times come from the token in the
        // response.
        OssConfig.getInstance().setExpiredTime(tokenBean.getExpiredTime());
        OssConfig.getInstance().setStartTime(tokenBean.getStartTime());
        OssConfig.getInstance().setTmpSecretId(tokenBean.getCredentials().getTmpSecretId());
        OssConfig.getInstance().setTmpSecretKey(tokenBean.getCredentials().getTmpSecretKey());
        OssConfig.getInstance().setSessionToken(tokenBean.getCredentials().getSessionToken());
        CosUploader uploader = new CosUploader();
        LogUtil.logNativeInfo("图片上传-腾讯云sdk上传参数[cosPath: " + firstData.getPath() + "] ");
        LogUtil.logNativeInfo("图片上传-腾讯云sdk上传参数[filePath: " + bean.getFilePath() + "] ");
        // The object path is the path the server returned, not the one built into the request, and
        // the local file is the bean's current path.
        uploader.uploadFile(firstData.getPath(),
                bean.getFilePath(),
                new CosUploader.ErrorCallback() {
                    @Override
                    public void onProgress(float percent) {

                    }

                    // Upload errors are only reported. The bean stays not uploaded in the journal,
                    // so a later retry or upload call picks it up again.
                    @Override
                    public void onError(String errorMsg) {
                        // 记录异常
                        BuglyUtils.postException(TencentLiveUploadException
                                .createTencentLiveUploadException(bean.getLiveId(),
                                        bean.getEvaId(),
                                        bean.getTitle(),
                                        "腾讯云sdk图片上传失败:" + errorMsg));
                    }

                    @Override
                    public void onResult(boolean taskDone, String resultInfo) {
                        // ab becomes true only after notifyUploadAttachment has returned with
                        // taskDone true. The error handler uses it to tell a failure in the
                        // binding request apart from one at or before the notify step.
                        AtomicBoolean ab = new AtomicBoolean(false);
                        // The server is told the outcome in both cases, 1 for done and 0 for
                        // failed. Only after that call returns does a failed task become an error.
                        Observable observable = ApiService.getInstance()
                                .getBaseApi()
                                .notifyUploadAttachment(firstData.getId(), taskDone ? 1 : 0)
                                .flatMap(responseData -> {
                                    if (!taskDone) {
                                        throw new Exception("上传文件到腾讯云失败！！！");
                                    }
                                    ab.set(true);
                                    // Binding target: isEvaluation calls setEvaluationImage.
                                    // Otherwise logId > 0 with ParkHomeWork, ParkPractice or any
                                    // other type calls the carnie-question, carnie-daily or
                                    // challenge API. logId <= 0 calls setAnswerImg on the Aic API.
                                    if (isEvaluation) {
                                        SetEvaluationImgBean setEvaluationImgBean = new SetEvaluationImgBean();
                                        setEvaluationImgBean.setEvaId(bean.getEvaId());
                                        // Evaluations use the bean's page as the question index.
                                        setEvaluationImgBean.setQuestionIndex(bean.getPage());
                                        setEvaluationImgBean.setUserId(RouterServices
                                                .getLoginService()
                                                .getUid() + "");
                                        setEvaluationImgBean.setAnswerImgId(firstData.getId());
                                        setEvaluationImgBean.setCutTime(bean.getCutTime());
                                        LogUtil.logNativeInfo("线上作业-测评的答题截图上传");
                                        return ApiService.getInstance().getBaseApi().setEvaluationImage(setEvaluationImgBean);
                                    } else {
                                        if (bean.getLogId() > 0) {
                                            if (bean.getCaptureScreenEnum() == CaptureScreenEnum.ParkHomeWork) {
                                                // 游乐园作业
                                                AnswerCarnieQuestionImgBean carnieQuestionImgBean = new AnswerCarnieQuestionImgBean();
                                                // Integer.valueOf throws for a liveId that is not
                                                // numeric. Inside flatMap that becomes an error for
                                                // the handler below.
                                                carnieQuestionImgBean.setCnId(Integer.valueOf(bean.getLiveId()));
                                                carnieQuestionImgBean.setType(bean.getCapType());
                                                carnieQuestionImgBean.setAnswerImgId(firstData.getId());
                                                carnieQuestionImgBean.setLogId(bean.getLogId());
                                                // The question index is capped at 3: 5 becomes 3 and
                                                // 2 stays 2.
                                                carnieQuestionImgBean.setQuestionIndex(bean.getQuestionIndex() <= 3 ? bean.getQuestionIndex() : 3);
                                                carnieQuestionImgBean.setCutTime(bean.getCutTime());
                                                LogUtil.logNativeInfo("游乐园作业的答题截图上传");
                                                return ApiService.getInstance().getBaseApi().setCarnieQuestionImg(carnieQuestionImgBean);
                                            } else if (bean.getCaptureScreenEnum() == CaptureScreenEnum.ParkPractice) {
                                                // 每日一练
                                                AnswerCarnieDailyImgBean answerCarnieDailyImgBean = new AnswerCarnieDailyImgBean();
                                                answerCarnieDailyImgBean.setAnswerImgId(firstData.getId());
                                                answerCarnieDailyImgBean.setLogId(bean.getLogId());
                                                // The daily practice passes questionIndex without
                                                // the cap.
                                                answerCarnieDailyImgBean.setQuestionIndex(bean.getQuestionIndex());
                                                LogUtil.logNativeInfo("每日一练的答题截图上传");
                                                return ApiService.getInstance().getBaseApi().setCarnieDailyImg(answerCarnieDailyImgBean);
                                            } else {
                                                SetAnswerChallengeImgBean challengeImgBean = new SetAnswerChallengeImgBean();
                                                // The challenge binding uses page as the question
                                                // index, not questionIndex.
                                                challengeImgBean.setQuestionIndex(bean.getPage());
                                                challengeImgBean.setLogId(bean.getLogId());
                                                challengeImgBean.setType(bean.getCapType());
                                                challengeImgBean.setCutTime(bean.getCutTime());
                                                challengeImgBean.setAnswerImgId(firstData.getId());
                                                LogUtil.logNativeInfo("线上作业-幼升小的答题截图上传");
                                                return ApiService
                                                        .getInstance()
                                                        .getBaseApi()
                                                        .setAnswerChallengeImg(challengeImgBean);
                                            }
                                        } else {
                                            SetAnswerImgBean answerImgBean = new SetAnswerImgBean();
                                            answerImgBean.setUserOnlineWorkId(bean.getUserOnlineWorkId());
                                            answerImgBean.setAnswerImgId(firstData.getId());
                                            answerImgBean.setOnlineWorkId(bean.getOnlineWorkId());
                                            answerImgBean.setCutTime(bean.getCutTime());
                                            answerImgBean.setLevel(bean.getLevel());
                                            answerImgBean.setUserId(RouterServices
                                                    .getLoginService()
                                                    .getUid() + "");
                                            answerImgBean.setLiveId(bean.getLiveId());
                                            answerImgBean.setType(bean.getType());
                                            LogUtil.logNativeInfo("线上作业-内容巩固截图上传");
                                            // Only this branch uses getAicApi; every other binding
                                            // uses getBaseApi.
                                            return ApiService.getInstance().getAicApi().setAnswerImg(answerImgBean);
                                        }
                                    }
                                })
                                .subscribeOn(RxSchedulers.io());
                        io.reactivex.disposables.Disposable subscribe = observable.subscribe((Consumer<HttpResponse>) o -> {
                            // Locking storageDir serializes the journal update across upload
                            // callbacks that lock the same object.
                            synchronized (storageDir) {
                                // On 200, List.remove drops the bean by equals, and adding it back
                                // moves it to the end with upload set to true. The journal then
                                // records it, so the next retry, upload or deleteUploaded call
                                // deletes its file.
                                if (o.getCode() == 200) {
                                    AppLog.error("图片上传成功了,更新本地缓存");
                                    captureList.remove(bean);
                                    bean.setUpload(true);
                                    captureList.add(bean);
                                    saveJournal(captureList);
                                } else {
                                    // A non-200 binding response is only reported. The bean stays
                                    // unuploaded in the journal and is sent again later.
                                    BuglyUtils.postException(TencentLiveUploadException
                                            .createTencentLiveUploadException(bean.getLiveId(),
                                                    bean.getEvaId(),
                                                    bean.getTitle(),
                                                    "图片上传更新后台配置的接口(setAnswerImg)请求失败"));
                                }
                            }
                        }, (Consumer<Throwable>) error -> {
                            // The stack trace is printed only in debug builds, but the reporting
                            // below runs in every build.
                            if (KLConfigs.isDebug()) {
                                error.printStackTrace();
                            }
                            EventInfo eventInfo = new EventInfo();
                            eventInfo.name = "" + RouterServices
                                    .getLoginService()
                                    .getUid();
                            eventInfo.key = "线上作业上传失败: " + error.getMessage();
                            StatusEvent.report(117, "data", GsonUtils.toJson(eventInfo), "type", "photo");
                            LogUtil.logNativeVerbose("图片上传-腾讯云配置失败: " + error.getMessage());
                            BuglyUtils.postException(TencentLiveUploadException
                                    .createTencentLiveUploadException(bean.getLiveId(),
                                            bean.getEvaId(),
                                            bean.getTitle(),
                                            (ab.get() ? "图片上传更新后台配置(notifyUpTtachment)请求失败:" : "图片上传更新后台配置(setAnswerImg)请求失败:")
                                                    + error.getMessage()
                                                    + ",参数配置：" + bean.toString()
                                                    + ",answerImgId:" + firstData.getId()));
                        });
                        // Tracked so that clear() can cancel the pending notify and binding
                        // requests.
                        getDisposables().add(subscribe);
                    }
                });
    }

    /**
     * 该函数把看到的本地list内容，保存到journal中
     */
    private Observable<CaptureScreenBean> replaceAndSaveObservable(List<CaptureScreenBean> listFromSP) throws Exception {
        // The same as replaceWithSaved. updateCaptures uses it when earlier captures are included.
        captureList.clear();
        captureList.addAll(listFromSP);
        saveJournal(captureList);
        if (captureList.size() == 0) {
            return Observable.empty();
        } else {
            return Observable.fromIterable(captureList);
        }
    }
}
