package com.fendadex.common.laya;

import com.fendadex.common.rx.bus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a call of the Laya/H5 page (the params of a LayaReceive from "laya_js_call_key") on to the
 * page-message handlers: a JSON object with an "action" is posted under
 * "laya_js_subject_call_key", where the home page dispatches it (initH5, requestData,
 * requestOpenView ...). Anything else is no page message and is left alone.
 */
public final class LayaCallDispatcher {

    private LayaCallDispatcher() {
    }

    public static void dispatch(String params) {
        if (params == null || params.isEmpty()) return;
        try {
            JSONObject message = new JSONObject(params);
            if (message.has("action")) {
                EventBus.getInstance().post(message, "laya_js_subject_call_key");
            }
        } catch (JSONException e) {
            // not a JSON object: no page message
        }
    }
}
