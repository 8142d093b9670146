package com.fendadex.obberen.pad.enums;

/**
 * Receives the outcome of an asynchronous task.
 */
public interface ResultCallback<T> {

    void onResult(T result);
}
