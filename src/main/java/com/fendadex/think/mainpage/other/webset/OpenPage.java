/*
 * Handles a web page's request to open a native page. The "pageType" field is read from the JSON
 * data, and for "review" or "class" (ignoring case) the hosting activity is finished after 200 ms
 * on the UI thread. Any other or missing page type does nothing, and the callback is never used.
 */
package com.fendadex.think.mainpage.other.webset;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.think.mainpage.other.jsbridge.BridgeHandler;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.fendadex.think.mainpage.other.jsbridge.CallBackFunction;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.JsonUtils;

/**
 * H5页面打开原生
 */

public class OpenPage implements BridgeHandler {

    private Context mContext;

    public OpenPage(Context context, BridgeWebView view) {
        this.mContext = context;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        LogUtil.logNativeInfo("jsBridge---" + data);
        String pageType = JsonUtils.getString(JsonUtils.parseJsonObject(data), "pageType");
        if (!StringUtils.isEmpty(pageType)) {
            if ("review".equalsIgnoreCase(pageType) || "class".equalsIgnoreCase(pageType)) {
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only an AppCompatActivity context is finished; any other context is left
                        // open.
                        if (mContext instanceof AppCompatActivity) {
                            ((AppCompatActivity) mContext).finish();
                        }
                    }
                }, 200);
            }
        }
    }
}
