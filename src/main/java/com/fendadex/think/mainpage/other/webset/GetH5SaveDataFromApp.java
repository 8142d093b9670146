/*
 * Answers a web page's read request from app storage. The "key" field of the JSON data is looked
 * up under "h5-" + key through MmkvUtil and returned as {"value": ...}, with an empty string when
 * nothing is stored. It reads the same prefix that SaveH5dataToApp writes.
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
 * H5读取APP存储的数据
 */

public class GetH5SaveDataFromApp implements BridgeHandler {

    public GetH5SaveDataFromApp(Context context, BridgeWebView webView) {

    }

    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                // A missing "key" gives an empty string, so the lookup uses "h5-" alone.
                String key = jsonObject.optString("key");
                String string = MmkvUtil.getString("h5-" + key, "");
                JSONObject valueJO = new JSONObject().put("value", string);
                function.onCallBack(valueJO.toString());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty or malformed data is answered as a key with nothing saved.
        function.onCallBack("{\"value\":\"\"}");
    }
}
