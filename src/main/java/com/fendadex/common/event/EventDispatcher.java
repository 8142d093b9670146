/*
 * Routes tracking calls from TrackEvent to every registered processor whose accepts method takes
 * the event. The handlers sit in one static list. register, unregister and dispatch all
 * synchronize on the single dispatcher instance, so list changes and delivery to processors happen
 * one at a time. Each public method wraps one processor call in a lambda and hands it to dispatch,
 * which applies it to each matching processor in list order.
 */
package com.fendadex.common.event;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.fendadex.common.log.LogFacade;

import java.util.ArrayList;

/**
 * 埋点事件分发器,将事件投递到所有接受该事件的处理器
 */
public class EventDispatcher {

    final static String TAG = "EventDispatcher";

    /**
     * 单例分发器
     */
    public static EventDispatcher getInstance() {
        return DispatcherHolder.instance;
    }

    /**
     * Processors run while the lock is held and the list is being iterated, so a processor must
     * not register or unregister from inside a callback.
     */
    private synchronized void dispatch(TrackEvent event, Consumer<EventProcessor<?>> dispatcher) {
        for (EventProcessor<?> handler : HandlerListHolder.handlers) {
            if (handler.accepts(event)) {
                dispatcher.accept(handler);
            }

        }
    }

    /**
     * 采用单例内部类，确保多线程安全
     */
    private static class DispatcherHolder {
        /**
         * The holder class is loaded, and the instance created, only on the first getInstance
         * call.
         */
        private final static EventDispatcher instance = new EventDispatcher();

    }

    private static class HandlerListHolder {
        private final static ArrayList<EventProcessor<?>> handlers = new ArrayList<>();
    }

    public void beginEvent2(final TrackEvent event, @Nullable final Object... beginParams) {
        LogFacade.debug(TAG,"beginEvent()");
        dispatch(event, (target) -> target.beginEvent3(event, beginParams));
    }

    public void beginKeyTimeEvent2(final TrackEvent event, @Nullable final String accumulatorKeyName) {
        LogFacade.debug(TAG,"beginKeyTimeEvent()");
        dispatch(event, (target) -> target.beginKeyTimeEvent(event, accumulatorKeyName));
    }

    public void endEvent2(final TrackEvent event, final Object... endParams) {
        LogFacade.debug(TAG,"endEvent()");
        dispatch(event, (target) -> target.endEvent3(event, endParams));
    }

    public void endKeyTimeEvent2(final TrackEvent event, final Object... endParams) {
        LogFacade.debug(TAG,"endKeyTimeEvent()");
        dispatch(event, (target) -> target.endKeyTimeEvent(event, endParams));
    }

    public void recordEvent(final TrackEvent event, final Object... params) {
        dispatch(event, (target) -> target.recordEvent(event, params));
    }

    public void recordJsonEvent(final TrackEvent event, final String json) {
        LogFacade.debug(TAG,"jsonEvent()");
        dispatch(event, (target) -> target.recordJsonEvent(event, json));
    }

    /**
     * Keeps at most one processor per underlying class, where a LoggingProcessor counts as its
     * delegate's class. A match is removed and the new handler is appended at the end, so it also
     * moves to last in dispatch order; with no match the handler is simply added.
     */
    public synchronized void register(EventProcessor<?> handler) {
        ArrayList<EventProcessor<?>> list = HandlerListHolder.handlers;
        for (int index = 0; index < list.size(); index++) {
            EventProcessor<?> item = list.get(index);

            if (item instanceof LoggingProcessor){
                if (handler instanceof  LoggingProcessor) {
                    if (((LoggingProcessor) item).getDelegate().getClass() == ((LoggingProcessor) handler).getDelegate().getClass()) {
                        replace(list, handler, item);
                        return;
                    }
                } else if (((LoggingProcessor) item).getDelegate().getClass() == handler.getClass()) {
                    replace(list, handler, item);
                    return;
                }
            } else if (item.getClass() == (handler instanceof LoggingProcessor ? ((LoggingProcessor) handler).getDelegate().getClass() : handler.getClass())) {
                replace(list, handler, item);
                return;
            }
        }
        HandlerListHolder.handlers.add(handler);
    }

    private void replace(ArrayList<EventProcessor<?>> list, EventProcessor<?> handler, EventProcessor<?> item){
        list.remove(item);
        list.add(handler);
    }

    public synchronized void unregister(Class<?> handlerClass) {
        ArrayList<EventProcessor<?>> list = HandlerListHolder.handlers;
        // Matches on the exact class and unwraps LoggingProcessor delegates, so subclasses of
        // handlerClass stay registered; every match is removed.
        for(int index = 0; index < list.size(); index++) {
            EventProcessor<?> item = list.get(index);
            if (item instanceof LoggingProcessor) {
                if (((LoggingProcessor) item).getDelegate().getClass() == handlerClass) {
                    list.remove(item);
                    index--;
                }
            } else if (item.getClass() == handlerClass) {
                list.remove(item);
                index--; // 移除后下一项移到当前位置
            }
        }
    }

    private EventDispatcher() {
    }
}
