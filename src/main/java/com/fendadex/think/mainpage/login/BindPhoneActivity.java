/*
 * Screen for binding a phone number, reached with an optional authorization code that selects one
 * of two flows. initData reads the code once: when it is empty the number and verification code go
 * to BindPhoneViewModel, and a success dialog finishes the screen; otherwise
 * WechatBindingViewModel binds the number, and on success LoginViewModel logs in with the same
 * code, with handleLoginResult deciding where to go next. VerificationViewModel serves both flows,
 * driving the get-code button countdown and the phone error tip. The area code is shared state: it
 * defaults to 86, is replaced by the area popup or by LoginViewModel's UiState, and is sent with
 * every code and bind request. Every finish() also clears the SessionManager session.
 */
package com.fendadex.think.mainpage.login;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.base.BasePageActivity;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.PhoneAreaBean;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.TextViewUtils;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.fendadex.obberen.pad.ui.view.ClearEditText;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@Route(path = "/mainpage/bindphone")
public class BindPhoneActivity extends BasePageActivity implements View.OnClickListener {
    View phoneBackground; //区号弹窗定位视图
    TextView localCodeView; //地区序号
    TextView phoneErrView; //手机号码错误提示
    ClearEditText phoneInput; //手机号码输入框
    ClearEditText codeInput; //验证码输入框
    TextView codeErrView; //验证码错误提示
    TextView getCodeView; //获取验证码按钮
    TextView registerView; //注册按钮

    /**
     * Null or empty means the plain phone-binding flow; any other value means the WeChat
     * bind-then-login flow. Set once in initData and not changed afterwards.
     */
    private String authCode; //授权码
    /**
     * Sent with sendCode and bindPhone; replaced by selectArea or by updateAreaCode when the login
     * UiState arrives.
     */
    private int areaCode = 86; //区号
    private VerificationViewModel verificationViewModel;
    private WechatBindingViewModel wechatBindingViewModel;
    /**
     * A new popup is built on each tap of the area label; selectArea dismisses the latest one.
     */
    private PhoneAreaPopup areaPopup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initView() {
        phoneBackground = findViewById(R.id.iv_phoneBackground);
        localCodeView = findViewById(R.id.tv_localCode);
        phoneErrView = findViewById(R.id.tv_phoneErr);
        phoneInput = findViewById(R.id.et_phone);
        codeInput = findViewById(R.id.et_code);
        codeErrView = findViewById(R.id.tv_vCodeErr);
        getCodeView = findViewById(R.id.tv_getCode);
        registerView = findViewById(R.id.tv_register);

        localCodeView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        registerView.setOnClickListener(this);

        addTextWatchers();
    }

    @Override
    protected void initData() {
        // The same StringUtils.isEmpty check on authCode picks the observers here and the request in onClick, so
        // the two branches must stay in step.
        authCode = getIntent().getStringExtra("params_authCode");
        verificationViewModel = getViewModel(VerificationViewModel.class);
        verificationViewModel.getCodeSent().observe(this, (codeSent) -> {

        });
        verificationViewModel.getCountdownState().observe(this, (countDown) -> {
            updateCodeButton(countDown);
        });
        verificationViewModel.getTipState().observe(this, (tipState) -> {
            showVerificationError(tipState);
        });

        if (StringUtils.isEmpty(authCode)) {
            // 无授权码：直接绑定手机号
            BindPhoneViewModel viewModel = getViewModel(BindPhoneViewModel.class);
            viewModel.getBindSuccess().observe(this, (success) -> {
                showBindSuccess(success);
            });
            viewModel.getFormErrors().observe(this, (error) -> {
                showBindError(error);
            });
        } else {
            // 有授权码：微信绑定手机号后登录
            wechatBindingViewModel = getViewModel(WechatBindingViewModel.class);
            wechatBindingViewModel.getBindPhoneState().observe(this, (error) -> {
                showWechatBindError(error);
            });
            wechatBindingViewModel.getResultState().observe(this, (result) -> {
                showWechatBindResult(result);
            });
            // Observers for the login result are attached here, before showWechatBindResult can
            // call loginWithWechat, so the result of that call reaches handleLoginResult.
            LoginViewModel loginViewModel = getViewModel(LoginViewModel.class);
            loginViewModel.getLoginResult().observe(this, (nickName) -> {
                handleLoginResult(nickName);
            });
            loginViewModel.getUiState().observe(this, (uiState) -> {
                updateAreaCode(uiState);
            });
        }
    }

    /**
     * Keeps areaCode in step with the label so later sendCode and bindPhone calls use the shown
     * code. A non-empty message opens an error dialog whose buttons do nothing beyond closing it.
     */
    private void updateAreaCode(LoginViewModel.UiState uiState) {
        areaCode = uiState.getAreaCode();
        localCodeView.setText(String.format("+%d", uiState.getAreaCode()));
        if (!StringUtils.isEmpty(uiState.getMessage())) {
            new MessageDialog(this)
                    .setIconResource(DialogDrawables.dialogErrorIcon)
                    .setMessage(uiState.getMessage())
                    .setButtonListener(new DialogButtonListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {

                        }

                        @Override
                        public void onCancel(Dialog dialog) {

                        }
                    })
                    .show();

        }

    }

    /**
     * A value of 2 opens the main page notify section with 0. Any other value sets RESULT_OK,
     * finishes all activities and calls doNothing on the navigator. Both branches then call
     * finish(), which clears the session. The comparison unboxes result, so it must not be null.
     */
    private void handleLoginResult(Integer result) {
        if (result != 2) {
            setResult(RESULT_OK);
            com.blankj.utilcode.util.ActivityUtils.finishAllActivities();
            KlzzNavigator.getInstance(BindPhoneActivity.this).doNothing();
        } else {
            KlzzNavigator.getInstance(this).toMainPageNotify(0);
        }
        finish();
    }

    /**
     * On success the login result arrives through the observer on getLoginResult. On failure the
     * dialog's confirm text depends on the code: with 204, confirming opens main page default
     * section 653 and finishes this screen; with any other code, confirming does nothing further.
     */
    private void showWechatBindResult(WechatBindingViewModel.BindResult result) {
        if (result.success) {
            LoginViewModel viewModel = getViewModel(LoginViewModel.class);
            viewModel.loginWithWechat(authCode);
        } else {
            new MessageDialog(this)
                    .setTitle(result.message)
                    .setMessage(result.hint)
                    .setCancelable(true)
                    .setConfirmText(result.code == 204 ? "注册星河账号" : "确定")
                    .setCancelText(null)
                    .setButtonListener(new DialogButtonListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            if (result.code == 204) {
                                //跳转到素质账号注册页
                                KlzzNavigator.getInstance(BindPhoneActivity.this).toMainPageDefault(653);
                                finish();
                            }
                        }

                        @Override
                        public void onCancel(Dialog dialog) {

                        }
                    })
                    .show();
        }
    }

    /**
     * The WeChat flow reports field errors with the same FormErrors type as the plain binding
     * flow, so both error paths fill the same two views.
     */
    private void showWechatBindError(BindPhoneViewModel.FormErrors errors) {
        TextViewUtils.setTextOrHide(phoneErrView, errors.phoneError);
        TextViewUtils.setTextOrHide(codeErrView, errors.codeError);
    }

    private void showBindError(BindPhoneViewModel.FormErrors errors) {
        TextViewUtils.setTextOrHide(phoneErrView, errors.phoneError);
        TextViewUtils.setTextOrHide(codeErrView, errors.codeError);
    }


    /**
     * The success value is not read; any emission shows the dialog. Confirming sets RESULT_OK and
     * then waits 2000 ms, posted through phoneErrView, before finishBinding runs. finishBinding
     * sends the weixin_login H5 message only when GlobalState is enabled, then finishes, which
     * also clears the session.
     */
    private void showBindSuccess(Boolean success) {
        new MessageDialog(this)
                .setIconResource(DialogDrawables.dialogSuccessIcon)
                .setMessage("绑定手机成功")
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        setResult(RESULT_OK);
                        phoneErrView.postDelayed(() -> {
                            finishBinding();
                        }, 2000);
                    }

                    @Override
                    public void onCancel(Dialog dialog) {

                    }

                    private void finishBinding() {
                        if (GlobalState.isEnabled()) {
                            H5Message.create().setAction("weixin_login").send();
                        }
                        finish();
                    }
                }).show();
    }

    private void showVerificationError(VerificationViewModel.TipState tipState) {
        TextViewUtils.setTextOrHide(phoneErrView, tipState.message);
    }

    /**
     * While the countdown runs the button is disabled and shows the remaining seconds, for example
     * 59 → "59秒". Once it is enabled again, the label returns to "获取验证码".
     */
    private void updateCodeButton(CountDown countDown) {
        getCodeView.setEnabled(countDown.isEnable());
        getCodeView.setText(countDown.isEnable() ? "获取验证码" : String.format("%s秒", countDown.getLastSecond()));
    }

    @Override
    protected int getStubLayoutId() {
        return BackgroundLayouts.leafBackgroundLayout;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_localCode) {
            //绑定手机号区域选择
            areaPopup = new PhoneAreaPopup(this, this::selectArea);
            // Only the x coordinate of the area label on screen is used; the popup is anchored to
            // phoneBackground with a y offset of 0.
            int[] location = new int[2];
            localCodeView.getLocationOnScreen(location);
            areaPopup.show(phoneBackground, location[0], 0);
        } else if (id == R.id.tv_getCode) {
            // Message type 1 is passed with the trimmed phone number and the current areaCode; no
            // validation happens here.
            verificationViewModel.sendCode(phoneInput.getText().toString().trim(), areaCode, 1);
        } else if (id == R.id.tv_register) {
            if (StringUtils.isEmpty(authCode)) {
                BindPhoneViewModel viewModel = getViewModel(BindPhoneViewModel.class);
                viewModel.bindPhone(areaCode, phoneInput.getText().toString().trim(), codeInput.getText().toString().trim());
            } else {
                // Must run while the session is still set, because finish() clears it; a null
                // session user would throw here.
                UserBean user = SessionManager.getSessionUser();
                WechatBindingViewModel viewModel = getViewModel(WechatBindingViewModel.class);
                viewModel.bindPhone(areaCode, phoneInput.getText().toString().trim(), codeInput.getText().toString().trim(), user.getUnionid(), user.getOpenid());
            }
        }
        // Runs after every click, whichever branch was taken.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    //用于监听绑定手机的手机号和验证码
    private void addTextWatchers() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRegisterButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRegisterButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //更新绑定手机号的注册按钮是否可点击
    private void updateRegisterButton() {
        // Whitespace-only input counts as empty, so "   " in either field keeps the button
        // disabled.
        if (StringUtils.isEmpty(phoneInput.getText().toString().trim()) || StringUtils.isEmpty(codeInput.getText().toString().trim())) {
            registerView.setEnabled(false);
        } else {
            registerView.setEnabled(true);
        }
    }

    /**
     * 选择区域
     */
    private void selectArea(PhoneAreaBean phoneArea) {
        // Parses the area code string, so a non-numeric code would throw NumberFormatException.
        // For example "852" sets areaCode to 852 and the label to "+852".
        areaCode = Integer.valueOf(phoneArea.getAreaCode());
        localCodeView.setText("+" + phoneArea.getAreaCode());
        areaPopup.dismiss();
    }

    @Override
    protected ViewModelProvider initViewModelProvider() {
        return new BaseViewModelProvider(this);
    }

    @Override
    public void finish() {
        // Every path that closes this screen clears the session, including the 204 registration
        // jump, login handling and bind success.
        super.finish();
        SessionManager.clearSession();
    }

    /**
     * The extra key must match the one read in initData. Passing null or an empty code starts the
     * plain binding flow.
     */
    public static Intent createIntent(String authCode) {
        Intent intent = new Intent(Utils.getApp(), BindPhoneActivity.class);
        intent.putExtra("params_authCode", authCode);
        return intent;
    }
}
