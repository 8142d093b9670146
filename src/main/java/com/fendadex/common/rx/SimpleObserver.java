package com.fendadex.common.rx;

/**
 * A BaseObserver the caller gives only onNext.
 */
public abstract class SimpleObserver<T> extends BaseObserver<T> {

    @Override
    public abstract void onNext(T t);
}
