/*
 * Holds the login screen's state and runs the login requests. UiState is one mutable object that
 * the methods change in place and re-post through uiState, while loginResult carries integer
 * outcomes that LoginActivity turns into navigation. login checks the phone, code or password for
 * the current tab before calling requestLogin, and loginWithWechat exchanges a scan code for a
 * user; a successful call on either path can end in handleLoginSuccess, which posts 2 for a new
 * user and 0 otherwise. getUiState and getLoginResult create their LiveData on first call, and the
 * other methods use the fields directly, so those getters must have been called first.
 */
package com.fendadex.think.mainpage.login;

import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.fendadex.common.json.JsonBuilder2;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.think.mainpage.login.repository.LoginRepository;
import com.fendadex.obberen.core.livedata.SingleEventLiveDate;
import com.fendadex.obberen.pad.navigator.LoginErrorRecorder;
import com.fendadex.obberen.pad.analytics.event.EventTracker3;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.ChannelHelper;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.HttpSourceResponse;
import com.fendadex.obberen.pad.bean.LastLoginUserBeanDoKV;
import com.fendadex.obberen.pad.bean.LoginActiveBean;
import com.fendadex.obberen.pad.bean.LoginBean;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.bean.WechatLoginAicBean;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.DeviceIdUtil;

public class LoginViewModel extends LoadingViewModel {

    // 用户点击的Tab索引（短信登录、密码登录、微信扫码登录）
    private int tabIndex = 0;

    private LoginRepository repository;
    /**
     * Created by getUiState and seeded with a default UiState (area code 86, tab 0).
     */
    private MutableLiveData<UiState> uiState;
    /**
     * Created by getLoginResult; handleLoginSuccess posts 0 and 2, and the WeChat path posts 3 and
     * 4.
     */
    private MutableLiveData<Integer> loginResult;

    @Override
    protected void initModel() {
        repository = new LoginRepository();
    }

    /**
     * The request runs on the io scheduler and its result is delivered on the main thread;
     * AutoDispose scopes the subscription to this view model.
     */
    protected void requestLogin(LoginBean loginBean) {
        ApiService.getInstance().getLoginApi()
                .login(loginBean)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<UserBean>(LoginViewModel.this) {
                    @Override
                    public boolean onFailure(Throwable e) {
                        // Records the error first, then returns whatever the base observer's
                        // handling returns.
                        LoginErrorRecorder.recordLoginError(e);
                        return super.onFailure(e);
                    }

                    @Override
                    public void onSuccess(UserBean bean) {
                        // Area code and phone are saved only on success; LoginActivity.initData
                        // reads them to prefill the next visit.
                        LastLoginUserBeanDoKV.newInstance().setAreaCode(loginBean.getAreaCode());
                        LastLoginUserBeanDoKV.newInstance().setPhone(loginBean.getMobile());
                        handleLoginSuccess(bean);
                    }
                });
    }

    public void login(String phone, String code, String password) {
        // state is the same instance held in uiState, so reset and the with* calls change it in
        // place before it is posted again.
        UiState state = uiState.getValue();
        state.reset();
        // Copied into the field so handleLoginSuccess can pick the tracking event for this tab
        // after the request returns.
        tabIndex = state.getTabIndex();
        switch (state.getTabIndex()) {
            case 0:
                // The phone must be exactly 11 digits; a 10-digit string or one with a leading +
                // sets phoneError and stops here.
                if (StringUtils.isEmpty(phone) || !phone.matches("\\d{11}")) {
                    // 手机号码
                    state.withPhoneError(true);
                    uiState.postValue(state);
                    return;
                }
                // The code must be exactly four digits, which also means the Integer.valueOf below
                // can parse it; "0123" becomes 123.
                if (StringUtils.isEmpty(code) || !code.matches("\\d{4}")) {
                    // 验证码
                    state.withCodeError(true);
                    uiState.postValue(state);
                    return;
                }
                // Posted even with no errors, so the cleared flags reach the view.
                uiState.postValue(state);
                requestLogin(new LoginBean(phone, Integer.valueOf(code), uiState.getValue().getAreaCode(), DeviceIdUtil.getDeviceId(Utils.getApp())));
                break;
            case 1:
                UiState value = uiState.getValue();
                if (StringUtils.isEmpty(phone) || !phone.matches("\\d{11}")) {
                    // 手机号码
                    value.withPhoneError(true);
                    uiState.postValue(value);
                    return;
                }
                // matches needs the whole string, so this accepts 6 to 16 ASCII letters or digits;
                // "abc123" passes, while "abc12" or "abc_123" sets pwsError.
                if ("".equals(password) || !password.matches("([a-zA-Z0-9]{6,16})$")) {
                    // 密码
                    value.withPwsError(true);
                    uiState.postValue(value);
                    return;
                }
                uiState.postValue(value);
                requestLogin(new LoginBean(phone, password, uiState.getValue().getAreaCode(), DeviceIdUtil.getDeviceId(Utils.getApp())));
                break;
            // Tab 2 does nothing here; WeChat login goes through loginWithWechat.
            default:
                break;
        }

    }

    public void loginWithWechat(String code) {
        // Captured before the request so both callbacks can report the elapsed milliseconds.
        long startTime = System.currentTimeMillis();
        // Set directly because this path does not go through login, and handleLoginSuccess reads
        // it.
        tabIndex = 2;
        // Opens the timed log event that stop closes in either callback.
        SlsEventLogger.start("login_active");
        ApiService.getInstance().getAicApi()
                .wechatLogin(new WechatLoginAicBean(code, ChannelHelper.getChannelId(Utils.getApp())))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpSourceResponse<UserBean>>(LoginViewModel.this) {

                    @Override
                    public boolean onFailure(Throwable e) {
                        long endTime = System.currentTimeMillis();
                        // A failure is reported to the login service, to the timed log event and
                        // to the tracker, each with the exception message, before the base
                        // handling runs.
                        LoginActiveBean activeBean = new LoginActiveBean("普通方式登录", "微信登录", endTime - startTime, "失败", e.getMessage());
                        RouterServices.getLoginService().reportLoginActive(activeBean);
                        SlsEventLogger.stop("login_active")
                                .state(0)
                                .put("login_mode", "普通方式登录")
                                .put("login_type", "微信登录")
                                .errorMsg(e.getMessage())
                                .send();
                        EventTracker3.track(7, "reason", e.getMessage());
                        LoginErrorRecorder.recordLoginError(e);
                        return super.onFailure(e);
                    }

                    @Override
                    public void onSuccess(HttpSourceResponse<UserBean> bean) {
                        long endTime = System.currentTimeMillis();
                        UserBean userBean = bean.getData();
                        // The branch depends on whether the response carries a user with a
                        // non-empty id.
                        if (userBean.getData() != null && !StringUtils.isEmpty(userBean.getData().getId())) {
                            LoginActiveBean activeBean = new LoginActiveBean("普通方式登录", "微信登录", endTime - startTime, "成功", "");
                            RouterServices.getLoginService().reportLoginActive(activeBean);
                            SlsEventLogger.stop("login_active")
                                    .state(1)
                                    .put("login_mode", "普通方式登录")
                                    .put("login_type", "微信登录")
                                    .send();
                            // With GlobalState enabled, the result goes to the H5 side as a
                            // wechat_loginSuccess message and 4 is posted, which LoginActivity
                            // handles by finishing; otherwise the shared success path runs.
                            if (GlobalState.isEnabled()) {
                                sendWechatLoginSuccess(bean);
                                loginResult.postValue(4);
                                SessionManager.updateUser(userBean);
                            } else {
                                handleLoginSuccess(userBean);
                            }
                        } else {
                            if (GlobalState.isEnabled()) {
                                sendWechatLoginSuccess(bean);
                                loginResult.postValue(4);
                            } else {
                                // 保存用户信息
                                SessionManager.setSession(userBean, code);
                                loginResult.postValue(3);
                            }
                        }
                    }

                });
    }

    public MutableLiveData<Integer> getLoginResult() {
        // Built once as a SingleEventLiveDate; the activity's observer and the posts in this class
        // share this instance.
        if (loginResult == null) {
            loginResult = new SingleEventLiveDate<>();
        }
        return loginResult;
    }


    private void sendWechatLoginSuccess(HttpSourceResponse<UserBean> bean) {
        // Re-parses the raw response text and forwards its data object under param.data with code
        // "200", so the H5 side gets the JSON as received, not the parsed UserBean.
        JsonObject userJson = GsonUtils.getGson().fromJson(bean.getSourceData(), JsonObject.class);
        H5Message.create("wechat_loginSuccess")
                .setMsgid("0")
                .addDataProperty("param", JsonBuilder2.create()
                        .putString("code", "200")
                        .addElement("data", userJson.get("data").getAsJsonObject())
                        .build())
                .send();
    }

    public void handleLoginSuccess(UserBean userBean) {
        SessionManager.updateUser(userBean);
        PageEvent.trackEventLast(9);
        // tabIndex picks the per-tab event: 0 for SMS, 1 for password and 2 for WeChat.
        switch (tabIndex) {
            case 0:
                PageEvent.trackEventLast(12);
                break;
            case 1:
                PageEvent.trackEventLast(13);
                break;
            case 2:
                PageEvent.trackEventLast(14);
                break;
            default:
                break;
        }
        // Reads back from SessionManager what updateUser just stored; is_new_user equal to 1 posts
        // 2, any other value posts 0.
        if (SessionManager.getUserBean2().getData().getIs_new_user() == 1) {
            loginResult.postValue(2);
        } else {
            loginResult.postValue(0);
        }
    }

    public void setAreaCode2(int areaCode) {
        // getUiState() runs before the argument is evaluated, so uiState exists even on a first
        // call; postValue delivers to observers on a later main-thread pass.
        getUiState().postValue(uiState.getValue().withAreaCode(areaCode));
    }

    public void setTab(int tab) {
        // Posts only when the tab changes, and clears errors and the message so the new tab starts
        // empty; tapping the current tab does nothing.
        if (tab != uiState.getValue().getTabIndex()) {
            uiState.postValue(uiState.getValue().withTabIndex(tab).reset());
        }
    }

    public MutableLiveData<UiState> getUiState() {
        if (uiState == null) {
            uiState = new MutableLiveData<>();
            // setValue, not postValue, so the default is present at once for callers that read
            // getValue right away.
            uiState.setValue(new UiState());
        }
        return uiState;
    }


    /**
     * The with* methods and reset mutate this instance and return it for chaining; areaCode
     * defaults to 86 and tabIndex to 0.
     */
    public static class UiState {
        private int areaCode = 86;
        private int tabIndex;
        private String message;
        private boolean phoneError;
        private boolean codeError;
        private boolean pwsError;

        /**
         * Clears the error flags and the message but keeps the area code and the tab.
         */
        public UiState reset() {
            this.phoneError = false;
            this.pwsError = false;
            this.codeError = false;
            this.message = null;
            return this;
        }

        public int getTabIndex() {
            return tabIndex;
        }

        public int getAreaCode() {
            return areaCode;
        }

        public String getMessage() {
            return message;
        }

        public boolean isPhoneError() {
            return phoneError;
        }

        public boolean isPwsError() {
            return pwsError;
        }

        public UiState withTabIndex(int tabIndex) {
            this.tabIndex = tabIndex;
            return this;
        }

        public UiState withAreaCode(int areaCode) {
            this.areaCode = areaCode;
            return this;
        }


        public UiState withPhoneError(boolean phoneError) {
            this.phoneError = phoneError;
            return this;
        }

        public UiState withPwsError(boolean pwsError) {
            this.pwsError = pwsError;
            return this;
        }


        public UiState withCodeError(boolean codeError) {
            this.codeError = codeError;
            return this;
        }

    }

}
