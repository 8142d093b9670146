/*
 * Runs the login screen with three tabs (SMS code, password and WeChat QR scan) and hands user
 * input to LoginViewModel and VerificationViewModel, which do the validation and network work. The
 * activity observes their LiveData: UiState sets the checked tab, the error labels and the login
 * button text; loginResult picks the next screen through KlzzNavigator; countdown state drives the
 * get-code button. The observers and the last-login prefill in initData write to view fields that
 * only initView assigns. Decorative images load through Glide and float on repeating animators,
 * which onStop pauses, onResume resumes and onDestroy cancels.
 */
package com.fendadex.think.mainpage.login;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.account.WechatLoginDialog;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.bean.LastLoginUserBeanDoKV;
import com.fendadex.obberen.pad.bean.PhoneAreaBean;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides the getLayoutId, initView and initData hooks of LottieAnimationActivity and serves as
 * the single click listener for every tappable view, dispatching by id in onClick.
 */
public class LoginActivity extends LottieAnimationActivity implements View.OnClickListener {

    /**
     * Views bound by id in initView; each is null until that runs.
     */
    ImageView vineRightView;
    ImageView cloudView;
    ImageView vineLeftView;
    ImageView balloonView;
    ImageView leeDiView;
    ImageView elfView;
    TextView loginTextView;
    ImageView phoneBackgroundView;
    TextView localCodeView;
    TextView phoneErrView;
    EditText phoneEdit;
    /**
     * A constraint Group sets the visibility of all the views it references at once, and
     * onTabChanged switches the phone, code, password and WeChat groups this way.
     */
    Group phoneGroup;
    EditText codeEdit;
    TextView getCodeView;
    Group codeGroup;
    EditText pwsEdit;
    TextView pwsErrView;
    Group pwsGroup;
    Group wechatGroup;
    RadioButton smsTab;
    RadioButton passwordTab;
    RadioButton wechatTab;
    RadioGroup tabGroup;
    FrameLayout loginButton;
    TextView forgotPwsView;
    TextView registerView;

    /**
     * Created on the first area-code tap and reused after that, so its initial selection is seeded
     * only once.
     */
    private PhoneAreaPopup phoneAreaPopup;
    /**
     * Holds every animator started in startBalloonAnimations and stays null until then, which is
     * why the lifecycle methods check it for null.
     */
    List<ObjectAnimator> animators;
    /**
     * Both view models come from BaseViewModelProvider in initData; the login model also holds the
     * area code that sending a code reads.
     */
    private LoginViewModel viewModel;
    private VerificationViewModel verificationViewModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_login;
    }

    @Override
    protected void initData() {

        BaseViewModelProvider provider = new BaseViewModelProvider(this);
        viewModel = provider.get(LoginViewModel.class);
        verificationViewModel = provider.get(VerificationViewModel.class);

        // Result codes posted by LoginViewModel are turned into navigation in handleLoginResult.
        viewModel.getLoginResult().observe(this, result -> handleLoginResult(result));
        // LiveData hands an observer its current value, and getUiState seeds a default UiState, so
        // renderState runs at once and shows the +86 default.
        viewModel.getUiState().observe(this, state -> renderState(state));
        // Only a true value shows the toast; a false value is ignored.
        verificationViewModel.getCodeSent().observe(this, sent -> {
            if (sent) {
                ToastHelper.showInfo("验证码已发送");
            }
        });
        verificationViewModel.getCountdownState().observe(this, countdown -> updateCountdown(countdown));
        // The tip message only decides whether phoneErrView is shown; its text is not applied, so
        // the label keeps its layout text.
        verificationViewModel.getTipState().observe(this, new Observer<VerificationViewModel.TipState>() {
            @Override
            public void onChanged(VerificationViewModel.TipState tipState) {
                phoneErrView.setVisibility(StringUtils.isEmpty(tipState.message) ? View.GONE : View.VISIBLE);
            }
        });

        // Prefill runs only when a phone was saved, which requestLogin does after a successful SMS
        // or password login; the area code goes to both the label and the view model so a later
        // send-code uses it.
        LastLoginUserBeanDoKV lastLoginUserBean = LastLoginUserBeanDoKV.newInstance();
        if (!StringUtils.isEmpty(lastLoginUserBean.getPhone())) {
            localCodeView.setText(String.format("+%s", lastLoginUserBean.getAreaCode()));
            viewModel.setAreaCode2(lastLoginUserBean.getAreaCode());
            phoneEdit.setText(lastLoginUserBean.getPhone());
        }
    }

    @Override
    protected void initView() {
        vineRightView = (ImageView) findViewById(R.id.iv_vineRight);
        cloudView = (ImageView) findViewById(R.id.iv_cloud);
        vineLeftView = (ImageView) findViewById(R.id.iv_vineLeft);
        balloonView = (ImageView) findViewById(R.id.iv_balloon);
        leeDiView = (ImageView) findViewById(R.id.iv_leeDi);
        elfView = (ImageView) findViewById(R.id.iv_elf);
        loginTextView = (TextView) findViewById(R.id.tv_login);
        phoneBackgroundView = (ImageView) findViewById(R.id.iv_phoneBackground);
        localCodeView = (TextView) findViewById(R.id.tv_localCode);
        phoneErrView = (TextView) findViewById(R.id.tv_phoneErr);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        phoneGroup = (Group) findViewById(R.id.group_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);
        getCodeView = (TextView) findViewById(R.id.tv_getCode);
        codeGroup = (Group) findViewById(R.id.group_code);
        pwsEdit = (EditText) findViewById(R.id.et_pws);
        pwsErrView = (TextView) findViewById(R.id.tv_pwsErr);
        pwsGroup = (Group) findViewById(R.id.group_pws);
        wechatGroup = (Group) findViewById(R.id.group_wechat);
        smsTab = (RadioButton) findViewById(R.id.tv_tabSms);
        passwordTab = (RadioButton) findViewById(R.id.tv_tabPassWord);
        wechatTab = (RadioButton) findViewById(R.id.tv_tabWechat);
        tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
        loginButton = (FrameLayout) findViewById(R.id.btn_login);
        forgotPwsView = (TextView) findViewById(R.id.tv_forgotPws);
        registerView = (TextView) findViewById(R.id.tv_register);

        // All of these clicks are handled by id in onClick.
        localCodeView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);

        smsTab.setOnClickListener(this);
        passwordTab.setOnClickListener(this);
        wechatTab.setOnClickListener(this);

        forgotPwsView.setOnClickListener(this);
        registerView.setOnClickListener(this);

        enterCloudAnim(1000);
        loadImage(R.drawable.login_vine_right, vineRightView);
        loadImage(R.drawable.login_cloud, cloudView);
        loadImage(R.drawable.login_vine_left, vineLeftView);
        loadImage(R.drawable.login_balloon, balloonView);
        loadImage(R.drawable.login_leedi, leeDiView);

        // Clicking a tab updates the view model in onClick; renderState then calls setChecked,
        // which fires this listener and swaps the visible input groups.
        tabGroup.setOnCheckedChangeListener((radioGroup, id) -> onTabChanged(radioGroup, id));

        // Runs after balloonView, leeDiView and elfView are bound, since the animators target
        // those views.
        startBalloonAnimations();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 880, 881 and 882 are the ones passed to KlzzNavigator in handleLoginResult
        // and by the register link. A successful return from any of them closes the login screen;
        // a cancelled return keeps it open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 880:
                case 881:
                case 882: {
                    KlzzNavigator.getInstance(this).doNothing();
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tv_localCode) {
            // 选择区号
            if (phoneAreaPopup == null) {
                // A selection updates both the label and the view model's area code, then closes
                // the popup.
                phoneAreaPopup = new PhoneAreaPopup(this, new PhoneAreaPopup.OnAreaSelectedListener() {
                    @Override
                    public void onAreaSelected(PhoneAreaBean phoneAreaBean) {
                        localCodeView.setText("+" + phoneAreaBean.getAreaCode());
                        viewModel.setAreaCode2(Integer.valueOf(phoneAreaBean.getAreaCode()));
                        phoneAreaPopup.dismiss();
                    }
                });
                // Seeds the popup's selection from the label text with the plus removed, so "+86"
                // becomes "86"; this happens only when the popup is created.
                phoneAreaPopup.setAreaCode(localCodeView.getText().toString().replaceAll("\\+", ""));
            }

            // Passes the label's on-screen x position (location[0]) and a y of 0 to show, anchored
            // on phoneBackgroundView.
            int[] location = new int[2];
            localCodeView.getLocationOnScreen(location);
            phoneAreaPopup.show(phoneBackgroundView, location[0], 0);
        } else if (i == R.id.tv_getCode) {

            String phone = phoneEdit.getText().toString();
            // The area code comes from the login view model's UiState and not from the label, so
            // it matches what login sends.
            verificationViewModel.sendCode(phone, viewModel.getUiState().getValue().getAreaCode(), 1);
        } else if (i == R.id.tv_forgotPws) {
            KlzzNavigator.getInstance(this).toMainPageLogin(true);
        } else if (i == R.id.tv_register) {
            KlzzNavigator.getInstance(this).toMainPageDefault(882);
        } else if (i == R.id.tv_tabSms) {
            // The indices 0, 1 and 2 here must match the cases in renderState and
            // LoginViewModel.login.
            viewModel.setTab(0);
        } else if (i == R.id.tv_tabPassWord) {
            viewModel.setTab(1);
        } else if (i == R.id.tv_tabWechat) {
            viewModel.setTab(2);
        } else if (i == R.id.btn_login) {
            // The tab is read from UiState, not from the radio buttons, so the login path follows
            // the view model.
            int tabIndex = viewModel.getUiState().getValue().getTabIndex();
            if (2 == tabIndex) {
                // 微信登录
                new WechatLoginDialog(this, getSupportFragmentManager(), new OAuthListener() {
                    @Override
                    public void onAuthGotQrcode(String s, byte[] bytes) {
                    }

                    @Override
                    public void onQrcodeScanned() {

                    }

                    @Override
                    public void onAuthFinish(OAuthErrCode oAuthErrCode, String s) {
                        if (oAuthErrCode == OAuthErrCode.WechatAuth_Err_OK) {
                            viewModel.loginWithWechat(s);
                        }
                    }
                }).show();
            } else {
                // 密码或者验证码登录
                String phone = phoneEdit.getText().toString();
                // 验证码
                String code = codeEdit.getText().toString();
                // 密码
                String password = pwsEdit.getText().toString();
                viewModel.login(phone, code, password);
            }
        }
        // Runs after every branch, so each click is tracked once whichever id matched.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Result 2 opens a page with request code 880, and result 3 opens one with request code 881;
     * an OK return from either closes this activity in onActivityResult. Every other value, such
     * as 0 or 4 from LoginViewModel, closes the screen at once.
     */
    private void handleLoginResult(Integer result) {
        switch (result) {
            case 2:
                // from LoginViewModel#handleLoginSuccess
                KlzzNavigator.getInstance(this).toMainPageNotify(880);
                break;
            case 3:
                // from LoginViewModel#loginWithWechat
                KlzzNavigator.getInstance(this).toMainPageUrl(SessionManager.getSessionToken(), 881);
                break;
            default:
                KlzzNavigator.getInstance(this).doNothing();
                finish();
                break;
        }
    }

    /**
     * Applies the whole UiState on each emission: first the area code label, then an error dialog
     * if a message is present, then the settings for the current tab.
     */
    private void renderState(LoginViewModel.UiState state) {
        // %d needs the int area code; 86 renders as "+86".
        localCodeView.setText(String.format("+%d", state.getAreaCode()));
        // A non-empty message opens a new dialog on every emission; login and setTab call reset,
        // which clears the message before they post.
        if (!StringUtils.isEmpty(state.getMessage())) {
            // 弹框提示错误信息
            new MessageDialog(this)
                    .setIconResource(DialogDrawables.dialogErrorIcon)
                    .setMessage(state.getMessage())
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
        // Only tabs 0 and 1 set the error labels; on tab 2 the labels keep the visibility they
        // already had.
        int tabIndex = state.getTabIndex();
        switch (tabIndex) {
            case 0:
                // setChecked fires the RadioGroup listener, so onTabChanged swaps the input groups
                // as well.
                smsTab.setChecked(true);
                phoneErrView.setVisibility(state.isPhoneError() ? View.VISIBLE : View.GONE);
                loginTextView.setText("登录");
                loginTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 1:
                passwordTab.setChecked(true);
                phoneErrView.setVisibility(state.isPhoneError() ? View.VISIBLE : View.GONE);
                pwsErrView.setVisibility(state.isPwsError() ? View.VISIBLE : View.GONE);
                loginTextView.setText("登录");
                loginTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 2:
                wechatTab.setChecked(true);
                loginTextView.setText("微信扫码登录");
                // Places the small WeChat icon at the start of the button text; tabs 0 and 1 clear
                // it by passing zeros.
                loginTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_wechat_small, 0, 0, 0);
                break;
            default:
                break;
        }
    }

    private void updateCountdown(CountDown countdown) {
        // While disabled, the button shows the remaining seconds, so 59 becomes "59秒"; once
        // enabled it shows the get-code label again.
        getCodeView.setEnabled(countdown.isEnable());
        getCodeView.setText(countdown.isEnable() ? "获取验证码" : String.format("%s秒", countdown.getLastSecond()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels running animators so they stop driving views of the destroyed activity.
        cancelAnimations();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any stored session each time this screen comes to the foreground, before the
        // animators resume.
        SessionManager.clearSession();

        if (animators != null) {
            for (ObjectAnimator animator : animators) {
                // Only animators paused in onStop are resumed; any others are left as they are.
                if (animator.isPaused()) {
                    animator.resume();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (animators != null) {
            for (ObjectAnimator animator : animators) {
                // Pauses rather than cancels, so onResume can continue each animation from where
                // it stopped.
                animator.pause();
            }
        }
    }

    /**
     * Builds a back-and-forth float animation: REVERSE mode plus a repeat count of
     * Integer.MAX_VALUE - 1 makes it swing between the given values, easing at each end. With -20
     * and 20 over 5000 ms, the view moves from -20 to 20 and back over 10 s per cycle.
     */
    private ObjectAnimator createFloatAnimator(View view, String property, long duration, float... params) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, params);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setRepeatCount(Integer.MAX_VALUE - 1);
        return animator;
    }

    /**
     * Does nothing when animators is null, which is the case before startBalloonAnimations has
     * run.
     */
    private void cancelAnimations() {
        if (animators != null) {
            for (ObjectAnimator animator : animators) {
                cancelAnimator(animator);
            }
        }
    }

    @SensorsDataInstrumented
    private void onTabChanged(RadioGroup radioGroup, int id) {
        if (id == R.id.tv_tabSms) {
            // 短信登录
            phoneGroup.setVisibility(View.VISIBLE);
            codeGroup.setVisibility(View.VISIBLE);
            pwsGroup.setVisibility(View.GONE);
            wechatGroup.setVisibility(View.GONE);
        } else if (id == R.id.tv_tabPassWord) {
            // 密码登录
            phoneGroup.setVisibility(View.VISIBLE);
            codeGroup.setVisibility(View.GONE);
            pwsGroup.setVisibility(View.VISIBLE);
            wechatGroup.setVisibility(View.GONE);
        } else if (id == R.id.tv_tabWechat) {
            // 微信登录
            phoneGroup.setVisibility(View.GONE);
            codeGroup.setVisibility(View.GONE);
            pwsGroup.setVisibility(View.GONE);
            wechatGroup.setVisibility(View.VISIBLE);
        }
        SensorsDataAutoTrackHelper.trackRadioGroup(radioGroup, id);
    }

    private void loadImage(int resId, ImageView imageView) {
        // Glide.with(this) ties the load to this activity's lifecycle.
        Glide.with(this).load(resId).into(imageView);
    }

    /**
     * Each animator is added to the list before it starts, so the lifecycle methods reach all of
     * them. The offsets are pixel translations from the layout position: the balloon moves ±20 on
     * both axes over 5 s, leeDi moves -50 to 30 horizontally and 50 to -20 vertically over 4 s,
     * and the elf moves ±30 vertically over 2 s.
     */
    private void startBalloonAnimations() {
        animators = new ArrayList<>();
        ObjectAnimator balloonXAnimator = createFloatAnimator(balloonView, "translationX", 5000, -20, 20);
        animators.add(balloonXAnimator);
        balloonXAnimator.start();

        ObjectAnimator balloonYAnimator = createFloatAnimator(balloonView, "translationY", 5000, -20, 20);
        animators.add(balloonYAnimator);
        balloonYAnimator.start();

        ObjectAnimator leedDiXAnimator = createFloatAnimator(leeDiView, "translationX", 4000, -50, 30);
        animators.add(leedDiXAnimator);
        leedDiXAnimator.start();

        ObjectAnimator leedDiYAnimator = createFloatAnimator(leeDiView, "translationY", 4000, 50, -20);
        animators.add(leedDiYAnimator);
        leedDiYAnimator.start();

        ObjectAnimator elfYAnimator = createFloatAnimator(elfView, "translationY", 2000, -30, 30);
        animators.add(elfYAnimator);
        elfYAnimator.start();

    }


    /**
     * Skips null entries and animators that are not running.
     */
    private void cancelAnimator(ObjectAnimator animator) {
        if (animator == null) {
            return;
        }
        if (animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * Uses the application context from Utils.getApp(), so building the intent needs no Activity.
     */
    public static Intent getStartIntent() {
        return new Intent(Utils.getApp(), LoginActivity.class);
    }

}
