/*
 * Lets Retrofit service methods return RxJava streams. get inspects the declared return type and,
 * for Observable or Single, builds an Adapter that knows the body type to convert and whether to
 * hand back the whole Response. Each subscription runs its own copy of the call on the subscribing
 * thread.
 */
package com.fendadex.obberen.pad.net.adapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.exceptions.Exceptions;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Retrofit call adapter: a method returning Observable&lt;T&gt; (or Single&lt;T&gt;) runs its Call
 * synchronously on the subscribing thread when subscribed; disposing cancels the call.
 * T = Response&lt;X&gt; gives the raw response, any other T the body, a non-2xx status an HttpException.
 */
public final class RxCallAdapterFactory extends CallAdapter.Factory {

    public static RxCallAdapterFactory create() {
        return new RxCallAdapterFactory();
    }

    private RxCallAdapterFactory() {
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Class<?> rawType = getRawType(returnType);
        boolean single = rawType == Single.class;
        if (rawType != Observable.class && !single) {
            // Null tells Retrofit to try its other call adapter factories for this return type.
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException(rawType.getSimpleName() + " return type must be parameterized");
        }
        // For Observable<? extends Foo> the upper bound Foo is taken.
        Type itemType = getParameterUpperBound(0, (ParameterizedType) returnType);
        boolean wantsResponse = getRawType(itemType) == Response.class;
        Type responseType = itemType;
        if (wantsResponse) {
            if (!(itemType instanceof ParameterizedType)) {
                throw new IllegalStateException("Response must be parameterized as Response<Foo>");
            }
            // The body type inside Response<Foo> is what Retrofit's converters must produce.
            responseType = getParameterUpperBound(0, (ParameterizedType) itemType);
        }
        return new Adapter(responseType, wantsResponse, single);
    }

    private static final class Adapter implements CallAdapter<Object, Object> {
        private final Type responseType;
        private final boolean wantsResponse;
        private final boolean single;

        Adapter(Type responseType, boolean wantsResponse, boolean single) {
            this.responseType = responseType;
            this.wantsResponse = wantsResponse;
            this.single = single;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public Object adapt(Call<Object> call) {
            Observable<Object> observable = Observable.create(emitter -> {
                // A Call can run only once, so each subscription executes a fresh clone; disposing
                // the subscription cancels that clone.
                Call<Object> current = call.clone();
                emitter.setCancellable(current::cancel);
                Response<Object> response;
                try {
                    response = current.execute();
                } catch (Throwable t) {
                    // Fatal errors such as VirtualMachineError are rethrown rather than delivered
                    // as an error.
                    Exceptions.throwIfFatal(t);
                    if (!emitter.isDisposed()) {
                        emitter.tryOnError(t);
                    }
                    return;
                }
                // A subscriber that disposed during the blocking call gets nothing.
                if (emitter.isDisposed()) {
                    return;
                }
                if (wantsResponse) {
                    // The raw response is emitted even for a non-2xx status, leaving the caller to
                    // check it.
                    emitter.onNext(response);
                } else if (!response.isSuccessful()) {
                    emitter.tryOnError(new HttpException(response));
                    return;
                } else if (response.body() == null) {
                    emitter.tryOnError(new NullPointerException("Response body is null: " + response.raw().request().url()));
                    return;
                } else {
                    emitter.onNext(response.body());
                }
                emitter.onComplete();
            });
            // The stream emits exactly one item or an error, so singleOrError always has one value
            // to pass on.
            return single ? observable.singleOrError() : observable;
        }
    }
}
