/*
 * Links WeChat to the signed-in account in three ways: binding a phone to a WeChat identity,
 * unbinding WeChat, and binding WeChat from an auth code. Outcomes go through lazily created
 * LiveData fields: resultState for bind results, bindPhoneState for form errors (reusing
 * BindPhoneViewModel.FormErrors) and unbindState. getResultState and getBindPhoneState must be
 * called before bindPhone or bindWechat post to them. After a successful WeChat bind or unbind,
 * openid and unionid are written both to the session user and to the stored profile, keeping the
 * two copies in step.
 */
package com.fendadex.think.mainpage.login;

import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.obberen.core.spans.SpanFactory;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.base.ChannelHelper;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.bean.WechatLoginAicBean;
import com.fendadex.obberen.pad.bean.WxBindInfoBean;
import com.fendadex.obberen.pad.bean.request.RequestWxBind;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.navigator.ApiExceptionHandler;

public class WechatBindingViewModel extends LoadingViewModel {

    /**
     * On failure, code holds the server error code (203 or 204 here); on success it is 0. hint
     * carries extra rich text and is empty when unused.
     */
    public static class BindResult {
        public boolean success;
        public CharSequence message;
        public CharSequence hint;
        public int code;

        public BindResult(boolean success, CharSequence message, CharSequence hint, int code) {
            this.success = success;
            this.message = message;
            this.hint = hint;
            this.code = code;
        }
    }

    private MutableLiveData<BindResult> resultState;
    private MutableLiveData<BindPhoneViewModel.FormErrors> bindPhoneState;
    private MutableLiveData<Boolean> unbindState;

    /**
     * Same phone and code rules as BindPhoneViewModel, reported through its FormErrors.
     * Returns true on rejection. A pass posts an empty errors object so stale messages clear.
     */
    private boolean validateBindInput(int countryCode, String phone, String code) {
        BindPhoneViewModel.FormErrors errors = new BindPhoneViewModel.FormErrors();
        // && binds tighter than ||, so a phone fails when it is empty, or when the country code is
        // 86 and it is not an exact mobile number. Other country codes only need a non-empty
        // phone. In debug builds, the single fixed test number is let through instead.
        if (StringUtils.isEmpty(phone) || countryCode == 86 && !RegexUtils.isMobileExact(phone)) {
            if (!KLConfigs.isDebug()) {
                errors.phoneError = "请输入正确的手机号码";
                bindPhoneState.postValue(errors);
                return true;
            } else {
                if (!("13400000000".equals(phone))) {
                    errors.phoneError = "请输入正确的手机号码";
                    bindPhoneState.postValue(errors);
                    return true;
                }
            }
        }

        // "1234" passes; "123" and "12345" fail.
        if (StringUtils.isEmpty(code) || !code.matches("\\d{4}")) {
            errors.codeError = "请输入正确的验证码";
            bindPhoneState.postValue(errors);
            return true;
        }

        bindPhoneState.postValue(errors);
        return false;
    }

    /**
     * A rejected form stops before any network call. Otherwise the phone, code and both WeChat ids
     * go to wxBindPhone on the base API.
     */
    public void bindPhone(int countryCode, String phone, String code, String unionid, String openid) {
        boolean hasError = validateBindInput(countryCode, phone, code);

        if (hasError) {
            return;
        }

        LogUtils.i("WXUserBindPhone");
        ApiService.getInstance().getBaseApi().wxBindPhone(phone, countryCode, unionid, openid, code)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<WxBindInfoBean>>(this) {
                    @Override
                    public boolean onFailure(Throwable throwable) {
                        // Error 204 is answered with a failure result whose hint names the entered
                        // phone in the tip colour. It returns true after posting; every other
                        // error falls back to the parent handling.
                        if (ApiExceptionHandler.isErrorCode(throwable, 204)) {
                            LogUtils.i("NO_REGIST");
                            resultState.postValue(new BindResult(false, "您的号码未注册", SpanFactory
                                    .create("手机号码").append(phone).color(com.blankj.utilcode.util.ColorUtils.getColor(R.color.text_tips2))
                                    .append("没有注册，")
                                    .appendLine("请您查看是否有其他已注册账号?")
                                    .getText(), 204));
                            return true;
                        } else {
                            return super.onFailure(throwable);
                        }
                    }

                    @Override
                    public void onSuccess(HttpResponse<WxBindInfoBean> response) {
                        // The returned user info is saved before success is posted, so observers
                        // read the updated profile.
                        UserInfoManager.saveMyInfo(response.getData().getUserinfo());
                        resultState.postValue(new BindResult(true, "已成功绑定", "", 0));
                    }
                });

    }

    public MutableLiveData<BindResult> getResultState() {
        if (resultState == null) {
            resultState = new MutableLiveData<>();
        }
        return resultState;
    }

    public MutableLiveData<BindPhoneViewModel.FormErrors> getBindPhoneState() {
        if (bindPhoneState == null) {
            bindPhoneState = new MutableLiveData<>();
        }
        return bindPhoneState;
    }

    /**
     * Failure uses setValue, which is allowed because the observer runs on the main thread.
     * Success uses postValue after both stores are updated.
     */
    public void unbindWechat() {
        ApiService.getInstance().getAicApi().unbindWechat()
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse>(this) {

                    @Override
                    public boolean onFailure(Throwable throwable) {
                        getUnbindState().setValue(false);
                        return true;
                    }

                    @Override
                    public void onSuccess(HttpResponse httpResponse) {
                        {
                            // The ids are blanked to empty strings in the session user and in the
                            // profile, mirroring the writes in bindWechat.
                            UserBean userBean = SessionManager.getUserBean2();
                            userBean.setOpenid("");
                            userBean.setUnionid("");
                            SessionManager.updateUser(userBean);

                            MyInfoBean myInfo = UserInfoManager.getMyInfo();
                            myInfo.setOpenid("");
                            myInfo.setUnionid("");
                            UserInfoManager.saveMyInfo(myInfo);
                        }

                        getUnbindState().postValue(true);
                    }
                });
    }

    public MutableLiveData<Boolean> getUnbindState() {
        if (unbindState == null) {
            unbindState = new MutableLiveData<>();
        }
        return unbindState;
    }

    /**
     * Carries the id pair out of the flatMap chain to the main-thread observer.
     */
    private static class WechatIds {
        private String unionid;
        private String openid;

        public WechatIds(String unionid, String openid) {
            this.unionid = unionid;
            this.openid = openid;
        }

    }

    /**
     * Does nothing, and posts no state, unless the profile already has a mobile number. The WeChat
     * auth code plus the app's channel id is exchanged for openid and unionid, which are then
     * bound. The bind response itself is dropped in favour of the ids. An error from either
     * request reaches onFailure.
     */
    public void bindWechat(String code) {

        if (!StringUtils.isEmpty(UserInfoManager.getMyInfo().getMobile())) {
            ApiService.getInstance().getAicApi()
                    .wechatLogin(new WechatLoginAicBean(code, ChannelHelper.getChannelId(Utils.getApp())))
                    .map(HttpResponse::getData)
                    .flatMap((wechatBean) -> ApiService.getInstance().getAicApi().bindWechat(new RequestWxBind(wechatBean.getOpenid(), wechatBean.getUnionid()))
                            .map((response) -> new WechatIds(wechatBean.getUnionid(), wechatBean.getOpenid()))
                    )

                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(new HttpResponseObserver<WechatIds>(this) {
                        @Override
                        public boolean onFailure(Throwable throwable) {
                            // Error 203 posts a failure result saying this WeChat account is
                            // already bound to the phone.
                            if (ApiExceptionHandler.isErrorCode(throwable, 203)) {
                                resultState.postValue(new BindResult(false, "该微信号已绑定此手机", "", 203));
                                return true;
                            } else {
                                return super.onFailure(throwable);
                            }
                        }

                        @Override
                        public void onSuccess(WechatIds wechatIds) {

                            {
                                // The new ids are written into both the session user and the
                                // profile, so later reads from either store agree.
                                UserBean userBean = SessionManager.getUserBean2();
                                userBean.setOpenid(wechatIds.openid);
                                userBean.setUnionid(wechatIds.unionid);
                                SessionManager.updateUser(userBean);

                                MyInfoBean myInfo = UserInfoManager.getMyInfo();
                                myInfo.setOpenid(wechatIds.openid);
                                myInfo.setUnionid(wechatIds.unionid);
                                UserInfoManager.saveMyInfo(myInfo);
                            }
                            resultState.postValue(new BindResult(true, "已绑定微信", "", 0));
                        }
                    });
        }
    }

}
