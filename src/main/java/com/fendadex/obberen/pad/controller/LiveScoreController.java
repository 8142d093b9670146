/*
 * Sends a lesson rating to the server and reports the outcome as LiveData status codes: 0
 * submitted, 1 already rated, -1 failed. submitLiveScore posts the rating directly;
 * fetchAndSubmitLiveScore reads the existing rating first and submits only when none exists;
 * fetchLiveScore only reads it. Each chain keeps its first emission and runs on the io scheduler
 * with no main-thread step, so values are set with postValue, and AutoDispose ties it to the given
 * view model. An evaluateCategory of 0 is sent as null.
 */
package com.fendadex.obberen.pad.controller;

import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.core.viewmodel.BaseViewModel;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.LiveScoreInfoBean;
import com.fendadex.obberen.pad.helper2.NullableValue;

/**
 * 直播课评分逻辑
 */
public class LiveScoreController {


    /**
     * 直接提交评分
     *
     * @param statusLiveData   提交结果数据
     * @param viewModel        当前ViewModel
     */
    public static void submitLiveScore(int courseId, int lessonGroupId, int teacher, int qualityGood,
                                       int teacherStar, int evaluateQuality, int evaluateCategory, String evaluateContent,
                                       MutableLiveData<Integer> statusLiveData, BaseViewModel viewModel) {
        // 直接提交评分
        ApiService.getInstance()
                .getBaseApi()
                .submitLiveScore(courseId, lessonGroupId, teacher, qualityGood, teacherStar,
                        evaluateQuality, evaluateCategory == 0 ? null : Integer.valueOf(evaluateCategory), evaluateContent)
                .take(1L)
                .subscribeOn(RxSchedulers.io())
                .as(AutoDispose.autoDisposable(viewModel))
                .subscribe(ResponseObservers.toCallbackObserver(new ResponseObservers.ResponseCallback<HttpResponse>() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        // postValue is used because this chain has no RxSchedulers.mainThread() step, so
                        // callbacks may arrive off the main thread. Status 0 means the score was
                        // submitted.
                        statusLiveData.postValue(0);
                    }

                    // Failure is tracked as event 91 with the class level and the error message,
                    // but only when the login service holds user info; the status is posted either
                    // way.
                    @Override
                    public boolean handleError(Throwable throwable) {
                        // 提交评分失败错误上报
                        NullableValue.ofNullable(RouterServices.getLoginService().getMyInfoLiveData().getValue())
                                .ifPresent(attendClassInfoBean -> {
                                    PageEvent.trackEventLastWith(91, "level",
                                            String.valueOf(attendClassInfoBean.getAttendClass()),
                                            "msg", throwable.getMessage());
                                });
                        // -1 is posted before delegating, so the status is updated whatever the
                        // observer does next.
                        statusLiveData.postValue(-1);
                        // Returns the base ResponseCallback result, false, so the observer is told
                        // the error was not handled.
                        return super.handleError(throwable);
                    }
                }, viewModel));
    }


    /**
     * 获取点评后提交
     *
     * @param statusLiveData     提交结果数据
     * @param dataLiveData       获取结果
     * @param viewModel          当前ViewModel
     */
    public static void fetchAndSubmitLiveScore(int courseId, int lessonGroupId, int teacher, int qualityGood,
                                               int teacherStar, int evaluateQuality, int evaluateCategory, String evaluateContent,
                MutableLiveData<Integer> statusLiveData, MutableLiveData<LiveScoreInfoBean> dataLiveData,
                BaseViewModel viewModel) {
        // 获取评分信息
        ApiService.getInstance()
                .getBaseApi()
                .getLiveScoreInfo(courseId, lessonGroupId)
                .flatMap(response -> {
                    // If getData returns null, the calls below throw inside flatMap and the
                    // failure reaches handleError.
                    LiveScoreInfoBean infoBean = response.getData();
                    // The score is submitted only when quality and class are both 0 and the remark
                    // passes the StringUtils.isEmpty check. Any existing value means the lesson was
                    // already scored.
                    if (infoBean.getEvaluateQuality() == 0 &&
                            infoBean.getEvaluateClass() == 0 &&
                            StringUtils.isEmpty(infoBean.getRemark())) {
                        // 未提交评分 直接提交
                        return ApiService.getInstance()
                                .getBaseApi()
                                .submitLiveScore(courseId, lessonGroupId, teacher, qualityGood, teacherStar,
                                        evaluateQuality, evaluateCategory == 0 ? null : Integer.valueOf(evaluateCategory),
                                        evaluateContent);
                    } else {
                        // 已提交评分 返回已评数据
                        dataLiveData.postValue(infoBean);
                        statusLiveData.postValue(1);
                        // Returning empty makes the chain complete without a value, so onSuccess
                        // never runs and the status stays 1 rather than being overwritten with 0.
                        return Observable.empty();
                    }

                })
                .take(1L)
                .subscribeOn(RxSchedulers.io())
                .as(AutoDispose.autoDisposable(viewModel))
                .subscribe(ResponseObservers.toCallbackObserver(new ResponseObservers.ResponseCallback<HttpResponse>() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        // Reached only when the submission actually ran and emitted a response.
                        statusLiveData.postValue(0);
                    }

                    @Override
                    public boolean handleError(Throwable throwable) {
                        // 提交评分失败错误上报
                        NullableValue.ofNullable(RouterServices.getLoginService().getMyInfoLiveData().getValue())
                                .ifPresent(attendClassInfoBean -> {
                                    // Unlike submitLiveScore, this failure event carries only the
                                    // level, not the error message.
                                    PageEvent.trackEventLastWith(91, "level",
                                            String.valueOf(attendClassInfoBean.getAttendClass()));
                                });
                        statusLiveData.postValue(-1);
                        return super.handleError(throwable);
                    }
                }, viewModel));
    }

    /**
     * 获取评分信息
     *
     * @param resultLiveData  获取结果
     * @param viewModel       当前ViewModel
     */
    public static void fetchLiveScore(int courseId, int lessonGroupId, MutableLiveData<LiveScoreInfoBean> resultLiveData, BaseViewModel viewModel) {
        // Uses the unbound observer, so no LoadingViewModel handling applies, though AutoDispose
        // still ties the request to the view model. Errors only go to handleError, which here adds
        // nothing beyond the default false.
        ApiService.getInstance()
                .getBaseApi()
                .getLiveScoreInfo(courseId, lessonGroupId)
                .take(1L)
                .subscribeOn(RxSchedulers.io())
                .as(AutoDispose.autoDisposable(viewModel))
                .subscribe(ResponseObservers.toCallbackObserverUnbound(new ResponseObservers.ResponseCallback<HttpResponse<LiveScoreInfoBean>>() {
                    @Override
                    public void onSuccess(HttpResponse<LiveScoreInfoBean> response) {
                        resultLiveData.postValue(response.getData());
                    }

                    @Override
                    public boolean handleError(Throwable throwable) {
                        // 获取评分信息错误 暂未上报
                        return super.handleError(throwable);
                    }
                }));
    }
}
