/*
 * Binds one RxJava Observable to a LiveData. observe registers the UI observer and then
 * subscribes, and the inner observer posts each value to the LiveData and posts errors to an
 * optional error LiveData. When withLoading was called, it also reports 1, 0 and -1 to the view
 * model's loading status. withLoading must come before observe, because subscribing reports status
 * 1 at once.
 */
package com.fendadex.common.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.fendadex.common.exception.ApiException;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.core.livedata.SingleEventLiveDate;
import com.fendadex.obberen.core.livedata.UnPeekLiveData;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class DataBinder<T> {
    private LoadingStatusTracker loadingTracker;
    protected LiveData<T> dataLiveData;
    protected MutableLiveData<Throwable> errorLiveData;
    private LoadingViewModel viewModel;
    protected Observable<T> source;
    protected ScopeProvider lifecycleProvider;

    public DataBinder(LoadingViewModel viewModel, Observable<T> source, LiveData<T> dataLiveData) {
        this.viewModel = viewModel;
        this.source = source;
        this.dataLiveData = dataLiveData;
    }

    /**
     * Each call subscribes to the source again; disposal is tied to lifecycleProvider when it is
     * set, and otherwise to the view model's scope.
     */
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        dataLiveData.observe(owner, observer);
        source.as(AutoDispose.autoDisposable(lifecycleProvider == null ? viewModel : lifecycleProvider)).subscribe(new ResultObserver());
    }

    /** The binder itself, for the call chains that read result().observeErrors(...).observe(...). */
    public DataBinder<T> result() {
        return this;
    }

    /**
     * Creates the error LiveData on the first call and adds an observer on every call; once it
     * exists, errors go there instead of to ApiException handling. The cast lets callers keep a
     * subclass type in the chain.
     */
    public <N extends DataBinder<T>> N observeErrors(LifecycleOwner owner, ErrorObserver errorObserver) {
        if (errorLiveData == null) {
            errorLiveData = new SingleEventLiveDate<>();
        }
        errorLiveData.observe(owner, errorObserver);
        return (N) this;
    }

    /**
     * 设置是否有加载器
     * 因为底层loading一般是使用activity/fragment来管理的，所以，不需要在这里实现
     * 只需要当有数据请求的时候，loading 的status= 1，没数据的时候，status=0，
     * 如果出现错误的时候，loading status=-1,出错的时候，ui 一般用一个网络开小差之类的提示
     */
    public <N extends DataBinder<T>> N withLoading() {
        // Shares the view model's status LiveData, so every binder of one model reports to the
        // same indicator.
        this.loadingTracker = new LoadingStatusTracker(viewModel.getLoadingStatus());
        return (N) this;
    }

    /**
     * Status trace with loading on: subscribe posts 1 and the first value posts 0. Completion
     * repeats 0, which the tracker drops. A failure after subscribe posts -1.
     */
    protected class ResultObserver implements io.reactivex.Observer<T> {

        @Override
        public void onError(@NonNull Throwable throwable) {
            LogFacade.errorWithThrowable("native", throwable.getMessage(), throwable);
            if (loadingTracker != null) {
                loadingTracker.updateStatus(-1);
            }

            if (errorLiveData != null) {
                errorLiveData.postValue(throwable);
            } else {
                ApiException.from(throwable).handle();
            }

        }

        @Override
        public void onSubscribe(@NonNull Disposable disposable) {
            if (loadingTracker != null) {
                loadingTracker.updateStatus(1);
            }
        }

        @Override
        public void onNext(@NonNull T t) {
            if (loadingTracker != null) {
                loadingTracker.updateStatus(0);
            }
            // Only these two LiveData types can be written here; for any other type the value is
            // dropped and an error is logged.
            if (dataLiveData instanceof MutableLiveData) {
                ((MutableLiveData<T>) dataLiveData).postValue(t);
            } else if (dataLiveData instanceof UnPeekLiveData) {
                ((UnPeekLiveData) dataLiveData).postValue(t);
            } else {
                LogFacade.error("native", "event no dispatch!");
            }
        }

        @Override
        public void onComplete() {
            if (loadingTracker != null) {
                loadingTracker.updateStatus(0);
            }
        }
    }
}
