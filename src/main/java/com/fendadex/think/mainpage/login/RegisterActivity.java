/*
 * Shows the phone-number registration page and connects its inputs to three view models.
 * VerificationViewModel sends the SMS code and drives the countdown on the get-code button.
 * RegisterViewModel validates and submits the form. The user it returns goes to
 * LoginViewModel.handleLoginSuccess, whose result decides where to navigate. A successful
 * registration first shows a default-password reminder, and the user is handed to LoginViewModel
 * five seconds later. The area code chosen in PhoneAreaPopup is kept in areaCode and sent with
 * both the code request and the registration.
 */
package com.fendadex.think.mainpage.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import io.reactivex.Observable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.Utils;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.RegisterServiceProvider;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.base.BasePageActivity;
import com.fendadex.obberen.pad.bean.PhoneAreaBean;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.helper2.TextViewUtils;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.concurrent.TimeUnit;

/**
 * Registered under this router path so the page can be opened by path, while createIntent builds
 * an explicit intent instead.
 */
@Route(path = "/mainpage/register")
public class RegisterActivity extends BasePageActivity implements View.OnClickListener {

    View phoneBackground;
    TextView localCodeView;
    TextView phoneErrorView;
    EditText phoneInput;
    EditText codeInput;
    TextView getCodeButton;
    TextView protocolView;
    TextView registerButton;
    TextView loginButton;

    /**
     * Numeric dialling code sent with the code request and the registration; it starts at 86 and
     * only onAreaCodeSelected changes it.
     */
    private int areaCode = 86;

    /**
     * Kept in a field so the five-second timer started in showPasswordReminder can dismiss the
     * dialog it opened.
     */
    private BaseDialog reminderDialog;

    private LoginViewModel loginViewModel;

    private VerificationViewModel verificationViewModel;
    private RegisterViewModel registerViewModel;

    /**
     * Holds the picker opened by the latest tap on the area-code label, so onAreaCodeSelected can
     * dismiss it.
     */
    private PhoneAreaPopup areaCodePopup;

    /**
     * Built on the application context, so callers can obtain the intent without holding an
     * Activity.
     */
    public static Intent createIntent() {
        return new Intent(Utils.getApp(), RegisterActivity.class);
    }

    @Override
    protected int getStubLayoutId() {
        return BackgroundLayouts.leafBackgroundLayout;
    }

    /**
     * closePage, the back press and the login link all report the same page event when the user
     * leaves without registering.
     */
    @Override
    protected void closePage() {
        super.closePage();
        PageEvent.trackEventLast(8);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        phoneBackground = findViewById(R.id.iv_phoneBackground);
        localCodeView = (TextView) findViewById(R.id.tv_localCode);
        phoneErrorView = (TextView) findViewById(R.id.tv_phoneErr);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_code);
        getCodeButton = (TextView) findViewById(R.id.tv_getCode);
        protocolView = (TextView) findViewById(R.id.tv_protocol);
        registerButton = (TextView) findViewById(R.id.tv_register);
        loginButton = (TextView) findViewById(R.id.tv_login);
        localCodeView.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        PageEvent.trackEventLast(6);
        // A transparent highlight stops a tapped agreement link from flashing a background colour.
        protocolView.setHighlightColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.transparent));
        // Builds one line of plain and linked text; each setClickSpan applies to the segment
        // appended just before it, so the three bracketed agreement titles are the only clickable
        // parts.
        SpanUtils.with(protocolView)
                .append("注册并登录即表示同意").setForegroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.text_main_content))
                .append("《用户协议》").setForegroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.text_link2))
                .setClickSpan(new ClickableSpan() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(@NonNull View widget) {
                        // The top activity is cast to FragmentActivity, so that activity must be
                        // one or the cast throws. It is passed twice, together with this page's
                        // view model provider and the link's title.
                        FragmentActivity activity = (FragmentActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                        RegisterServiceProvider.getRegisterService().showRegisterPage(activity,
                                activity,
                                getViewModelProvider(),
                                "用户协议",
                                true);
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Only this first link drops the underline; the other two spans keep
                        // ClickableSpan's default drawing.
                        ds.setUnderlineText(false);
                    }
                })
                .append("、")
                .append("《隐私协议》")
                .setClickSpan(new ClickableSpan() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(@NonNull View widget) {
                        FragmentActivity activity = (FragmentActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                        RegisterServiceProvider.getRegisterService().showRegisterPage(activity,
                                activity,
                                getViewModelProvider(),
                                "隐私协议",
                                true);
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }
                })
                .append("及")
                .append("《儿童隐私协议》")
                .setClickSpan(new ClickableSpan() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(@NonNull View widget) {
                        FragmentActivity activity = (FragmentActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                        RegisterServiceProvider.getRegisterService().showRegisterPage(activity,
                                activity,
                                getViewModelProvider(),
                                "儿童隐私协议政策",
                                true);
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }
                }).create();

        verificationViewModel = getViewModel(VerificationViewModel.class);
        verificationViewModel.deactivate();
        verificationViewModel.getCodeSent().observe(this, aBoolean -> {

        });
        // Countdown ticks and phone tips come from the verification view model, and the
        // RegisterViewModel errors below write to the same phoneErrorView, so whichever posts last
        // is what shows.
        verificationViewModel.getCountdownState().observe(this, this::updateCountdown);
        verificationViewModel.getTipState().observe(this, this::showPhoneError);

        registerViewModel = getViewModel(RegisterViewModel.class);
        // The user posted here is the registration result from RegisterViewModel's onData, and it
        // starts the reminder dialog and delayed login.
        registerViewModel.getUserLiveData().observe(this, this::showPasswordReminder);
        registerViewModel.getErrorLiveData().observe(this, new Observer<RegisterViewModel.RegisterState>() {
            @Override
            public void onChanged(RegisterViewModel.RegisterState registerState) {
                // Each new state fully replaces the phone error display: the blank state posted
                // before the request hides it, and the duplicate-account state also has
                // phoneInvalid false.
                phoneErrorView.setVisibility(registerState.phoneInvalid ? View.VISIBLE : View.GONE);
                phoneErrorView.setText(registerState.phoneMessage);
                if (registerState.alreadyRegistered) {
                    // Confirming dismisses this dialog and finishes the registration page;
                    // onCancel does nothing.
                    new MessageDialog(RegisterActivity.this).setCancelText(null).setTitle("请勿重复注册")
                            .setMessage("系统检测到您已注册过星河学堂账号，请使用正确手机号码登录")
                            .setConfirmText("直接登录")
                            .setButtonListener(new DialogButtonListener() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    dialog.dismiss();
                                    finish();
                                }

                                @Override
                                public void onCancel(Dialog dialog) {
                                }
                            }).show();
                }
            }
        });

        loginViewModel = getViewModel(LoginViewModel.class);
        loginViewModel.getLoginResult().observe(this, this::handleLoginResult);
    }

    /**
     * The button's enabled state and label follow the countdown; while it is disabled the label
     * shows the remaining seconds, so getLastSecond() of 42 gives "42秒", and once enabled the
     * prompt text returns.
     */
    private void updateCountdown(CountDown countdown) {
        getCodeButton.setEnabled(countdown.isEnable());
        getCodeButton.setText(countdown.isEnable() ? "获取验证码" : String.format("%s秒", countdown.getLastSecond()));
    }

    private void showPhoneError(VerificationViewModel.TipState tipState) {
        TextViewUtils.setTextOrHide(phoneErrorView, tipState.message);
    }

    private void showPasswordReminder(UserBean userBean) {
        reminderDialog = new MessageDialog(this).setIconResource(DialogDrawables.leediPhoneIcon).setTitle("账号默认密码提醒")
                .setMessage("账号关联的六位数登录密码，\n已发到您手机，请查收")
                .setIconResource(R.drawable.ic_leedi_phone)
                .show();
        // log in with the new account once the reminder has been shown for five seconds
        Observable.interval(5, TimeUnit.SECONDS).take(1).observeOn(RxSchedulers.mainThread()).as(autoDispose()).subscribe(new HttpObserver<Long>() {

            @Override
            public void onNext(Long tick) {
                // Because of take(1) this runs once, five seconds after the dialog opens, on the
                // main thread. The user is handed to LoginViewModel before the dialog is
                // dismissed, and the login result then arrives in handleLoginResult.
                loginViewModel.handleLoginSuccess(userBean);
                reminderDialog.dismiss();
            }
        });
    }

    /**
     * Any result other than 2 opens the container home, finishes every activity and records
     * RESULT_OK. A result of 2 records a page event and opens the main page root instead. Both
     * paths then finish this page.
     */
    private void handleLoginResult(Integer result) {
        if (result != 2) {
            KlzzNavigator.getInstance(this).toContainerHome();
            com.blankj.utilcode.util.ActivityUtils.finishAllActivities();
            setResult(RESULT_OK);
        } else {
            PageEvent.trackEventLast(7);
            KlzzNavigator.getInstance(this).toMainPageRoot();
        }
        finish();
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        PageEvent.trackEventLast(8);
    }

    @SuppressLint("SetTextI18n")
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_localCode) {
            // A new popup is built on each tap and stored so the selection callback can dismiss
            // it. It is anchored to the phone background at the screen x position of the area-code
            // label, with a y offset of 0.
            areaCodePopup = new PhoneAreaPopup(this, bean -> onAreaCodeSelected(bean));
            int screenLocation[] = new int[2];
            localCodeView.getLocationOnScreen(screenLocation);
            areaCodePopup.show(phoneBackground, screenLocation[0], 0);
        } else if (id == R.id.tv_getCode) {
            // The number is trimmed before both requests, and its format is checked in the view
            // models rather than here.
            verificationViewModel.sendCode(phoneInput.getText().toString().trim(), areaCode, 1);
        } else if (id == R.id.tv_register) {
            registerViewModel.register(phoneInput.getText().toString().trim(), areaCode, codeInput.getText().toString().trim());
        } else if (id == R.id.tv_login) {
            PageEvent.trackEventLast(8);
            finish();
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
}
