package com.fendadex.think.mainpage.push;

import static com.fendadex.think.mainpage.login.LoginJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.fendadex.common.util.Throttle;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.mainpage.auth.UserInfoManager;
import com.fendadex.think.mainpage.login.LoginMoreJobsTest;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Push: entering the home registers push and the signed-in user's tags are asked for.
 * No push message can reach a page: nothing in the code receives one (AliMessageReceiver is an
 * empty class, nothing queues a message in PushMessageHelper).
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        LoginMoreJobsTest.startConfig(home);
        home.signIn("13800000033", "abc123", "Ann");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        home.close();
        GlobalState.setAppConfig(null);
    }

    @Test
    public void enteringTheHomeAsksForTheUsersPushTags() throws Exception {
        int uid = Integer.parseInt(RouterServices.getLoginService().getUid());
        home.openView("enterHomePage_action", "{}");
        assertTrue("the tag request reaches the stand-in", until(() -> home.server.pushTags(uid) != null));
        JsonArray expected = new JsonArray();
        expected.add("uid_" + uid);
        expected.add("area_86");
        expected.add("profile_filled");
        assertEquals(expected, home.server.pushTags(uid));
        // The answer taken: the user info refresh that sent it now waits 3 minutes before the next.
        Field throttle = UserInfoManager.class.getDeclaredField("refreshThrottle");
        throttle.setAccessible(true);
        Field delay = Throttle.class.getDeclaredField("delay");
        delay.setAccessible(true);
        assertTrue(until(() -> {
            try {
                return delay.getLong(throttle.get(null)) == 180000L;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }));
    }
}
