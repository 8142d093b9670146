package com.fendadex.common.rx;

import com.fendadex.common.exception.ApiException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer for streams whose items need no handling by default; an error is reported (logged and
 * tracked) without being shown.
 */
public class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        ApiException.from(e);
    }

    @Override
    public void onComplete() {
    }
}
