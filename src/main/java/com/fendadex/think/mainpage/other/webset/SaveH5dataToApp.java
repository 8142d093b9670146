/*
 * Stores a value sent by the web page. The "key" and "value" fields of the JSON data are written
 * through MmkvUtil under "h5-" + key, which GetH5SaveDataFromApp reads back. Empty or malformed
 * data is skipped, and the page never receives a callback.
 */
package com.fendadex.think.mainpage.other.webset;

import android.content.Context;
import android.text.TextUtils;

import com.fendadex.think.mainpage.other.jsbridge.BridgeHandler;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.fendadex.think.mainpage.other.jsbridge.CallBackFunction;
import com.fendadex.think.mainpage.util.MmkvUtil;

import org.json.JSONObject;

/**
 * H5给APP发送数据，并保存在APP
 */

public class SaveH5dataToApp implements BridgeHandler {
    public SaveH5dataToApp(Context context, BridgeWebView webView) {

    }

    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                // Missing fields become empty strings, so a request without "key" writes under
                // "h5-" alone.
                String key = jsonObject.optString("key");
                String value = jsonObject.optString("value");
                MmkvUtil.putString(("h5-" + key), value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
