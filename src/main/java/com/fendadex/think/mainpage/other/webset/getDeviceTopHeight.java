package com.fendadex.think.mainpage.other.webset;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.a_2;
import com.blankj.utilcode.util.c_2;
import com.gyf.immersionbar.d_2;
import com.fendadex.think.mainpage.other.jsbridge.BridgeHandler;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.fendadex.think.mainpage.other.jsbridge.CallBackFunction;
import com.fendadex.think.mainpage.util.NotchUtil;

/**
 * 获取app顶部高度
 */
public class getDeviceTopHeight implements BridgeHandler {

    /**
     * Both arguments are ignored; the handler keeps no state.
     */
    public getDeviceTopHeight(Context context, BridgeWebView bridgeWebView){

    }

    @Override
    public void handler(final String data, final CallBackFunction function) {
        Utils.o(()-> {

            Activity activity = a_2.f();

            // With no activity, or one that is finishing, the callback is never called, so script
            // gets no reply.
            if(activity==null ||activity.isFinishing()) return;

            boolean has = NotchUtil.hasNotch(activity);

            // This is read even when the notch branch is taken and the value goes unused.
            int statusHeight = c_2.b();

            if (has) {
                function.onCallBack(String.valueOf(d_2.d(activity)));
            } else {

                function.onCallBack(String.valueOf(statusHeight));

            }

        });
    }
}
