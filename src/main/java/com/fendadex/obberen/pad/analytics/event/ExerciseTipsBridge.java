package com.fendadex.obberen.pad.analytics.event;

import com.fendadex.common.event.TrackEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkpoint events of course loading (course detail, go-class, resource download, open course):
 * startTiming begins the timing of the event name, report sends it with the time spent under the
 * timing key and the properties put on the builder (JsBridgeHandler forwards it to Sensors).
 */
public class ExerciseTipsBridge extends TrackEvent {

    private final Object[] params;

    private ExerciseTipsBridge(String eventKey, Object[] params) {
        super(0, eventKey, eventKey);
        this.params = params;
    }

    public void startTiming(String durationKey) {
        beginKeyTimeEvent(durationKey);
    }

    public void report() {
        endKeyTimeEvent(params);
    }

    public static class EventBuilder {
        private final String eventKey;
        private final List<Object> params = new ArrayList<>();

        /** alternativePlan: the plan of the checkpoint, sent when not null. */
        public EventBuilder(String eventKey, Integer alternativePlan) {
            this.eventKey = eventKey;
            if (alternativePlan != null) {
                put("alternative_plan", alternativePlan);
            }
        }

        public EventBuilder put(String key, Object value) {
            params.add(key);
            params.add(value);
            return this;
        }

        public EventBuilder setMessage(String message) {
            return put("message", message);
        }

        public EventBuilder error(String message) {
            return put("status", "fail").setMessage(message);
        }

        public ExerciseTipsBridge build() {
            return new ExerciseTipsBridge(eventKey, params.toArray());
        }
    }
}
