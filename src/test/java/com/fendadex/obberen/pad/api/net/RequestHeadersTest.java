package com.fendadex.obberen.pad.api.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.fendadex.backend.BackendServer;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.LoginBean;
import com.fendadex.obberen.pad.bean.UserBean;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The headers the app's client (ApiFactory) adds to a server call, as the server receives them. */
@RunWith(RobolectricTestRunner.class)
public class RequestHeadersTest {
    private BackendServer server;
    private HttpServer recorder;
    /**
     * Written on the server's handler thread and read on the test thread after blockingFirst
     * returns, hence volatile.
     */
    private volatile Headers received;

    @After
    public void tearDown() {
        RouterServices.getLoginService().clearCache();
        if (server != null) server.stop();
        if (recorder != null) recorder.stop(0);
    }

    @Test
    public void everyCallCarriesTheAppsIdentityAndOnceSignedInTheSession() throws Exception {
        recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", ex -> {
            received = ex.getRequestHeaders();
            // A minimal envelope with code 200 and an empty data object, so the call completes
            // instead of erroring.
            byte[] body = "{\"code\":200,\"msg\":\"success\",\"data\":{},\"time\":1700000000}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        recorder.start();
        String recorderUrl = "http://127.0.0.1:" + recorder.getAddress().getPort();
        ServiceHosts.setStandIn(recorderUrl);
        ApiService.getInstance().getAicApi().getUserInfo().blockingFirst();

        Context app = RuntimeEnvironment.getApplication();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertFalse(version.isEmpty());
        assertEquals(version, received.getFirst("VERSION_NUMBER"));
        assertEquals("exampleco;v" + version + ";Android;app", received.getFirst("USER_AGENT"));
        String device = received.getFirst("DEVICE_TYPE");
        // The expected User-Agent prefix depends on the DEVICE_TYPE the same request sent: APad/
        // for ApadStudent, APhone/ for anything else.
        assertEquals((device.equals("ApadStudent") ? "APad/" : "APhone/") + version, received.getFirst("User-Agent"));
        assertFalse(received.getFirst("DEVICEID").isEmpty());
        assertEquals("student", received.getFirst("x-app-code"));
        assertNull("signed out: no session", received.getFirst("klzz_ol_home_auth"));

        server = new BackendServer().start(0);
        ServiceHosts.setStandIn(server.getBaseUrl());
        server.addUser("13800000000", "abc123", "Ann");
        UserBean user = ApiService.getInstance().getLoginApi()
                .login(new LoginBean("13800000000", "abc123", 86, "pad-1")).blockingFirst();
        RouterServices.getLoginService().saveUserBean(user);
        // Back to the recorder so the next call's headers can be read; the saved user now supplies
        // the session values.
        ServiceHosts.setStandIn(recorderUrl);
        ApiService.getInstance().getAicApi().getUserInfo().blockingFirst();

        assertEquals(user.getKlzzOlHomeAuth(), received.getFirst("klzz_ol_home_auth"));
        assertEquals(user.getCookie().getUid(), received.getFirst("klzz_ol_home_uid"));
        assertEquals(user.getCookie().getToken(), received.getFirst("klzz_ol_home_token"));
    }
}
