/*
 * Wraps one shared Gson so course messages move between JSON text, beans and maps. Each parse or
 * map conversion logs its failure through HmLog and returns null, so callers test for null instead
 * of catching.
 */
package com.hm.kids.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.Map;

/**
 * Gson helpers for the course messages: bean to JSON text and back, and JSON objects to maps.
 */
public class HmGsonUtils {

    /**
     * Gson is thread-safe, so one static instance serves all callers.
     */
    private static final Gson GSON = new Gson();

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            HmLog.e("jsonToBean " + e);
            return null;
        }
    }

    public static <T> T jsonToBean(JsonElement json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            HmLog.e("jsonToBean " + e);
            return null;
        }
    }

    /**
     * Not wrapped in a try, so a Gson failure here reaches the caller.
     */
    public static String beanToJson(Object bean) {
        return GSON.toJson(bean);
    }

    public static Map<String, Object> jsonToMap(String json) {
        try {
            // Untyped numbers come back as Double, so 5 in the JSON reads as 5.0.
            return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            HmLog.e("jsonToMap " + e);
            return null;
        }
    }

    public static JSONObject mapToJson(Map<String, Object> map) {
        try {
            return new JSONObject(GSON.toJson(map));
        } catch (Exception e) {
            HmLog.e("mapToJson " + e);
            return null;
        }
    }
}
