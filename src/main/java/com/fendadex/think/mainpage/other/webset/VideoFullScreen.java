/*
 * Switches the host activity to landscape or portrait when the page's video enters or leaves full
 * screen. The isFull flag is read from the JSON data, and the bridge callback is never called.
 */
package com.fendadex.think.mainpage.other.webset;

import android.content.Context;
import android.content.pm.ActivityInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.fendadex.think.mainpage.other.jsbridge.BridgeHandler;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.fendadex.think.mainpage.other.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * html video全屏事件处理
 */
public class VideoFullScreen implements BridgeHandler {

    private final Context mContext;

    public VideoFullScreen(Context context, BridgeWebView webView) {
        this.mContext = context;
    }


    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optBoolean gives false when isFull is absent, so such a request forces portrait.
            // Invalid JSON is logged and leaves the orientation unchanged.
            boolean isFull = jsonObject.optBoolean("isFull");
            if (mContext instanceof AppCompatActivity) {
                ((AppCompatActivity) mContext).setRequestedOrientation(isFull ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
