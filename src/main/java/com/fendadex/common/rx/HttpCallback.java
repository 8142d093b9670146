package com.fendadex.common.rx;

/**
 * Callback form of HttpObserver: onNext gets the data, errors go to the global handling.
 */
public abstract class HttpCallback<T> extends HttpObserver<T> {
}
