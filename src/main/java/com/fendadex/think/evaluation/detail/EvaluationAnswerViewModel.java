/*
 * Backs the evaluation answer screen: it submits each question's answer, uploads the answer
 * screenshot through cloud object storage, and fetches report data. Results reach the UI through
 * one shared MutableLiveData of LiveDataKey, where the key tells which flow produced the entry.
 * Requests bound with AutoDispose to this ViewModel are cancelled with it. Callbacks that run on
 * the main thread use setValue, and callbacks left on background threads use postValue. Only
 * getLiveData creates the LiveData, so it must be called before any request finishes.
 */
package com.fendadex.think.evaluation.detail;

import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hjq.toast.ToastUtils;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.common.event2.EventInfo;
import com.fendadex.common.event2.StatusEvent;
import com.fendadex.common.util.FileMd5;
import com.fendadex.common.util.NetworkTypes;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.common.viewmodel.SingleDataBinder;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.cloud.oss.CosUploader;
import com.fendadex.obberen.pad.cloud.oss.OssConfig;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.CaptureScreenBean;
import com.fendadex.obberen.pad.bean.CorrectBean;
import com.fendadex.obberen.pad.bean.OssConfigBean;
import com.fendadex.obberen.pad.bean.OssConfigBeanDoKV;
import com.fendadex.obberen.pad.bean.OssNotifySaveBean;
import com.fendadex.obberen.pad.bean.OssSignatureBean;
import com.fendadex.obberen.pad.bean.ReportDataBean;
import com.fendadex.obberen.pad.bean.ReportTopicDataBean;
import com.fendadex.obberen.pad.bean.SetEvaluationAnswerBean;
import com.fendadex.obberen.pad.bean.SetEvaluationImgBean;
import com.fendadex.obberen.pad.bean.UserBeanDoKV;
import com.fendadex.obberen.pad.bean.request.RequestChineseEvaluationDetail;
import com.fendadex.obberen.pad.bean.request.RequestEvaluationChineseAnswer;
import com.fendadex.obberen.pad.bean.request.RequestGradeEvaluationLogList;
import com.fendadex.obberen.pad.bugly.BuglyUtils;
import com.fendadex.obberen.pad.exception.HomeworkAnswerUploadException;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class EvaluationAnswerViewModel extends LoadingViewModel {

    /**
     * The single result channel. Key 1 carries answer-submission results, key 2 the delayed
     * signal, key 3 screenshot-upload results and key 4 report-topic data. For keys 1 and 3, data
     * is 1 when the server code is 200 and 2 otherwise. Failure entries, and every key-3 entry,
     * also carry the CaptureScreenBean as value.
     */
    private MutableLiveData<LiveDataKey> liveData;

    /**
     * When condition is true the answer goes to the Aic API as an int flag with a parsed numeric
     * user id. Otherwise it goes to the base API with the boolean answer and the uid as returned.
     * Both paths report under key 1.
     */
    public void submitAnswer(CaptureScreenBean captureScreenBean, boolean condition) {
        if (condition) {
            submitChineseAnswer(captureScreenBean);
        } else {
            submitAnswerV1(captureScreenBean);
        }
    }

    /**
     * Only logs the response and prints any error. Nothing is written to liveData, so callers get
     * no result from this call.
     */
    public void fetchStageResult(int evaId) {
        ApiService.getInstance().getBaseApi().getStageEvaluationResult(evaId)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(response -> {
                    AppLog.debug("阶段测评 result is " + response.toString());
                }, Throwable::printStackTrace);
    }

    /**
     * Chain: file path, then MD5 of the file, then the signature request, then the upload, all
     * subscribed on the io scheduler. The success handler only logs. The real upload result is
     * posted later from saveAnswerImage, onUploadSuccess or onUploadFailure. Any error from
     * hashing, the signature call or a non-200 signature response ends up in onOssConfigError as
     * key 3 with data 2.
     */
    public void uploadScreenshot(CaptureScreenBean cutTime, boolean isChinease) {
        Observable.just(cutTime.getFilePath())
                .map(filePath -> FileMd5.getFileMd5(new File(filePath)))
                .flatMap(md5 -> buildOssSignatureRequest(cutTime, isChinease, md5))
                .subscribeOn(RxSchedulers.io())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(o1 -> {
                    LogUtil.logNativeInfo("线上测评");
                }, e1 -> {
                    onOssConfigError(cutTime, e1);
                });
    }

    /**
     * Created lazily on first call. Later calls return the same instance, so every observer and
     * every flow shares it.
     */
    public MutableLiveData<LiveDataKey> getLiveData() {
        if (liveData == null) {
            liveData = new MutableLiveData<>();
        }
        return liveData;
    }

    /**
     * Sends the same request fields as submitAnswerV1, but to correctEvaluationAnswer, and expects
     * a CorrectBean back. On success it also records an analytics event. That event uses the
     * answer count and question index from the response, the answer's correctness and the isSkip
     * flag.
     */
    public void correctAnswer(CaptureScreenBean answer, boolean isSkip) {
        SetEvaluationAnswerBean answerBean = new SetEvaluationAnswerBean();
        answerBean.setAnswer(answer.getAnswerValue());
        answerBean.setEvaId(answer.getEvaId());
        answerBean.setQuestionIndex(answer.getPage());
        answerBean.setTimeLong(answer.getTime());
        answerBean.setUserId(RouterServices.getLoginService().getUid());

        ApiService.getInstance().getBaseApi().correctEvaluationAnswer(answerBean)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<CorrectBean>>(this) {
                    @Override
                    public boolean onFailure(Throwable e) {
                        // 上传题目失败
                        BuglyUtils.postException(HomeworkAnswerUploadException.createHomeworkAnswerUploadException(answer.getEvaId(), e.getMessage()));
                        PageEvent.trackEventLastWith(83, "failReason", e.getMessage());
                        // A failed request is reported as key 1, data 2. The answer is attached as
                        // value, unlike the success entry below.
                        LiveDataKey liveDataKey = new LiveDataKey();
                        liveDataKey.setKey(1).setData(2).setValue(answer);
                        liveData.setValue(liveDataKey);
                        return true;
                    }

                    @Override
                    public void onSuccess(HttpResponse<CorrectBean> response) {
                        LiveDataKey liveDataKey = new LiveDataKey();
                        // A response that arrives as success but with a non-200 code still maps to
                        // failure. For example, code 500 gives key 1, data 2.
                        liveDataKey.setKey(1).setData(response.getCode() == 200 ? 1 : 2);
                        liveData.setValue(liveDataKey);

                        // The LiveData entry above is posted whether or not data is present.
                        // Analytics are sent only when the response carries a CorrectBean.
                        if (response.getData() != null) {
                            int times = response.getData().getAnswerTimes();
                            int number = response.getData().getQuestionIndex();
                            EventTracker.track(69,
                                    "evaStep", GlobalState.pageIndex,
                                    "evaName", GlobalState.currentKey,
                                    "answers_situation", answer.getAnswerValue() ? "正确" : "错误",
                                    "answer_times", times,
                                    "questionNumber", number,
                                    "isQuit", isSkip ? "是" : "否");
                        }
                    }
                });
    }

    private void submitChineseAnswer(CaptureScreenBean answer) {
        RequestEvaluationChineseAnswer answerBean = new RequestEvaluationChineseAnswer();
        // This endpoint takes the answer as an int, so true becomes 1 and false becomes 0.
        answerBean.setAnswer(answer.getAnswerValue() ? 1 : 0); // 正确
        answerBean.setEvaId(answer.getEvaId());
        answerBean.setQuestionIndex(answer.getPage());
        answerBean.setTimeLong(answer.getTime());
        // The Aic request needs a numeric user id, so the login uid is converted with
        // NetworkTypes.parseInt.
        answerBean.setUserId(NetworkTypes.parseInt(RouterServices.getLoginService().getUid()));

        // Success and failure handling match submitAnswerV1. Only the endpoint and the request
        // type differ.
        ApiService.getInstance().getAicApi().setChineseEvaluationAnswer(answerBean)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<JsonElement>>(this) {
                    @Override
                    public boolean onFailure(Throwable e) {
                        // 上传题目失败
                        BuglyUtils.postException(HomeworkAnswerUploadException.createHomeworkAnswerUploadException(answer.getEvaId(), e.getMessage()));
                        PageEvent.trackEventLastWith(83, "failReason", e.getMessage());
                        LiveDataKey liveDataKey = new LiveDataKey();
                        liveDataKey.setKey(1).setData(2).setValue(answer);
                        liveData.setValue(liveDataKey);
                        return true;
                    }

                    @Override
                    public void onSuccess(HttpResponse<JsonElement> response) {
                        LiveDataKey liveDataKey = new LiveDataKey();
                        liveDataKey.setKey(1).setData(response.getCode() == 200 ? 1 : 2);
                        liveData.setValue(liveDataKey);
                    }
                });
    }

    /**
     * Base-API answer submission. It uses the same request building as correctAnswer but sends no
     * analytics on success.
     */
    private void submitAnswerV1(CaptureScreenBean answer) {
        SetEvaluationAnswerBean answerBean = new SetEvaluationAnswerBean();
        answerBean.setAnswer(answer.getAnswerValue());
        answerBean.setEvaId(answer.getEvaId());
        answerBean.setQuestionIndex(answer.getPage());
        answerBean.setTimeLong(answer.getTime());
        answerBean.setUserId(RouterServices.getLoginService().getUid());

        ApiService.getInstance().getBaseApi().setEvaluationAnswer(answerBean)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<JsonElement>>(this) {
                    @Override
                    public boolean onFailure(Throwable e) {
                        // 上传题目失败
                        BuglyUtils.postException(HomeworkAnswerUploadException.createHomeworkAnswerUploadException(answer.getEvaId(), e.getMessage()));
                        PageEvent.trackEventLastWith(83, "failReason", e.getMessage());
                        LiveDataKey liveDataKey = new LiveDataKey();
                        liveDataKey.setKey(1).setData(2).setValue(answer);
                        liveData.setValue(liveDataKey);
                        return true;
                    }

                    @Override
                    public void onSuccess(HttpResponse<JsonElement> response) {
                        LiveDataKey liveDataKey = new LiveDataKey();
                        liveDataKey.setKey(1).setData(response.getCode() == 200 ? 1 : 2);
                        liveData.setValue(liveDataKey);
                    }
                });
    }

    /**
     * 构造OSS签名请求
     */
    private ObservableSource<?> buildOssSignatureRequest(CaptureScreenBean cutTime, boolean isChinease, String md5) throws Exception {
        // Builds the save-attachment record for the screenshot: name, size and MD5 first, then the
        // storage path, a prefixed name and the driver.
        File f = new File(cutTime.getFilePath());
        long fileSize = FileUtils.getFileLength(cutTime.getFilePath());
        OssNotifySaveBean ossNotifySaveBean = new OssNotifySaveBean();
        ossNotifySaveBean.setName(f.getName());
        // FileUtils reports a negative length when it cannot read the file, so a missing file is
        // sent with size 0 instead of a negative number.
        ossNotifySaveBean.setSize(fileSize < 0 ? 0 : fileSize);
        ossNotifySaveBean.setMd5(md5);

        // fileName keeps the leading separator, so "/sdcard/x/123.png" gives "/123.png" and the path
        // ends in "playback_student//123.png". A file path with no separator makes lastIndexOf
        // return -1, and substring(-1) throws StringIndexOutOfBoundsException.
        String fileName = cutTime.getFilePath().substring(cutTime.getFilePath().lastIndexOf(File.separator));
        String path = "app/student/evaluation/" + RouterServices.getLoginService().getUid() + "/playback_student/" + fileName;
        ossNotifySaveBean.setPath(path);
        // Replaces the name set above with a chapter-prefixed one. For example, chapter 7 and file
        // 123.png give "7_123.png".
        ossNotifySaveBean.setName(cutTime.getChapterId() + "_" + f.getName());
        ossNotifySaveBean.setDriver("tencent_oss");

        // 获取OSS授权参数
        Observable<HttpResponse<OssSignatureBean>> httpResponseObservable = ApiService.getInstance().getBaseApi().notifySaveAttachment(ossNotifySaveBean);
        Observable<CaptureScreenBean> screenSource = Observable.just(cutTime);
        // The just() source emits one item, so zip emits at most one pair. The combiner then runs
        // onSignatureResponse once per screenshot.
        return Observable.zip(httpResponseObservable, screenSource, (response, screenBean) -> onSignatureResponse(cutTime, isChinease, response, screenBean));
    }

    /**
     * 收到OSS签名
     */
    private Object onSignatureResponse(CaptureScreenBean cutTime, boolean isChinease, HttpResponse response, CaptureScreenBean screenBean) throws Exception {
        // 拿到OSS签名
        OssSignatureBean data = (OssSignatureBean) response.getData();
        if (response.getCode() == 200 && data != null) {
            uploadImageToOss(cutTime, data, isChinease);
            return data;
        }
        // Any other code or null data fails the chain with IllegalArgumentException. The upload is
        // started as a side effect only when the code is 200 and data is non-null. Its outcome
        // reaches observers only through saveAnswerImage.
        throw new IllegalArgumentException("网络请求失败");
    }

    /**
     * 上传图片到OSS
     *
     * @param data 腾讯云的参数
     */
    private void uploadImageToOss(CaptureScreenBean cutTime,
                                  OssSignatureBean data,
                                  boolean isChinease) {
        // 配置OSS参数
        OssConfigBean bean = new OssConfigBean();
        // Bucket and region come from locally stored settings, and only the domain comes from this
        // response. The combined config is saved to the shared OssConfig singleton before the
        // upload starts.
        bean.setBucketKey(OssConfigBeanDoKV.newInstance().getBucketKey());
        bean.setRegionKey(OssConfigBeanDoKV.newInstance().getRegionKey());
        bean.setDomainKey(data.getOssDomain());
        OssConfig.getInstance().saveConfig(bean);

        OssSignatureBean.OssTokenBean token = data.getOssToken();
        // The temporary credentials from this signature response replace whatever OssConfig held
        // before. Each screenshot upload therefore refreshes them.
        OssConfig.getInstance().setExpiredTime(token.getExpiredTime());
        OssConfig.getInstance().setStartTime(token.getStartTime());
        OssConfig.getInstance().setTmpSecretId(token.getCredentials().getTmpSecretId());
        OssConfig.getInstance().setTmpSecretKey(token.getCredentials().getTmpSecretKey());
        OssConfig.getInstance().setSessionToken(token.getCredentials().getSessionToken());

        // 保存图片到OSS
        CosUploader cosUploader = new CosUploader();
        // The target key is the path returned by the server in data, not the path computed in
        // buildOssSignatureRequest. The callback's success flag decides which branch
        // saveAnswerImage takes.
        cosUploader.uploadFile(data.getPath(), cutTime.getFilePath(), (success, cosPath) -> {
            saveAnswerImage(cutTime, data, isChinease, success, cosPath);
        });
    }

    /**
     * 保存本轮的答案
     */
    private void saveAnswerImage(CaptureScreenBean cutTime,
                                 OssSignatureBean data,
                                 boolean isChinease,
                                 boolean success,
                                 String cosPath) {
        if (success) {
            // Marks the attachment id as uploaded with status 1. Only then does flatMap save the
            // image record, so no record is written for an attachment the server has not
            // confirmed.
            ApiService.getInstance().getBaseApi().notifyUploadAttachment(data.getId(), 1)
                    .flatMap(httpResponse -> {
                        SetEvaluationImgBean setEvaluationImgBean = new SetEvaluationImgBean();
                        setEvaluationImgBean.setEvaId(cutTime.getEvaId());
                        // The record links the attachment id to the evaluation, question index,
                        // user and cut time of this screenshot.
                        AppLog.debug("测评 上传 page is " + cutTime.getPage());
                        setEvaluationImgBean.setQuestionIndex(cutTime.getPage());
                        setEvaluationImgBean.setUserId(RouterServices.getLoginService().getUid());
                        setEvaluationImgBean.setAnswerImgId(data.getId());
                        setEvaluationImgBean.setCutTime(cutTime.getCutTime());
                        // The image record goes to the same API family as the answer itself: Aic
                        // for the isChinease flow, base otherwise.
                        if (isChinease) {
                            return ApiService.getInstance().getAicApi().setChineseEvaluationImage(setEvaluationImgBean);
                        } else {
                            return ApiService.getInstance().getBaseApi().setEvaluationImage(setEvaluationImgBean);
                        }
                    })
                    .subscribeOn(RxSchedulers.io())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(response -> {
                        onUploadSuccess(cutTime, response);
                    }, e -> {
                        onUploadFailure(cutTime, e);
                    });
        } else {
            // The storage upload itself failed. It is reported as status event 117 with the uid,
            // then posted as key 3, data 2 with the screenshot attached.
            EventInfo info = new EventInfo();
            info.name = RouterServices.getLoginService().getUid();
            info.key = "线上测评上传腾讯云失败";
            StatusEvent.report(117, "data", GsonUtils.toJson(info), "type", "answer");

            LogUtil.logNativeVerbose("网络请求失败");
            LiveDataKey liveDataKey = new LiveDataKey();
            liveDataKey.setKey(3).setData(2).setValue(cutTime);
            liveData.setValue(liveDataKey);
        }
    }

    /**
     * 腾讯云配置失败了
     */
    private void onOssConfigError(CaptureScreenBean cutTime, Throwable e) throws Exception {
        // Covers every failure before the upload starts: hashing, the signature request or a
        // non-200 signature response. postValue is used because the error arrives on a background
        // thread.
        PageEvent.trackEventLastWith(83, "failReason", e.getMessage());
        LogUtil.logNativeVerbose("线上测评:腾讯云配置失败了:" + e.getMessage());
        LiveDataKey liveDataKey = new LiveDataKey();
        liveDataKey.setKey(3).setData(2).setValue(cutTime);
        liveData.postValue(liveDataKey);
    }

    /**
     * oss上传失败了
     */
    private void onUploadFailure(CaptureScreenBean cutTime, Throwable e) throws Exception {
        // Reached when the notify call or the image-record call fails after a successful storage
        // upload. It reports the same event and key-3 failure entry as a failed storage upload.
        EventInfo info = new EventInfo();
        info.name = RouterServices.getLoginService().getUid();
        info.key = "线上作业上传失败:" + e.getMessage();
        StatusEvent.report(117, "data", GsonUtils.toJson(info), "type", "answer");

        LogUtil.logNativeVerbose("线上测评:腾讯云sdk的图片上传失败:" + e.getMessage());
        PageEvent.trackEventLastWith(83, "failReason", e.getMessage());
        LiveDataKey liveDataKey = new LiveDataKey();
        liveDataKey.setKey(3).setData(2).setValue(cutTime);
        liveData.postValue(liveDataKey);
    }

    /**
     * oss上传完成
     */
    private void onUploadSuccess(CaptureScreenBean cutTime, HttpResponse response) throws Exception {
        AppLog.error("图片上传成功了,更新本地缓存");

        LiveDataKey liveDataKey = new LiveDataKey();
        // The screenshot is always attached. A 200 code gives data 1, and any other code gives
        // data 2, for example 401 gives key 3, data 2.
        liveDataKey.setKey(3).setData(response.getCode() == 200 ? 1 : 2).setValue(cutTime);
        liveData.postValue(liveDataKey);
    }

    /**
     * 延迟通知
     */
    public void triggerDelayedPost(int evaStep) {
        // Emits one empty string after 3200 ms and posts it as key 2. delay runs on RxJava's
        // computation scheduler, so postLiveDataKey must use postValue. Clearing the ViewModel
        // before the delay ends cancels the post through AutoDispose.
        Observable.just("")
                .delay(3200L, TimeUnit.MILLISECONDS)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(s -> {
                    postLiveDataKey(s);
                });
    }

    private void postLiveDataKey(String s) throws Exception {
        // Key 2 entries carry the emitted string as data and no value.
        LiveDataKey liveDataKey = new LiveDataKey();
        liveDataKey.setKey(2).setData(s);
        liveData.postValue(liveDataKey);
    }

    /**
     * Unlike the other requests, the result is not written to liveData. The caller consumes it
     * through the returned SingleDataBinder built by the parent's toSingleDataObserver.
     */
    public SingleDataBinder<JsonObject> fetchChineseDetail(RequestChineseEvaluationDetail requestChineseEvaluationDetail) {
        SingleDataBinder<JsonObject> binder = ApiService.getInstance().getAicApi().getChineseEvaluationDetail(requestChineseEvaluationDetail)
                .compose(RxUtils.transformer())
                .as(toSingleDataObserver());
        return binder;
    }

    /**
     * 上报用户的体验课信息
     *
     * @param evaStage  测评阶段
     * @param evaStep   上报的测评步骤
     * @param evaName   上报的测评名称
     * @param firstTime 上报的首次时间
     */
    public void reportExperienceClass(int evaStage, String evaStep, String evaName, String firstTime) {
        // Without cached user data the method shows a toast and sends no request, so no analytics
        // event is recorded.
        if (UserBeanDoKV.newInstance().getData() == null) {
            ToastUtils.show("数据加载异常");
            return;
        }
        String uid = RouterServices.getLoginService().getUid();
        ApiService.getInstance().getBaseApi().getReportData(uid, evaStage)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<ReportDataBean>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ReportDataBean> response) {
                        // Reservation is sent as a boolean (subscribeStatus equal to 1).
                        // Attendance is sent as a text label chosen by attendStatus equal to 1.
                        EventTracker.track(11,
                                "evaStep", evaStep,
                                "evaName", evaName,
                                "firstTime", firstTime,
                                "reserve_Experienceclass", response.getData().getDemoInfo().subscribeStatus == 1,
                                "attend_Experienceclass", response.getData().getDemoInfo().attendStatus == 1 ? "已上课" : "未上课");
                    }
                });
    }

    /**
     * 读取报告专题的数据
     */
    public void fetchReportTopic(int topic) {
        // Fetches the topic data for the logged-in user and posts the response data as key 4. That
        // data may be null if the server returned none.
        String uid = RouterServices.getLoginService().getUid();
        ApiService.getInstance().getBaseApi().getReportTopicData(uid, topic)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<ReportTopicDataBean>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ReportTopicDataBean> response) {
                        LiveDataKey liveDataKey = new LiveDataKey();
                        liveDataKey.setKey(4).setData(response.getData());
                        liveData.setValue(liveDataKey);
                    }
                });
    }

    /**
     * 拉取年级测评日志列表
     */
    public SingleDataBinder<JsonArray> fetchGradeLogList(RequestGradeEvaluationLogList requestGradeEvaluationLogList) {
        // Like fetchChineseDetail, the list is returned through a SingleDataBinder and is not
        // posted to liveData.
        SingleDataBinder<JsonArray> binder = ApiService.getInstance().getAicApi().getGradeEvaluationLogList(requestGradeEvaluationLogList)
                .compose(RxUtils.transformer())
                .as(toSingleDataObserver());
        return binder;
    }
}
