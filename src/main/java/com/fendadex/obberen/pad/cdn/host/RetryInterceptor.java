/*
 * OkHttp interceptor that hands each request to a handler chain, starting with no rewritten
 * request and no prior state. The chain is built on first use, from the factory if one was given,
 * else the default of host switch, basic retry, CDN retry and high-defense retry handlers.
 */
package com.fendadex.obberen.pad.cdn.host;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class RetryInterceptor implements Interceptor {

    /**
     * Volatile so other threads see the built chain.
     */
    private volatile ResponseHandler handler;
    private HandlerFactory handlerFactory;

    public RetryInterceptor(HandlerFactory handlerFactory) {
        this.handlerFactory = handlerFactory;
    }

    public RetryInterceptor() {

    }

    public interface HandlerFactory {
        ResponseHandler create();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        return getHandler().handle(chain, request, null, null);
    }

    private ResponseHandler getHandler() {
        if (handler == null) {
            if (handlerFactory != null) {
                handler = handlerFactory.create();
            } else {
                handler = new DomainSwitchHandler().setNext(new NetRetryHandler().setNext(new CdnRetryHandler().setNext(new HighDefenseRetryHandler())));
            }
        }
        return handler;
    }

}
