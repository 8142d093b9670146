/*
 * Small helpers for building maps. One-off HashMaps come from a single entry or a list of Android
 * Pairs. An object is turned into a map by serializing it with Gson and parsing the JSON back.
 * LinkedMapBuilder is a chained builder that keeps insertion order and drops values found in its
 * ignore set, which it checks only when add runs.
 */
package com.hm.kids.utils;

import android.util.Pair;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class KVUtils {
    private static final String TAG = "KVUtils>>>";

    public static <K, V> Map<K, V> item(K key, V value) {
        Map<K, V> detailMap = new HashMap<K, V>(1);
        detailMap.put(key, value);
        return detailMap;
    }

    @SafeVarargs
    public static <K, V> Map<K, V> items(Pair<K, V>... items) {
        Map<K, V> detailMap = new HashMap<K, V>(items.length);
        // Pairs are put in order, so for a repeated key the value of the last pair wins.
        for(Pair<K, V> item: items){
            detailMap.put(item.first, item.second);
        }
        return detailMap;
    }

    public static HashMap emptyItem() {
        return new HashMap(0);
    }

    public static Map<String, String> beanToMap(Object bean) {
        return beanToMap(bean, String.class,String.class, false);
    }

    public static Map<String, String> beanToMap(Object bean, final boolean isSerializeNulls) {
        return beanToMap(bean, String.class,String.class, isSerializeNulls);
    }

    /**
     * Serializes the bean, then parses that JSON as a map from type1 to type2. With the
     * String,String overloads, scalar fields become strings, e.g. {"age":3} yields age mapped to
     * "3", while a nested object makes parsing fail. With isSerializeNulls false, a default Gson
     * is used, which omits null fields.
     */
    public static Map<String, String> beanToMap(Object bean, Type type1, Type type2, final boolean isSerializeNulls) {
        String beanJson = (isSerializeNulls ? GsonUtils.getGson() : new Gson()).toJson(bean);
        if(beanJson==null) return new LinkedTreeMap<>();
        Type type = GsonUtils.getMapType(
                type1,
                type2
        );
        Map<String, String> map = null;
        try {
            map = GsonUtils.fromJson(
                    beanJson,
                    type
            );
        } catch (Exception e) {
            HmLog.e(TAG, e);
        }
        // A parse failure or a null parse result ends in an empty LinkedTreeMap, so callers never
        // receive null.
        if(map==null) {
            map = new LinkedTreeMap<>();
        }
        return map;
    }

    public static class LinkedMapBuilder<K, V> {
        /**
         * Entries keep insertion order, and re-adding an existing key replaces its value without
         * moving the key.
         */
        private LinkedHashMap sourceData = new LinkedHashMap();
        private HashSet<Object> ignoreValueSet = new HashSet<>();

        public LinkedMapBuilder<K, V> ignoreAddValue(Object ignoreValue) {
            ignoreValueSet.add(ignoreValue);
            return this;
        }

        public LinkedMapBuilder<K, V> ignoreAddValues(Object... ignoreValues) {
            if (ignoreValues == null) {
                ignoreValueSet.add(null);
                return this;
            }
            ignoreValueSet.addAll(Arrays.asList(ignoreValues));
            return this;
        }

        public LinkedMapBuilder<K, V> ignoreAddNullValue(boolean ignore) {
            if(ignore){
                ignoreValueSet.add(null);
            }else{
                ignoreValueSet.remove(null);
            }
            return this;
        }

        /**
         * Calling this with false also removes null, undoing an earlier ignoreAddNullValue(true);
         * whichever call comes last wins.
         */
        public LinkedMapBuilder<K, V> ignoreAddEmptyValue(boolean ignore) {
            if(ignore){
                ignoreValueSet.add(null);
                ignoreValueSet.add("");
            }else{
                ignoreValueSet.remove(null);
                ignoreValueSet.remove("");
            }
            return this;
        }

        public LinkedMapBuilder<K, V> add(K key, V value) {
            if(ignoreValueSet.contains(value)){
                return this;
            }
            sourceData.put(key, value);
            return this;
        }

        /**
         * Returns the backing map itself, so later add calls show up in it.
         */
        public LinkedHashMap<K, V> build() {
            return sourceData;
        }

        public String buildJson() {
            return HmGsonUtils.beanToJson(sourceData);
        }
    }

    public static <K, V> LinkedMapBuilder<K, V> linkedMapBuilder() {
        return new LinkedMapBuilder<K, V>();
    }
}
