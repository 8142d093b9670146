/*
 * Bridge handler that reads the page's JSON and turns FLAG_SECURE on or off for the activity
 * window. It answers with an empty string on every path, so the page's callback fires whether or
 * not the JSON parsed.
 */
package com.fendadex.think.mainpage.other.webset;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.fendadex.think.mainpage.other.jsbridge.BridgeHandler;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.fendadex.think.mainpage.other.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the page allow or forbid screenshots of the activity ({"enable": false} forbids them).
 */
public class SetScreenShot implements BridgeHandler {

    private final Context mContext;

    public SetScreenShot(Context context, BridgeWebView webView) {
        this.mContext = context;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            // A missing "enable" counts as true, so {} clears FLAG_SECURE and allows screenshots.
            boolean enable = new JSONObject(data).optBoolean("enable", true);
            // With any other context nothing changes, but the page still gets its answer.
            if (mContext instanceof Activity) {
                if (enable) {
                    ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
            function.onCallBack("");
        } catch (JSONException e) {
            // Text that is not valid JSON leaves the window flags as they were.
            e.printStackTrace();
            function.onCallBack("");
        }
    }
}
