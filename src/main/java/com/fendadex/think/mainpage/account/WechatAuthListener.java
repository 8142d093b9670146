/*
 * Receives the WeChat QR-login result for a first-time bind. Only onAuthFinish acts: an OK code
 * sends the auth code to the fragment's view model, whose result the fragment observes.
 */
package com.fendadex.think.mainpage.account;

import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

class WechatAuthListener implements OAuthListener {

    final AccountInfoDisplayBoardFragment fragment;

    WechatAuthListener(AccountInfoDisplayBoardFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onAuthGotQrcode(String qrCodeUrl, byte[] imageBytes) {

    }

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {

        // Any other error code makes no bind call, so no bind result is posted for it.
        if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
            fragment.bindingViewModel.bindWechat(authCode);
        }

    }

    @Override
    public void onQrcodeScanned() {

    }

}
