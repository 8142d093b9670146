/*
 * Wraps one JsonObject that each put or add call fills and build returns. A repeated key replaces
 * the earlier value.
 */
package com.fendadex.common.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * 链式构建 Gson JsonObject
 */
public class JsonBuilder2 {

    private static final Gson GSON = new Gson();

    private final JsonObject json = new JsonObject();

    public static JsonBuilder2 create() {
        return new JsonBuilder2();
    }

    /** 任意值: JsonElement 原样放入, 其余交给 Gson 转换, null 为 JsonNull */
    public JsonBuilder2 putValue(String key, Object value) {
        // Nested objects and lists become a tree through Gson's reflection.
        json.add(key, value == null ? JsonNull.INSTANCE
                : value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return this;
    }

    public JsonBuilder2 putString(String key, String value) {
        // Gson's addProperty stores a null value as JsonNull.
        json.addProperty(key, value);
        return this;
    }

    public JsonBuilder2 addNumber(String key, Number value) {
        json.addProperty(key, value);
        return this;
    }

    public JsonBuilder2 addBoolean(String key, Boolean value) {
        json.addProperty(key, value);
        return this;
    }

    public JsonBuilder2 addElement(String key, JsonElement value) {
        json.add(key, value);
        return this;
    }

    public JsonObject build() {
        // Returns the live object, not a copy, so later calls on this builder still change it.
        return json;
    }
}
