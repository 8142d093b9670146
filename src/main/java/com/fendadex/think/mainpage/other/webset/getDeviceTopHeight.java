/*
 * Answers a bridge call with the top inset in pixels, sent as a decimal string: the notch height
 * on notched screens and the status bar height otherwise. The work runs on the UI thread against
 * the current top activity.
 */
package com.fendadex.think.mainpage.other.webset;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.fendadex.think.mainpage.other.jsbridge.BridgeHandler;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.fendadex.think.mainpage.other.jsbridge.CallBackFunction;
import com.fendadex.think.mainpage.util.NotchUtil;

/**
 * 获取app顶部高度
 */
public class getDeviceTopHeight implements BridgeHandler {

    /**
     * Both arguments are ignored, and the handler keeps no state.
     */
    public getDeviceTopHeight(Context context, BridgeWebView bridgeWebView){

    }

    @Override
    public void handler(final String data, final CallBackFunction function) {
        ThreadUtils.runOnUiThread(()-> {

            Activity activity = ActivityUtils.getTopActivity();

            // With no live top activity the callback is never invoked, so the page gets no reply
            // at all.
            if(activity==null ||activity.isFinishing()) return;

            boolean has = NotchUtil.hasNotch(activity);

            int statusHeight = BarUtils.getStatusBarHeight();

            // On a notched screen ImmersionBar's notch height is sent, even though statusHeight
            // was also read.
            if (has) {
                function.onCallBack(String.valueOf(ImmersionBar.getNotchHeight(activity)));
            } else {

                function.onCallBack(String.valueOf(statusHeight));

            }

        });
    }
}
