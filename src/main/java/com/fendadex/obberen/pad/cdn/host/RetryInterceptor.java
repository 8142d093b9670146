package com.fendadex.obberen.pad.cdn.host;

import e.a0;
import e.c0;
import e.u;

import java.io.IOException;

public class RetryInterceptor implements u {

    /**
     * The chain is built on first use and then reused for every call.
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
    public c0 intercept(u.a_2 chain) throws IOException {
        a0 request = chain.b();
        return getHandler().handle(chain, request, null, null);
    }

    private ResponseHandler getHandler() {
        if (handler == null) {
            if (handlerFactory != null) {
                handler = handlerFactory.create();
            } else {
                // Default order is DomainSwitchHandler, NetRetryHandler, CdnRetryHandler, then
                // HighDefenseRetryHandler. getNext() appends a PlainHandler after the last one.
                handler = new DomainSwitchHandler().setNext(new NetRetryHandler().setNext(new CdnRetryHandler().setNext(new HighDefenseRetryHandler())));
            }
        }
        return handler;
    }

}
