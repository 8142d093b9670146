/*
 * OkHttp interceptor that rewrites every outgoing request with the app's common headers. intercept
 * decides from the path and the h5Request marker whether the X-USER-TOKEN header may be added.
 * addHeaders then sets the device and version headers, the refreshable marker through
 * AuthRefresher, the credential from AuthorizationHolder, and the cookie values from
 * SessionManager's cached user.
 */
package com.fendadex.think.mainpage.interceptor;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.think.mainpage.auth.AuthRefresher;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.think.mainpage.auth.SessionManager.AuthorizationHolder;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.MmearsTokenBean;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.config.VersionHelper;
import com.fendadex.obberen.pad.helper2.DeviceIdUtil;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;

public class HeaderInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // The marker is read here and removed in addHeaders, so it is not sent to the server.
        boolean h5Request = "true".equals(request.header("h5Request"));
        String path = request.url().uri().getPath();
        Request.Builder builder = request.newBuilder();
        // Example: a path of /user/login or /register/phone gives true whatever the marker says,
        // so X-USER-TOKEN is skipped; any path merely containing those words counts, and other
        // paths follow the marker.
        addHeaders(builder, path.contains("login") || path.contains("register") ? true : h5Request);
        return chain.proceed(builder.build());
    }

    /**
     * 补充header共用部分
     *
     * @param builder               request builder
     * @param showMmearsTokenHeader 为true时不在header加上mmears token（登录、注册及H5请求）
     */
    private void addHeaders(Request.Builder builder, boolean showMmearsTokenHeader) {
        // User-Agent is replaced rather than appended; the other fixed headers are added as they
        // stand.
        builder.removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent())
                .removeHeader("h5Request")
                .addHeader("DEVICEID", DeviceIdUtil.getDeviceId(Utils.getApp()))
                .addHeader("USER_AGENT", "exampleco;v" + AppUtils.getAppVersionName() + ";Android;app")
                .addHeader("DEVICE_TYPE", DeviceUtils2.isPad() ? "ApadStudent" : "AphoneStudent")
                .addHeader("VERSION_NUMBER", AppUtils.getAppVersionName())
                .addHeader("internal_version", AppUtils.getAppVersionName())
                .addHeader("x-app-code", "student")
                .addHeader("x-region", "10");

        AuthRefresher.addRefreshableHeader(builder);

        // Sent only while the credential is valid, replacing any existing value; null2Length0
        // turns a null credential into an empty string.
        if (AuthorizationHolder.isAuthorized()) {
            builder.removeHeader("klzz_ol_home_auth")
                    .addHeader("klzz_ol_home_auth", StringUtils.null2Length0(AuthorizationHolder.getAuthorization()));
        }
        // Cookie headers need the login service switch and a cached user; old values are removed
        // first, and with no cookie bean all three are left off.
        if (RouterServices.getLoginService().isCookieAuthEnabled() && SessionManager.getUserBean2() != null) {
            UserBean.CookieBean cookieBean = SessionManager
                    .getUserBean2()
                    .getCookie();
            builder.removeHeader("klzz_ol_home_uid")
                    .removeHeader("klzz_ol_home_time")
                    .removeHeader("klzz_ol_home_token");
            if (null != cookieBean) {
                builder.addHeader("klzz_ol_home_uid", StringUtils.null2Length0(cookieBean.getUid()))
                        .addHeader("klzz_ol_home_time", StringUtils.null2Length0(cookieBean.getTime()))
                        .addHeader("klzz_ol_home_token", StringUtils.null2Length0(cookieBean.getToken()));
            }
            // X-USER-TOKEN is added only inside the cookie branch, and only when the user's mmears
            // cookie holds a non-empty token.
            if (!showMmearsTokenHeader) {
                if (SessionManager.getUserBean2() != null) {
                    MmearsTokenBean mmears_cookie = SessionManager
                            .getUserBean2().getMmears_cookie();
                    if (mmears_cookie != null && !StringUtils.isEmpty(mmears_cookie.getToken())) {
                        String jz_token = mmears_cookie.getToken();
                        builder.addHeader("X-USER-TOKEN", jz_token);
                    }
                }
            }

        }
    }

    /**
     * Example: on a pad whose VersionHelper version is 1.2.3 this returns APad/1.2.3.
     */
    private static String userAgent() {
        String uaName = "APhone/";
        if (DeviceUtils2.isPad()) {
            uaName = "APad/";
        }
        return uaName + VersionHelper.getVersion();
    }
}
