package com.fendadex.js;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The bridge object the H5 page talks to. The native socket's events are handed on to the page
 * through {@link #dispatch(String, String, JsonObject)} as {"cmd": event, "data": {...}}.
 */
public class JSCommonAPI extends JSInterface {

    private static final String KEY = JSCommonAPI.class.getName();

    @Override
    public void destory() {
        _apiMap.remove(KEY, this);
    }

    public static void webSocketOnOpen(long openId) {
        JsonObject data = new JsonObject();
        data.addProperty("edpId", openId);
        dispatch(KEY, "webSocketOnOpen", data);
    }

    public static void webSocketOnClose(long openId, int code, String reason) {
        JsonObject data = new JsonObject();
        data.addProperty("edpId", openId);
        data.addProperty("code", code);
        data.addProperty("reason", reason);
        dispatch(KEY, "webSocketOnClose", data);
    }

    public static void webSocketOnMessage(long openId, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("edpId", openId);
        data.addProperty("message", message);
        dispatch(KEY, "webSocketOnMessage", data);
    }

    public static void webSocketOnReconnect(long openId, int actionId) {
        JsonObject data = new JsonObject();
        data.addProperty("edpId", openId);
        data.addProperty("actionId", actionId);
        dispatch(KEY, "webSocketOnReconnect", data);
    }

    /** The native library's report, a JSON object, handed on as it is. */
    public static void reportData(String json) {
        JsonObject data;
        try {
            data = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            data = new JsonObject();
            data.addProperty("data", json);
        }
        dispatch(KEY, "reportData", data);
    }
}
