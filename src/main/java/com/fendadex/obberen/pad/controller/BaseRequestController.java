/*
 * Runs Rx HTTP requests for subclasses: work is subscribed on the io scheduler and results arrive
 * on the main thread. subscribeHttpResponse always passes bound as true to
 * subscribeHttpResponseBound, which first unwraps each HttpResponse to its data. subscribeBound
 * applies the same scheduling to a plain stream. In both, AutoDispose ties the subscription to the
 * view model only when bound is true and a view model exists; otherwise the subscription runs
 * until the stream ends.
 */
package com.fendadex.obberen.pad.controller;

import androidx.annotation.Nullable;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;

import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.core.viewmodel.BaseViewModel;

/**
 * 请求控制器基类
 */
@Deprecated
public class BaseRequestController {

    @Nullable
    public BaseViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Stays null when the no-argument constructor is used, which makes every subscription unbound.
     */
    private BaseViewModel viewModel;


    public BaseRequestController() {
    }

    public BaseRequestController(BaseViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * 订阅响应结果
     *
     * @param source   Http响应
     * @param callback 结果回调
     * @param <T>      结果数据类型
     */
    protected <T> void subscribeHttpResponse(Observable<HttpResponse<T>> source, HttpObserver<T> callback) {
        subscribeHttpResponseBound(source, callback, true);
    }

    protected <T> void subscribeHttpResponseBound(Observable<HttpResponse<T>> source, HttpObserver<T> callback, boolean bound) {
        Observable<T> observable = source
                .<T>compose(upstream -> upstream.map(HttpResponse::getData))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread());
        // The null check keeps AutoDispose from being given a missing lifecycle scope.
        if (bound && getViewModel() != null) {
            observable.as(AutoDispose.autoDisposable(getViewModel())).subscribe(callback);
        } else {
            observable.subscribe(callback);
        }
    }

    protected <T> void subscribeBound(Observable<T> source, HttpObserver<T> callback, boolean bound) {
        Observable<T> observable = source
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread());
        if (bound && getViewModel() != null) {
            observable.as(AutoDispose.autoDisposable(getViewModel())).subscribe(callback);
        } else {
            observable.subscribe(callback);
        }
    }
}
