/*
 * Receives the callback that the WeChat OpenSDK delivers after a login or share request:
 * handleIntent, called from onCreate and onNewIntent, dispatches it to onResp. onResp closes any
 * PortraitActivity in the stack and posts every auth result on the event bus under
 * "wechat_login_key". It also stores the auth code or share outcome in WeChatShare's static
 * fields, and finishes the activity only for success, denial or cancel.
 */
package com.fendadex.obberen.pad.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.hjq.toast.ToastUtils;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.fendadex.obberen.pad.bean.WXLoginBean;
import com.fendadex.obberen.pad.ui.activity.PortraitActivity;
import com.fendadex.obberen.pad.wxshare.WeChatShare;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from the shared config, the same source WeChatShare uses for share
        // requests, and the third argument turns on the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, AppConfigHolder.getConfig().getWeChatAppId(), true);
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // api is assigned in onCreate, so this relies on onCreate having run first.
        api.detach();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest callback when the existing activity
        // is reused instead of recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        int type = baseResp.getType();//1为授权，2为分享
        LogUtils.e("baseresp.getType = " + type);
        LogUtils.e("baseresp.errCode = " + baseResp.errCode);
        // Any PortraitActivity is closed for every response type and error code, before the result
        // is inspected.
        if (ActivityUtils.isActivityExistsInStack(PortraitActivity.class)) {
            ActivityUtils.finishActivity(PortraitActivity.class);
        }
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            // Posted for every auth response whatever its errCode, so subscribers see failures as
            // well as successes. The cast holds because COMMAND_SENDAUTH responses are
            // SendAuth.Resp.
            EventBus.getInstance().post(new WXLoginBean(baseResp.errCode, ((SendAuth.Resp) baseResp).code), "wechat_login_key");
        }
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                LogUtils.e("ERR_OK");
                //获取code
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    String code = ((SendAuth.Resp) baseResp).code;
                    // The log shows only whether a code is present, never its value.
                    LogUtils.e("code:------>" + (code != null ? "***" : null));
                    WeChatShare.setAuthCode(code);
                } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    WeChatShare.setShareSuccess(true);
                }
                break;
            // There is no break, so a denial shows its own toast and then runs the cancel branch:
            // a denied login shows two toasts and sets shareSuccess to false.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtils.show("拒绝授权微信登录");
                // 拒绝授权后继续按取消处理
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    ToastUtils.show("取消了微信登录");
                } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    ToastUtils.show("取消了微信分享");
                }
                // Set for both auth and share cancels, so getShareSuccess reports false after any
                // cancel or denial.
                WeChatShare.setShareSuccess(false);
                break;
            // Any other errCode returns before finish(), so the activity stays open.
            default:
                // 其他错误码不关闭页面
                return;
        }
        finish();
    }

}
