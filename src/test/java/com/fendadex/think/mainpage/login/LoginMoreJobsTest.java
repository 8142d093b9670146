/*
 * Drives the login screens end to end under Robolectric against the server that HomePage.open
 * provides: registration followed by a password reset through SMS codes, the captcha activity
 * answering the page, and the WeChat QR login. Each test opens a HomePage, loads the app config
 * from that server and clears AesEncryptor's cached key in setUp. It then opens views by action
 * name, takes the activity the app launched, and polls with until for server or UI state. tearDown
 * closes the page and clears the global config. startConfig and started are reused by test classes
 * in other packages.
 */
package com.fendadex.think.mainpage.login;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.dialogShows;
import static com.fendadex.think.mainpage.login.LoginJobsTest.start;
import static com.fendadex.think.mainpage.login.LoginJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendadex.backend.MainPageService;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.helper2.AesEncryptor;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.netease.nis.captcha.Captcha;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Login, the rest: reset the password, the captcha step, the WeChat QR login. */
@RunWith(RobolectricTestRunner.class)
public class LoginMoreJobsTest {
    /**
     * A new one for each test: setUp opens it and tearDown closes it.
     */
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        // Must come after open, because startConfig reads the server's base URL from this page.
        startConfig(home);
    }

    /** The app's config as the start leaves it (its cipher key: each stand-in makes its own). */
    public static void startConfig(HomePage home) throws Exception {
        // Posts an empty JSON object to the appConfig endpoint and keeps only the response's data
        // member, parsed as AppConfigBean, as the global config; try-with-resources closes the
        // response.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(home.server.getBaseUrl() + "/api/aic-config/open-api/appConfig")
                .post(okhttp3.RequestBody.create(null, "{}")).build()).execute()) {
            GlobalState.setAppConfig(new Gson().fromJson(JsonParser.parseString(r.body().string()).getAsJsonObject().get("data"), AppConfigBean.class));
        }
        // Sets AesEncryptor's private cachedKey to null through reflection, so the next encryption
        // does not find a key cached during an earlier test; passing null as the target works only
        // because the field is static.
        java.lang.reflect.Field key = AesEncryptor.class.getDeclaredField("cachedKey");
        key.setAccessible(true);
        key.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // The config is static global state, so it is cleared after the page closes to keep it
        // from reaching the next test.
        home.close();
        GlobalState.setAppConfig(null);
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        // A new user registers (the default password comes by SMS), forgets it and resets it from the login screen.
        home.openView("login_newUser", "{}");
        // start, from LoginJobsTest, returns the next launched activity of this class, set up as
        // the system would.
        Activity register = start(RegisterActivity.class);
        assertEquals("注册并登录", ((TextView) register.findViewById(R.id.tv_register)).getText().toString());
        type(register, R.id.et_phone, "13900002222");
        register.findViewById(R.id.tv_getCode).performClick();
        // The SMS code arrives asynchronously, so the test polls the server until it records a
        // code for this number before reading it.
        assertTrue(until(() -> home.server.lastCode("13900002222") != null));
        type(register, R.id.et_code, home.server.lastCode("13900002222"));
        register.findViewById(R.id.tv_register).performClick();
        LoginActivity login = LoginJobsTest.startLogin();
        // The password the server generated at registration is read back, so the refused reset can
        // be checked against it below.
        String old = MainPageService.of(home.server).password("13900002222");
        assertNotNull(old);
        login.findViewById(R.id.tv_forgotPws).performClick();
        Activity reset = start(ResetPasswordActivity.class);
        type(reset, R.id.et_phone, "13900002222");
        reset.findViewById(R.id.tv_getCode).performClick();
        assertTrue(until(() -> home.server.lastCode("13900002222") != null));
        String code = home.server.lastCode("13900002222");
        // Picks a code sure to differ from the real one: if the server sent 1234 the test types
        // 4321, otherwise it types 1234.
        type(reset, R.id.et_code, code.equals("1234") ? "4321" : "1234");
        type(reset, R.id.et_pws, "new456");
        reset.findViewById(R.id.tv_register).performClick();
        assertTrue("a wrong code is refused", until(() -> HomePage.toastShows("验证码错误或已过期")));
        // The refused attempt must leave the stored password unchanged.
        assertEquals(old, MainPageService.of(home.server).password("13900002222"));
        // The same reset screen is reused, now with the real code and the same new password still
        // in its field.
        type(reset, R.id.et_code, code);
        reset.findViewById(R.id.tv_register).performClick();
        assertTrue(until(() -> dialogShows("密码重设成功")));
        assertEquals("new456", MainPageService.of(home.server).password("13900002222"));
    }

    @Test
    public void captchaStepAnswersThePage() throws Exception {
        // Sets the result the Captcha class hands back before CaptchaActivity starts, so the
        // activity gets a success carrying this token.
        Captcha.setResult("true", "validate-token-1", "");
        home.openView("open_NTVerifyCode_View", "{}");
        Activity captcha = start(CaptchaActivity.class);
        assertTrue(until(captcha::isFinishing));
        // The first argument prints everything sent to the page if the check fails; the token and
        // result 1 must both appear in the JSON sent back.
        assertTrue(home.sentToPage(), home.sentToPage().contains("\"validate\":\"validate-token-1\""));
        assertTrue(home.sentToPage().contains("\"result\":1"));
    }

    @Test
    public void wechatQrLoginSignsInTheBoundAccount() throws Exception {
        // The account that the second half binds to a WeChat openid.
        home.server.addUser("13900003333", "abc123", "小红");
        MainPageService wechat = MainPageService.of(home.server);
        // Must run before the activity starts, because the SDK's https requests are made while the
        // QR code loads.
        wechatHostsToStandIn();
        home.openView("weixin_login", "{}");
        start(WechatLoginActivity.class);
        // The QR image arrives asynchronously, so the test waits until the ImageView has a
        // drawable.
        assertTrue("the QR code shows", until(() -> ((android.widget.ImageView) HomePage.shownView(R.id.iv_qrCode)).getDrawable() != null));
        assertTrue(dialogShows("微信扫码登录"));

        // A WeChat user bound to no account scans and confirms: the page gets the WeChat ids, nobody signs in.
        assertNotNull(wechat.wechatCode("openid-new", ""));
        assertTrue(until(() -> home.sentToPage().contains("wechat_loginSuccess")));
        assertTrue(home.sentToPage().contains("openid-new"));
        // An openid bound to no account must not create a session.
        assertFalse(SessionManager.isLoggedIn());

        // A WeChat user bound to an account signs in with it.
        wechat.bindWechat("openid-bound", "13900003333");
        // A fresh QR login is opened for the bound openid, and its own QR code is awaited before
        // the scan.
        home.openView("weixin_login", "{}");
        start(WechatLoginActivity.class);
        assertTrue(until(() -> ((android.widget.ImageView) HomePage.shownView(R.id.iv_qrCode)).getDrawable() != null));
        assertNotNull(wechat.wechatCode("openid-bound", ""));
        // Polls until a session exists and its user's mobile is the bound account's number.
        assertTrue("the app holds the bound account", until(() -> SessionManager.isLoggedIn()
                && "13900003333".equals(SessionManager.getUserBean2().getData().getMobile())));
    }

    /** The next activity the app started, of this type, set up as the system would (for the other packages' tests). */
    public static <T extends Activity> T started(Class<T> type) throws InterruptedException {
        // Delegates to LoginJobsTest.start unchanged.
        return start(type);
    }

    /**
     * Replaces the whole field content in a single setText call.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * WeChat's hosts (the SDK's own https calls, made with java.net.URL) go to the backend stand-in, as
     * ServiceHosts points the app's: the SDK's QR code and its long poll are answered there.
     */
    public static void wechatHostsToStandIn() {
        // URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
        // second call, so the static flag limits it to the first call across all tests.
        if (urlsToStandIn) return;
        urlsToStandIn = true;
        // Returning null for every protocol but https leaves those to the default handlers; every
        // https URL is rewritten, whatever its host.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                URL standIn = new URL(ServiceHosts.getStandIn());
                // Keeps the original path and query (getFile) but swaps in plain http and the host
                // and port from ServiceHosts; because the factory returns null for http, opening
                // this URL uses the default handler and does not recurse.
                return new URL("http", standIn.getHost(), standIn.getPort(), u.getFile()).openConnection();
            }
        });
    }

    /**
     * Never reset, because the installed factory stays for the life of the JVM.
     */
    private static boolean urlsToStandIn;
}
