/*
 * Receives WeChat Pay results: the OpenSDK passes the incoming intent to onResp. For pay responses
 * only, onResp posts the integer errCode on the event bus under "we_chat_pay". It then finishes
 * the activity for every response type.
 */
package com.fendadex.obberen.pad.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.log.AppLog;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 支付页面
 */
public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the login entry activity, this one creates the API with signature checking off.
        api = WXAPIFactory.createWXAPI(this, AppConfigHolder.getConfig().getWeChatAppId(), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        api.detach();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() matched to the latest pay callback when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        AppLog.warn("baseresp.getType = " + resp.getType());
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            AppLog.warn("baseresp.errCode = " + resp.errCode);
            // Only the raw errCode is posted, and subscribers interpret it, for example
            // BaseResp.ErrCode.ERR_OK for success.
            EventBus.getInstance().post(resp.errCode, "we_chat_pay");
        }
        finish();
    }

}
