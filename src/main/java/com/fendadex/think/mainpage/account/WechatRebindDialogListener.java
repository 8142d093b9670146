/*
 * Handles the "change or unbind WeChat" prompt. Confirm opens a fresh scan dialog and stores it in
 * the fragment's wechatBindDialog, so the bind-result observer closes it just as for a first bind;
 * its inline OAuthListener acts like WechatAuthListener. Cancel unbinds, and that result reaches
 * onWechatUnbindResult through the view model's unbind state.
 */
package com.fendadex.think.mainpage.account;

import android.app.Dialog;

import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

class WechatRebindDialogListener implements DialogButtonListener{

    final AccountInfoDisplayBoardFragment fragment;

    WechatRebindDialogListener(AccountInfoDisplayBoardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(Dialog dialog) {
        // 跳转到重新绑定
        fragment.wechatBindDialog = new WechatLoginDialog(fragment.getBaseActivity(),
                fragment.getChildFragmentManager(),
                new OAuthListener() {
                    @Override
                    public void onAuthGotQrcode(String qrCodeUrl, byte[] imageBytes) {

                    }

                    @Override
                    public void onAuthFinish(OAuthErrCode errCode, String authCode) {

                        // Only an OK code passes the auth code to bindWechat; other codes end
                        // without a request.
                        if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
                            fragment.bindingViewModel.bindWechat(authCode);
                        }

                    }

                    @Override
                    public void onQrcodeScanned() {

                    }
                });
        // The dialog is configured and shown only after the field is assigned, so the result
        // observer can dismiss it.
        fragment.wechatBindDialog.setTipText("微信扫码绑定账号");
        fragment.wechatBindDialog.show();
    }

    @Override
    public void onCancel(Dialog dialog) {
        // The cancel button, labelled 解除绑定, starts the unbind instead of just closing the prompt.
        fragment.bindingViewModel.unbindWechat();
    }

}
