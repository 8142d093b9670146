/*
 * Checks the phone number and verification code, reports field errors through formErrors, and only
 * for valid input calls the bind-phone API, setting bindSuccess when a response arrives. Both
 * LiveData fields are created lazily by their getters.
 */
package com.fendadex.think.mainpage.login;

import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.core.viewmodel.BaseViewModel;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.config.KLConfigs;

/**
 * 绑定手机号
 */
public class BindPhoneViewModel extends BaseViewModel {
    private MutableLiveData<FormErrors> formErrors;
    private MutableLiveData<Boolean> bindSuccess;

    public static class FormErrors {
        public String phoneError;
        public String codeError;
    }

    public MutableLiveData<FormErrors> getFormErrors() {
        if (formErrors == null) {
            formErrors = new MutableLiveData<>();
        }
        return formErrors;
    }

    public MutableLiveData<Boolean> getBindSuccess() {
        if (bindSuccess == null) {
            bindSuccess = new MutableLiveData<>();
        }
        return bindSuccess;
    }

    //绑定手机号
    public void bindPhone(int areaCode, String phone, String numberCode) {
        // validateInput returns true when the input is invalid, so the request is skipped in that
        // case.
        if (validateInput(areaCode, phone, numberCode)) {
            return;
        }
        // The code is sent as an Integer, so leading zeros are lost: "0123" becomes 123.
        ApiService.getInstance().getBaseApi()
                .bindPhone(phone, Integer.valueOf(numberCode))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(this))
                .subscribe(new HttpObserver<HttpResponse>() {

                    @Override
                    public void onNext(HttpResponse response) {
                        // Only onNext sets success; failed requests produce no value on either
                        // LiveData here.
                        getBindSuccess().setValue(true);
                    }
                });
    }

    private boolean validateInput(int areaCode, String phone, String numberCode) {
        FormErrors errors = new FormErrors();
        // A phone number fails when it is empty, or when the area code is 86 and it is not an
        // exact mobile number. Other area codes only need a non-empty number. Debug builds still
        // accept the single number "13400000000".
        if (StringUtils.isEmpty(phone) || areaCode == 86 && !RegexUtils.isMobileExact(phone)) {
            if (!KLConfigs.isDebug()) {
                errors.phoneError = "请输入正确的手机号码";
                // Uses the field directly, not the lazy getter, so getFormErrors() must have been
                // called first, as the activity does in initData.
                formErrors.postValue(errors);
                return true;
            } else if (!"13400000000".equals(phone)) {
                errors.phoneError = "请输入正确的手机号码";
                formErrors.postValue(errors);
                return true;
            }

        }
        // Exactly four digits: "1234" passes, "123" and "12345" fail.
        if (StringUtils.isEmpty(numberCode) || !numberCode.matches("\\d{4}")) {
            errors.codeError = "请输入正确的验证码";
            formErrors.postValue(errors);
            return true;
        }
        // Posting an empty FormErrors clears any earlier error texts when the input is valid.
        formErrors.postValue(errors);
        return false;
    }
}
