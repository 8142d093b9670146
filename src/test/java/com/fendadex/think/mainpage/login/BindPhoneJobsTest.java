/*
 * Covers the last two ways to sign in: through the WeChat app via its OpenSDK, and by binding a
 * phone to a WeChat-only account from the parent settings. The WeChat app is faked by installing a
 * package carrying the certificate the OpenSDK checks, reading the auth request the app started,
 * and sending the answer back through the OpenSDK's own message channel into WXEntryActivity.
 * Activities the app starts are picked up with LoginJobsTest.start and polled with until, and the
 * fake backend's MainPageService provides codes and records bindings. tearDown clears the global
 * app config that setUp leaves.
 */
package com.fendadex.think.mainpage.login;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.dialogShows;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.holds;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.toastShows;
import static com.fendadex.think.mainpage.login.LoginJobsTest.start;
import static com.fendadex.think.mainpage.login.LoginJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.EditText;


import com.fendadex.backend.MainPageService;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.bean.WechatLoginAicBean;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.ui.activity.PortraitActivity;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.obberen.pad.wxapi.WXEntryActivity;
import com.fendadex.think.mainpage.settings.ParentSettingsJobTest;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.think.mainpage.setting.ParentSettingsActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Login, the last ways in: the WeChat app's login, and binding a phone to an account that has none. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneJobsTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        // Loads the app config the way the app's start does, before any login screen is used.
        LoginMoreJobsTest.startConfig(home);
    }

    @After
    public void tearDown() throws Exception {
        home.close();
        // The config is held statically in GlobalState, so it is cleared here so the next test
        // does not inherit it.
        GlobalState.setAppConfig(null);
    }

    @Test
    public void wechatAppLoginSignsInTheBoundAccount() throws Exception {
        home.server.addUser("13900005555", "abc123", "小蓝");
        MainPageService wechat = MainPageService.of(home.server);
        // Binds the openid to the phone account, so a WeChat login with a code for this openid
        // resolves to that account.
        wechat.bindWechat("openid-app", "13900005555");
        // Without an installed package carrying WeChat's certificate, the OpenSDK would not treat
        // WeChat as present.
        weChatInstalled();
        home.openView("weixin_login", "{}");
        // The app shows PortraitActivity and the OpenSDK hands the auth request to the WeChat app; the user confirms there.
        List<Intent> started = new ArrayList<>();
        // started keeps every intent it drains, so both the PortraitActivity start and the start
        // into WeChat's package can be found in one polling loop.
        assertTrue(until(() -> started(started, PortraitActivity.class.getName()) != null && started(started, "com.tencent.mm") != null));
        Intent request = started(started, "com.tencent.mm");
        // The auth request is rebuilt from the extras the OpenSDK put on the intent.
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        assertTrue(req.state.startsWith("wechat_sdk_"));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        // A code issued by the backend for this openid, which the app exchanges for the bound
        // account.
        resp.code = wechat.wechatCode("openid-app", null);
        // The state must echo the request's state, as the real WeChat app would send it back.
        resp.state = req.state;
        // Built with the intent the OpenSDK produced, WXEntryActivity handles the answer and
        // finishes itself.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswers(request, resp)).setup().get();
        assertTrue(entry.isFinishing());

        // The WeChat login flow then starts WechatLoginPhoneActivity, which completes the sign-in.
        start(WechatLoginPhoneActivity.class);
        assertTrue("the app holds the bound account", until(() -> SessionManager.isLoggedIn()
                && "13900005555".equals(SessionManager.getUserBean2().getData().getMobile())));
        assertTrue(home.sentToPage().contains("wechat_loginSuccess"));
    }

    @Test
    public void anAccountWithoutAPhoneBindsOneFromTheAccountPage() throws Exception {
        MainPageService wechat = MainPageService.of(home.server);
        // An account reachable only through WeChat, with no phone.
        wechat.wechatOnlyUser("openid-only", "小明");
        signInByWechat(wechat.wechatCode("openid-only", null));
        // Waits for the user info so the settings screen shows the nickname.
        UserInfoManager.fetchMyInfo().blockingFirst();
        home.openView("system_setting", "{}");
        // The settings entry first asks the parent check, and here it is answered right.
        ParentSettingsJobTest.answerParentCheck(true);
        ParentSettingsActivity settings = start(ParentSettingsActivity.class);
        assertTrue(until(() -> holds(settings.getWindow().getDecorView(), "中文昵称：小明")));
        // For an account without a phone, this button shows the "not bound" prompt instead of
        // changing the password.
        settings.findViewById(R.id.tv_change_psw).performClick();
        assertTrue(until(() -> dialogShows("还没有绑定手机哦!")));
        // Confirming the prompt opens BindPhoneActivity.
        tap("还没有绑定手机哦!");

        BindPhoneActivity bind = start(BindPhoneActivity.class);
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13900004444");
        bind.findViewById(R.id.tv_getCode).performClick();
        assertTrue(until(() -> home.server.lastCode("13900004444") != null));
        String code = home.server.lastCode("13900004444");
        ((EditText) bind.findViewById(R.id.et_code)).setText(code.equals("1234") ? "4321" : "1234");
        bind.findViewById(R.id.tv_register).performClick();
        assertTrue("a wrong code is refused", until(() -> toastShows("验证码错误或已过期")));
        // A refused code must leave the phone with no WeChat binding.
        assertNull(wechat.wechatOf("13900004444"));
        ((EditText) bind.findViewById(R.id.et_code)).setText(code);
        bind.findViewById(R.id.tv_register).performClick();
        assertTrue(until(() -> dialogShows("绑定手机成功")));
        tap("绑定手机成功");
        assertTrue(until(bind::isFinishing));
        // The activity finishes with RESULT_OK once the binding succeeds.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertTrue(home.sentToPage().contains("weixin_login"));
        // The phone now maps to the same openid the WeChat-only account was made with.
        assertEquals("openid-only", wechat.wechatOf("13900004444"));
        // Still signed in: the account now reads with its phone.
        assertEquals("13900004444", UserInfoManager.fetchMyInfo().blockingFirst().getData().getMobile());
    }

    /** The WeChat app on the device, signed with WeChat's certificate (the one the OpenSDK checks for). */
    private static void weChatInstalled() throws Exception {
        // The expected signature is read by reflection from the OpenSDK's own private static
        // field, so the fake package carries exactly what the SDK compares against.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[] {new Signature((String) cert.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The activity the app asked to start in that package or of that class (all asked so far kept in seen), or null. */
    private static Intent started(List<Intent> seen, String name) {
        // getNextStartedActivity removes each intent it returns, so all pending ones are moved
        // into seen first, letting later calls still find earlier starts.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) seen.add(i);
        // Matches on either the component's package or its class name, so one helper finds both a
        // package such as WeChat's and a class such as PortraitActivity.
        for (Intent i : seen) if (name.equals(i.getComponent().getPackageName()) || name.equals(i.getComponent().getClassName())) return i;
        return null;
    }

    /** WeChat's answer as the WeChat app sends it back with the OpenSDK's channel: the intent to the asking app's entry. */
    private static Intent weChatAnswers(Intent request, SendAuth.Resp resp) {
        // One-element array so the anonymous context can hand out the intent it captures.
        Intent[] sent = new Intent[1];
        // A context posing as WeChat's package that records the intent instead of starting it, so
        // the test can feed it to WXEntryActivity.
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The OpenSDK put the asking app's package on the request, and the answer is addressed
        // back to it.
        args.targetPkgName = request.getStringExtra("_mmessage_appPackage");
        args.bundle = new Bundle();
        // The response fields go into the bundle the OpenSDK's channel carries.
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.content = "weixin://sendresp";
        args.launchMode = 1;
        // send returns false when it rejects the arguments, and the intent must have been passed
        // to startActivity.
        assertTrue(MMessageActV2.send(weChat, args));
        assertNotNull(sent[0]);
        return sent[0];
    }

    /** Signs in as the app's WeChat login does: the code to the backend, the answer kept. */
    private static void signInByWechat(String code) {
        // Exchanges the code for the user through the app's own API client, blocking until the
        // answer arrives.
        UserBean user = ApiService.getInstance().getAicApi().wechatLogin(new WechatLoginAicBean(code, "test")).blockingFirst().getData();
        // The expiry held first, as in HomePage.signIn: no request the new user sets off renews the token.
        SessionManager.AuthorizationHolder.setExpiredTime2(Long.parseLong(user.getTokenExpired()));
        // Keeps the user as the app's login service does, which makes the session current for
        // later calls.
        RouterServices.getLoginService().saveUserBean(user);
    }

    /** Taps the confirm button of the shown dialog that holds this text. */
    private static void tap(String text) {
        // Clicks tv_message_confirm in every showing dialog that holds the text, not only the
        // first.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && holds(d.getWindow().getDecorView(), text)) d.getWindow().getDecorView().findViewById(R.id.tv_message_confirm).performClick();
        }
    }

}
