/*
 * Validates the registration form, calls the register API and reports the outcome through two
 * LiveData streams. One carries the created user; the other carries a RegisterState describing
 * input errors or an existing account. The page gets both streams before calling register, which
 * posts to the fields directly.
 */
package com.fendadex.think.mainpage.login;

import android.annotation.SuppressLint;

import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.common.viewmodel.DataBinder;
import com.fendadex.obberen.pad.navigator.ApiExceptionHandler;
import com.fendadex.obberen.pad.base.ChannelHelper;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.helper2.DeviceIdUtil;

public class RegisterViewModel extends LoadingViewModel {

    /**
     * Calls getAgreement with a null first argument and the mobile, unwraps the response through
     * RxUtils.transformer(), and wraps its content string in a VerificationCodeResult.
     */
    public DataBinder<VerificationCodeResult> requestVerificationCode(String mobile) {
        return ApiService.getInstance().getBaseApi().getAgreement(null, mobile)
                .compose(RxUtils.transformer()).map(testResult -> new VerificationCodeResult(testResult.getContent()))
                .as(toSingleDataObserver());
    }

    @SuppressLint("MissingPermission")
    public void register(String mobile, int areaCode, String code) {
        RegisterState state = new RegisterState();
        // The mobile must be 8 to 11 digits and nothing else: "13800138000" passes, while
        // "+8613800138000" or a 7-digit number fails and stops here.
        if (StringUtils.isEmpty(mobile) || !mobile.matches("\\d{8,11}")) {
            state.phoneInvalid = true;
            state.phoneMessage = "请输入正确的手机号码";
            errorLiveData.postValue(state);
            return;
        }

        // The code must be exactly four digits, which also keeps the later Integer.parseInt from
        // throwing; "0123" is sent as 123.
        if (StringUtils.isEmpty(code) || !code.matches("\\d{4}")) {
            state.codeInvalid = true;
            state.codeMessage = "请输入验证码";
            errorLiveData.postValue(state);
            return;
        }

        // Posting a blank state clears any earlier error on the page before the request goes out.
        errorLiveData.postValue(state);
        String deviceId = DeviceIdUtil.getDeviceId(Utils.getApp());
        // The request runs on the io scheduler, delivers on the main thread and is disposed with
        // this view model's AutoDispose scope.
        ApiService.getInstance().getBaseApi().register(deviceId, mobile, areaCode, ChannelHelper.getChannelId(Utils.getApp()), Integer.parseInt(code))
                .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread()).as(AutoDispose.autoDisposable(this)).subscribe(new HttpResponseObserver<UserBean>(this) {

                    @Override
                    public boolean handleError(Throwable e) {
                        // these error codes mean the account already exists
                        if (ApiExceptionHandler.isErrorCode(e, 206, 10007)) {
                            // A fresh state carries only alreadyRegistered, so the page hides the
                            // phone error and shows its duplicate-account dialog. Returning true
                            // marks the error as handled instead of passing it to the base
                            // handler.
                            RegisterState duplicateState = new RegisterState();
                            duplicateState.alreadyRegistered = true;
                            errorLiveData.postValue(duplicateState);
                            return true;
                        }
                        return super.handleError(e);
                    }

                    @Override
                    public void onData(UserBean userBean) {
                        userLiveData.postValue(userBean);
                    }
                });
    }

    /**
     * Created lazily by its getter; register posts to the field itself, so the getter must have
     * run before a registration succeeds.
     */
    private MutableLiveData<UserBean> userLiveData;

    public MutableLiveData<UserBean> getUserLiveData() {
        if (userLiveData == null) {
            userLiveData = new MutableLiveData<>();
        }
        return userLiveData;
    }

    private MutableLiveData<RegisterState> errorLiveData;

    public MutableLiveData<RegisterState> getErrorLiveData() {
        if (errorLiveData == null) {
            errorLiveData = new MutableLiveData<>();
        }
        return errorLiveData;
    }

    public static class VerificationCodeResult {

        public String content;

        public VerificationCodeResult(String m) {
            content = m;
        }
    }

    /**
     * Fields default to false and null; a validation failure sets only the phone pair or only the
     * code pair.
     */
    public static class RegisterState {

        public boolean phoneInvalid;
        public String phoneMessage;

        public boolean codeInvalid;
        public String codeMessage;

        public boolean alreadyRegistered;
    }
}
