/*
 * Sends analytics events to SensorsTracker, either by name alone or with a JSONObject of string
 * properties built through TrackEventBuilder. Timed events go through a static map from event name
 * to builder. trackTimerStart stores a builder stamped with the current time. endTimingWith or
 * trackTimerEnd then takes it out, writes the elapsed milliseconds and sends it. Before a send,
 * property keys that SADataHelper rejects are dropped and the event is logged under the
 * sensorsData tag.
 */
package com.fendadex.obberen.pad.analytics.event;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.SensorsTracker;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.sensorsdata.analytics.android.sdk.util.SADataHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

    /**
     * Holds at most one pending timer per event name; starting the same name again replaces the
     * earlier builder and its start time.
     */
    private volatile static Map<String, TrackEventBuilder> builders = new HashMap<>();

    /**
     * event builder
     */
    public static class TrackEventBuilder {
        private String eventName;
        private JSONObject properties;
        /**
         * Stays zero for builders not made by trackTimerStart, and endTimingWith reads zero as not
         * started.
         */
        private long startTime;

        public TrackEventBuilder(String eventName) {
            properties = new JSONObject();
            this.eventName = eventName;
        }

        public long getStartTime() {
            return startTime;
        }

        /**
         * A JSONException from JSONObject.put is printed and that property is skipped; the builder
         * is still returned, so chained calls go on.
         */
        public TrackEventBuilder put(String key, String value) {
            try {
                properties.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public void track() {
            trackWithProperties(eventName, properties);
        }

        /**
         * Object values are stored as their String.valueOf text, so 42 becomes "42" and a null
         * Object becomes "null".
         */
        public TrackEventBuilder put(String key, Object value) {
            return put(key, String.valueOf(value));
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }
    }

    /**
     * 开始统计事件
     *
     * @param event 埋点名
     */
    public static TrackEventBuilder trackTimerStart(String event) {
        TrackEventBuilder builder = new TrackEventBuilder(event);
        builder.setStartTime(System.currentTimeMillis());
        builders.put(event, builder);
        return builder;
    }

    /**
     * 结束统计事件
     *
     * @param event 埋点名
     */
    public static TrackEventBuilder timerEvent(String event) {
        // Passes an empty time key, which endTimingWith replaces with spent_Time.
        return endTimingWith(event, "");
    }

    /**
     * 结束统计事件
     *
     * @param event   埋点名
     * @param timeKey 时间key
     */
    public static TrackEventBuilder endTimingWith(String event, String timeKey) {
        TrackEventBuilder builder = builders.get(event);
        if (builder == null) {
            // 未开始计时的事件记录耗时 "0"
            builder = new TrackEventBuilder(event);
        }
        // A null or blank timeKey falls back to spent_Time.
        timeKey = StringUtils.isSpace(timeKey) ? "spent_Time" : timeKey;
        long startTime = builder.getStartTime();
        // Example: a start at 1000 ms and an end at 4500 ms puts "3500"; an event with no start
        // time puts "0".
        builder.put(timeKey, startTime > 0 ? String.valueOf(System.currentTimeMillis() - startTime) : "0");
        // Removing the entry means a second end for the same name finds no builder and records
        // "0".
        builders.remove(event);
        return builder;
    }

    /**
     * @param eventId   保留字段
     * @param eventName 数据埋点名
     */
    private synchronized static void sendSimple(final int eventId, final String eventName) {
        SensorsTracker.trackEvent(eventName);
    }


    /**
     * @param eventId    保留字段
     * @param eventName  数据埋点名
     * @param properties 数据埋点属性
     */
    private synchronized static void sendWithProperties(final int eventId, final String eventName,
                                                        JSONObject properties) {
        // Each key that fails SADataHelper.assertKey is removed through the iterator, so the log
        // line and the send carry only accepted keys.
        Iterator<String> iterator = properties.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                //check Key
                SADataHelper.assertKey(key);
            } catch (InvalidDataException e) {
                iterator.remove();
            }
        }
        LogUtil.logInfo("sensorsData", eventName + "---" + properties.toString());
        SensorsTracker.trackEventWithProperties(eventName, properties);
    }

    public static void track(String eventName) {
        sendSimple(1000, eventName);
    }

    public static void trackWithProperties(String eventName, JSONObject properties) {
        sendWithProperties(1000, eventName, properties);

    }

    public static TrackEventBuilder event(String eventName) {
        return new TrackEventBuilder(eventName);
    }


    public static void trackTimerEnd(String event) {
        timerEvent(event).track();
    }

    public static void trackTimerEnd(String event, String timeKey) {
        endTimingWith(event, timeKey).track();
    }
}
