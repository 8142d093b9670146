/*
 * Lets the web page close its hosting activity. The page's data is ignored and no callback is
 * made.
 */
package com.fendadex.think.mainpage.other.webset;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.fendadex.think.mainpage.other.jsbridge.BridgeHandler;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.fendadex.think.mainpage.other.jsbridge.CallBackFunction;

/**
 * H5退回登录页面
 */

public class BackToAppLogin implements BridgeHandler {

    private final Context mContext;

    public BackToAppLogin(Context context, BridgeWebView webView) {
        this.mContext = context;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        ((AppCompatActivity) mContext).finish();
    }
}
