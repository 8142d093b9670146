/*
 * Lets the web page close its host, but only when the context is a WebActivity. In any other
 * context the call does nothing, and the page's data and callback are never used.
 */
package com.fendadex.think.mainpage.other.webset;

import android.content.Context;

import com.fendadex.think.mainpage.other.WebActivity;
import com.fendadex.think.mainpage.other.jsbridge.BridgeHandler;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.fendadex.think.mainpage.other.jsbridge.CallBackFunction;

/**
 * 类功能描述:  关闭当前的WebActivity
 */

public class FinishWebview implements BridgeHandler {

    private final Context mContext;

    public FinishWebview(Context context, BridgeWebView webView) {
        mContext = context;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        if (mContext instanceof WebActivity) {
            ((WebActivity) mContext).finish();
        }
    }
}
