/*
 * Lets a signed-in user reset the password for their phone number with a verification code sent by
 * SMS or by voice. onViewCreated finds the views and routes their clicks to onClick. onClick sends
 * codes, submits the reset, opens the area-code popup or the cancel-account dialog, or hands
 * control back through the FragmentCallback. initData2 connects LiveData from the two view models
 * to the countdown, error and success handlers. An EventBus subscription supplies the token passed
 * to resetPassword. areaCode, verificationToken, sendCount and countdownStarted are shared between
 * these handlers and the click branches.
 */
package com.fendadex.think.mainpage.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.think.mainpage.login.CountDown;
import com.fendadex.think.mainpage.login.PhoneAreaPopup;
import com.fendadex.think.mainpage.login.ResetPasswordViewModel;
import com.fendadex.think.mainpage.login.VerificationViewModel;
import com.fendadex.think.mainpage.login.CancelAccountDialog;
import com.fendadex.obberen.core.spans.SpanFactory;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.PhoneAreaBean;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.helper2.TextViewUtils;
import com.fendadex.obberen.pad.ui.fragment.FragmentCallback;
import com.fendadex.obberen.pad.ui.fragment.ResultCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Locale;

/**
 * 修改密码
 */

public class ChangePasswordFragment extends KlzzBaseFragment<CommonActivity> implements ResultCallback, View.OnClickListener {

    View phoneBackground;
    TextView localCodeView;
    TextView phoneErrorView;
    EditText phoneInput;
    EditText codeInput;
    TextView getCodeButton;
    TextView voiceTipsView;
    EditText passwordInput;
    TextView cancelLoginView;
    TextView registerButton;
    TextView backButton;

    /**
     * Dialling code without the plus sign. It starts at 86, is replaced by the account info or by
     * a popup choice, and is passed to every sendCode and resetPassword call.
     */
    private int areaCode = 86;
    /**
     * Set by the first countdown update, so that update keeps the voice-code tip hidden even if
     * the countdown reports enabled.
     */
    private boolean countdownStarted = false;
    private VerificationViewModel verificationViewModel;
    private ResetPasswordViewModel resetPasswordViewModel;
    private FragmentCallback listener;
    /**
     * Latest string published on the verificationCodeToken event. It is null until such an event
     * arrives and is passed as is to resetPassword.
     */
    private String verificationToken;
    /**
     * Matched in onActivityResult to decide whether the account view should be set up again.
     */
    public final int requestCode = 0x30b;
    /**
     * Counts code-sent results so the analytics event can tell the first request from later
     * re-requests.
     */
    private int sendCount = 0;
    private PhoneAreaPopup areaCodePopup;

    public ChangePasswordFragment() {
    }

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    /**
     * One shared watcher re-checks the submit button on every edit of any of the three inputs.
     */
    private void bindTextWatchers() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        phoneInput.addTextChangedListener(textWatcher);
        codeInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
    }

    /**
     * Fills and locks the phone and area code whenever the shared user info changes. A matching
     * activity result calls this again, which adds another observer on the same LiveData.
     */
    private void setupAccountView() {
        cancelLoginView.setTypeface(Typeface.DEFAULT);
        cancelLoginView.setText("注销账号");
        UserInfoManager.getMyInfoLiveData().observe(this, (MyInfoBean myInfoBean) -> {
            fillAccountInfo(myInfoBean);
        });
    }

    /**
     * Stores the callback used by the back button and by a successful reset; until this runs, both
     * leave the screen as is.
     */
    @Override
    public void onResult(FragmentCallback fragmentCallback) {
        listener = fragmentCallback;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_account_change_pwd;
    }

    /*
     * 初始化数据的代码放到这里来
     */
    @Override
    protected void initData2() {
        verificationViewModel = getViewModel(VerificationViewModel.class);
        resetPasswordViewModel = getViewModel(ResetPasswordViewModel.class);

        // Each sendCode result is tracked. sendCount 0 logs the first request and any higher count
        // logs a re-request, with the Boolean mapped to the outcome label.
        verificationViewModel.getCodeSent().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                if (sendCount == 0) {
                    EventTracker.track(100, "button_name", "获取验证码", "page_name", "修改密码页面", "test_codeacquire", success ? "成功" : "不成功");
                } else {
                    EventTracker.track(100, "button_name", "重新获取验证码", "page_name", "修改密码页面", "test_codeacquire", success ? "成功" : "不成功");
                }
                sendCount = sendCount + 1;
            }
        });

        verificationViewModel.getCountdownState().observe(this, (CountDown countDown) -> {
            updateCountdown(countDown);
        });
        verificationViewModel.getTipState().observe(this, (VerificationViewModel.TipState tipState) -> {
            showPhoneError(tipState);
        });

        resetPasswordViewModel.getSuccess().observe(this, (Boolean success) -> {
            onPasswordChanged(success);
        });

        // Builds a two-colour hint: the leading text in the disabled grey and the voice-code part
        // in the error colour.
        voiceTipsView.setText(SpanFactory.obtain("收不到短信，试试 ").color(ColorUtils.getColor(R.color.text_unenable_gray)).append(" 语音验证码").color(ColorUtils.getColor(R.color.text_error)).getText());

        resetPasswordViewModel.getFormState().observe(this, (ResetPasswordViewModel.FormErrors formErrors) -> {
            showResetError(formErrors);
        });

        // Each received string replaces any earlier token, so only the newest one is sent with the
        // reset.
        EventBus.getInstance().subscribe(this, "verificationCodeToken", RxSchedulers.mainThread(), new EventBus.EventListener<String>() {
            @Override
            public void onEvent(String o) {
                verificationToken = o;
            }
        });
    }

    /*
     * 初始化View的代码写到这里
     */
    @Override
    protected void initView2() {
        bindTextWatchers();
        setupAccountView();
    }

    @Override
    protected ViewModelProvider createModelProvider() {
        return new BaseViewModelProvider(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed because results for other request codes can also arrive here.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            setupAccountView();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_localCode) {
            // A new popup is built on each tap and kept in the field so onAreaCodeSelected can
            // dismiss it.
            areaCodePopup = new PhoneAreaPopup(getBaseActivity(), (PhoneAreaBean phoneArea) -> {
                onAreaCodeSelected(phoneArea);
            });
            // Only the horizontal screen position of the area-code label is used; the popup is
            // anchored to the phone background with a y offset of 0.
            int[] location = new int[2];
            localCodeView.getLocationOnScreen(location);
            areaCodePopup.show(phoneBackground, location[0], 0);
        } else if (id == R.id.tv_getCode) {
            // Passes 1 as the last argument, whereas the voice-tip tap below passes 2.
            verificationViewModel.sendCode(phoneInput.getText().toString().trim(), areaCode, 1);
        } else if (id == R.id.tv_register) {
            // All inputs are trimmed before submission. verificationToken is still null if no
            // token event has arrived.
            resetPasswordViewModel.resetPassword(verificationToken, areaCode, phoneInput.getText().toString().trim(), codeInput.getText().toString().trim(), passwordInput.getText().toString().trim(), false);
        } else if (id == R.id.tv_cancelLogin) {
            new CancelAccountDialog(getBaseActivity(), getChildFragmentManager()).show();
        } else if (id == R.id.tv_back) {
            if (listener != null) {
                listener.onFragmentAttached(this);
            }
        } else if (id == R.id.tv_voice_tips) {
            // Validates the phone first, then requests a code with 2 and hides the tip until a
            // later enabled countdown state shows it again.
            verificationViewModel.validatePhone(phoneInput.getText().toString().trim());
            verificationViewModel.sendCode(phoneInput.getText().toString().trim(), areaCode, 2);
            setVoiceTipsVisible(false);
        }
        // Reports the click to Sensors Analytics for every branch, including ids that match none.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneBackground = findView(R.id.iv_phoneBackground);
        localCodeView = findView(R.id.tv_localCode);
        phoneErrorView = findView(R.id.tv_phoneErr);
        phoneInput = findView(R.id.et_phone);
        codeInput = findView(R.id.et_code);
        getCodeButton = findView(R.id.tv_getCode);
        voiceTipsView = findView(R.id.tv_voice_tips);
        passwordInput = findView(R.id.et_pws);
        cancelLoginView = findView(R.id.tv_cancelLogin);
        registerButton = findView(R.id.tv_register);
        backButton = findView(R.id.tv_back);

        localCodeView.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        cancelLoginView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        voiceTipsView.setOnClickListener(this);
    }

    /**
     * While disabled, the button shows the remaining seconds (getLastSecond 42 gives "42秒"); once
     * enabled it shows its label again. The voice tip appears only on an enabled state after the
     * first update. Any disabled state, and the first update itself, hide the tip and set
     * countdownStarted.
     */
    private void updateCountdown(CountDown countDown) {
        getCodeButton.setEnabled(countDown.isEnable());
        getCodeButton.setText(countDown.isEnable() ? "获取验证码" : String.format("%s秒", countDown.getLastSecond()));
        if (countDown.isEnable() && countdownStarted) {
            setVoiceTipsVisible(countDown.isEnable());
        } else {
            countdownStarted = true;
            setVoiceTipsVisible(false);
        }
    }

    private void showPhoneError(VerificationViewModel.TipState tipState) {
        // Shares phoneErrorView with showResetError, so whichever handler ran last decides its
        // text.
        TextViewUtils.setTextOrHide(this.phoneErrorView, tipState.message);
    }

    /**
     * After the toast, returns through the callback when one was set, the same way the back button
     * does.
     */
    private void onPasswordChanged(Boolean success) {
        ToastHelper.showInfo("修改成功");
        if (listener != null) {
            listener.onFragmentAttached(this);
        }
    }

    /**
     * The phone error goes to the inline view. At most one toast is shown, and a code error takes
     * priority over a password error.
     */
    private void showResetError(ResetPasswordViewModel.FormErrors formErrors) {
        TextViewUtils.setTextOrHide(this.phoneErrorView, formErrors.phoneError);
        if (!StringUtils.isEmpty(formErrors.codeError)) {
            ToastHelper.showInfo(formErrors.codeError);
        } else if (!StringUtils.isEmpty(formErrors.passwordError)) {
            ToastHelper.showInfo(formErrors.passwordError);
        }
    }

    private void fillAccountInfo(MyInfoBean info) {
        // Null info leaves the fields editable and the area code unchanged.
        if (info != null) {
            phoneInput.setText(info.getMobile());

            // Locking both fields keeps the reset on the account's own number and dialling code.
            phoneInput.setEnabled(false);
            localCodeView.setEnabled(false);


            // For example, area code 86 is shown as "+86".
            localCodeView.setText(String.format(Locale.SIMPLIFIED_CHINESE, "+%d", info.getAreaCode()));
            areaCode = info.getAreaCode();


        }
    }

    private void onAreaCodeSelected(PhoneAreaBean areaCode) {
        // Integer.parseInt throws NumberFormatException if the chosen code is not a plain integer.
        this.areaCode = Integer.parseInt(areaCode.getAreaCode());
        localCodeView.setText("+" + areaCode.getAreaCode());
        areaCodePopup.dismiss();
    }

    private void setVoiceTipsVisible(boolean visible) {
        voiceTipsView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateRegisterButton() {
        boolean enable;

        // The button is enabled only when none of the three trimmed inputs is empty.
        if (StringUtils.isEmpty(phoneInput.getText().toString().trim())
                || StringUtils.isEmpty(codeInput.getText().toString().trim())
                || StringUtils.isEmpty(passwordInput.getText().toString().trim())) {
            enable = false;
        } else {
            enable = true;
        }
        // Example: phone and password filled but code "  " trims to empty, so the button stays
        // disabled.
        registerButton.setEnabled(enable);
    }

}
