package com.fendadex.common.rx;

/**
 * Observer of a server call: the subclass takes the item in onNext; an error goes to the global
 * error handling (message or dialog) unless onError is overridden.
 */
public abstract class HttpObserver<T> extends HttpSubscriber<T> {
}
