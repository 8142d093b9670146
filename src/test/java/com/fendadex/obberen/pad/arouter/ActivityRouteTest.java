/*
 * Opens the home through HomePage.open and asks it to open open_program_view. It then checks that
 * the next Activity the application was asked to start is HmCourseActivity. setUp and tearDown
 * pair open with close so each test gets its own home.
 */
package com.fendadex.obberen.pad.arouter;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.hm.kids.ui.HmCourseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An Activity route started through ARouter as the home starts it (open_program_view → /hm/course). */
@RunWith(RobolectricTestRunner.class)
public class ActivityRouteTest {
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
    public void programViewStartsTheCourseActivityThroughARouter() throws Exception {
        // Guards that the home's start-up calls did not show this toast, so a failure here points
        // at setup rather than at the route.
        assertFalse("the home's calls are all served", toastShows("接口不存在"));
        home.openView("open_program_view", "{}");
        // The start may come later, so the loop peeks without consuming until an intent appears,
        // then takes it with getNextStartedActivity.
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HmCourseActivity.class.getName(), started.getComponent().getClassName());
    }
}
