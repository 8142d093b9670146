/*
 * Implements the router login service by delegating nearly every call to the static helpers
 * SessionManager, UserInfoManager, AuthRefresher and GlobalState, so it holds almost no state of
 * its own. Its only state is the two interceptors that init creates and that getAccountInfo and
 * getAccountState hand out; both are null until init runs. A few answers are derived here instead
 * of delegated: the step label comes from the stored attend-class value, the token is empty when
 * logged out, and the cookie and push-tag answers are worked out from the stored beans.
 */
package com.fendadex.think.mainpage.service;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.think.mainpage.auth.AuthRefresher;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.think.mainpage.interceptor.HeaderInterceptor;
import com.fendadex.think.mainpage.interceptor.TokenRenewInterceptor;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.bean.LoginActiveBean;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.UserBean;

import okhttp3.Interceptor;

@Route(path = "/mainpage/loginimpl")
public class LoginService implements RouterService.ILogin {

    /**
     * Header interceptor returned by getAccountInfo. It is null until init runs.
     */
    private HeaderInterceptor profileService;
    /**
     * Token-renew interceptor returned by getAccountState. It is null until init runs.
     */
    private TokenRenewInterceptor settingsService;

    @Override
    public String getStep() {
        // Passes the attend-class value from getCourseStep, or -1 when no MyInfoBean is stored,
        // into UserInfoManager.getGradeName.
        return getLabelByCode(getCourseStep());
    }

    @Override
    public String getAvatar() {
        return UserInfoManager.getAvatar();
    }

    @Override
    public String getPhoneNumber() {
        // Returns the authorization value held by SessionManager.AuthorizationHolder, which
        // updateAuthorization sets and clearCache removes.
        return SessionManager.AuthorizationHolder.getAuthorization();
    }

    @Override
    public String getLabelByCode(int loginType) {
        return UserInfoManager.getGradeName(loginType);
    }

    @Override
    public Interceptor getAccountState() {
        return settingsService;
    }

    @Override
    public void clearCache() {
        SessionManager.AuthorizationHolder.removeAuthorization();
    }

    @Override
    public LiveData<MyInfoBean> getMyInfoLiveData() {
        return UserInfoManager.getMyInfoLiveData();
    }

    @Override
    public int getCourseStep() {
        MyInfoBean myInfoBean = UserInfoManager.getMyInfo();
        // -1 marks that no MyInfoBean is stored. getStep forwards this value unchanged.
        return myInfoBean == null ? -1 : myInfoBean.getAttendClass();
    }

    @Override
    public String getToken() {
        // The login check comes before the user bean and its cookie are dereferenced. A logged-out
        // state yields an empty string instead.
        return isLoggedIn() ? SessionManager.getUserBean2().getCookie().getToken() : "";
    }

    @Override
    public void logout() {
        // Callers of logout end the session here through SessionManager.logout.
        SessionManager.logout();
    }

    @Override
    public void updateAuthorization(String tokenValue) {
        SessionManager.AuthorizationHolder.setAuthorization(tokenValue);
    }

    @Override
    public void reportLoginActive(LoginActiveBean loginActiveBean) {
        SessionManager.addLoginRecord(loginActiveBean);
    }


    @Override
    public void requestLogin(Object consignee, EventBus.EventListener<LoginState> listener) {
        // Hands both the consignee and the listener to SessionManager.bindLoginListener. Nothing
        // is kept in this class.
        SessionManager.bindLoginListener(consignee,listener);
    }

    @Override
    public String getName() {
        return UserInfoManager.getUserName();
    }

    @Override
    public String getUid() {
        return SessionManager.getSessionUid();
    }

    @Override
    public void init(Context context) {
        // Each call replaces both interceptors with new instances. Callers that already took the
        // old ones keep those old instances.
        profileService = new HeaderInterceptor();
        settingsService = new TokenRenewInterceptor();
    }

    @Override
    public UserBean getUserBean() {
        return SessionManager.getUserBean2();
    }

    @Override
    public Interceptor getAccountInfo() {
        return profileService;
    }

    @Override
    public void onH5PageReady() {
        // Sends the login records that reportLoginActive queued through
        // SessionManager.addLoginRecord.
        SessionManager.reportLoginRecords();
    }

    @Override
    public void checkLoginState() {
        SessionManager.onLoginOut();
    }

    @Override
    public boolean isLoggedIn() {
        return SessionManager.isLoggedIn();
    }

    @Override
    public void addLoginListener(LoginCallback callback) {
        // The callback goes to AuthRefresher.refreshAuth. It is not registered with SessionManager
        // like the requestLogin listener.
        AuthRefresher.refreshAuth(callback);
    }

    @Override
    public void saveMyInfo(MyInfoBean myInfo) {
        UserInfoManager.saveMyInfo(myInfo);
    }

    @Override
    public void saveUserBean(@Nullable UserBean userBean) {
        // A null bean is passed straight to SessionManager.updateUser.
        SessionManager.updateUser(userBean);
    }

    @Override
    public void refreshLoginState() {
        UserInfoManager.refreshMyInfo();
    }

    @Override
    public boolean isCookieAuthEnabled() {
        // The cookie headers are sent for a stored user that carries a cookie.
        UserBean userBean = getUserBean();
        // Both checks are needed, because the stored user may be absent or may have no cookie.
        return userBean != null && userBean.getCookie() != null;
    }

    @Override
    public boolean isRecordEnabled() {
        return GlobalState.isRecordEnabled();
    }

    @Override
    public boolean isShowLogsSetting() {
        // The logs setting follows the login state, so it appears only while logged in.
        return isLoggedIn();
    }

    @Override
    public String getPushTag() {
        // The push alias is typed by the student type of the stored user.
        MyInfoBean myInfoBean = UserInfoManager.getMyInfo();
        // An empty tag is used when no MyInfoBean is stored.
        return myInfoBean == null ? "" : myInfoBean.getStudentTypeName();
    }
}
