package com.hm.kids.webview.intent;

import android.content.Intent;

import com.hm.kids.utils.intent.IntentBeanManager;
import com.hm.kids.webview.bean.HmWebResultData;

/**
 * Carries HmWebResultData in a result Intent as JSON text and reads it back (IntentBeanManager).
 */
public class HmWebResultDataUtil {

    private static final IntentBeanManager<HmWebResultData> RESULT_DATA = new IntentBeanManager<>("KEY_RESULT_DATA_JSON");

    public static Intent inflateJsonIntent(HmWebResultData data) {
        return RESULT_DATA.inflateIntent(data);
    }

    public static HmWebResultData getResultData(Intent intent) {
        return RESULT_DATA.getFromIntent(intent, HmWebResultData.class);
    }
}
