/*
 * Opens the recorded lesson with a package built without record/play_record_config.json, then
 * sends the courseware's ready and wrong steps. The lesson must take them without logging an
 * EventBus NullPointerException. Its back button must still lead through the leave confirmation to
 * removing the fragment.
 */
package com.fendadex.think.airecord;

import static com.fendadex.think.airecord.LessonSteps.coursewareReady;
import static com.fendadex.think.airecord.LessonSteps.deviceReady;
import static com.fendadex.think.airecord.LessonSteps.record;
import static org.junit.Assert.assertTrue;

import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.AfterClassPages;
import com.fendadex.think.airecord.lesson.VipCourseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** A recorded lesson whose package holds no record config: the courseware's steps find no pages and are let go; the lesson can still be left. */
@RunWith(RobolectricTestRunner.class)
public class RecordLessonWithoutConfigTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        deviceReady();
        home = HomePage.open();
        home.signIn("13900000038", "pw1234", "Lan");
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void coursewareStepsFindNoPagesAndTheLessonIsLeft() throws Exception {
        // Passing false leaves the config file out, so the lesson has no pages to step through.
        home.openView("ai_record_course", RecordLessonJobTest.lesson(home, "res_ai3", false).toString());
        VipCourseFragment lesson = AfterClassPages.awaitPage(home, VipCourseFragment.class);
        coursewareReady();
        // Both steps arrive with no pages loaded; the empty extra string leaves args with only
        // type and action.
        record("ready", "");
        record("wrong", "");
        // Scans Robolectric's captured log; any entry tagged EventBus that carries a
        // NullPointerException fails the test.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> "EventBus".equals(log.tag) && log.throwable instanceof NullPointerException));

        lesson.getView().findViewById(R.id.iv_back_course).performClick();
        HomePage.idle();
        // The confirm button comes from the pad module's R; tapping it is what removes the
        // fragment.
        ReviewLessonJobTest.dialogHolding("要离开课堂吗？").findViewById(com.fendadex.obberen.pad.R.id.tv_message_confirm).performClick();
        assertTrue(HomePage.eventually(() -> !lesson.isAdded()));
    }
}
