/*
 * Opens the sprite home from the home's game_of_spirit action, checks its courseware URL, and
 * reads the scene time reports the backend received for the signed-in user. Two reports are
 * expected: one on entering and one after the back button. The first value of each report's int
 * array is 1 for entering and 2 for leaving. setUp opens the home and signs in; tearDown closes
 * it.
 */
package com.fendadex.think.spirit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendadex.backend.AfterClassService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.ui.fragment.HomePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The sprite home from the home's action, its scene time reported on entering and leaving. */
@RunWith(RobolectricTestRunner.class)
public class SpiritHomeJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000022", "abc123", "小明");
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void theSpriteHomeReportsItsSceneTimeOnEnteringAndLeaving() throws Exception {
        home.openView("game_of_spirit", "{}");
        SpiritsFragment spirits = home.shown(SpiritsFragment.class);
        assertTrue(spirits.getLayaUrl(), spirits.getLayaUrl().endsWith("/video/class/index.js?course=spirit_1"));
        int uid = Integer.parseInt(RouterServices.getLoginService().getUid());
        // Exactly one report must arrive before back is tapped, so the leaving report is the
        // second in the list.
        assertTrue(HomePage.eventually(() -> AfterClassService.of(home.server).sceneTimes(uid).size() == 1));
        spirits.getView().findViewById(R.id.iv_back).performClick();
        HomePage.idle();
        assertTrue("back on the home", home.top() instanceof com.fendadex.obberen.pad.ui.fragment.H5Fragment);
        List<int[]> reports = AfterClassService.of(home.server).sceneTimes(uid);
        assertEquals("entered, then left", "1,2", reports.get(0)[0] + "," + reports.get(1)[0]);
        assertEquals(1, reports.get(1)[1]);
    }
}
