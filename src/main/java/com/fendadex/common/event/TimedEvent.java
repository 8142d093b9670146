/*
 * Event that carries a target class, which processors use when filtering, and named parameters
 * collected through its Builder. The key serves as both eventKey and eventValue, so the event is
 * forwarded whenever the key is non-empty. endWithParams and recordWithParams flatten the
 * parameters into the key-value argument list TrackEvent expects.
 */
package com.fendadex.common.event;

import androidx.collection.ArrayMap;

import java.util.Map;

/**
 * 埋点事件模型,可携带目标类与键值参数
 */
public final class TimedEvent extends TrackEvent {

    protected Class<?> targetClass;

    private ArrayMap<String, Object> params;

    public TimedEvent(String key) {
        super(18, key, key);
    }

    public static class Builder<B extends Builder<?>> {
        private final TimedEvent event;

        public Builder(Class<?> targetClass, String eventKey) {
            event = new TimedEvent(eventKey);
            event.targetClass = targetClass;
        }

        public TimedEvent build() {
            return event;
        }

        /**
         * Null names are ignored, and a repeated name overwrites its earlier value. The unchecked
         * cast to B lets Builder subclasses chain calls.
         */
        public B put(String name, Object value) {
            if (name != null) {
                if (event.params == null) {
                    event.params = new ArrayMap<>();
                }
                event.params.put(name, value);
            }

            return (B) this;
        }
    }

    private Object[] flattenParams() {
        if (params != null && params.size() != 0) {
            // Two entries give a four-slot array of key, value, key, value; with no entries the
            // result is null.
            Object[] results = new Object[params.size() * 2];
            int position = 0;
            for (Map.Entry<String, Object> item : params.entrySet()) {
                results[position] = item.getKey();
                results[position + 1] = item.getValue();
                position += 2;
            }
            return results;
        }
        return null;
    }

    @Override
    public void beginKeyTimeEvent(String key){
        super.beginKeyTimeEvent(key);
    }

    /**
     * 计时型事件结束时的特殊操作
     */
    public void endWithParams() {
        super.endKeyTimeEvent(flattenParams());
    }

    public void recordWithParams() {
        super.recordEvent(flattenParams());
    }
}
