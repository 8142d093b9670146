package com.fendadex.obberen.pad.cdn.host;

import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * End of every chain: the last result stands; with no attempt made yet, the request is sent as
 * it is.
 */
class PlainHandler extends ResponseHandler {

    @Override
    public Response handle(Interceptor.Chain chain, Request request, @Nullable Request newRequest, @Nullable ResponseState lastState) throws IOException {
        if (lastState != null) {
            return lastState.getResponseOrThrow();
        }
        return chain.proceed(newRequest != null ? newRequest : request);
    }
}
