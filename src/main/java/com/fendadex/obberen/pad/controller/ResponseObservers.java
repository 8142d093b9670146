/*
 * Adapts Rx streams to LiveData or to a ResponseCallback. When the view model is a
 * LoadingViewModel, the observers extend HttpResponseObserver with that view model and deliver
 * data through onData. Otherwise they extend HttpObserver and hook onNext and onError directly.
 * toCallbackObserverUnbound always takes the HttpObserver route.
 */
package com.fendadex.obberen.pad.controller;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.Observer;

import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.viewmodel.LoadingViewModel;

public class ResponseObservers {

    public static <T> Observer<T> toLiveDataObserver(MutableLiveData<T> liveData, ViewModel viewModel) {
        if (viewModel instanceof LoadingViewModel) {
            return new HttpResponseObserver<T>(((LoadingViewModel) viewModel)) {
                @Override
                public void onData(T t) {
                    // setValue must run on the main thread, so callers have to observe on it
                    // first.
                    liveData.setValue(t);
                }
            };
        } else {
            return new HttpObserver<T>() {
                @Override
                public void onNext(T t) {
                    liveData.setValue(t);
                }
            };
        }
    }

    /**
     * Both branches wire onSuccess and handleError to the callback.
     */
    public static <T> Observer<T> toCallbackObserver(ResponseCallback<T> callback, ViewModel viewModel) {
        if (viewModel instanceof LoadingViewModel) {
            return new HttpResponseObserver<T>(((LoadingViewModel) viewModel)) {
                @Override
                public boolean handleError(Throwable e) {
                    return callback.handleError(e);
                }

                @Override
                public void onData(T t) {
                    callback.onSuccess(t);
                }
            };
        } else {
            return new HttpObserver<T>() {
                @Override
                public void onError(Throwable e) {
                    // A true return from handleError means the callback dealt with the error and
                    // HttpObserver's default handling is skipped; false falls through to it.
                    if (!callback.handleError(e)) {
                        super.onError(e);
                    }
                }

                @Override
                public void onNext(T t) {
                    callback.onSuccess(t);
                }
            };
        }
    }

    /**
     * Takes no view model, so LoadingViewModel handling never applies.
     */
    public static <T> Observer<T> toCallbackObserverUnbound(ResponseCallback<T> callback) {
        return new HttpObserver<T>() {
            @Override
            public void onError(Throwable e) {
                if (!callback.handleError(e)) {
                    super.onError(e);
                }
            }

            @Override
            public void onNext(T t) {
                callback.onSuccess(t);
            }
        };
    }


    /**
     * Subclasses must implement onSuccess; handleError defaults to returning false, leaving the
     * error to the observer's own handling.
     */
    public static abstract class ResponseCallback<T> {
        public abstract void onSuccess(T t);

        public boolean handleError(Throwable e) {
            return false;
        }
    }
}
