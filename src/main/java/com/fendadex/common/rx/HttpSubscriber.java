package com.fendadex.common.rx;

/**
 * The subscriber a repository's caller hands in for a request's data.
 */
public abstract class HttpSubscriber<T> extends DataObserver<T> {
}
