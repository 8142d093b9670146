/*
 * Passes a URL from the web page to KlzzNavigator.toMainPageByState, with false as the second
 * argument. The page always gets an empty-string callback, even when its data fails to parse.
 */
package com.fendadex.think.mainpage.other.webset;

import android.content.Context;

import com.fendadex.think.mainpage.other.jsbridge.BridgeHandler;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.fendadex.think.mainpage.other.jsbridge.CallBackFunction;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类功能描述:  拦截url,并跳转至相应界面
 */

public class OpenWebLink implements BridgeHandler {

    private final Context mContext;

    public OpenWebLink(Context context, BridgeWebView webView) {
        mContext = context;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing "url" field is forwarded as an empty string.
            String url = jsonObject.optString("url");
            jsonObject.optBoolean("replace");
            KlzzNavigator.getInstance(mContext).toMainPageByState(url, false);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Because this runs in finally, the page is answered whether or not parsing succeeded.
            function.onCallBack("");
        }
    }
}
