/*
 * Wraps another processor so that each begin, end, record and send call is logged under the tag
 * LogTest and then forwarded to the wrapped processor, which keeps its own timing state. On
 * register and unregister, the dispatcher treats a wrapper as its delegate's class.
 */
package com.fendadex.common.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendadex.common.log.LogFacade;

import java.util.Arrays;
import java.util.List;

/**
 * 日志增加模式
 */
public class LoggingProcessor<P> extends EventProcessor<P> {
    private EventProcessor<P> delegate;

    public LoggingProcessor(EventProcessor<P> delegate) {
        this.delegate = delegate;
    }

    /**
     * The null list is never iterated, because accepts is overridden to ask the delegate.
     */
    @Override
    protected List<Class<?>> createFilters() {
        return null;
    }

    private String delegateSimpleName(){
        return delegate.getClass().getSimpleName();
    }

    /**
     * Begin and end are both forwarded, so the delegate's own beginTimes pair them.
     * beginKeyTimeEvent and endKeyTimeEvent are not overridden: they run the inherited code on
     * this wrapper's maps and reach the delegate only through buildPayload and sendToServer2.
     */
    @Override
    public void beginEvent3(TrackEvent trackEvent, @Nullable Object... beginParams) {
        LogFacade.info("LogTest", delegateSimpleName() + " beginEvent() " + trackEvent.toString() + "," + Arrays.toString(beginParams));
        delegate.beginEvent3(trackEvent, beginParams);
    }

    @Override
    protected P buildPayload(TrackEvent trackEvent, @Nullable Object... params) {
        return delegate.buildPayload(trackEvent, params);
    }

    @Override
    protected P buildJsonPayload(TrackEvent trackEvent, @Nullable String json) {
        return delegate.buildJsonPayload(trackEvent, json);
    }

    @Override
    boolean accepts(TrackEvent event) {
        return delegate.accepts(event);
    }

    @Override
    public void endEvent3(TrackEvent trackEvent, Object... endParams) {

        LogFacade.info("LogTest", delegateSimpleName() + " endEvent() " + trackEvent.toString() + "," + Arrays.toString(endParams));
        delegate.endEvent3(trackEvent, endParams);
    }

    @Override
    public void recordEvent(TrackEvent trackEvent, Object... params) {
        LogFacade.info("LogTest", delegateSimpleName() + " event() " + trackEvent.toString() + "," + Arrays.toString(params));
        delegate.recordEvent(trackEvent, params);
    }

    @Override
    public void recordJsonEvent(TrackEvent trackEvent, String json) {
        LogFacade.info("LogTest", delegateSimpleName() + " jsonEvent() " + trackEvent.toString() + "," + json);
        delegate.recordJsonEvent(trackEvent, json);
    }

    /**
     * Both send overrides log under the same sendToServer() label.
     */
    @Override
    protected void sendWithDuration(TrackEvent trackEvent, @Nullable Integer duration, @NonNull P payload) {
        LogFacade.info("LogTest", delegateSimpleName() + " sendToServer() " + trackEvent.toString() + "," + payload.toString());
        delegate.sendWithDuration(trackEvent, duration, payload);
    }

    @Override
    protected void sendToServer2(TrackEvent trackEvent, P payload) {
        LogFacade.info("LogTest", delegateSimpleName() + " sendToServer() " + trackEvent.toString() + "," + payload.toString());
        delegate.sendToServer2(trackEvent, payload);
    }

    /**
     * EventDispatcher reads this to find the class it matches on in register and unregister.
     */
    public EventProcessor<P> getDelegate() {
        return delegate;
    }
}
