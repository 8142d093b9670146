/*
 * Steps one live class through its start. It schedules class 702 to begin 8 s ahead and opens it
 * from the page. It then follows the countdown text and the hidden video and eye buttons until the
 * start text appears and both buttons return with images. Finally it sends the courseware's
 * lessonStart and lessonEnd calls and checks that the countdown and pre-class picture hide, then
 * that the class is left for the home.
 */
package com.fendadex.think.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendadex.backend.LiveService;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.ui.fragment.H5Fragment;
import com.fendadex.obberen.pad.ui.fragment.HomePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The live class's steps: the countdown to the start (the video and eye buttons wait), the start, the lesson, its end. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ObberenShadows.Helper.class, ObberenShadows.Interface.class})
public class LiveClassStepsTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = LiveClassHome.open();
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void theClassStepsFromTheCountdownToItsEnd() throws Exception {
        // An 8 s lead keeps the countdown under ten seconds, so its text matches 00:0 followed by
        // one digit.
        LiveService.of(home.server).scheduleClass(702, "第6课 对称", "cw_702", 8);
        home.openView("live_course", LiveClassHome.liveCourseParam(home.server, 702));
        LiveClassFragment live = home.shown(LiveClassFragment.class);
        TextView countdown = live.getView().findViewById(R.id.tv_live_countdown);
        View video = live.getView().findViewById(R.id.iv_live_video), eye = live.getView().findViewById(R.id.iv_live_eye);

        // The failure message is the countdown's current text, which shows the step the screen was
        // on.
        assertTrue(countdown.getText().toString(), HomePage.eventually(() -> countdown.getText().toString().matches("距离上课还有00:0\\d")));
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.GONE, eye.getVisibility());
        // The start time passes: the class has started and the buttons come back.
        for (int i = 0; i < 3 && !"已经开始上课了".equals(countdown.getText().toString()); i++) HomePage.eventually(() -> "已经开始上课了".equals(countdown.getText().toString()));
        assertEquals("已经开始上课了", countdown.getText().toString());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.VISIBLE, eye.getVisibility());
        for (View button : new View[]{video, eye}) {
            // A positive intrinsic width means an image was actually loaded into each button, not
            // an empty drawable.
            Drawable word = ((ImageView) button).getDrawable();
            assertTrue("a button the child sees", word != null && word.getIntrinsicWidth() > 0);
        }

        // The courseware begins the lesson: the tips and the countdown go.
        LiveClassHome.courseware(BridgeAction.lessonStart, "{}");
        // courseware() has already run the pending work, so the hiding is checked at once without
        // polling.
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(View.GONE, live.getView().findViewById(R.id.iv_live_before_class).getVisibility());
        // It ends the lesson: the class is left for the home.
        LiveClassHome.courseware(BridgeAction.lessonEnd, "{}");
        assertTrue("left the class", HomePage.eventually(() -> !live.isAdded()));
        // With the class gone, the first fragment left in the manager is the home's H5Fragment.
        assertTrue(home.controller.get().getSupportFragmentManager().getFragments().get(0) instanceof H5Fragment);
    }
}
