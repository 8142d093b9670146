/*
 * Persists objects as JSON in the MMKV store with id "id_download", in single-process mode, via
 * GsonUtils.getGson(). getString writes a value's JSON and returns it, get parses a stored value
 * back into the requested class, and remove deletes the entry.
 */
package com.fendadex.obberen.pad.common.dokvHolder;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import com.fendadex.obberen.annotation.dokv.IDoKVHolder;
import com.tencent.mmkv.MMKV;

/**
 * 基于 MMKV 的键值存储，值以 JSON 形式保存
 */
public class MmKvDownDoKvHolder implements IDoKVHolder {
        private Gson gson;
        private MMKV kv;

        public MmKvDownDoKvHolder(Context context){
                MMKV.initialize(context);
                kv = MMKV.mmkvWithID("id_download", MMKV.SINGLE_PROCESS_MODE);
                gson = GsonUtils.getGson();
        }

        @Override
        public <T> T get(String key, Class<T> clazz) {
                String text = kv.decodeString(key, "");
                // An empty decode result, from a missing key or an empty stored string, returns
                // null; malformed JSON makes fromJson throw.
                if(!TextUtils.isEmpty(text)){
                        return gson.fromJson(text, clazz);
                }
                return null;
        }

        @Override
        public String getString(String key, Object t) {
                String text = gson.toJson(t);
                kv.putString(key, text);
                return text;
        }

        @Override
        public void remove(String key) {
                kv.remove(key);
        }
}
