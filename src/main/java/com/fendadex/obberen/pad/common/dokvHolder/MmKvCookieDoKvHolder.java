/*
 * Persists objects as JSON in the MMKV store with id "id_cookie" in single-process mode, parsing
 * and serializing with GsonUtils.getGson(). Each value is written by getString, read back by get
 * into the caller's class, and deleted by remove.
 */
package com.fendadex.obberen.pad.common.dokvHolder;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import com.fendadex.obberen.annotation.dokv.IDoKVHolder;
import com.tencent.mmkv.MMKV;

public class MmKvCookieDoKvHolder implements IDoKVHolder {
        private Gson gson;
        private MMKV kv;

        public MmKvCookieDoKvHolder(Context context){
                MMKV.initialize(context);
                kv = MMKV.mmkvWithID("id_cookie", MMKV.SINGLE_PROCESS_MODE);
                gson = GsonUtils.getGson();
        }

        @Override
        public <T> T get(String key, Class<T> clazz) {
                String text = kv.decodeString(key, "");
                // Missing keys fall back to "" and skip Gson, so get returns null for them.
                if(!TextUtils.isEmpty(text)){
                        return gson.fromJson(text, clazz);
                }
                return null;
        }

        @Override
        public String getString(String key, Object t) {
                // The JSON written is also the value handed back to the caller.
                String text = gson.toJson(t);
                kv.putString(key, text);
                return text;
        }

        @Override
        public void remove(String key) {
                kv.remove(key);
        }
}
