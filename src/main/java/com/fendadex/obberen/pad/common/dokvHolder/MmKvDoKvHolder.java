package com.fendadex.obberen.pad.common.dokvHolder;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fendadex.obberen.annotation.dokv.IDoKVHolder;
import com.tencent.mmkv.MMKV;

/**
 * 基于 MMKV 的键值存储，值以 JSON 形式保存
 */
public class MmKvDoKvHolder implements IDoKVHolder {
        private Gson gson;
        private MMKV kv;

        /**
         * Uses the default MMKV file and a plain new Gson, while the other holders use named files
         * and GsonUtils.getGson().
         */
        public MmKvDoKvHolder(Context context){
                MMKV.initialize(context);
                kv = MMKV.defaultMMKV();
                gson = new Gson();
        }

        @Override
        public <T> T get(String key, Class<T> clazz) {
                // A missing key or an empty stored string yields null rather than an exception.
                String text = kv.decodeString(key, "");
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
