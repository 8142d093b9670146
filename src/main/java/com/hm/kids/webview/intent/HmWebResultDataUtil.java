package com.hm.kids.webview.intent;

import android.content.Intent;

import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.webview.bean.HmWebResultData;

/**
 * Carries HmWebResultData in a result Intent as JSON text and reads it back.
 */
public class HmWebResultDataUtil {

    private static final String KEY_RESULT_DATA_JSON = "KEY_RESULT_DATA_JSON";

    public static Intent inflateJsonIntent(HmWebResultData data) {
        Intent intent = new Intent();
        intent.putExtra(KEY_RESULT_DATA_JSON, HmGsonUtils.beanToJson(data));
        return intent;
    }

    public static HmWebResultData getResultData(Intent intent) {
        String json = intent.getStringExtra(KEY_RESULT_DATA_JSON);
        return json == null ? null : HmGsonUtils.jsonToBean(json, HmWebResultData.class);
    }
}
