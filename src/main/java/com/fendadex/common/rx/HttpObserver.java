package com.fendadex.common.rx;

import com.fendadex.common.exception.ApiException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a server call: the subclass takes the item in onNext; an error goes to the global
 * error handling (message or dialog) unless onError is overridden.
 */
public abstract class HttpObserver<T> implements Observer<T> {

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
