/*
 * Builds a Gson JsonObject through chained add calls, skipping any value found in a per-builder
 * ignore set, then returns it as the object itself, a JSON string or a LinkedTreeMap. Ignore
 * values must be registered before the add calls they should affect, because each add checks the
 * set only when it runs. The ExcludeNull outputs pass through a default Gson, which leaves out
 * null members.
 */
package com.hm.kids.utils;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class JsonBuilder {
    private static final String TAG = "JsonBuilder>>>";
    private JsonObject sourceJsonObject;
    /**
     * Values are matched with equals, so boxed types must agree: after ignoreAddValue(0), an add
     * of 0L is still written, because Integer 0 does not equal Long 0.
     */
    private HashSet ignoreAddValueSet = new HashSet();

    public static JsonBuilder from(JsonObject sourceJsonObject) {
        return new JsonBuilder(sourceJsonObject);
    }

    public JsonBuilder() {
        this(null);
    }

    /**
     * A null argument gets a fresh empty object; otherwise the given object is wrapped and changed
     * in place by later add calls.
     */
    public JsonBuilder(JsonObject sourceJsonObject) {
        if (sourceJsonObject == null) {
            this.sourceJsonObject = new JsonObject();
        } else {
            this.sourceJsonObject = sourceJsonObject;
        }
    }

    public JsonBuilder ignoreAddValue(Object value) {
        ignoreAddValueSet.add(value);
        return this;
    }

    public JsonBuilder ignoreAddValues(Object... values) {
        // A null varargs array, as in ignoreAddValues((Object[]) null), is taken as a request to
        // ignore null values.
        if (values == null) {
            ignoreAddValueSet.add(null);
            return this;
        }
        ignoreAddValueSet.addAll(Arrays.asList(values.clone()));
        return this;
    }

    public JsonBuilder add(String key, String value) {
        if (ignoreAddValueSet.contains(value)) {
            return this;
        }
        // A null value that is not ignored is stored by Gson as JsonNull, so the key is still
        // present in the object.
        sourceJsonObject.addProperty(key, value);
        return this;
    }

    public JsonBuilder add(String key, Number value) {
        if (ignoreAddValueSet.contains(value)) {
            return this;
        }
        sourceJsonObject.addProperty(key, value);
        return this;
    }

    public JsonBuilder add(String key, Boolean value) {
        if (ignoreAddValueSet.contains(value)) {
            return this;
        }
        sourceJsonObject.addProperty(key, value);
        return this;
    }

    public JsonBuilder add(String key, Character value) {
        if (ignoreAddValueSet.contains(value)) {
            return this;
        }
        sourceJsonObject.addProperty(key, value);
        return this;
    }

    public JsonBuilder add(String key, JsonElement value) {
        if (ignoreAddValueSet.contains(value)) {
            return this;
        }
        sourceJsonObject.add(key, value);
        return this;
    }

    /**
     * Returns the live object, so later add calls on this builder change what the caller already
     * holds.
     */
    public JsonObject build() {
        return sourceJsonObject;
    }

    public String buildJson() {
        String sourceJson = "";
        // Serialization errors are logged, and an empty string is returned instead of an
        // exception.
        try {
            sourceJson = GsonUtils.toJson(sourceJsonObject);
        } catch (Exception e) {
            HmLog.e(TAG, e);
        }
        return sourceJson;
    }

    public String buildJsonExcludeNull() {
        String sourceJson = "";
        try {
            sourceJson = new Gson().toJson(sourceJsonObject);
        } catch (Exception e) {
            HmLog.e(TAG, e);
        }
        return sourceJson;
    }

    public <K,V> LinkedTreeMap<K,V> buildMap(Class<K> keyClazz, Class<V> valueClazz) {
        Type type = GsonUtils.getMapType(keyClazz,valueClazz);
        LinkedTreeMap<K, V> result = new LinkedTreeMap<>();
        try {
            // Only JsonSyntaxException is caught; in that case the error is logged and the
            // still-empty map is returned.
            result.putAll(GsonUtils.getGson().<Map<K, V>>fromJson(sourceJsonObject,type));
        } catch (JsonSyntaxException e) {
            HmLog.e(TAG, e);
        }
        return result;
    }

    public <K,V> LinkedTreeMap<K,V> buildMapExcludeNull(Class<K> keyClazz, Class<V> valueClazz) {
        Type type = GsonUtils.getMapType(keyClazz,valueClazz);
        LinkedTreeMap<K, V> result = new LinkedTreeMap<>();
        try {
            // Round-tripping through a default Gson string drops JsonNull members before the map
            // is parsed, e.g. {"a":1,"b":null} gives a map holding only a.
            String recordJson = new Gson().toJson(sourceJsonObject);
            result.putAll(new Gson().<Map<K, V>>fromJson(recordJson, type));
        } catch (JsonSyntaxException e) {
            HmLog.e(TAG, e);
        }
        return result;
    }
}
