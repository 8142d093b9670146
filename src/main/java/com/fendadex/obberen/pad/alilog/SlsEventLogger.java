/*
 * Builds named analytics events as key/value logs and routes them to SlsLogManager. start stores a
 * builder with its start time in a static map keyed by event name. stop or finish looks that
 * builder up, records the elapsed milliseconds and removes it, but sending is left to the caller
 * through send or sendAndSensors. Those calls go through dispatch, whose code picks the socket
 * store, the normal store plus a copy to Analytics, or the normal store alone.
 */
package com.fendadex.obberen.pad.alilog;

import android.text.TextUtils;

import com.fendadex.obberen.pad.analytics.event.Analytics;
import com.fendadex.obberen.pad.function.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SlsEventLogger {

    /**
     * Holds builders between start and finish; starting the same name again replaces the earlier
     * builder.
     */
    private static final Map<String, EventBuilder> cache = new HashMap<>();

    public static EventBuilder start(String eventName) {
        EventBuilder builder = new EventBuilder(eventName);
        builder.setStartTime(System.currentTimeMillis());
        cache.put(eventName, builder);
        return builder;
    }

    public static EventBuilder stop(String eventName) {
        return finish(eventName, null);
    }

    /**
     * Without a matching start the builder is fresh with startTime 0, so the recorded time is 0.
     * Example: start at 1000 ms and finish at 1350 ms stores "350" under total_times, or under
     * timeName when one is given.
     */
    public static EventBuilder finish(String eventName, String timeName) {
        EventBuilder eventBuilder = cache.get(eventName);
        if (eventBuilder == null) {
            eventBuilder = new EventBuilder(eventName);
        }

        long startTime = eventBuilder.getStartTime();
        long diffTime = 0;
        if (startTime > 0) {
            diffTime = System.currentTimeMillis() - startTime;
        }

        if (TextUtils.isEmpty(timeName)) {
            eventBuilder.put("total_times", String.valueOf(diffTime));
        } else {
            eventBuilder.put(timeName, String.valueOf(diffTime));
        }

        // Removing the entry means a second finish for the same name starts from a fresh builder
        // and records 0.
        cache.remove(eventName);
        return eventBuilder;
    }

    /**
     * Synchronized on the class, so dispatches from different threads run one at a time.
     */
    private synchronized static void dispatch(int configType, SLSLog log) {
        switch (configType) {
            case 1012:
                LogUtil.debugLog("slsLog", "---send to socket---");
                SlsLogManager.getInstance().logSocket(log);
                break;
            case 1011:
                LogUtil.debugLog("slsLog", "---send to sls and sensor---");
                SlsLogManager.getInstance().logNormal(log);

                try {
                    // Every content key, including "event", is copied as a property. A failure
                    // here is only logged, since the SLS write above has already happened.
                    Map<String, String> map = log.getContent();
                    String event = map.get("event");
                    JSONObject jsonObject = new JSONObject();
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                    Analytics.trackWithProperties(event, jsonObject);
                } catch (Exception e) {
                    LogUtil.logError("sensorsData", "SLSEvent---" + e.getMessage());
                }
                break;
            default:
                SlsLogManager.getInstance().logNormal(log);
                break;
        }
    }

    public static void logNormal(SLSLog event) {
        dispatch(1010, event);
    }

    public static void logAndSensors(SLSLog event) {
        dispatch(1011, event);
    }

    public static void logSocket(SLSLog event) {
        dispatch(1012, event);
    }

    public static EventBuilder createEvent(String event) {
        return new EventBuilder(event);
    }

    public static class EventBuilder {
        private SLSLog content = new SLSLog();
        private long startTime;

        public EventBuilder(String eventName) {
            content.putContent("event", eventName);
        }

        public long getStartTime() {
            return startTime;
        }

        public EventBuilder put(String key, String value) {
            content.putContent(key, value);
            return this;
        }

        /**
         * Non-string values, including null, are stored as their String.valueOf text.
         */
        public EventBuilder put(String key, Object value) {
            return put(key, String.valueOf(value));
        }

        /**
         * Goes through the default dispatch branch, so the log reaches only the normal store.
         */
        public void send() {
            SlsEventLogger.logNormal(content);
        }

        public void sendAndSensors() {
            SlsEventLogger.logAndSensors(content);
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public EventBuilder errorCode(String ec) {
            this.put("error_code", ec);
            return this;
        }

        public EventBuilder errorMsg(String msg) {
            if (!TextUtils.isEmpty(msg)) {
                this.put("error_msg", msg);
            }
            return this;
        }

        public EventBuilder errorType(String et) {
            this.put("error_type", et);
            return this;
        }

        /**
         * @param success 状态值，为 0 时补充默认的错误类型和错误码
         */
        public EventBuilder state(int success) {
            this.put("state", String.valueOf(success));
            if (success == 0) {
                //兜底 如果有错误没有写errorCode 及 errorType
                errorType("E2");
                errorCode("E20000");
            }
            return this;
        }

    }
}
