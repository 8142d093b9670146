package com.fendadex.common.rx;

import com.fendadex.common.exception.ApiException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a server call's data (the root of HttpSubscriber, HttpObserver and HttpCallback):
 * the subclass takes the item; an error goes to the global error handling (message or dialog)
 * unless onError is overridden.
 */
public abstract class DataObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public abstract void onNext(T t);

    @Override
    public void onError(Throwable e) {
        ApiException.from(e).handle();
    }

    @Override
    public void onComplete() {
    }
}
