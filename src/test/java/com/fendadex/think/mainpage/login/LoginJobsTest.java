package com.fendadex.think.mainpage.login;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.dialogShows;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fendadex.backend.MainPageService;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.SessionManager;
import com.fendadex.think.mainpage.auth.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Register from the home's login_newUser, then log in by SMS code and by password, as the screens do. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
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
    public void registerThenLogInByCodeAndByPassword() throws Exception {
        home.openView("login_newUser", "{}");
        Activity register = start(RegisterActivity.class);
        type(register, R.id.et_phone, "13900001111");
        register.findViewById(R.id.tv_getCode).performClick();
        assertTrue(until(() -> home.server.lastCode("13900001111") != null));
        String code = home.server.lastCode("13900001111");
        type(register, R.id.et_code, wrong(code));
        register.findViewById(R.id.tv_register).performClick();
        assertTrue("a wrong code is refused", until(() -> toastShows("验证码错误或已过期")));
        type(register, R.id.et_code, code);
        register.findViewById(R.id.tv_register).performClick();
        assertTrue(until(() -> dialogShows("账号默认密码提醒")));
        // Five seconds later the new account goes on to the login screen (a new user).
        LoginActivity login = startLogin();
        assertTrue(SessionManager.isLoggedIn());

        login.findViewById(R.id.tv_tabPassWord).performClick();
        type(login, R.id.et_phone, "13900001111");
        type(login, R.id.et_pws, MainPageService.of(home.server).password("13900001111"));
        login.findViewById(R.id.btn_login).performClick();
        assertTrue("logged in: the screen closes", until(login::isFinishing));
        // The signed-in user's token goes with the next request.
        assertEquals("13900001111", UserInfoManager.fetchMyInfo().blockingFirst().getData().getMobile());
    }

    private static String wrong(String code) {
        return code.equals("1234") ? "4321" : "1234";
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Runs the main looper in short steps until the check holds (at most 30 s): work on other threads
     * posts to it, and screens that animate for ever make each long idle costly.
     */
    public static boolean until(BooleanSupplier check) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !check.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return check.getAsBoolean();
    }

    /** The login screen, its balloons still: they float for ever, and the host's looper would not get past them. */
    static LoginActivity startLogin() throws InterruptedException {
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).create();
        controller.get().animators.forEach(ObjectAnimator::cancel);
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** The next activity the app started, which must be of this type, set up as the system would. */
    static <T extends Activity> T start(Class<T> type) throws InterruptedException {
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("started " + type.getSimpleName(), intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
