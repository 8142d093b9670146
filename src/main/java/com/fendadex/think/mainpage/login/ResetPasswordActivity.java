/*
 * Lets a user set a new password after confirming their phone with an SMS code, in one of two
 * modes chosen by an intent extra. In find mode the user types the number and the bottom link just
 * closes the page. Otherwise the number and area code come from the logged-in profile and are
 * locked, and the link opens a cancel-account dialog. VerificationViewModel sends the code and
 * runs the countdown, and a string published on EventBus under "verificationCodeToken" is kept and
 * sent with the reset. ResetPasswordViewModel submits the reset and reports field errors or
 * success.
 */
package com.fendadex.think.mainpage.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.base.BasePageActivity;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.PhoneAreaBean;
import com.fendadex.obberen.pad.helper2.TextViewUtils;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Locale;

public class ResetPasswordActivity extends BasePageActivity implements View.OnClickListener {

    View phoneBackground;
    TextView localCodeView;
    TextView phoneErrorView;
    EditText phoneInput;
    EditText codeInput;
    TextView getCodeButton;
    TextView codeErrorView;
    TextView passwordErrorView;
    EditText passwordInput;
    TextView loginButton;
    TextView submitButton;

    /**
     * Request code for the phone-binding page; onActivityResult reloads the profile number only
     * when RESULT_OK comes back with this code.
     */
    public final int resetRequestCode = 779;

    /**
     * Dialling code sent with both requests; it starts at 86 and is replaced by the picker or by
     * the profile's area code.
     */
    private int areaCode = 86;

    private VerificationViewModel verificationViewModel;
    private ResetPasswordViewModel resetViewModel;

    private PhoneAreaPopup areaCodePopup;

    /**
     * Set in initView from the intent extra; it decides what the bottom link does and whether the
     * profile number is loaded.
     */
    private boolean isFindMode;
    /**
     * Latest string published on EventBus; it stays null until an event arrives, and resetPassword
     * receives null in that case.
     */
    private String verificationToken;

    /**
     * Each field is trimmed first, so a field holding only spaces counts as empty; with phone and
     * code filled but password "  ", the button stays disabled.
     */
    private void updateSubmitButton() {
        if (StringUtils.isEmpty(phoneInput.getText().toString().trim()) || StringUtils.isEmpty(codeInput.getText()
                .toString()
                .trim()) || StringUtils.isEmpty(passwordInput.getText().toString().trim())) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Passing false selects the profile-based mode; the intent is built on the application
     * context.
     */
    public static Intent createIntent(boolean findMode) {
        Intent intent = new Intent(Utils.getApp(), ResetPasswordActivity.class);
        intent.putExtra("params_is_find", findMode);
        return intent;
    }

    /**
     * All three watchers recheck the button on every edit, so its state follows the current text
     * whichever field changed.
     */
    private void addTextWatchers() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Turns the bottom link into the cancel-account action and observes the profile; each emission
     * refills and locks the phone fields through fillUserInfo.
     */
    private void loadUserMobile() {
        loginButton.setTypeface(Typeface.DEFAULT);
        loginButton.setText("注销账号");
        UserInfoManager.getMyInfoLiveData().observe(this, this::fillUserInfo);
    }

    @Override
    protected int getStubLayoutId() {
        return BackgroundLayouts.leafBackgroundLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mainpage_activity_reset_password;
    }

    @Override
    protected void initData() {
        verificationViewModel = getViewModel(VerificationViewModel.class);
        resetViewModel = getViewModel(ResetPasswordViewModel.class);
        verificationViewModel.getCodeSent().observe(this, aBoolean -> {

        });
        verificationViewModel.getCountdownState().observe(this, this::updateCountdown);
        verificationViewModel.getTipState().observe(this, this::showPhoneError);
        resetViewModel.getSuccess().observe(this, this::showResetSuccess);
        resetViewModel.getFormState().observe(this, this::showErrors);

        // Subscribed with this page as owner and delivered on the main thread; each later event
        // overwrites the stored token.
        EventBus.getInstance().subscribe(this, "verificationCodeToken", RxSchedulers.mainThread(), new EventBus.EventListener<String>() {
            @Override
            public void onEvent(String s) {
                verificationToken = s;
            }
        });
    }

    @Override
    protected void initView() {
        phoneBackground = findViewById(R.id.iv_phoneBackground);
        localCodeView = (TextView) findViewById(R.id.tv_localCode);
        phoneErrorView = (TextView) findViewById(R.id.tv_phoneErr);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_code);
        getCodeButton = (TextView) findViewById(R.id.tv_getCode);
        codeErrorView = (TextView) findViewById(R.id.tv_vCodeErr);
        passwordErrorView = (TextView) findViewById(R.id.tv_pwdErr);
        passwordInput = (EditText) findViewById(R.id.et_pws);
        loginButton = (TextView) findViewById(R.id.tv_login);
        submitButton = (TextView) findViewById(R.id.tv_register);

        localCodeView.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        addTextWatchers();

        // A missing extra defaults to find mode. Otherwise the page needs a bound mobile: it
        // offers binding, and cancelling closes the page. With no profile loaded yet it closes.
        isFindMode = getIntent().getBooleanExtra("params_is_find", true);
        if (!isFindMode) {
            if (UserInfoManager.getMyInfo() == null) {
                finish();
            } else if (StringUtils.isEmpty(UserInfoManager.getMyInfo().getMobile())) {
                new MessageDialog(this).setTitle("温馨提示")
                        .setMessage("还没有绑定手机哦!")
                        .setConfirmText("现在去绑定")
                        .setCancelText("取消")
                        .setButtonListener(new DialogButtonListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                // Opens the binding page with resetRequestCode; a RESULT_OK return
                                // is handled in onActivityResult, which loads the newly bound
                                // number.
                                KlzzNavigator.getInstance(ResetPasswordActivity.this).toMainPageWithId(resetRequestCode);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                finish();
                            }
                        })
                        .show();
            } else {
                loadUserMobile();
            }
        }
    }

    /**
     * All three error views are rewritten from each FormErrors value, not just the field that
     * changed.
     */
    private void showErrors(ResetPasswordViewModel.FormErrors errors) {
        TextViewUtils.setTextOrHide(phoneErrorView, errors.phoneError);
        TextViewUtils.setTextOrHide(codeErrorView, errors.codeError);
        TextViewUtils.setTextOrHide(passwordErrorView, errors.passwordError);
    }

    /**
     * The Boolean is not inspected, so any emission shows the dialog. Confirming waits 2000 ms,
     * posted on phoneErrorView, before finishing the page; cancelling leaves it open.
     */
    private void showResetSuccess(Boolean success) {
        new MessageDialog(this).setIconResource(DialogDrawables.dialogSuccessIcon)
                .setMessage("密码重设成功")
                .setButtonListener(new DialogButtonListener() {

                    @Override
                    public void onConfirm(Dialog dialog) {
                        phoneErrorView.postDelayed(() -> finishPage(), 2000);
                    }

                    private void finishPage() {
                        finish();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {

                    }
                })
                .show();
    }

    /**
     * A null bean is ignored. The fields are read from UserInfoManager.getMyInfo(), not from the
     * observed bean.
     */
    private void fillUserInfo(MyInfoBean userInfoBean) {
        if (userInfoBean != null) {
            phoneInput.setText(UserInfoManager.getMyInfo().getMobile());
            phoneInput.setEnabled(false);
            localCodeView.setEnabled(false);
            // Locale.SIMPLIFIED_CHINESE fixes how the number is formatted, so an area code of 86
            // yields "+86". The field is updated too, so later requests use the profile's code.
            localCodeView.setText(String.format(Locale.SIMPLIFIED_CHINESE, "+%d", UserInfoManager.getMyInfo().getAreaCode()));
            areaCode = UserInfoManager.getMyInfo().getAreaCode();
        }
    }

    @Override
    protected ViewModelProvider initViewModelProvider() {
        // This page overrides the base to supply a BaseViewModelProvider built on itself.
        return new BaseViewModelProvider(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == resetRequestCode) {
            loadUserMobile();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_localCode) {
            // A new popup is built on each tap and stored for onAreaCodeSelected to dismiss,
            // anchored at the label's screen x position with a y offset of 0.
            areaCodePopup = new PhoneAreaPopup(this, bean -> onAreaCodeSelected(bean));
            int screenLocation[] = new int[2];
            localCodeView.getLocationOnScreen(screenLocation);
            areaCodePopup.show(phoneBackground, screenLocation[0], 0);
        } else if (id == R.id.tv_getCode) {
            verificationViewModel.sendCode(phoneInput.getText().toString().trim(), areaCode, 1);
        } else if (id == R.id.tv_register) {
            // The submit button uses the tv_register id; the stored token, the area code and the
            // trimmed fields go to the view model together.
            resetViewModel.resetPassword(verificationToken,
                    areaCode,
                    phoneInput.getText().toString().trim(),
                    codeInput.getText().toString().trim(),
                    passwordInput.getText().toString().trim(),
                    false);
        } else if (id == R.id.tv_login) {
            // Find mode just closes the page; in profile mode the same link opens the
            // cancel-account dialog, matching the label set in loadUserMobile.
            if (isFindMode) {
                finish();
            } else {
                new CancelAccountDialog(this, getSupportFragmentManager()).show();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Integer.parseInt throws on a non-numeric code; for "852" the field becomes 852 and the label
     * "+852".
     */
    private void onAreaCodeSelected(PhoneAreaBean areaCode) {
        this.areaCode = Integer.parseInt(areaCode.getAreaCode());
        localCodeView.setText("+" + areaCode.getAreaCode());
        areaCodePopup.dismiss();
    }

    /**
     * While the countdown runs, the button is disabled and shows the remaining seconds, e.g. 42
     * gives "42秒".
     */
    private void updateCountdown(CountDown countdown) {
        getCodeButton.setEnabled(countdown.isEnable());
        getCodeButton.setText(countdown.isEnable() ? "获取验证码" : String.format("%s秒", countdown.getLastSecond()));
    }

    private void showPhoneError(VerificationViewModel.TipState tipState) {
        TextViewUtils.setTextOrHide(phoneErrorView, tipState.message);
    }
}
