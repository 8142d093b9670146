/*
 * Carries one bean through an Intent as a Gson JSON string extra stored under beanKey; the sending
 * inflateIntent and the receiving getFromIntent must use the same key and type.
 */
package com.hm.kids.utils.intent;

import android.content.Intent;

import com.blankj.utilcode.util.GsonUtils;
import com.hm.kids.utils.HmLog;

public class IntentBeanManager<E> {
    private final String TAG = "IntentBeanManager>>>";
    private final String beanKey;

    public IntentBeanManager(String beanKey) {
        this.beanKey = beanKey;
    }

    public E getFromIntent(Intent intent, Class<E> clazz) {
        if (intent == null) return null;
        E param = null;
        // With no such extra, the string is null and Gson parsing yields null; a parse failure is
        // logged and also gives null.
        String paramJson = intent.getStringExtra(beanKey);
        try {
            param = GsonUtils.fromJson(paramJson, clazz);
        } catch (Exception e) {
            HmLog.e(TAG, e);
        }
        return param;
    }

    public Intent inflateIntent(E param) {
        return inflateIntent(new Intent(), param);
    }

    public Intent inflateIntent(Intent intent, E param) {
        String paramJson = null;
        try {
            paramJson = GsonUtils.toJson(param);
        } catch (Exception e) {
            HmLog.e(TAG, e);
        }
        intent.putExtra(beanKey, paramJson);
        return intent;
    }
}
