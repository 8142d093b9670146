/*
 * Submits each challenge answer to the server and reports outcomes to the view through
 * resultLiveData, with results told apart by numeric key. logId2 is shared state: a successful
 * submit stores the server's logId there, later submits send it, and getHomeworkResult passes it
 * when marking the challenge finished. Key 0 carries 1 for a successful submit, or 2 plus a
 * SubmitParams for a failed one. Key 4 carries the finish response data, and key 8 is posted after
 * a one-second delay.
 */
package com.fendadex.think.homework;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;

import com.google.gson.JsonObject;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.AnswerChallengeQuestionBean;
import com.fendadex.obberen.pad.bean.CaptureScreenBean;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.enums.CaptureScreenEnum;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.function.log.LogUtil;

import java.util.concurrent.TimeUnit;

public class HomeworkChallengeViewModel extends HomeworkViewModel {

    /**
     * Zero until a submit succeeds; it then holds the logId from the server response.
     */
    private int logId2;

    @Override
    @LogTag(tag = " net  ")
    public void submitAnswerQuestion(final HomeWorkDetailBean data, final CaptureScreenBean item) {
        AnswerChallengeQuestionBean question = new AnswerChallengeQuestionBean();
        question.setTestId(data.getTestId());
        question.setQuestionIndex(item.getLevel());
        question.setTestSort(data.getTestSort());
        // The detail's logId is used only when positive, and a positive logId2 from an earlier
        // success overrides it.
        if (data.getLogId() > 0) {
            question.setLogId(data.getLogId());
        }
        if (logId2 > 0) {
            question.setLogId(logId2);
        }
        question.setAnswer(item.getStatus());
        // A true answer value forces the answer to 1 regardless of status.
        if (item.getAnswerValue()) {
            question.setAnswer(1);
        }
        question.setTimeLong(item.getTime());
        question.setType(data.getChallengeType());

        // The request runs on the IO scheduler and results arrive on the main thread, where
        // setValue is allowed. AutoDispose ends the subscription when this view model's scope
        // ends.
        ApiService.getInstance().getBaseApi().answerChallengeQuestion(question)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<JsonObject>>(this) {

                    @Override
                    public void onSuccess(HttpResponse<JsonObject> x) {
                        LiveDataKey key = new LiveDataKey();
                        if (x.getCode() == 200) {
                            key.setKey(0).setData(1);
                            resultLiveData.setValue(key);
                            // The response data must contain an integer logId; it is kept for the
                            // next submit and the finish call, and it is also stored on the item.
                            logId2 = x.getData().get("logId").getAsInt();
                            item.setLogId(logId2);
                            item.setCaptureScreenEnum(CaptureScreenEnum.YoungUpSmall);
                        } else {
                            // The failure result carries the same data and item that were
                            // submitted, wrapped in SubmitParams.
                            SubmitParams params = new SubmitParams(data, item);
                            key.setKey(0).setData(2).setValue(params);
                            resultLiveData.setValue(key);
                            LogUtil.logNativeVerbose("用户id为：" + RouterServices.getLoginService().getUid() + "幼升小模块测试-作业提交失败,原因是服务器返回提交作业失败的code值");
                            // Analytics event 22 is sent only when mode is 1.
                            if (1 == mode) {
                                ExtraEvent.trackAll(22, "msg", "课后作业提交失败");
                            }
                        }
                    }

                    @Override
                    public boolean onFailure(Throwable e) {
                        LogUtil.logNativeError("用户id为：" + RouterServices.getLoginService().getUid() + " 幼升小模块测试-作业提交失败,原因是：", e);
                        LiveDataKey key = new LiveDataKey();
                        // Network errors produce the same key 0, data 2 result as a non-200 code.
                        SubmitParams params = new SubmitParams(data, item);
                        key.setKey(0).setData(2).setValue(params);
                        resultLiveData.setValue(key);

                        if (1 == mode) {
                            ExtraEvent.trackAll(22, "msg", e.getMessage());
                        }
                        return true;
                    }
                });
    }


    /**
     * 设置延时
     */
    public void scheduleDelayedNotify() {
        // delay emits on RxJava's computation scheduler rather than the main thread, so the
        // notifier uses postValue instead of setValue.
        Observable.just("")
                .delay(1000, TimeUnit.MILLISECONDS)
                .as(AutoDispose.autoDisposable(this))
                .subscribe(s -> notifyDelayedKeyAfterSubmit(s));
    }


    /**
     * 通知要执行的方法
     */
    private void notifyDelayedKeyAfterSubmit(String s) throws Exception {
        LiveDataKey key = new LiveDataKey();
        key.setKey(8);
        resultLiveData.postValue(key);
    }

    @Override
    @LogTag(tag = " net  ")
    public void getHomeworkResult(HomeWorkDetailBean item) {
        // Type 2 skips the finish request and only posts key 8 after one second. Other types send
        // setChallengeFinish with logId2, which is still zero if no submit has succeeded.
        if (item.getChallengeType() == 2) {
            Observable.just("")
                    .delay(1000, TimeUnit.MILLISECONDS)
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(s -> notifyDelayedKeyAfterPlay(s));
        } else {
            ApiService.getInstance()
                    .getBaseApi()
                    .setChallengeFinish(logId2, item.getPlayId())
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(x -> onPlayResponse(x), e -> onHomeworkResultError(e));
        }
    }

    private void notifyDelayedKeyAfterPlay(String s) throws Exception {
        LiveDataKey key = new LiveDataKey();
        key.setKey(8);
        resultLiveData.postValue(key);
    }

    /**
     * 播放请求response处理方法
     */
    private void onPlayResponse(HttpResponse response) throws Exception {
        // A non-200 code posts nothing and is not logged.
        if (response.getCode() == 200) {
            LiveDataKey key = new LiveDataKey();
            key.setKey(4).setData(response.getData());
            resultLiveData.setValue(key);
        }
    }

    /**
     * 异常处理方法
     */
    private void onHomeworkResultError(Throwable e) throws Exception {
        // Errors are only logged and tracked; no LiveData key is posted, so the view receives no
        // result.
        LogUtil.logNativeError("幼升小模块测试设置为完成状态失败，幼升小模块测试提交失败,原因是：", e);
        e.printStackTrace();
        if (1 == mode) {
            ExtraEvent.trackAll(22, "msg", e.getMessage());
        }
    }
}
