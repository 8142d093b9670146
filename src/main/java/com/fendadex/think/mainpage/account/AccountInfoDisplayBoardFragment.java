/*
 * Shows the signed-in user's profile and turns its status labels into buttons for editing,
 * changing the password, binding WeChat or email, and logging out. Profile text comes from
 * UserInfoManager's live data and is redrawn on every change, while the WeChat label is also
 * redrawn after bind or unbind results and on resume. Edit, password and email actions are handed
 * to the FragmentCallback given through onResult. WeChat binding runs through a scan dialog whose
 * auth code goes to WechatBindingViewModel, and the result observers here close that dialog and
 * report the outcome. The package-level listener classes keep a reference to this fragment and use
 * its bindingViewModel, wechatBindDialog and requestCode fields directly.
 */
package com.fendadex.think.mainpage.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.StringUtils;
import com.hjq.toast.ToastUtils;
import com.fendadex.common.aop.SingleClick;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.think.mainpage.login.WechatBindingViewModel;
import com.fendadex.obberen.core.spans.SpanFactory;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.fragment.FragmentCallback;
import com.fendadex.obberen.pad.ui.fragment.ResultCallback;

public class AccountInfoDisplayBoardFragment
        extends KlzzBaseFragment<LottieAnimationActivity> implements ResultCallback, View.OnClickListener {

    /**
     * Package-visible so WechatAuthListener and WechatRebindDialogListener can call bindWechat and
     * unbindWechat on it; it stays null until initView2 has run observeBindingState.
     */
    WechatBindingViewModel bindingViewModel;

    TextView nameText;
    TextView englishNameText;
    TextView sexText;
    TextView birthdayText;
    TextView gradeText;
    TextView phoneText;
    TextView wechatStateText;
    TextView emailStateText;

    TextView editText;
    TextView changePswText;
    TextView logoutText;

    /**
     * Holds the most recently opened scan dialog, created either in onClick or by
     * WechatRebindDialogListener, so the bind-result observer can close it; null if none has been
     * opened.
     */
    WechatLoginDialog wechatBindDialog;

    /**
     * Passed by ChangePswDialogListener to toMainPageWithId when the user chooses to bind a phone
     * first; 0x30b is 779 in decimal.
     */
    public final int requestCode = 0x30b;

    /**
     * Null until onResult is called, and each navigation branch in onClick checks it, so those
     * clicks do nothing before a callback is set.
     */
    private FragmentCallback navigator;

    public static AccountInfoDisplayBoardFragment newInstance() {
        return new AccountInfoDisplayBoardFragment();
    }

    @Override
    public void onResult(FragmentCallback callback) {
        this.navigator = callback;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_account_info_display_board;
    }

    @Override
    protected void initData2() {
        observeUserInfo();
    }

    @Override
    protected void initView2() {
        observeBindingState();
    }

    @Override
    protected ViewModelProvider createModelProvider() {
        return new BaseViewModelProvider(this);
    }

    private void observeBindingState() {

        // Obtained through the provider returned by createModelProvider, and both LiveData below
        // are observed with this fragment as lifecycle owner.
        bindingViewModel = getViewModel(WechatBindingViewModel.class);
        bindingViewModel.getResultState().observe(this, new Observer<WechatBindingViewModel.BindResult>() {
            @Override
            public void onChanged(WechatBindingViewModel.BindResult bindResult) {
                // The scan dialog is closed whether binding succeeded or failed, before the toast
                // or error dialog appears.
                if (wechatBindDialog != null) {
                    wechatBindDialog.dismiss();
                }
                if (bindResult.success) {
                    ToastUtils.show("成功绑定微信!");
                } else {
                    // On failure the message says this WeChat account is already bound to another
                    // account and must be unbound first, with a confirm text and the cancel text
                    // set to null.
                    new MessageDialog(getBaseActivity())
                            .setIconResource(DialogDrawables.dialogErrorIcon)
                            .setErrorIcon()
                            .setTitle("更换绑定失败")
                            .setMessage("该微信已绑定蓝莓学堂账号，\n请先解绑后尝试更换绑定")
                            .setCancelable(true)
                            .setConfirmText("确定")
                            .setCancelText(null)
                            .show();
                }

                // The label is read back from the cached profile in UserInfoManager, not from
                // bindResult, so it shows whatever that profile currently holds.
                refreshWechatState();
            }
        });


        bindingViewModel.getUnbindState().observe(this, success -> onWechatUnbindResult(success));

    }

    private void onWechatUnbindResult(Boolean success) {
        // The posted value is unboxed here, so the unbind LiveData must only carry non-null
        // values; on failure the label is left unchanged.
        if (success) {
            ToastUtils.show("解绑微信成功");
            refreshWechatState();
        } else {
            ToastUtils.show("解绑微信失败");
        }

    }

    /**
     * Dispatches on view id; the codes sent to the navigator are 2 for edit, 1 for change password
     * and 3 for email, each with null data.
     */
    @SingleClick
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_edit) {
                if (navigator != null) {
                    navigator.onFragmentResult(this, 2, null);
                }
        } else if (view.getId() == R.id.tv_change_psw) {
            MyInfoBean myInfo = UserInfoManager.getMyInfo();
            // Without a cached profile the click is ignored.
            if (myInfo == null) return;
            // With no mobile number the user is asked to bind a phone first;
            // ChangePswDialogListener handles both buttons.
            if (StringUtils.isEmpty(myInfo.getMobile())) {
                new MessageDialog(getBaseActivity())
                        .setTitle("温馨提示")
                        .setMessage("还没有绑定手机哦!")
                        .setConfirmText("现在去绑定")
                        .setCancelText("取消")
                        .setButtonListener(new ChangePswDialogListener(this))
                        .show();
            } else {
                if (navigator != null) {
                    navigator.onFragmentResult(this, 1, null);
                }

            }
        } else if (view.getId() == R.id.tv_wechatBindState) { // 微信绑定状态
            MyInfoBean myInfo = UserInfoManager.getMyInfo();
            if (myInfo == null) return;
            // An empty unionid means WeChat is not bound, so a scan dialog opens whose
            // WechatAuthListener forwards the auth code; otherwise a prompt offers change or
            // unbind through WechatRebindDialogListener.
            if (StringUtils.isEmpty(myInfo.getUnionid())) {
                wechatBindDialog = new WechatLoginDialog(getBaseActivity(),
                        getChildFragmentManager(),
                        new WechatAuthListener(this));
                wechatBindDialog.setTipText("微信扫码绑定账号");
                wechatBindDialog.show();
            } else {
                // 解绑后再重新绑定
                new MessageDialog(getBaseActivity())
                        .setTitle("是否更换或解除绑定")
                        .setMessage("当前账号已绑定微信用户\n你确定要解除或更换绑定微信?")
                        .setConfirmText("更换微信")
                        .setCancelText("解除绑定")
                        .setCancelable(true)
                        .setButtonListener(new WechatRebindDialogListener(this))
                        .show();
            }
        } else if (view.getId() == R.id.tv_emailBindState) {
            if (navigator != null) {
                navigator.onFragmentResult(this, 3, null);
            }
        } else if (view.getId() == R.id.tv_btnChangeLogin) {
            // Only a title, message and listener are set here; LogoutDialogListener does the
            // logout on confirm.
            new MessageDialog(getBaseActivity())
                    .setTitle("温馨提示")
                    .setMessage("你确定退出蓝莓学堂吗 ?")
                    .setButtonListener(new LogoutDialogListener(this))
                    .show();
        }

    }

    /**
     * A missing profile or empty unionid shows 未绑定; called from showUserInfo, both result
     * observers and onResume.
     */
    private void refreshWechatState() {
        MyInfoBean infoBean = UserInfoManager.getMyInfo();
        wechatStateText.setText(infoBean != null && !StringUtils.isEmpty(infoBean.getUnionid()) ? "已绑定" : "未绑定");
    }

    private void observeUserInfo() {
        UserInfoManager.getMyInfoLiveData().observe(this, myInfoBean -> showUserInfo(myInfoBean));
    }

    private void showUserInfo(MyInfoBean myInfoBean) {
        // A null profile leaves the current text untouched.
        if (myInfoBean == null) return;

        // a locally saved English nickname takes precedence over the one in the profile
        String englishNameKey = String.format("localEnglishNickName_%1$s", myInfoBean.getId());
        // For profile id 42 the key is "localEnglishNickName_42"; StringUtils.isEmpty treats a
        // missing and an empty stored value alike, and either falls back to the profile's name.
        String localEnglishName = com.blankj.utilcode.util.SPUtils.getInstance().getString(englishNameKey);

        // Each line is built as a label span with style(1) followed by the value with style(0).
        nameText.setText(SpanFactory.obtain("中文昵称：").style(1).append(myInfoBean.getName())
                .style(0)
                .getText());

        englishNameText.setText(SpanFactory.obtain("英名昵称：").style(1).append(StringUtils.isEmpty(localEnglishName) ? myInfoBean.getEnglishNickName() : localEnglishName)
                .style(0)
                .getText());

        // 1 maps to 男孩 and 2 to 女孩; any other value, such as 0 (not set), shows 未知.
        sexText.setText(SpanFactory.obtain("学生性别：").style(1)
                .append(myInfoBean.getSex() == 1 ? "男孩" : myInfoBean.getSex() == 2 ? "女孩" : "未知")
                .style(0)
                .getText());

        birthdayText.setText(SpanFactory.obtain("学生生日：").style(1).append(myInfoBean.getBirthday())
                .style(0)
                .getText());

        // The raw attendClass value is turned into display text by UserInfoManager.getGradeName.
        gradeText.setText(SpanFactory.obtain("学生年级：").style(1).append(UserInfoManager.getGradeName(myInfoBean.getAttendClass()))
                .style(0)
                .getText());

        // The phone number is shown as stored, without a label span.
        phoneText.setText(myInfoBean.getMobile());

        refreshWechatState();

        // Only whether an email exists is shown, not the address.
        emailStateText.setText(StringUtils.isEmpty(myInfoBean.getEmail()) ? "未绑定" : "已绑定");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the WeChat label from the cached profile each time the fragment comes back into
        // view.
        refreshWechatState();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views must be found here before showUserInfo or refreshWechatState touch them, since
        // both write to these fields without null checks.
        nameText = findView(R.id.tv_name);
        englishNameText = findView(R.id.tv_english);

        sexText = findView(R.id.tv_sex);
        birthdayText = findView(R.id.tv_age);
        gradeText = (TextView) findView(R.id.tv_class);
        phoneText = findView(R.id.tv_phone);
        wechatStateText = findView(R.id.tv_wechatBindState);
        emailStateText = findView(R.id.tv_emailBindState);

        editText = findView(R.id.tv_edit);
        changePswText = findView(R.id.tv_change_psw);
        logoutText = findView(R.id.tv_btnChangeLogin);

        // These five labels act as buttons, all routed to onClick.
        wechatStateText.setOnClickListener(this);
        editText.setOnClickListener(this);
        changePswText.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        emailStateText.setOnClickListener(this);
    }

}
