/*
 * Builds OkHttp request bodies and query maps for the HTTP services. A chained Builder collects
 * fields into a JsonBuilder. At the end it either serializes them into an application/json
 * RequestBody, logging the JSON, or returns them as a LinkedTreeMap. Static helpers turn a bean
 * into a string map, start a linked map builder, or wrap a bean's JSON or raw JSON text in a body.
 */
package com.hm.kids.http;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.internal.LinkedTreeMap;
import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.HmLog;
import com.hm.kids.utils.JsonBuilder;
import com.hm.kids.utils.KVUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.Map;

public class RequestBodyUtil {

    /**
     * Parsed once and shared by every body built here; it has no charset, so OkHttp 3's
     * create(MediaType, String) encodes as UTF-8 and appends charset=utf-8 to the content type.
     */
    private static final MediaType sMediaTypeJson = MediaType.parse("application/json");
    private static final String TAG = "RequestJsonBodyUtil>>>";

    public static Builder getWithJsonBuilder() {
        return new Builder();
    }

    /**
     * Every add overload and ignore call delegates to the same JsonBuilder and returns this, so
     * calls can be chained before build.
     */
    public static class Builder {
        private JsonBuilder jsonBuilder = new JsonBuilder();

        public Builder add(String name, String value) {
            jsonBuilder.add(name, value);

            return this;
        }

        public Builder add(String name, Number value) {
            jsonBuilder.add(name, value);

            return this;
        }

        public Builder add(String name, Boolean value) {
            jsonBuilder.add(name, value);

            return this;
        }

        public Builder add(String name, Character value) {
            jsonBuilder.add(name, value);

            return this;
        }

        public Builder add(String name, JsonElement value) {
            jsonBuilder.add(name, value);

            return this;
        }

        public Builder ignoreAddValue(Object value) {
            jsonBuilder.ignoreAddValue(value);
            return this;
        }

        public Builder ignoreAddValues(Object... values) {
            jsonBuilder.ignoreAddValues(values);
            return this;
        }

        /**
         * Serializes everything added so far, logs the JSON under TAG, then wraps it;
         * buildExcludeNull below follows the same path through the null-excluding serializer.
         */
        public RequestBody build() {
            String json = jsonBuilder.buildJson();
            HmLog.d(TAG, json);
            return RequestBody.create(sMediaTypeJson, json);
        }

        /**
         * Returns the collected fields as a map typed by the given key and value classes instead
         * of as a request body.
         */
        public <K, V> LinkedTreeMap<K, V> buildMap(Class<K> kClass, Class<V> vClass) {
            return jsonBuilder.buildMap(kClass, vClass);
        }

        public <K, V> LinkedTreeMap<K, V> buildMapExcludeNull(Class<K> kClass, Class<V> vClass) {
            return jsonBuilder.buildMapExcludeNull(kClass, vClass);
        }

        public RequestBody buildExcludeNull() {
            String json = jsonBuilder.buildJsonExcludeNull();
            HmLog.d(TAG, json);
            return RequestBody.create(sMediaTypeJson, json);
        }

    }

    /**
     * bean转键值对形式的map
     */
    public static Map<String, String> getParamsMapWithBean(Object bean) {
        return KVUtils.beanToMap(bean, String.class, String.class, false);
    }

    /**
     * 生成键值对参数的Builder
     */
    public static KVUtils.LinkedMapBuilder<String, String> getParamsMap() {
        return KVUtils.linkedMapBuilder();
    }

    /**
     * bean转JsonString
     */
    public static RequestBody getBodyWithBean(Object bean) {
        // Serializes through HmGsonUtils, then takes the plain-text path, so both helpers produce
        // the same kind of application/json body.
        String json = HmGsonUtils.beanToJson(bean);
        return getBodyWithJsonText(json);
    }

    /**
     * 用Json内容生成RequestBody
     */
    public static RequestBody getBodyWithJsonText(String json) {
        return RequestBody.create(sMediaTypeJson, json);
    }
}
