package com.fendadex.obberen.pad.ui.fragment;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fendadex.mmears.MmearsStandInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home's en_help reaches the English module's service, found by its interface
 * (RouterServices.getMmearsService). In a class of its own: ARouter keeps the first test's
 * Application for its providers, so a later test in the same JVM would not see what they start.
 */
@RunWith(RobolectricTestRunner.class)
public class EnglishServiceTest {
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
    public void theHelpActionReachesTheModulesServiceFoundByItsInterface() throws Exception {
        HomePage.page("{\"action\":\"requestOpenView\",\"msgid\":\"m1\",\"courseCateType\":2,\"data\":{\"module\":\"en\",\"subModule\":\"en_help\",\"param\":{}}}");
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MmearsStandInActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("English module reset", started.getStringExtra(MmearsStandInActivity.EXTRA_SCREEN));
    }
}
