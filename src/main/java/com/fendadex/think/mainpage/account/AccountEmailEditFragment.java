/*
 * Lets the user edit their account email. onCreate gets a FillDataViewModel and shows any
 * validation errors it posts. initData2 fills the input from the shared user-info LiveData, and
 * onViewCreated binds the views and their listeners. Tapping OK listens once for the save result
 * and then asks the view model to update the email. A success shows a toast, may notify the H5
 * side, and hands the fragment back through the FragmentCallback set in onResult; cancel hands it
 * back straight away.
 */
package com.fendadex.think.mainpage.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.common.widget.CustomInputView;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.ui.fragment.FragmentCallback;
import com.fendadex.obberen.pad.ui.fragment.ResultCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AccountEmailEditFragment extends KlzzBaseFragment<CommonActivity> implements ResultCallback, View.OnClickListener {

    CustomInputView emailInput;
    TextView okButton;
    TextView cancelButton;


    private FillDataViewModel viewModel;
    private String email;
    /**
     * Set by onResult; if it is never set, cancel and a successful save do not hand the fragment
     * back.
     */
    private FragmentCallback navigator;

    /**
     * Runs on every user-info emission and replaces whatever the user has typed; a null emission
     * leaves both the field and the text as they are.
     */
    private void fillEmail(MyInfoBean data) {
        if (data == null) {
            return;
        }
        email = data.getEmail();
        emailInput.setText(email);
    }


    public static AccountEmailEditFragment newInstance() {
        return new AccountEmailEditFragment();
    }

    /**
     * With the fragment as lifecycle owner, updates arrive only while it is started, which is
     * after onViewCreated has bound emailInput, and they stop when the fragment is destroyed.
     */
    private void observeUserInfo() {
        UserInfoManager.getMyInfoLiveData().observe(this, myInfoBean -> fillEmail(myInfoBean));
    }

    /**
     * Runs when the input's right-hand drawable is tapped: it empties the field, then reports the
     * click to analytics.
     */
    @SensorsDataInstrumented
    private void clearEmail(View view) {
        emailInput.setText("");
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onResult(FragmentCallback callback) {
        this.navigator = callback;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_edit_email;
    }

    @Override
    protected void initView2() {

    }

    @Override
    protected void initData2() {
        observeUserInfo();
    }

    @Override
    protected ViewModelProvider createModelProvider() {
        return new BaseViewModelProvider(this);
    }


    /**
     * Dispatches on the view id; any other id only reports the click.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            if (navigator != null) {
                navigator.onFragmentAttached(this);
            }
        } else if (id == R.id.tv_ok) {
            // one-shot observer: removed again once the save result arrives
            viewModel.getSaveSuccessLiveData().observe(AccountEmailEditFragment.this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean success) {
                    viewModel.getSaveSuccessLiveData().removeObserver(this);
                    if (success) {
                        PageEvent.trackEventLast(25);
                        ToastHelper.showInfo("修改成功");
                        // The H5 notice goes out only when GlobalState is enabled, and it is sent
                        // before the fragment is handed back.
                        if (GlobalState.isEnabled()) {
                            H5Message h5Message = H5Message.create();
                            h5Message.setAction("homePage_userInfoSuccess");
                            h5Message.setMsgid("requestOpenView_69");
                            h5Message.setSubModule("homePage_userInfo");
                            h5Message.send();
                        }
                        if (navigator != null) {
                            navigator.onFragmentAttached(AccountEmailEditFragment.this);
                        }
                    } else {
                        ToastHelper.showError("修改失败");
                    }
                }
            });
            viewModel.updateEmail(emailInput.getText().trim());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onClick uses viewModel with no null check, and onCreate runs before any view exists to
        // be clicked.
        viewModel = getViewModel(FillDataViewModel.class);
        // show every non-empty error message of the result
        viewModel.getResultLiveData().observe(this, result -> {
            // Each error is checked on its own, so one result can show up to four toasts; a result
            // with only emailError set shows one.
            if (!StringUtils.isEmpty(result.nameError)) {
                ToastHelper.showError(result.nameError);
            }
            if (!StringUtils.isEmpty(result.englishNameError)) {
                ToastHelper.showError(result.englishNameError);
            }
            if (!StringUtils.isEmpty(result.birthdayError)) {
                ToastHelper.showError(result.birthdayError);
            }
            if (!StringUtils.isEmpty(result.emailError)) {
                ToastHelper.showError(result.emailError);
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // emailInput stays null until this point, so the views are only usable after
        // onViewCreated.
        emailInput = (CustomInputView) findView(R.id.tv_email);
        okButton = (TextView) findView(R.id.tv_ok);
        cancelButton = (TextView) findView(R.id.tv_cancel);

        emailInput.setOnDrawableRightClickListener(view1 -> clearEmail(view1));
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Done and Next both just hide the keyboard and consume the action, so neither saves nor
        // moves focus; other actions return false and get the default handling.
        TextView.OnEditorActionListener onEditorActionListener = (v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // isActive() with no argument checks whether any view is using the input method.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                return true;
            }
            return false;
        };
        emailInput.getInputEditText().setOnEditorActionListener(onEditorActionListener);
    }
}
