/*
 * Persists objects as JSON in the MMKV store with id "id_h5disk", opened in single-process mode,
 * using the Gson from GsonUtils.getGson(). getString serializes a value, writes it and returns the
 * JSON; get reads a value and parses it into the given class; remove drops a key.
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
public class MmH5DiskDoKvHolder implements IDoKVHolder {
        private Gson gson;
        private MMKV kv;

        public MmH5DiskDoKvHolder(Context context){
                // Initialization has to come before mmkvWithID opens the named store.
                MMKV.initialize(context);
                kv = MMKV.mmkvWithID("id_h5disk", MMKV.SINGLE_PROCESS_MODE);
                gson = GsonUtils.getGson();
        }

        @Override
        public <T> T get(String key, Class<T> clazz) {
                String text = kv.decodeString(key, "");
                // An absent key decodes to the "" default and returns null without parsing; text
                // that is not valid JSON makes fromJson throw.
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
