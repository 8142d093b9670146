/*
 * Opens a CaptchaHelper check as soon as the activity is created, then handles its outcome in one
 * of two ways chosen by the scene extra. With scene 0 each outcome is sent back to the H5 page as
 * a back_NTVerify_Code message: 1 with the token on success, 0 on SDK error, 2 when the user
 * closes the page. With any other scene, success sends a code request for the passed phone number
 * and message type, and posts the returned verification token on EventBus under
 * "verificationCodeToken". Tracking events record whether the voice code request worked. Close,
 * error and success finish the activity, while a failed validation leaves it open.
 */
package com.fendadex.think.mainpage.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.Utils;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.obberen.pad.bean.Captcha;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.SendCodeBean;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.helper.CaptchaHelper;
import com.fendadex.obberen.pad.helper2.OrientationHelper;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.enums.ActionType;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import me.jessyan.autosize.internal.CancelAdapt;

public class CaptchaActivity extends AppCompatActivity implements CancelAdapt {
    private CaptchaHelper captchaHelper;

    /**
     * captchaScene 0 selects the H5 result path; the phone and msgType are used only on the native
     * path.
     */
    public static Intent createIntent(int captchaScene, String phone, int msgType) {
        Intent intent = new Intent(Utils.getApp(), CaptchaActivity.class);
        intent.putExtra("key_h5_native", captchaScene);
        intent.putExtra("key_phone", phone);
        intent.putExtra("key_msg_type", msgType);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        OrientationHelper.fixOrientationForOreo(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_login_phone);
        int h5 = getIntent().getIntExtra("key_h5_native", 0);
        String phone = getIntent().getStringExtra("key_phone");
        // A missing scene extra reads as 0, the H5 path; a missing message type reads as 1.
        int msgType = getIntent().getIntExtra("key_msg_type", 1);
        ConstraintLayout clRoot = findViewById(R.id.cl_root);
        // Tapping the root layout finishes through onBackClick, not through the captcha callbacks,
        // so no H5 result message is sent on that route.
        clRoot.setOnClickListener(v -> onBackClick(v));
        captchaHelper = new CaptchaHelper(this, new CaptchaHelper.CaptchaCallback() {
            @Override
            public void onClose() {
                if (h5 == 0) {
                    sendCaptchaResult(2, "", "用户关闭验证页面");
                }
                finish();
            }

            @Override
            public void onError(int errorCode, String message) {
                if (h5 == 0) {
                    sendCaptchaResult(0, "", "验证码SDK页面打开失败msg:" + message);
                } else {
                    EventTracker.track(
                            100,
                            "button_name", "语音验证码",
                            "page_name", "修改密码页面",
                            "test_codeacquire", "不成功");
                }
                ToastHelper.showInfo("获取验证码失败！" + message);
                finish();
            }

            @Override
            public void onSuccess(String validToken) {
                if (h5 == 0) {
                    sendCaptchaResult(1, validToken, "验证码验证成功");
                } else {
                    // Stays null when no user info is cached, and is passed to SendCodeBean as
                    // null.
                    String areaCode = null;
                    if (UserInfoManager.getMyInfo() != null) {
                        areaCode = String.valueOf(UserInfoManager.getMyInfo().getAreaCode());
                    }
                    ApiService.getInstance().getAicApi()
                            .sendCode(new SendCodeBean(phone, areaCode, validToken, String.valueOf(msgType)))
                            .subscribeOn(RxSchedulers.io())
                            .observeOn(RxSchedulers.mainThread())
                            .subscribe(new HttpObserver<HttpResponse<Captcha>>() {
                                @Override
                                public void onNext(HttpResponse<Captcha> response) {
                                    // The token is posted only on code 200 with non-null data, but
                                    // the tracking below records success for any 200 response.
                                    if (response.getCode() == 200) {
                                        if (response.getData() != null) {
                                            EventBus.getInstance().post(
                                                    response.getData().getVerificationCodeToken(),
                                                    "verificationCodeToken");
                                        }
                                    }
                                    EventTracker.track(
                                            100,
                                            "button_name", "语音验证码",
                                            "page_name", "修改密码页面",
                                            "test_codeacquire", response.getCode() == 200
                                                    ? "成功"
                                                    : "不成功");
                                }
                            });
                }
                // Finishes straight after subscribing, without waiting for the sendCode response.
                finish();
            }

            @Override
            public void onValidateFailed() {
                // No finish here, so the page stays open after a failed validation; only the
                // native path tracks the failure.
                if (h5 != 0) {
                    EventTracker.track(
                            100,
                            "button_name", "语音验证码",
                            "page_name", "修改密码页面",
                            "test_codeacquire", "不成功");
                }
                ToastHelper.showInfo("获取验证码失败！！！");
            }
        });
        captchaHelper.validateCaptcha();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the helper after destroyCaptcha ensures it is destroyed only once.
        if (captchaHelper != null) {
            captchaHelper.destroyCaptcha();
            captchaHelper = null;
        }
    }

    @SensorsDataInstrumented
    private void onBackClick(View v) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * result is 1 for success with the token, 0 for an SDK error and 2 for a user close; validate
     * is empty except on success.
     */
    private void sendCaptchaResult(int result, String validate, String message) {
        H5Message.create()
                .setAction(ActionType.back_NTVerify_Code.getSubModule())
                .addDataProperty("result", result)
                .addDataProperty("validate", validate)
                .addDataProperty("message", message)
                .send();
    }
}
