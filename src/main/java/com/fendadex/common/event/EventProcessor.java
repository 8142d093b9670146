/*
 * Base class for a tracking backend: it times events between begin and end calls and leaves
 * building and sending the payload to subclasses. Start times are kept per eventKey, and
 * elapsedSince reads and removes them, so each end uses up its begin. Key-time events also store,
 * per eventKey, a field name under which the elapsed milliseconds are written into the payload.
 * accepts uses the filter classes a subclass supplies to decide which events the dispatcher
 * delivers here.
 */
package com.fendadex.common.event;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 埋点处理器,负责埋点数据模型的组织与传输
 *
 * @param <P> 数据载体结构
 */
public abstract class EventProcessor<P> {
    private volatile ArrayMap<String, Long> beginTimes;
    private volatile ArrayMap<String, String> keyNames;

    /**
     * createFilters runs during field initialization, before any subclass constructor body, so it
     * must not depend on subclass instance fields.
     */
    private final List<Class<?>> filters = createFilters();

    protected abstract List<Class<?>> createFilters();

    protected abstract P buildPayload(TrackEvent trackEvent, @Nullable Object... params);

    protected abstract P buildJsonPayload(TrackEvent trackEvent, @Nullable String json);

    /**
     * Both maps are created lazily, under this object's lock.
     */
    private synchronized ArrayMap<String, Long> getBeginTimes(){
        if (beginTimes == null) {
            beginTimes = new ArrayMap<>(10);
        }
        return beginTimes;
    }

    private synchronized ArrayMap<String, String> getKeyNames(){
        if (keyNames == null){
            keyNames = new ArrayMap<>(10);
        }
        return keyNames;
    }

    /**
     * 传递开始投送信息
     * @param trackEvent 事件埋点数据模型
     * @param beginParams 开始采集的可选参数
     */
    public void beginEvent3(final TrackEvent trackEvent, @Nullable final Object... beginParams){
        markBegin(trackEvent.eventKey);
    }

    public void beginKeyTimeEvent(final TrackEvent trackEvent, @Nullable final String accumulatorKeyName) {
        markBegin(trackEvent.eventKey);
        // Any field name left from an earlier begin is cleared first, so passing null or an empty
        // name leaves no name stored.
        getKeyNames().remove(trackEvent.eventKey);
        if (!TextUtils.isEmpty(accumulatorKeyName)) {
            getKeyNames().put(trackEvent.eventKey, accumulatorKeyName);
        }
    }

    /**
     * 传递结束埋点投送信息
     * @param trackEvent 事件数据模型
     * @param endParams 时间数据模型
     */
    public void endEvent3(final TrackEvent trackEvent, final Object... endParams){
        // The duration is in whole seconds, truncated: 2500 ms elapsed sends 2, and with no
        // matching begin it sends 0.
        sendWithDuration(trackEvent, (int)(elapsedSince(trackEvent.eventKey) / 1000), buildPayload(trackEvent, endParams));
    }

    public void endKeyTimeEvent(final TrackEvent trackEvent, final Object... endParams) {
        long duration = elapsedSince(trackEvent.eventKey);
        // The subclass payload must be a JSONObject, or the cast fails. The value written under
        // the stored field name is in milliseconds, unlike endEvent3.
        final JSONObject jsonObject = (JSONObject)buildPayload(trackEvent, endParams);
        if (getKeyNames().get(trackEvent.eventKey) != null) {
            String field = getKeyNames().get(trackEvent.eventKey);
            if (!StringUtils.isEmpty(field)) {
                jsonObject.remove(field);
                try {
                    jsonObject.put(field, duration);
                } catch (Exception ignored) {
                }
            }
            getKeyNames().remove(trackEvent.eventKey);
        }
        sendToServer2(trackEvent, (P)jsonObject);
    }

    public void recordEvent(final TrackEvent trackEvent, final Object... params){
        sendToServer2(trackEvent, buildPayload(trackEvent,params));
    }

    protected long elapsedSince(String eventKey){
        final Long beginTime = getBeginTimes().get(eventKey);
        // An unknown key, or one already ended, gives 0 rather than an error.
        if (beginTime == null){
            return 0;
        }
        getBeginTimes().remove(eventKey);
        return System.currentTimeMillis() - beginTime;
    }

    public void recordJsonEvent(final TrackEvent trackEvent, final String json){
        sendToServer2(trackEvent, buildJsonPayload(trackEvent, json));
    }

    protected abstract void sendWithDuration(final TrackEvent trackEvent, @Nullable final Integer duration, @NonNull P payload);

    protected abstract void sendToServer2(final TrackEvent trackEvent, P payload);

    protected void markBegin(String key) {
        getBeginTimes().put(key, System.currentTimeMillis());
    }

    /**
     * Accepts the event when any filter class is the event's class or a supertype of it, or, for a
     * TimedEvent, the class or a supertype of its targetClass. For example, a filter of
     * TrackEvent.class takes every event.
     */
    boolean accepts(TrackEvent event) {
        final Class<?> targetClass;
        if (event instanceof TimedEvent) {
            targetClass = ((TimedEvent) event).targetClass;
        } else {
            targetClass = null;
        }

        for (Class<?> clazz : filters) {
            if (targetClass != null && clazz.isAssignableFrom(targetClass)) {
                return true;
            }

            if (clazz.isAssignableFrom(event.getClass())) {
                return true;
            }
        }
        return false;
    }
}
