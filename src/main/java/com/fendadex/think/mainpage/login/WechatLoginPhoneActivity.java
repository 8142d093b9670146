/*
 * Completes a WeChat login from a code passed in the intent extra "code", with no dialog. Login
 * results 2 and 3 open follow-up screens with request codes 880 and 881, and any other result
 * simply finishes. Tapping the root view also finishes. When a follow-up screen returns,
 * onActivityResult records an analytics event marked success or failure for that request code and
 * then closes the screen.
 */
package com.fendadex.think.mainpage.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.Utils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class WechatLoginPhoneActivity extends CommonActivity {

    /**
     * The code is stored under the "code" key, which initData reads back.
     */
    public static Intent newWechatLoginPhoneIntent(String code) {
        Intent intent = new Intent(Utils.getApp(), WechatLoginPhoneActivity.class);
        intent.putExtra("code", code);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wechat_login_phone;
    }

    @Override
    protected void initData() {
        LoginViewModel viewModel = getViewModel(LoginViewModel.class);
        // The observer is attached before loginWithWechat is called below, so the routing is in
        // place before the login starts.
        viewModel.getLoginResult().observe(this, result -> {
            switch (result) {
                case 3:
                    KlzzNavigator.getInstance(this).toMainPageUrl(SessionManager.getSessionToken(), 881);
                    break;
                case 2:
                    KlzzNavigator.getInstance(this).toMainPageNotify(880);
                    break;
                default:
                    finish();
                    break;
            }
        });

        String code = null;
        if (getIntent() != null) {
            code = getIntent().getStringExtra("code");
        }

        // With a null or empty code no login starts, and the screen stays until the root is
        // tapped.
        if (!TextUtils.isEmpty(code)) {
            viewModel.loginWithWechat(code);
        }
    }

    @Override
    protected void initView() {

        findViewById(R.id.cl_root).setOnClickListener(v -> onRootClick(v));
    }

    @SensorsDataInstrumented
    private void onRootClick(View v) {
        // finish only schedules the close, so the click tracking below still runs.
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code logs event 100 with its button name and a success flag. A successful
        // return with any other request code neither tracks nor finishes, while every non-OK
        // result ends in finish.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 880:
                    EventTracker.track(100, "button_name", "使用微信登录", "page_name", "登陆页面", "test_codeacquire", "成功");
                    finish();
                    break;
                case 881:
                    EventTracker.track(100, "button_name", "绑定并登录", "page_name", "登陆页面", "test_codeacquire", "成功");
                    finish();
                    break;
            }
        } else {
            switch (requestCode) {
                case 881:
                    EventTracker.track(100, "button_name", "绑定并登录", "page_name", "登陆页面", "test_codeacquire", "不成功");
                    break;
                case 880:
                    EventTracker.track(100, "button_name", "使用微信登录", "page_name", "登陆页面", "test_codeacquire", "不成功");
                    finish();
                    break;
            }
            finish();
        }
    }
}
