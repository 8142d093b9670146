/*
 * Launches a WeChat mini program from JSON sent by the page. The bridge callback is answered with
 * an empty string before any check, so the page gets the same reply whether or not the launch
 * happens. The data is parsed with Gson into ShareMiniProgramBean and handed to
 * WeChatShare.launchMiniProgram.
 */
package com.fendadex.think.mainpage.other.webset;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.fendadex.think.mainpage.other.jsbridge.BridgeHandler;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.fendadex.think.mainpage.other.jsbridge.CallBackFunction;
import com.fendadex.obberen.pad.bean.ShareMiniProgramBean;
import com.fendadex.obberen.pad.wxshare.WeChatShare;

/**
 * 启动微信小程序
 */
public class StartMiniProgram implements BridgeHandler {

    private final Context mContext;

    public StartMiniProgram(Context context, BridgeWebView webView) {
        this.mContext = context;
    }


    @Override
    public void handler(String data, CallBackFunction function) {

        function.onCallBack("");
        // Empty data only shows a toast and stops here. Any other failure is only logged.
        if (TextUtils.isEmpty(data)) {
            ToastUtils.showShort("缺少小程序参数");
            return;

        }
        try {
            ShareMiniProgramBean shareMiniProgramBean = new Gson().fromJson(data, ShareMiniProgramBean.class);
            WeChatShare.launchMiniProgram(mContext, shareMiniProgramBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
