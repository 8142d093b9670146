package com.fendadex.obberen.pad.api.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.fendadex.backend.BackendServer;
import com.fendadex.common.exception.ApiErrors;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.LoginBean;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.think.mainpage.auth.AuthRefresher;
import com.fendadex.think.mainpage.auth.SessionManager.AuthorizationHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Token renewal on the app's client (ApiFactory): a token close to its expiry (by the server's clock)
 * is renewed once through token/refresh before the request goes out, and the request carries the
 * renewed token; a renewal the server refuses ends the call in the login-expired error (401).
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRenewTest {
    private BackendServer server, other;

    @After
    public void tearDown() {
        RouterServices.getLoginService().clearCache();
        if (server != null) server.stop();
        if (other != null) other.stop();
    }

    @Test
    public void aTokenNearItsExpiryIsRenewedOnceAndTheRequestCarriesTheNewOne() throws Exception {
        signInWithTokenExpiringSoon();
        String old = AuthorizationHolder.getAuthorization();

        MyInfoBean me = userInfo();
        String renewed = AuthorizationHolder.getAuthorization();
        assertNotEquals("renewed through token/refresh", old, renewed);
        // the stand-in dropped the old session on renewal: only the renewed token is answered
        assertEquals("Ann", me.getName());

        userInfo();
        assertEquals("renewed once: the new token is far from its expiry", renewed, AuthorizationHolder.getAuthorization());
    }

    @Test
    public void aRefusedRenewalEndsInTheLoginExpiredError() throws Exception {
        signInWithTokenExpiringSoon();
        other = new BackendServer().start(0); // a server that knows no session of this user
        ServiceHosts.setStandIn(other.getBaseUrl());
        try {
            userInfo();
            fail("the request went out with a token the server refused to renew");
        } catch (ApiErrors.ApiException e) {
            assertEquals(401, e.code);
        }
    }

    @Test
    public void aLoginExpiryWithNoScreenUpIsHandledWithoutACrash() throws Exception {
        signInWithTokenExpiringSoon();
        other = new BackendServer().start(0);
        ServiceHosts.setStandIn(other.getBaseUrl());
        try {
            userInfo();
            fail("the request went out with a token the server refused to renew");
        } catch (ApiErrors.ApiException e) {
            // what the app's observers do with an error (BaseObserver), here with no activity on top
            assertEquals(401, com.fendadex.common.exception.ApiException.from(e).code);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aLoginExpiredPromptClosedByBackShowsAgainOnTheNextExpiry() {
        Robolectric.buildActivity(FragmentActivity.class).setup();
        ApiException.from(new ApiErrors.ResponseException("login expired", 401, ""));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        ApiException.from(new ApiErrors.ResponseException("login expired", 401, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame("the prompt shows again", prompt, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private void signInWithTokenExpiringSoon() throws Exception {
        server = new BackendServer().start(0);
        ServiceHosts.setStandIn(server.getBaseUrl());
        server.addUser("13800000000", "abc123", "Ann");
        RouterServices.getLoginService().saveUserBean(ApiService.getInstance().getLoginApi()
                .login(new LoginBean("13800000000", "abc123", 86, "pad-1")).blockingFirst());
        // the server's clock, as the answers deliver it (AuthRefresher observes it once a process)
        AuthRefresher.serverTime = System.currentTimeMillis() / 1000;
        AuthorizationHolder.setExpiredTime2(AuthRefresher.serverTime + 60);
    }

    private static MyInfoBean userInfo() {
        return ApiService.getInstance().getAicApi().getUserInfo().compose(RxUtils.<MyInfoBean>handleResponse()).blockingFirst();
    }
}
