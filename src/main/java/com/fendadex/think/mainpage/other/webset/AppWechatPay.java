/*
 * Bridges a web page's payment request to the WeChat app and reports the result back to
 * JavaScript. The constructor subscribes to the "we_chat_pay" event on the shared EventBus. The
 * handler stores the page's callback, parses the request into a WeChatBean and starts payment.
 * When the result event arrives, its integer code is turned into a status JSON and sent through
 * the stored callback. If WeChat is not installed, a ConfirmDialog is shown instead and no status
 * is sent.
 */
package com.fendadex.think.mainpage.other.webset;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.think.mainpage.other.ConfirmDialog;
import com.fendadex.think.mainpage.other.jsbridge.BridgeHandler;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.fendadex.think.mainpage.other.jsbridge.CallBackFunction;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.wxshare.WeChatBean;
import com.fendadex.obberen.pad.wxshare.WeChatShare;

/**
 * 处理WEB页面微信支付
 */
public class AppWechatPay implements BridgeHandler {

    //支付成功
    private static final int PAY_SUCCESS = 0;
    //支付失败
    private static final int PAY_FAILED = -1;
    //支付取消
    private static final int PAY_CANCEL = -2;

    private Context mContext;
    /**
     * Holds the callback of the latest handler call. Each new request replaces it, so a result
     * event answers only the most recent page request.
     */
    private CallBackFunction mFunction;

    public AppWechatPay(Context context, BridgeWebView webView) {
        this.mContext = context;
        EventBus.getInstance().subscribe(mContext, "we_chat_pay", new EventBus.EventListener<Integer>() {

            @Override
            public void onEvent(Integer event) {
                // Result events that arrive before the page has made any request are dropped.
                if (mFunction == null) {
                    return;
                }
                JsonObject json = new JsonObject();
                // Codes map as 0 to status 1, -2 to status 2, and -1 or any other code to status
                // 0. For example, a result of -2 sends {"status":2}.
                switch (event) {
                    case PAY_SUCCESS:
                        json.addProperty("status", 1);
                        break;
                    case PAY_CANCEL:
                        json.addProperty("status", 2);
                        break;
                    case PAY_FAILED:
                    default:
                        json.addProperty("status", 0);
                        break;
                }
                mFunction.onCallBack(json.toString());
            }
        });
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        LogUtil.logNativeInfo("jsBridge---" + data);
        mFunction = function;
        if (WeChatShare.isWeChatInstalled(mContext)) {
            Gson gson = GsonUtils.getGson();
            WeChatBean bean = gson.fromJson(data, WeChatBean.class);
            WeChatShare.payWithWeChat(mContext, bean);
        } else {
            // The context must be an AppCompatActivity here, because the dialog needs its fragment
            // manager.
            new ConfirmDialog(mContext, ((AppCompatActivity) mContext).getSupportFragmentManager()).show();
        }
    }
}
