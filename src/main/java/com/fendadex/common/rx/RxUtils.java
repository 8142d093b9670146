package com.fendadex.common.rx;

import com.fendadex.common.exception.ApiErrors;
import com.fendadex.common.http.HttpResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Small helpers around RxJava streams.
 */
public final class RxUtils {

    private RxUtils() {
    }

    /** Disposes the subscription unless it is null or already disposed. */
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /** The handler of errors no subscriber can take (RxJava's undeliverable errors). */
    public static void setErrorHandler(Consumer<? super Throwable> handler) {
        RxJavaPlugins.setErrorHandler(handler);
    }

    /**
     * Unwraps the server's answer: data for a success code, else an ApiException with the
     * server's code and message.
     */
    public static <T> ObservableTransformer<HttpResponse<T>, T> handleResponse() {
        return upstream -> upstream.flatMap(response -> {
            if (response.isSuccess()) {
                T data = response.getData();
                return data == null ? Observable.<T>empty() : Observable.just(data);
            }
            return Observable.<T>error(new ApiErrors.ResponseException(response.getMsg(), response.getCode(), response.toString()));
        });
    }

    /** handleResponse, with the work on io and the data on the main thread. */
    public static <T> ObservableTransformer<HttpResponse<T>, T> transformer() {
        return upstream -> upstream.compose(RxUtils.<T>handleResponse()).compose(RxSchedulers.<T>ioToMain());
    }
}
