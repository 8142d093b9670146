/*
 * Decides when the stored login credential should be renewed and carries out the renewal, either
 * asynchronously through the Rx API or as a blocking OkHttp call. Loading the class runs init.
 * init reads the renewal switch, interval and path blacklist from app config and, when renewal is
 * enabled, loads ServerTimeSubscriber so that serverTime starts receiving server-pushed values.
 * shouldRefresh compares serverTime with the expiry kept in SessionManager.AuthorizationHolder,
 * and both refresh paths write the new credential and expiry back into that holder. The enabled
 * flag also decides whether addRefreshableHeader marks outgoing requests.
 */
package com.fendadex.think.mainpage.auth;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.fendadex.common.exception.ApiErrors.ApiException;
import com.fendadex.common.util.LazyValue;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.think.mainpage.auth.SessionManager.AuthorizationHolder;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.net.listener.HttpClientFactory;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.RefreshAuthBean;
import com.fendadex.obberen.pad.helper.AppConfigReader;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 登录凭证刷新器
 *
 * <p><b>核心功能:</b>
 * <ul>
 *   <li>Token续签判断：基于服务器时间和Token过期时间的续签逻辑</li>
 *   <li>Token刷新执行：调用服务端接口刷新Token</li>
 *   <li>黑名单过滤：指定接口不触发Token续签</li>
 *   <li>Header注入：为请求添加可刷新标识</li>
 * </ul>
 *
 */
public class AuthRefresher {

    /**
     * Set only by init from config; while false, addRefreshableHeader adds nothing and
     * shouldRefresh always returns false.
     */
    public static boolean enabled;
    /**
     * Renewal window compared against expiredTime minus serverTime; init overwrites it with the
     * configured value, whose fallback is also 24*60*60.
     */
    public static long renewInterval = 86400L;
    /**
     * Latest server time from the ServerTimeSubscriber observer; it stays 0 until the first
     * non-zero value arrives, and shouldRefresh refuses to renew while it is not positive.
     */
    public static volatile long serverTime;
    /**
     * Counts failed blocking renewals; the only reset to 0 is after a successful renewal in
     * refreshToken.
     */
    private static volatile int refreshFailCount;

    /**
     * Supplies the OkHttp client used by refreshToken, built through create by buildClient when
     * the holder first needs it.
     */
    private static LazyValue<OkHttpClient> clientHolder = new LazyValue<OkHttpClient>() {
        @Override
        protected OkHttpClient create() {
            return buildClient();
        }
    };

    static {
        // Runs at class load, so the first access to any AuthRefresher member, including the
        // public fields, applies the config first.
        init();
    }

    /**
     * 为请求添加可刷新标识
     *
     * <p>当启用Token续签时，在请求头中添加 "refreshable: 1" 标识。
     *
     * @param builder 请求构建器
     */
    public static void addRefreshableHeader(Request.Builder builder) {
        if (enabled) {
            builder.addHeader("refreshable", "1");
        }
    }
    /**
     * Builds a client with 6-second read and call timeouts and three interceptors in the order
     * shown: the one returned by the login service's getAccountInfo, then the two
     * HttpClientFactory config interceptors.
     */
    private static OkHttpClient buildClient() {
        OkHttpClient.Builder builder = HttpClientFactory
                .newBuilder();
        builder
                .readTimeout(6L, TimeUnit.SECONDS)
                .callTimeout(6L, TimeUnit.SECONDS)
                .addInterceptor(RouterServices.getLoginService().getAccountInfo())
                .addInterceptor(HttpClientFactory.HttpClientConfig.newInterceptor())
                .addInterceptor(HttpClientFactory.HttpClientConfig.commonInterceptor);
        return builder.build();
    }
    /**
     * 判断是否需要进行Token续签
     *
     * <p>综合考虑服务器时间和Token过期时间，判断当前Token是否需要续签。
     * 兼容新版本（有过期时间）和旧版本（无过期时间）的判断逻辑。
     *
     * @return true表示需要续签，false表示不需要
     */
    public static boolean shouldRefresh() {
        if (!enabled) return false;
        if (!SessionManager.isLoggedIn()) return false;
        if (serverTime <= 0) {
            LogFacade.warn("AuthRefresher", "未更新服务器时间");
            return false;
        }

        long expiredTime = AuthorizationHolder.getExpiredTime();
        if (AuthorizationHolder.isAuthorized() && expiredTime > 0) {
            // Example: expiredTime 1,000,100,000 and serverTime 1,000,050,000 leave 50,000, below
            // the default 86,400, so renewal is due; with serverTime 1,000,000,000 the gap is
            // 100,000 and the method returns false.
            if (expiredTime - serverTime < renewInterval) {
                LogFacade.warn("AuthRefresher", "token已过期");
                return true;
            }
        } else if (expiredTime == 0) {//兼容旧代码
            LogFacade.warn("AuthRefresher", "旧版本更新token");
            return true;
        }

        return false;
    }

    /**
     * 刷新认证凭证，更新authorization和expiredTime
     */
    public static void refreshAuth(RouterService.ILogin.LoginCallback callback) {
        // Non-blocking renewal: the request runs on the io scheduler, while the holder update and
        // the callback run on the main thread; the callback may be null.
        LogFacade.info("AuthRefresher", "refreshAuth");
        ApiService.getInstance()
                .getSessionApi()
                .refreshToken()
                .compose(RxUtils.handleResponse())
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new HttpObserver<RefreshAuthBean>() {
                    @Override
                    public void onNext(RefreshAuthBean refreshAuthBean) {
                        //更新登录凭证
                        AuthorizationHolder.setAuthorization(refreshAuthBean.getKlzzOlHomeAuth());
                        //更新过期时间
                        AuthorizationHolder.setExpiredTime2(refreshAuthBean.getTokenExpired());
                        if (null != callback) {
                            callback.onSuccess(refreshAuthBean.getKlzzOlHomeAuth());
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // The base observer handles the error first, then the callback is told;
                        // failures on this path do not touch refreshFailCount.
                        super.onError(e);
                        if (null != callback) {
                            callback.onFailed(e);
                        }
                    }
                });
    }

    /**
     * 刷新Token
     *
     * <p>调用服务端token/refresh接口获取新的Token，并更新本地存储。
     *
     * @throws ApiException 服务端返回401时抛出
     */
    public static synchronized void refreshToken() {
        // Because the counter is reset only on success further down, reaching 5 stops blocking
        // renewal for the rest of the process.
        if(refreshFailCount>=5){
            LogFacade.warn("AuthRefresher", "续签错误次数超过最大值："+refreshFailCount);
            return;
        }
        Request request = new Request.Builder()
                .url(ServiceHosts.getServiceUrl(1) + "/route_student/token/refresh")
                .build();
        // execute blocks the calling thread for up to the 6-second call timeout, and synchronized
        // makes concurrent callers run one after another.
        okhttp3.Call call = clientHolder.get().newCall(request);
        try {
            Response response = call.execute();
            // An HTTP failure, or a response that ApiService.isErrorResponse flags, is counted as
            // a failure and closed without throwing.
            if (!response.isSuccessful() || ApiService.isErrorResponse(response)) {
                LogFacade.error("AuthRefresher", String.format("续签失败 isSuccessful:%b ,code:%s", response.isSuccessful(), response.code()));
                refreshFailCount++;
                response.close();
                //网络异常,不抛出异常
                return;
            }

            if (response.body() == null) return;

            //成功！
            response:
            {

                // Reads the whole body as text and parses it through a Gson TypeToken so the
                // generic RefreshAuthBean type is kept.
                String responseStr = response.body().string();
                HttpResponse<RefreshAuthBean> resp =
                        (HttpResponse<RefreshAuthBean>) GsonUtils.fromJson(responseStr, new TypeToken<HttpResponse<RefreshAuthBean>>() {
                }.getType());

                // Only code 200 in the body counts as success; AuthorizationHolder then ignores an
                // empty credential or a non-positive expiry.
                if (resp != null && 200 == resp.getCode()) {
                    LogFacade.info("AuthRefresher", "续签成功！");
                    RefreshAuthBean data = resp.getData();

                    //更新登录凭证
                    AuthorizationHolder.setAuthorization(data.getKlzzOlHomeAuth());
                    //更新过期时间
                    AuthorizationHolder.setExpiredTime2(data.getTokenExpired());
                    refreshFailCount = 0;
                } else if (resp != null) {
                    LogFacade.error("AuthRefresher", "续签失败:" + resp.getMsg());
                    // A 401 is the only outcome that escapes to the caller; ApiException must be
                    // unchecked since the method declares no throws, and refreshFailCount is left
                    // unchanged.
                    if(resp.getCode() ==401){
                        throw new ApiException(resp.getMsg(), resp.getCode(), responseStr);
                    }
                    refreshFailCount++;
                } else {
                    LogFacade.error("AuthRefresher", "续签失败");
                    refreshFailCount++;
                }
            }
        } catch (IOException e) {
            LogFacade.errorWithThrowable("AuthRefresher", "续签失败", e);
            refreshFailCount++;
        }

    }

    /**
     * 初始化Token续签配置
     *
     * <p>从App配置中读取Token续签相关的配置参数，并订阅服务器时间。
     */
    public static void init() {
        // A missing value defaults to 1, so renewal is on unless config sets another number.
        int appTokenRenewal = AppConfigReader.getConfigValue(AppConfigBean.ModuleConfigBean::getAppTokenRenewal,
                () -> 1);
        enabled = 1 == appTokenRenewal;

        LogFacade.info("AuthRefresher", String.format("更新续约配置isOpen：%b", enabled));
        //未开启功能不继续初始化
        if (!enabled) return;
        // Touching ServerTimeSubscriber loads that class, whose static block registers the
        // server-time observer; the subscribed flag only keeps the log line from repeating.
        ServerTimeSubscriber.startSubscription();
        renewInterval = AppConfigReader.getConfigValue(AppConfigBean.ModuleConfigBean::getAppTokenRenewaltime,
                () -> 24*60*60L);
        List<String> appTokenRenewalBlackList = AppConfigReader.getConfigValue(AppConfigBean.ModuleConfigBean::getAppTokenRenewalBlackList,
                ArrayList::new);
        // An empty configured list keeps the built-in paths below rather than clearing them.
        if(!appTokenRenewalBlackList.isEmpty()){
            RenewBlackList.blackList = appTokenRenewalBlackList;
        }

    }

    /**
     * Holds the request paths from config or the defaults below; getBlackList returns the field's
     * list itself, not a copy.
     */
    public static class RenewBlackList{
        /**
         * 黑名单接口列表，包含不需要进行Token续签的接口路径
         */
        static List<String> blackList;

        static {
            blackList = new ArrayList<>();
            blackList.add("/refresh");
            blackList.add("/getUrl");
            blackList.add("/app_config");
            blackList.add("/login");
            blackList.add("/getStudentContent");
            blackList.add("/appInit");
        }

        public static List<String> getBlackList() {
            return blackList;
        }


    }

    /**
     * 服务器时间订阅管理器
     *
     * <p>负责同步服务器时间，用于Token过期时间的判断。
     */
    public static class ServerTimeSubscriber {

        static {
            //订阅服务器时间，用于判断token是否需要续签
            RouterServices.getAppService().observeServerTime(null, l -> {
                // A 0 value is ignored, so serverTime never drops back to the unknown state that
                // shouldRefresh checks for.
                if(l==0L){
                    return;
                }
                LogFacade.debug("AuthRefresher", String.format("更新服务器时间:%s",l));
                serverTime = l;
            });
        }

        static boolean subscribed = false;

        static void startSubscription() {
            if (subscribed) return;
            subscribed = true;
            LogFacade.infoNative("开始订阅服务器时间");
        }
    }

}
