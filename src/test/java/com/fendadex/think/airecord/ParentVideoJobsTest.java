/*
 * Opens the parents' class from the home page's parent_video_course action and watches its video
 * to the end. The action starts ParentsClassActivity by intent; Robolectric only records the
 * intent, so the test catches it from the shadow application and builds the activity itself.
 * Finishing the video must show the watch-again control and log the lesson, which is checked
 * through the API's medal report for camp 9.
 */
package com.fendadex.think.airecord;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.idle;
import static com.fendadex.think.airecord.LessonSteps.playedThrough;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.ReportMedalDataBean;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.airecord.parent.ParentsClassActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parents' class from the home's action, its video watched through, the lesson recorded as learned. */
@RunWith(RobolectricTestRunner.class)
public class ParentVideoJobsTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13900000021", "pw1234", "Yu");
        // Drains the looper after sign-in; unlike the lesson tests, no disk space or camera grant
        // is set up here.
        idle();
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void parentVideoIsWatchedAndRecordedAsLearned() throws Exception {
        // A one-chapter camp 9 with liveId 801, relationId 901 and a video URL under a test host.
        home.openView("parent_video_course", LessonSteps.videoCourse(9, "如何陪伴孩子学习", 801, 901, "res_p1", "http://video.test/parent1.mp4").toString());
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ParentsClassActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the activity's lifecycle through to resumed with the caught intent, so it
        // reads the course param it was started with.
        ParentsClassActivity activity = Robolectric.buildActivity(ParentsClassActivity.class, started).setup().get();
        idle();
        assertEquals("如何陪伴孩子学习", ((TextView) activity.findViewById(R.id.tv_title_parents_class)).getText().toString());

        playedThrough(activity.findViewById(R.id.vv_parents_class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_again_parents_class).getVisibility());
        // Reads the report straight from the API for this user and camp 9, bypassing the UI.
        ReportMedalDataBean studied = ApiService.getInstance().getBaseApi().getMedalReport(RouterServices.getLoginService().getUid(), 9, 0).blockingFirst().getData();
        assertEquals(1, studied.getStudyTotal());
        // The star total comes back as a string, hence "3" rather than 3.
        assertEquals("3", studied.getStarTotal());
    }
}
