package com.fendadex.think.mainpage.interceptor;

import com.fendadex.think.mainpage.auth.AuthRefresher;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

/**
 * Renews the token before a GET or POST is sent, when AuthRefresher says it is due. Other methods
 * pass straight through.
 */
public class TokenRenewInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request ready = chain.request();

        //未开启禁止refresh
        if (!AuthRefresher.enabled) return chain.proceed(ready);

        //仅拦截get和post
        String method = ready.method();
        if (!isGetOrPost(method)) return chain.proceed(ready);

        //建立链接前判断是否需要续签
        boolean refreshable;
        // Shares the class lock with the renewal below, so this check does not interleave with
        // another request's renewal.
        synchronized (TokenRenewInterceptor.class) {
            refreshable = AuthRefresher.shouldRefresh();
        }

        if (!refreshable) return chain.proceed(ready);

        //黑名单接口跳过续签
        String url = ready.url().encodedPath();
        // A non-null result means the blacklisted request has already been sent.
        Response response = proceedIfWhitelisted(chain, ready, url);
        if (response != null) return response;

        //进行续签
        synchronized (TokenRenewInterceptor.class) {
            AuthRefresher.refreshToken();
        }

        //发起请求
        return chain.proceed(ready);
    }

    /**
     * 检查请求类型是否为GET或POST
     */
    private boolean isGetOrPost(String method) {
        return "GET".equals(method) || "POST".equals(method);
    }

    /**
     * 黑名单中的接口（不需要刷新token的接口）直接放行，不触发token刷新；
     * 其余接口返回null
     */
    private Response proceedIfWhitelisted(Interceptor.Chain chain, Request ready, String url) throws IOException {
        // Compares the last segment with its leading slash, so ".../token/refresh" gives
        // "/refresh".
        int index = url.lastIndexOf("/");
        if(index != -1) {
            String feature = url.substring(index);
            if (AuthRefresher.RenewBlackList.getBlackList().contains(feature)) {
                return chain.proceed(ready);
            }
        }

        return null;
    }
}
