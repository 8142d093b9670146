/*
 * Hosts WeChat QR login: it shows a WechatLoginDialog and, when authorisation succeeds, passes the
 * code to LoginViewModel.loginWithWechat. Login results 2 and 3 open follow-up main-page screens
 * with request codes 880 and 881, whose results come back through onActivityResult. Any other
 * result finishes with RESULT_OK. Dismissing the dialog finishes the activity, and finish
 * dismisses a dialog that is still showing, so the two close together.
 */
package com.fendadex.think.mainpage.login;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.account.WechatLoginDialog;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

@Route(path = "/mainpage/wechatlogin")
public class WechatLoginActivity extends CommonActivity {

    public static Intent newWechatLoginIntent() {
        return new Intent(Utils.getApp(), WechatLoginActivity.class);
    }

    private WechatLoginDialog loginDialog;

    private void onDialogDismissed(CommonDialog dialog) {
        finish();
    }

    /**
     * The isShowing check means a second finish, such as one from the dismiss listener, does not
     * dismiss the dialog again.
     */
    @Override
    public void finish() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wechat_login;
    }

    @Override
    protected void initView() {
        // Registered before the dialog is shown, so every login result from this screen is routed
        // here.
        getViewModel(LoginViewModel.class).getLoginResult().observe(this, result -> {
            switch (result) {
                case 2:
                    KlzzNavigator.getInstance(this).toMainPageNotify(880);
                    break;
                case 3:
                    KlzzNavigator.getInstance(this).toMainPageUrl(SessionManager.getSessionToken(), 881);
                    break;
                default:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        });

        loginDialog = new WechatLoginDialog(this, getSupportFragmentManager(), new OAuthListener() {
            @Override
            public void onAuthGotQrcode(String s, byte[] bytes) {

            }

            @Override
            public void onQrcodeScanned() {

            }

            @Override
            public void onAuthFinish(OAuthErrCode errCode, String code) {
                // Any other error code is ignored and the dialog stays open.
                if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
                    LoginViewModel viewModel = getViewModel(LoginViewModel.class);
                    viewModel.loginWithWechat(code);
                }
            }
        });

        loginDialog.setOnDismissListener(dialog -> onDialogDismissed(dialog));
        loginDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A successful return finishes only for 880 and 881. A non-OK result from any request
        // finishes with RESULT_CANCELED.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 880:
                case 881:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void initData() {

    }
}
