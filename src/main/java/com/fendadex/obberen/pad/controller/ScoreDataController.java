/*
 * Submits dimension ratings for a lesson and loads the dimensions to rate. submitScoreData packs
 * the scores, the dimension list and the remark into one wrapper bean and posts 0 or -1 to the
 * status LiveData. fetchCourseDimension queries dimensions for the given type and score values and
 * posts the payload. Both keep only the first emission, subscribe on the io scheduler and are
 * disposed with the view model through AutoDispose.
 */
package com.fendadex.obberen.pad.controller;

import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.core.viewmodel.BaseViewModel;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.CourseDimensionBean;
import com.fendadex.obberen.pad.bean.ScoreDataBean;
import com.fendadex.obberen.pad.bean.ScoreDataDataWrapperBean;
import com.fendadex.obberen.pad.helper2.NullableValue;

import java.util.List;

/**
 * 评分数据逻辑
 */
public class ScoreDataController {

    /**
     * 提交评分数据
     *
     * @param scoreDataList  维度打分
     * @param remark         评论
     * @param statusLiveData 提交状态监听
     * @param viewModel      当前的ViewModel
     */
    public static void submitScoreData(int type, Integer testScore, Integer directionScore, Integer clarityScore,
                                       List<ScoreDataBean> scoreDataList, String remark,
                                       MutableLiveData<Integer> statusLiveData, BaseViewModel viewModel) {
        // 组装数据
        ScoreDataDataWrapperBean wrapperBean = new ScoreDataDataWrapperBean(
                type, testScore, directionScore, clarityScore, scoreDataList, remark
        );
        // 提交并监听结果
        ApiService.getInstance()
                .getBaseApi()
                .submitScoreData(wrapperBean)
                .take(1L)
                .subscribeOn(RxSchedulers.io())
                .as(AutoDispose.autoDisposable(viewModel))
                .subscribe(ResponseObservers.toCallbackObserver(new ResponseObservers.ResponseCallback<HttpResponse>() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        // Status 0 means success and -1 means failure. postValue is used because
                        // no RxSchedulers.mainThread() step precedes the observer.
                        statusLiveData.postValue(0);
                    }

                    // Reports event 91 with the class level and the error message only when the
                    // login service holds user info, then posts -1 in every case.
                    @Override
                    public boolean handleError(Throwable throwable) {
                        // 提交评分失败错误上报
                        NullableValue.ofNullable(RouterServices.getLoginService().getMyInfoLiveData().getValue())
                                .ifPresent(attendClassInfoBean -> {
                                    // The attend-class value is sent as a string under the key
                                    // level.
                                    PageEvent.trackEventLastWith(91, "level",
                                            String.valueOf(attendClassInfoBean.getAttendClass()),
                                            "msg", throwable.getMessage());
                                });
                        statusLiveData.postValue(-1);
                        // Returns false from the base callback, so the observer is still told the
                        // error was not handled.
                        return super.handleError(throwable);
                    }
                }, viewModel));
    }

    /**
     * 获取维度数据
     *
     * @param courseDimensionLiveData 获取结果监听
     * @param viewModel        当前ViewModel
     */
    public static void fetchCourseDimension(int type, Integer testScore, Integer directionScore,
                                            Integer clarityScore, MutableLiveData<CourseDimensionBean> courseDimensionLiveData,
                                            BaseViewModel viewModel) {
        // The three score values are boxed Integers and are passed to getCourseDimension as given.
        ApiService.getInstance()
                .getBaseApi()
                .getCourseDimension(type, testScore, directionScore, clarityScore)
                .take(1L)
                .subscribeOn(RxSchedulers.io())
                .as(AutoDispose.autoDisposable(viewModel))
                .subscribe(ResponseObservers.toCallbackObserverUnbound(new ResponseObservers.ResponseCallback<HttpResponse<CourseDimensionBean>>() {
                    @Override
                    public void onSuccess(HttpResponse<CourseDimensionBean> response) {
                        // postValue because the chain has no RxSchedulers.mainThread() step before the
                        // observer.
                        courseDimensionLiveData.postValue(response.getData());
                    }

                    // Returning the default false leaves failures to HttpObserver's error
                    // handling, and courseDimensionLiveData is not changed.
                    @Override
                    public boolean handleError(Throwable throwable) {
                        // 获取维度数据错误 暂未上报
                        return super.handleError(throwable);
                    }
                }));
    }
}
