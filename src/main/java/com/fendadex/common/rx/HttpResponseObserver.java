package com.fendadex.common.rx;

import com.fendadex.common.exception.ApiErrors;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.viewmodel.LoadingStatusTracker;
import com.fendadex.common.viewmodel.LoadingViewModel;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a server call that drives the view model's loading status (1 while the request
 * runs, 0 on data, -1 on error). An answer with a failing code becomes an error. onSuccess gets
 * the data; an error goes to onFailure/handleError and, when neither takes it, to the global
 * error handling.
 */
public abstract class HttpResponseObserver<T> implements Observer<T> {
    private final LoadingStatusTracker loadingTracker;

    public HttpResponseObserver() {
        this(null);
    }

    public HttpResponseObserver(LoadingViewModel viewModel) {
        loadingTracker = viewModel == null ? null : new LoadingStatusTracker(viewModel.getLoadingStatus());
    }

    @Override
    public void onSubscribe(Disposable d) {
        updateStatus(1);
    }

    @Override
    public void onNext(T t) {
        updateStatus(0);
        onData(t);
    }

    /** Passes the item to onSuccess, or to onError when it is an answer with a failing code. */
    public void onData(T t) {
        if (t instanceof HttpResponse && !((HttpResponse<?>) t).isSuccess()) {
            HttpResponse<?> response = (HttpResponse<?>) t;
            onError(new ApiErrors.ResponseException(response.getMsg(), response.getCode(), response.toString()));
            return;
        }
        onSuccess(t);
    }

    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable e) {
        updateStatus(-1);
        if (!onFailure(e)) {
            ApiException.from(e).handle();
        }
    }

    /** True when the failure was dealt with here, so the global handling is skipped. */
    public boolean onFailure(Throwable e) {
        return handleError(e);
    }

    public boolean handleError(Throwable e) {
        return false;
    }

    @Override
    public void onComplete() {
        updateStatus(0);
    }

    private void updateStatus(int status) {
        if (loadingTracker != null) {
            loadingTracker.updateStatus(status);
        }
    }
}
