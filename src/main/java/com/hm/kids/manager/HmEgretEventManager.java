/*
 * Parses the message text as JSON, checks that data carries an eventName, and forwards the event
 * with its properties as a JSON string to the analytics sender.
 */
package com.hm.kids.manager;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hm.kids.egret.IMessageCallback;
import com.hm.kids.event.HmSensorsEventSender;
import com.hm.kids.utils.HmLog;

/**
 * Tracking events the course sends (protocol 100143): data.eventName with its data.properties
 * object goes to the analytics sender. Nothing is answered.
 */
public class HmEgretEventManager {

    public static void handle(String message, IMessageCallback messageCallback) {
        try {
            // Malformed text, a root that is not an object, or a data or eventName member of the
            // wrong type throws here. The catch below logs it and does not rethrow.
            JsonObject root = JsonParser.parseString(message).getAsJsonObject();
            JsonObject data = root.getAsJsonObject("data");
            if (data == null || !data.has("eventName")) {
                return;
            }
            String eventName = data.get("eventName").getAsString();
            // An empty event name is dropped, just like a missing one.
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            JsonElement properties = data.get("properties");
            // Properties that are absent or not an object, for example an array, are replaced by
            // "{}".
            HmSensorsEventSender.with(eventName)
                    .sendJsonString(properties != null && properties.isJsonObject() ? properties.toString() : "{}");
        } catch (Exception e) {
            HmLog.e("HmEgretEventManager", e);
        }
    }
}
