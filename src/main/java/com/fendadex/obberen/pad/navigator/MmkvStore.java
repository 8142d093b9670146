/*
 * Singleton over MMKV that initializes the library with the application context when the instance
 * is first created. It then reads and writes a default store and also exposes a separate disk
 * store. Each put, get and remove has one form that takes an explicit MMKV and one that uses the
 * default store. Values are written as strings: basic types through String.valueOf, and anything
 * else as Gson JSON.
 */
package com.fendadex.obberen.pad.navigator;

import android.content.Context;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.mmkv.MMKV;

import java.util.Set;

/**
 * <p>描述：基于腾讯的MMKV，实现的KV存储工具</p>
 * 可单一存储，也可集合存储
 */
public final class MmkvStore {

    private static volatile MmkvStore instance = null;

    private MmkvStore() {
    }

    public static MmkvStore getInstance() {
        // The volatile field and the second check inside the lock allow only one instance to be
        // created.
        if (instance == null) {
            synchronized (MmkvStore.class) {
                if (instance == null) {
                    instance = new MmkvStore();
                    instance.init(Utils.getApp());
                }
            }
        }
        return instance;
    }

    private void init(Context context) {
        MMKV.initialize(context);
    }

    public Set<String> decodeSet(MMKV kv, @NonNull String key, @NonNull Set<String> defaultValue) {
        // MMKV returns defaultValue when the key is absent.
        return kv.decodeStringSet(key, defaultValue);
    }

    public Set<String> getStringSet(@NonNull String key, @NonNull Set<String> defaultValue) {
        return decodeSet(defaultStore(), key, defaultValue);
    }


    public MMKV defaultStore() {
        // A store handle is fetched by its ID on each call, not cached.
        return MMKV.mmkvWithID("id_default", 1);
    }

    public MMKV diskStore() {
        return MMKV.mmkvWithID("id_egret_disk", 1);
    }


    public <T> void encodeValue(MMKV kv, @NonNull String key, @NonNull T value) {
        // For example, Integer 5 is stored as "5" and a list as its JSON text. The type is not
        // kept, so readers must parse the string back.
        boolean isBasicType = value instanceof String || value instanceof Integer || value instanceof Boolean
                || value instanceof Float || value instanceof Long || value instanceof Double;
        if (isBasicType) {
            kv.encode(key, String.valueOf(value));
        } else {
            kv.encode(key, GsonUtils.getGson().toJson(value));
        }
    }

    public void encodeSet(MMKV kv, @NonNull String key, @NonNull Set<String> values) {
        // Sets are stored natively by MMKV, unlike encodeValue, which converts to a string.
        kv.encode(key, values);
    }

    public <T> void putValue(@NonNull String key, @NonNull T value) {
        encodeValue(defaultStore(), key, value);
    }

    public void putSet(@NonNull String key, @NonNull Set<String> values) {
        encodeSet(defaultStore(), key, values);
    }

    public void removeKey(MMKV kv, @NonNull String key) {
        kv.remove(key);
    }

    public void removeValue(@NonNull String key) {
        removeKey(defaultStore(), key);
    }
}
