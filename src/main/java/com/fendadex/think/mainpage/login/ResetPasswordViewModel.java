/*
 * Validates a phone number, a verification code and a new password, then sends them encrypted to
 * the password-reset endpoint. Field errors go out through formState. A successful call sets
 * success and stores the user that the server returns. Both LiveData fields are created lazily in
 * their getters, so callers must call getFormState and getSuccess before resetPassword, because
 * validateInput and onSuccess post to the fields directly.
 */
package com.fendadex.think.mainpage.login;

import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.bean.request.RequestPassword;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.helper2.AesEncryptor;

public class ResetPasswordViewModel extends LoadingViewModel {

    public static class FormErrors {
        public String phoneError;
        public String codeError;
        public String passwordError;
    }

    private MutableLiveData<FormErrors> formState;
    private MutableLiveData<Boolean> success;

    /**
     * Returns true when the input is rejected. The first failing field is set on a fresh
     * FormErrors, which is posted before returning, so at most one error shows at a time. A
     * non-empty phone passes with no format check, and countryCode is not read.
     */
    private boolean validateInput(int countryCode, String phone, String code, String password) {
        FormErrors errors = new FormErrors();
        if (StringUtils.isEmpty(phone)) {
            if (!KLConfigs.isDebug()) {
                errors.phoneError = "请输入正确的手机号码";
                formState.postValue(errors);
                return true;
            } else {
                if (!("13400000000".equals(phone))) {
                    errors.phoneError = "请输入正确的手机号码";
                    formState.postValue(errors);
                    return true;
                }
            }
        }

        // The code must be exactly four digits: "0123" passes, while "123" and "12a4" fail.
        if (!StringUtils.isEmpty(code) && code.matches("\\d{4}")) {
        } else {
            errors.codeError = "请输入正确的验证码";
            formState.postValue(errors);
            return true;
        }

        // matches() tests the whole string, so the password must be 6 to 16 letters or digits:
        // "abc123" passes, "abc12" fails on length and "abc_123" fails on the pattern.
        if (StringUtils.isEmpty(password) || password.length() < 6 || !password.matches("([a-zA-Z0-9]{6,16})$")) {
            errors.passwordError = "请输入6-16位字母或数字";
            formState.postValue(errors);
            return true;
        }

        // Posting an empty FormErrors on a pass clears any messages left by an earlier failed
        // attempt.
        formState.postValue(errors);
        return false;
    }

    public MutableLiveData<FormErrors> getFormState() {
        if (formState == null) {
            formState = new MutableLiveData<>();
        }
        return formState;
    }

    public MutableLiveData<Boolean> getSuccess() {
        if (success == null) {
            success = new MutableLiveData<>();
        }
        return success;
    }

    /**
     * When auto is false, validation is skipped and the values go out as given. The token is sent
     * as-is, while phone, code and password are each encrypted with the configured key.
     */
    public void resetPassword(String token, int countryCode, String phone, String code, String password, boolean auto) {
        if (auto) {
            boolean hasError = validateInput(countryCode, phone, code, password);
            if (hasError) {
                return;
            }
        }

        RequestPassword requestPassword = new RequestPassword(AesEncryptor.encryptWithConfigKey(phone), countryCode, AesEncryptor.encryptWithConfigKey(code), token, AesEncryptor.encryptWithConfigKey(password));

        // The request runs on the io scheduler and the result is delivered on the main thread.
        // AutoDispose ties the subscription to this view model. Failures use
        // HttpResponseObserver's default handling.
        ApiService.getInstance().getAicApi().resetPassword(requestPassword)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<UserBean>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<UserBean> response) {
                        // postValue only queues the value for the main thread, so
                        // SessionManager.updateUser below runs before observers see the success
                        // flag.
                        success.postValue(Boolean.TRUE);

                        UserBean userBean = response.getData();
                        SessionManager.updateUser(userBean);
                    }
                });
    }

}
