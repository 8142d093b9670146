package com.fendadex.think.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendadex.backend.BackendServer;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.LoginBean;
import com.fendadex.obberen.pad.helper.FeatureGate;
import com.fendadex.obberen.pad.ui.fragment.HomePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obberen.lib.NativeSocketController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The native socket's state: the module switch is asked until the socket is set up; a call it can't read turns it off for good. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ObberenShadows.Helper.class, ObberenShadows.Interface.class})
public class NativeSocketRulesTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void moduleSwitchIsAskedUntilSetUpAndAFailedCallEndsIt() throws Exception {
        BackendServer server = home.server;
        int uid = server.addUser("13800000015", "abc123", "小红");
        server.switchModule(uid, "iOSLiveNativeSocket", 0);
        server.switchModule(uid, "testOriginal", 1);
        signIn();
        // The user's switches have come (the other module of the same answer is on).
        assertTrue(HomePage.eventually(FeatureGate::isTestOriginalEnabled));
        NativeSocketController socket = NativeSocketController.getInstance();
        assertFalse("module off", socket.isSupported());
        assertEquals(-1, socket.createClient("{\"fullUrl\":\"ws://127.0.0.1:1/room\"}"));

        // The server turns the module on; the next sign-in's switches set the socket up.
        server.switchModule(uid, "iOSLiveNativeSocket", 1);
        signIn();
        assertTrue("module on", HomePage.eventually(socket::isSupported));
        assertTrue(socket.createClient("{\"fullUrl\":\"ws://127.0.0.1:1/room\"}") > 0);

        // A message without its endpoint: the native socket is off from then on, whatever the switch says.
        socket.sendMessage("{\"edpId\":1,\"message\":\"hi\"}");
        assertFalse(socket.isSupported());
        assertEquals(-1, socket.createClient("{\"fullUrl\":\"ws://127.0.0.1:1/room\"}"));
    }

    private static void signIn() throws InterruptedException {
        RouterServices.getLoginService().saveUserBean(ApiService.getInstance().getLoginApi()
                .login(new LoginBean("13800000015", "abc123", 86, "pad-1")).blockingFirst());
        HomePage.idle();
    }
}
