package com.fendadex.think.airecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.AfterClassPages;
import com.fendadex.think.airecord.lesson.VipCourseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import layaair.game.browser.ConchJNI;

/** The recorded lesson's steps: a wrong answer plays the teacher's explanation and then unlocks the courseware; "next" moves on a page; on the last page the courseware is asked for its clicks instead; leaving before the end asks first. */
@RunWith(RobolectricTestRunner.class)
public class RecordLessonStepsTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        // A device with room for the course packages (the JVM host's StatFs reports none).
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home = HomePage.open();
        home.signIn("13900000037", "pw1234", "Jun");
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void wrongAnswerNextPageAndLeaving() throws Exception {
        home.openView("ai_record_course", RecordLessonJobTest.lesson(home, "res_ai2").toString());
        VipCourseFragment lesson = AfterClassPages.awaitPage(home, VipCourseFragment.class);
        laya(BridgeAction.sendCourseStateToNative, "{\"args\":{\"state\":\"prepared\"}}");
        laya(BridgeAction.mate, "{\"mainType\":2,\"minorType\":\"sdkReady\"}");

        // Wrong: the explanation clip plays; at its end the courseware is unlocked, the page stays.
        int sent = ConchJNI.getScripts().size();
        record("wrong");
        VideoView teacher = (VideoView) ((ViewGroup) lesson.getView().findViewById(R.id.video_teacher_course)).getChildAt(0);
        shadowOf(teacher).getOnCompletionListener().onCompletion(null);
        HomePage.idle();
        assertTrue(String.join("\n", ConchJNI.getScripts()), since(sent).contains("unLock"));
        assertEquals("1/2", text(lesson, R.id.tv_index_course));

        // Next: the second page shows; next on the last page asks the courseware for its clicks.
        record("next");
        assertEquals("2/2", text(lesson, R.id.tv_index_course));
        sent = ConchJNI.getScripts().size();
        record("next");
        assertTrue(since(sent).contains("clickCount"));
        assertEquals("2/2", text(lesson, R.id.tv_index_course));

        // Leaving before the study is recorded asks first.
        lesson.getView().findViewById(R.id.iv_back_course).performClick();
        HomePage.idle();
        ReviewLessonJobTest.dialogHolding("要离开课堂吗？").findViewById(com.fendadex.obberen.pad.R.id.tv_message_confirm).performClick();
        assertTrue(HomePage.eventually(() -> !lesson.isAdded()));
    }

    private static String since(int from) {
        java.util.List<String> all = ConchJNI.getScripts();
        return String.join("\n", all.subList(from, all.size()));
    }

    private static String text(VipCourseFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static void record(String action) throws Exception {
        laya(BridgeAction.sendRecordDataToNative, "{\"cmd\":\"sendRecordDataToNative\",\"args\":{\"type\":\"playRecord\",\"action\":\"" + action + "\"}}");
    }

    private static void laya(BridgeAction action, String message) throws Exception {
        ConchJNI.callJava("com.fendadex.js.JSInterface", "callJsEvent", action, message);
        HomePage.idle();
    }
}
