/*
 * Null-tolerant accessors over Gson trees: each getter checks the object, the key and the element
 * for null or JSON null, and otherwise returns a fixed fallback (an empty JsonArray or JsonObject,
 * false, -1 or an empty string). Conversion helpers turn JSON text or org.json objects into Gson
 * trees through GsonUtils' shared Gson, and flatten arrays or object values into Long lists. Only
 * getBoolean, getString and parseJsonObject catch exceptions; the numeric getters,
 * getBooleanStrict, the list helpers and parseJsonArray let Gson's conversion or parse exceptions
 * reach the caller.
 */
package com.fendadex.obberen.pad.helper2;

import androidx.collection.ArrayMap;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {
    public static JsonArray getJsonArray(JsonObject jsonObject, String key) {

        JsonArray jsonArray = null;

        if (jsonObject != null && !StringUtils.isEmpty(key)) {

            JsonElement jsonElement = jsonObject.get(key);

            if (jsonElement != null && !jsonElement.isJsonNull()) {
                // The cast is unchecked, so a present value that is a primitive or an object
                // instead of an array throws ClassCastException rather than falling back.
                jsonArray = (JsonArray) jsonElement;
            }

        }

        // A null object, an empty key, a missing key or JSON null all end here with a new empty
        // array that is not attached to jsonObject, so callers can iterate without null checks.
        if (jsonArray == null) {
            return new JsonArray();
        }

        return jsonArray;
    }

    /**
     * Each value is turned back into JSON text and parsed again as type. Entries whose
     * text fails the StringUtils.isEmpty check are left out of the result.
     */
    public static <T> HashMap<String, T> parseObjectMap(JsonObject jsonObject, Class<T> type) {

        HashMap<String, T> result = new HashMap<>();

        if (jsonObject != null && !jsonObject.isJsonNull()) {
            // Gson maps the object into a HashMap of generic values, with nested objects becoming
            // maps, which is why each value is serialized again before being parsed as type.
            HashMap<String, Object> map = GsonUtils.getGson().fromJson(jsonObject, HashMap.class);

            if (map != null && map.size() > 0) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    // A null value produces a null element, which the isEmpty check drops, so no
                    // key in the result maps to a value that came from null.
                    String element = entry.getValue() == null ? null : GsonUtils.getGson().toJson(entry.getValue());
                    if (!StringUtils.isEmpty(element)) {
                        T t = GsonUtils.getGson().fromJson(element, type);
                        result.put(entry.getKey(), t);
                    }
                }
            }
        }

        return result;
    }

    public static boolean getBoolean(JsonObject jsonObject, String key) {

        if (jsonObject != null && !StringUtils.isEmpty(key)) {

            JsonElement jsonElement = jsonObject.get(key);

            if (jsonElement != null && !jsonElement.isJsonNull()) {
                try {
                    // For a string primitive this parses the text, so "true" gives true and any
                    // other text gives false. An object or array element can throw
                    // UnsupportedOperationException, which falls through to false.
                    return jsonElement.getAsBoolean();
                } catch (UnsupportedOperationException exp) {
                    // do nothing
                }
            }

        }

        return false;
    }

    public static float getFloat(JsonObject jsonObject, String key) {

        if (jsonObject != null && !StringUtils.isEmpty(key)) {

            JsonElement jsonElement = jsonObject.get(key);

            if (jsonElement != null && !jsonElement.isJsonNull()) {
                // A stored -1 cannot be told apart from a missing key. A non-numeric string throws
                // NumberFormatException to the caller.
                return jsonElement.getAsFloat();
            }

        }

        return -1;
    }

    public static long getLong(JsonObject jsonObject, String key) {

        if (jsonObject != null && !StringUtils.isEmpty(key)) {

            JsonElement jsonElement = jsonObject.get(key);

            if (jsonElement != null && !jsonElement.isJsonNull()) {
                return jsonElement.getAsLong();
            }

        }

        return -1;
    }

    public static int getInt(JsonObject jsonObject, String key) {

        if (jsonObject != null && !StringUtils.isEmpty(key)) {

            JsonElement jsonElement = jsonObject.get(key);

            if (jsonElement != null && !jsonElement.isJsonNull()) {
                // Like getFloat and getLong, this returns -1 for a missing key or JSON null, and
                // lets a non-numeric value throw.
                return jsonElement.getAsInt();
            }

        }

        return -1;
    }

    public static Map<String, String> getStringMap(JsonObject jsonObject) {
        // Unlike the getters, this has no null guard, so a null jsonObject goes straight to Gson.
        // The result is an androidx ArrayMap of string keys and string values.
        return GsonUtils.getGson().fromJson(jsonObject, new TypeToken<ArrayMap<String, String>>() {
        }.getType());
    }

    public static String getString(JsonObject jsonObject, String key) {

        if (jsonObject != null && !StringUtils.isEmpty(key)) {

            JsonElement jsonElement = jsonObject.get(key);

            if (jsonElement != null && !jsonElement.isJsonNull()) {
                try {
                    // Numbers and booleans come back as their text, so 12 becomes "12". An element
                    // type that has no string form can throw UnsupportedOperationException, which
                    // falls through to the empty string.
                    return jsonElement.getAsString();
                } catch (UnsupportedOperationException exp) {
                    // do nothing
                }
            }

        }

        return "";
    }

    public static boolean getBooleanStrict(JsonObject jsonObject, String key) {

        if (jsonObject != null && !StringUtils.isEmpty(key)) {

            JsonElement jsonElement = jsonObject.get(key);

            if (jsonElement != null && !jsonElement.isJsonNull()) {
                // This is the same lookup as getBoolean but without the catch, so an element that
                // cannot be read as a boolean throws to the caller instead of returning false.
                return jsonElement.getAsBoolean();
            }

        }

        return false;
    }

    public static JsonArray parseJsonArray(String jsonArray) {

        if (StringUtils.isEmpty(jsonArray)) {
            return new JsonArray();
        }

        // Malformed text throws JsonSyntaxException from Gson here, unlike parseJsonObject, which
        // swallows parse errors.
        JsonArray result = GsonUtils.getGson().fromJson(jsonArray, JsonArray.class);

        // Gson returns null for the literal text null, which is mapped to an empty array like
        // empty input.
        if (result == null) {
            return new JsonArray();
        }

        return result;

    }

    public static List<Long> toLongList(JsonArray jsonArray) {

        List<Long> result = new ArrayList<>();

        if (jsonArray == null || jsonArray.isJsonNull()) {
            return result;
        }

        int size = jsonArray.size();

        if (size > 0) {

            for (JsonElement element : jsonArray) {
                // Every element must be numeric: a JSON null or an object element throws, and a
                // value such as 2.9 is truncated to 2.
                result.add(element.getAsLong());
            }

        }

        return result;
    }

    public static List<Long> getLongListFromMap(JsonObject jsonObject) {
        List<Long> integerList = new ArrayList<>();
        if (jsonObject == null || jsonObject.isJsonNull()) {
            return integerList;
        }
        // List order follows HashMap iteration order, not the order of keys in the JSON. Values
        // arrive as whatever boxed number type Gson chose, hence the three numeric branches below.
        HashMap<String, Object> map = GsonUtils.getGson().fromJson(jsonObject, HashMap.class);
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, Object> stringObjectEntry : map.entrySet()) {
                Object value = stringObjectEntry.getValue();
                if (value instanceof Integer) {
                    integerList.add(((Integer) value).longValue());
                } else if (value instanceof Double) {
                    // A Double is truncated toward zero, so 3.9 becomes 3.
                    integerList.add(((Double) value).longValue());
                } else if (value instanceof Long) {
                    integerList.add(((Long) value).longValue());
                }

                // Every value is printed to standard output, including strings, booleans, nested
                // objects and nulls, which the branches above skip silently.
                System.out.println("mateMessage:-->[value]" + value);
            }
        }

        return integerList;
    }

    public static List<Long> getLongListByKey(JsonArray jsonArray, String key) {

        List<Long> result = new ArrayList<>();

        if (jsonArray == null || jsonArray.isJsonNull()) {
            return result;
        }

        int size = jsonArray.size();

        if (size > 0) {

            for (JsonElement element : jsonArray) {

                // Elements that are not objects, that lack the key, or that hold JSON null under
                // it are skipped. A present non-numeric value still throws from getAsLong.
                if (element.isJsonObject()) {
                    JsonObject jsonObject = element.getAsJsonObject();
                    if (jsonObject != null) {
                        JsonElement first = jsonObject.get(key);
                        if (first != null && !first.isJsonNull()) {
                            result.add(first.getAsLong());
                        }
                    }
                }

            }

        }

        return result;

    }

    public static JsonObject getJsonObject(JsonObject jsonObject, String key) {

        JsonObject result = null;

        if (jsonObject != null && !StringUtils.isEmpty(key)) {

            JsonElement jsonElement = jsonObject.get(key);

            // The isJsonObject check makes a value of another type yield an empty object instead
            // of a cast error, unlike getJsonArray.
            if (jsonElement != null && !jsonElement.isJsonNull() && jsonElement.isJsonObject()) {
                result = jsonElement.getAsJsonObject();
            }

        }

        if (result == null) {
            return new JsonObject();
        }

        return result;

    }

    /**
     * Converts an org.json object to text and parses it again with Gson, so the nested value comes
     * back as a Gson tree. A null source becomes a null string, which parseJsonObject turns into
     * an empty object.
     */
    public static JsonObject getNestedJsonObject(JSONObject jsonObject, String key) {

        String str = null;

        if (jsonObject != null) {
            str = jsonObject.toString();
        }

        JsonObject parsed = parseJsonObject(str);

        JsonObject result = null;

        // parsed is never null because parseJsonObject always returns an object, so only the key
        // check matters here.
        if (parsed != null && !StringUtils.isEmpty(key)) {

            JsonElement jsonElement = parsed.get(key);

            if (jsonElement != null && !jsonElement.isJsonNull() && jsonElement.isJsonObject()) {
                result = jsonElement.getAsJsonObject();
            }

        }

        if (result == null) {
            return new JsonObject();
        }

        return result;

    }

    public static JsonObject parseJsonObject(String jsonObject) {

        if (StringUtils.isEmpty(jsonObject)) {
            return new JsonObject();
        }

        JsonObject result = null;

        try {
            // Any failure is swallowed and treated like empty input, including malformed text and
            // valid JSON that is an array or primitive rather than an object.
            result = GsonUtils.getGson().fromJson(jsonObject, JsonObject.class);
        } catch (Exception e) {

        }

        if (result == null) {
            return new JsonObject();
        }

        return result;

    }
}
