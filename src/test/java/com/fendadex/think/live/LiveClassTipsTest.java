package com.fendadex.think.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fendadex.backend.LiveService;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.AfterClassPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The live class's pre-class tip as the server words it: a picture's bare link (a class opens once a JVM, so a class of its own). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ObberenShadows.Helper.class, ObberenShadows.Interface.class})
public class LiveClassTipsTest {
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
    public void aTipPictureGivenAsABareLinkStillCountsDown() throws Exception {
        // The server's tip is the picture's link alone, with no quote after it.
        LiveService.of(home.server).setPreClassTips(home.server.getBaseUrl() + "/tips/before_class.png");
        LiveService.of(home.server).scheduleClass(703, "第7课 分类", "cw_703", 120);
        home.openView("live_course", LiveClassHome.liveCourseParam(home.server, 703));
        // The picture's loader adds a fragment of its own over the class, so the class is looked for among the pages.
        LiveClassFragment live = AfterClassPages.awaitPage(home, LiveClassFragment.class);
        TextView countdown = live.getView().findViewById(R.id.tv_live_countdown);
        assertTrue(countdown.getText().toString(), HomePage.eventually(() -> countdown.getText().toString().startsWith("距离上课还有")));
        assertEquals(View.VISIBLE, live.getView().findViewById(R.id.iv_live_before_class).getVisibility());
    }
}
