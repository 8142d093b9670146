package com.fendadex.think.airecord;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendadex.obberen.pad.enums.BridgeAction;

import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.AfterClassPages;
import com.fendadex.think.airecord.lesson.makeup.AiMakeUpLessonFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.LinkedHashMap;
import java.util.Map;

import layaair.game.browser.ConchJNI;

/** Job 18 (part): the AI make-up lesson from the home's action (ai_lesson_view), its courseware fetched, the lesson left through its exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MakeUpLessonJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        // A device with room for the course packages (the JVM host's StatFs reports none).
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        home = HomePage.open();
        home.signIn("13900000018", "pw1234", "Bo");
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void makeUpLessonOpensFromTheHomeAndIsLeft() throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("index.js", null);
        home.server.publishResource("res_mk1", files);
        JsonObject thisConfig = home.server.resourceConfig("res_mk1");
        JsonObject record = new JsonObject();
        record.add("thisConfig", thisConfig);
        record.addProperty("version", "7");
        JsonObject config = new JsonObject();
        config.add("recordChapterConfig", record);
        JsonObject data = new JsonObject();
        data.addProperty("liveId", 901);
        data.addProperty("chapterName", "补课 第1讲");
        data.addProperty("courseResourceId", "res_mk1");
        data.add("courseConfig", config);
        JsonObject param = new JsonObject();
        param.add("data", data);
        home.openView("ai_lesson_view", param.toString());
        assertFalse(HomePage.toastShows("Resource not found"));
        AiMakeUpLessonFragment lesson = AfterClassPages.awaitPage(home, AiMakeUpLessonFragment.class);

        // The user leaves before the end: the exit dialog asks, the user confirms.
        ConchJNI.callJava("com.fendadex.js.JSInterface", "callJsEvent", BridgeAction.mate, "{\"mainType\":2,\"minorType\":\"sdkReady\"}");
        HomePage.idle();
        lesson.getView().findViewById(R.id.iv_back_course).performClick();
        HomePage.idle();
        ReviewLessonJobTest.dialogHolding("Leave the class?").findViewById(com.fendadex.obberen.pad.R.id.tv_message_confirm).performClick();
        assertTrue(HomePage.eventually(() -> !lesson.isAdded()));
    }
}
