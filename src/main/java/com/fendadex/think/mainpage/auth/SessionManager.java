/*
 * Keeps the logged-in user and the login credential, each cached in memory and persisted through
 * the DoKV stores, and tears both down on logout. The user is read from UserBeanDoKV on first
 * access and replaced by updateUser. updateUser also pushes the user's credential into
 * AuthorizationHolder and posts a LoginState event to bindLoginListener subscribers.
 * AuthorizationHolder loads the stored credential and expiry when first used, and its setters
 * persist only changed values; isLoggedIn needs both a cached user and a valid credential. A
 * separate in-memory session pair and a list of pending login records are kept alongside, and the
 * code here does not persist them.
 */
package com.fendadex.think.mainpage.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.event2.StatusEvent;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.cdn.host.HighDefenseManager;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.AuthorizationBeanDoKV;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.H5MessageStr;
import com.fendadex.obberen.pad.bean.LoginActiveBean;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.bean.UserBeanDoKV;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.ClassReminder;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.SensorsTracker;
import com.fendadex.obberen.pad.util.app.ActivityUtil;
import com.fendadex.obberen.pad.bugly.BuglyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.RuntimeProxy;

/**
 * 会话管理器
 *
 * <p>管理用户信息、登录凭证（authorization）与登录记录。
 */
public class SessionManager {

    /**
     * Loaded lazily by getUserBean2 and replaced by updateUser; it is volatile for the
     * double-checked locking there.
     */
    private static volatile UserBean cachedUser;

    private static UserBean sessionUser;
    private static String sessionToken;
    /**
     * Plain in-memory pair, independent of cachedUser and AuthorizationHolder; nothing here
     * persists it, so it is empty again after a process restart.
     */
    public static void setSession(UserBean uerBean, String token) {
        sessionUser = uerBean;
        sessionToken = token;
    }
    public static void clearSession() {
        sessionUser = null;
        sessionToken = null;
    }
    public static String getSessionToken() {
        return sessionToken;
    }

    public static UserBean getSessionUser() {
        return sessionUser;
    }
    public static class AuthorizationHolder {

        //标识authorization是否存在且有效
        private static final AtomicBoolean valid = new AtomicBoolean(false);
        /**
         * 凭证签名
         */
        private static volatile String authorization;
        /**
         * token 过期时间
         */
        private static volatile long expiredTime;

        static {
            // Runs on first use of the holder: a non-empty stored credential restores both
            // credential and expiry and marks them valid; otherwise valid is false and expiredTime
            // stays 0, even if an expiry was stored.
            AuthorizationBeanDoKV kv = AuthorizationBeanDoKV.newInstance();
            String klzz_ol_home_auth = kv.getKlzz_ol_home_auth();
            long time = kv.getExpiredTime();
            if (!StringUtils.isEmpty(klzz_ol_home_auth)) {
                authorization = klzz_ol_home_auth;
                expiredTime = time;
                valid.set(true);
            } else {
                valid.set(false);
            }
        }


        /**
         * Used by logout; it only delegates to removeAuthorization.
         */
        static void clearAuthorization() {
            removeAuthorization();
        }

        public static String getAuthorization() {
            return authorization;
        }

        public static long  getExpiredTime(){
            return  expiredTime;
        }

        /**
         * @return true 权限有效 false 权限无效
         */
        public static boolean isAuthorized() {
            return valid.get();
        }

        /**
         * Clears the credential in memory and in storage and drops valid, but expiredTime keeps
         * its value in both places.
         */
        public static void removeAuthorization() {
            LogFacade.debug("AuthorizationHolder%s", "authorization 移除");
            valid.set(false);
            authorization = null;
            AuthorizationBeanDoKV.newInstance().setKlzz_ol_home_auth(null);
        }

        /**
         * Sends the credential to H5 as an updateAuthorIzation message, and does so only while the
         * credential is valid.
         */
        public static void notifyAuthorizationUpdate() {
            if (isAuthorized()) {
                RouterServices.getAppService().sendH5Message(H5MessageStr
                        .create("updateAuthorIzation")
                        .setData(authorization)
                        .getJson());

            }
        }

        /**
         * 更新登录凭证，并同步到用户信息和H5
         * @param authorization 登录凭证
         * */
        public static void setAuthorization(String authorization) {
            // Empty values are rejected, so a blank credential from the server never replaces the
            // current one.
            if(StringUtils.isEmpty(authorization)) {
                LogUtil.logWarn("AuthorizationHolder", "authorization 不应为空!");
                return;
            }

            // Equal values are skipped entirely: no storage write, no user update and no H5
            // message. This ends the loop in which updateUser calls syncAuthorization, which calls
            // back here with the same value; the field is assigned before updateUser so that the
            // nested call sees equality.
            if (!authorization.equals(AuthorizationHolder.authorization)) {
                AppLog.verbose("AuthorizationHolder%s", "authorization 更新");
                valid.set(true);
                AuthorizationHolder.authorization = authorization;
                AuthorizationBeanDoKV.newInstance().setKlzz_ol_home_auth(authorization);
                //更新userBean里面的klzz_ol_home_auth
                UserBean userBean = SessionManager.getUserBean2();
                if(null!=userBean){
                    userBean.setKlzzOlHomeAuth(authorization);
                }
                // Passes on a user that may be null; with null, updateUser only logs and resets
                // the Bugly user id.
                SessionManager.updateUser(userBean);
                notifyAuthorizationUpdate();
            }
        }
        //存储过期时间
        public static void setExpiredTime2(long expiredTime) {
            // Non-positive expiries are ignored, so a response without an expiry keeps the current
            // one; an unchanged value skips the storage write.
            if(expiredTime<=0){
                return;
            }
            if (AuthorizationHolder.expiredTime!= expiredTime) {
                AppLog.verbose("AuthorizationHolder%s", "expiredTime 更新" + expiredTime);
                AuthorizationHolder.expiredTime = expiredTime;
                AuthorizationBeanDoKV.newInstance().setExpiredTime(expiredTime);
            }
        }
    }
    /**
     * Pending login records, created on the first add and set back to null once reportLoginRecords
     * has sent them.
     */
    public static List<LoginActiveBean> loginRecords ;
    public static void addLoginRecord(LoginActiveBean loginRecord){
        if(loginRecords == null){
            loginRecords = new ArrayList<>();
        }
        loginRecords.add(loginRecord);
    }

    /**
     * 获取用户实体
     *
     * @return 用户实体 {@link UserBean}
     */
    @Nullable
    public static UserBean getUserBean2() {
        // Double-checked locking: storage is read only while the cache is empty, and a null result
        // leads to another read on the next call.
        if (cachedUser == null) {
            synchronized (SessionManager.class) {
                if (cachedUser == null) {
                    cachedUser = UserBeanDoKV.newInstance().getUserBean();
                }
            }
        }
        return cachedUser;
    }
    /**
     * 获取UID
     *
     * @return uid
     */
    public static String getSessionUid() {
        // Returns an empty string rather than null when logged out or when user data is missing.
        if (!isLoggedIn() || getUserBean2() == null || getUserBean2().getData() == null) {
            return "";
        }
        return getUserBean2().getData().getId();
    }
    /**
     * 判断用户是否登录：存在用户信息且登录凭证有效
     */
    public static boolean isLoggedIn() {
        return getUserBean2() != null && AuthorizationHolder.isAuthorized();
    }


    // 退出登录
    public static void logout() {
        LogUtil.logNativeInfo("退出登录loginOut");
        // Captured before the credential is cleared below, because getSessionUid returns an empty
        // string once isLoggedIn turns false.
        String uid = getSessionUid();

        // With null this only logs and resets the Bugly id; cachedUser keeps the old user, and it
        // is clearing the credential below that makes isLoggedIn false.
        updateUser(null);
        ((RouterService.IPushUtil) ARouter.getInstance().build("/mainpage/pushutilimpl").navigation()).setPushTag(uid);

        GlobalState.jsonCache.clear();
        ClassReminder.getInstance().reset();

        //清除会话凭证
        {
            // Removes the credential, while the expiry stays, and resets the HighDefenseManager
            // holders.
            SessionManager.AuthorizationHolder.clearAuthorization();
            HighDefenseManager.resetHolders();
        }
        //清除我的信息
        {
            // Also posts null to the my-info LiveData and resets its throttle.
            UserInfoManager.saveMyInfo(null);
        }
        //清除cookie
        {
            // Wipes the habit_cookie preferences; apply writes them asynchronously.
            SharedPreferences sp = Utils.getApp().getSharedPreferences("habit_cookie", Context.MODE_PRIVATE);
            sp.edit().clear().apply();
        }
    }

    /**
     * Kept apart from logout: deletes the Laya cache under the top activity's cache directory,
     * then finishes activities back to the root, passing a callback that sends the logout message
     * to H5.
     */
    public static void onLoginOut() {
        {//清除Laya缓存
            AppLog.error("onLoginOut");
            Activity activity = ActivityUtils.getTopActivity();
            if (activity != null) {
                IPluginRuntimeProxy game = new RuntimeProxy(activity);
                // Prefers CacheDirInSdcard and falls back to CacheDir only when the first is null;
                // an empty result skips deletion.
                String cacheData = (String) game.laya_get_value("CacheDirInSdcard");
                if(cacheData==null){
                    cacheData = (String) game.laya_get_value("CacheDir");
                }
                if(!StringUtils.isEmpty(cacheData)) {
                    String layaCachePath = cacheData + "/LayaCache";
                    // Delete errors are logged and swallowed so that the H5 notice below still
                    // runs.
                    try {
                        File layaCache = new File(layaCachePath);
                        if (layaCache.exists()) {
                            LogUtil.logCourse("clean layaCache" + layaCachePath);
                            FileUtils.delete(layaCachePath);
                        }

                    }catch (Exception e){
                        LogUtil.logNativeVerbose("clean layaCache.error"+e.getMessage());

                    }
                }
            }
        }

        //用户已退出登录，通知H5
        AppLog.error("H5退出登录");
        ActivityUtil.finishActivitiesToRoot(() -> H5Message.create()
                .setAction("login_logoutSuccess").setMsgid("8").setSubModule("system_setting").send());
    }

    /**
     * Only a non-empty credential is copied, so saving a user without one keeps the current
     * credential.
     */
    private static void syncAuthorization(UserBean userBean) {
        String authorization = userBean.getKlzzOlHomeAuth();
        if (!TextUtils.isEmpty(authorization)) {
            AuthorizationHolder.setAuthorization(authorization);

        }
    }

    /**
     * 更新用户信息并保存到缓存
     *
     * @param user 用户实体
     */
    public static void updateUser(@Nullable UserBean user){
        // Sets the monitoring ids first; their failures are logged and reported but do not stop
        // the cache, storage, credential and LoginState updates that follow.
        if(user !=null){
            LogUtil.logNativeInfo("用户信息更新");
            try {
                String uid = user.getCookie().getUid();
                //腾讯监控
                BuglyUtils.setUserId(uid);
                SensorsTracker.login2(uid);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logNativeError("native", e);
                StatusEvent.report(1002, "msg", "设置腾讯系监控id失败");
            }
            cachedUser = user;
            UserBeanDoKV.newInstance().setUserBean(user);
            syncAuthorization(user);
            if(user.getData() !=null){
                LogUtil.printUserId(user.getData().getId());
            }
            //触发登录状态事件
            EventBus.getInstance().post(new RouterService.ILogin.LoginState());
        }else {
            LogUtil.logNativeInfo("用户信息清空");
            BuglyUtils.setDefaultUserId();
        }
    }
    /**
     * Sends one tracking event per record in insertion order, then clears and nulls the list so
     * the next addLoginRecord starts a new one; with no records it does nothing.
     */
    public static void reportLoginRecords(){
        if(SessionManager.loginRecords ==null){

            return;
        }
        int size = SessionManager.loginRecords.size();
        for(int i =0;i<size;i++){
            LoginActiveBean loginRecord =SessionManager.loginRecords.get(i);
            EventTracker.track(77,
                "login_mode",loginRecord.getLogin_mode(),
                    "login_type", loginRecord.getLogin_type(),
                    "spent_Time", loginRecord.getSpent_Time(),
                    "Isitsuccessful",loginRecord.getIsItSuccessful(),
                    "reason",loginRecord.getReason());
        }

        SessionManager.loginRecords.clear();
        SessionManager.loginRecords = null;

    }

    /**
     * Listeners receive the LoginState posted by each updateUser call with a non-null user.
     */
    public static void bindLoginListener(Object object, EventBus.EventListener<RouterService.ILogin.LoginState> listener) {
        EventBus.getInstance().subscribe(object,listener);
    }
}
