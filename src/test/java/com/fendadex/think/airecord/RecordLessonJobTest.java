package com.fendadex.think.airecord;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.AfterClassPages;
import com.fendadex.think.airecord.lesson.VipCourseFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.LinkedHashMap;
import java.util.Map;

import layaair.game.browser.ConchJNI;

/** Job 17 (part): the AI recorded lesson from the home's action (ai_record_course), its courseware fetched, the lesson left through its exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class RecordLessonJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        // A device with room for the course packages (the JVM host's StatFs reports none).
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        // The user allows the camera (the lesson shows the child's own preview).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home = HomePage.open();
        home.signIn("13900000017", "pw1234", "Qi");
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void recordedLessonOpensFromTheHomeAndIsLeft() throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("index.js", null);
        files.put("record/play_record_config.json", "{\"pages\":[]}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        home.server.publishResource("res_ai1", files);
        JsonObject thisConfig = home.server.resourceConfig("res_ai1");
        thisConfig.addProperty("publicVersion", "7");
        JsonObject record = new JsonObject();
        record.add("thisConfig", thisConfig);
        record.addProperty("publicVersion", "7");
        JsonObject live = new JsonObject();
        live.add("thisConfig", new JsonObject());
        JsonObject config = new JsonObject();
        config.add("recordChapterConfig", record);
        config.add("liveChapterConfig", live);
        JsonObject chapter = new JsonObject();
        chapter.addProperty("chapterName", "AI课 第1讲");
        chapter.addProperty("gameUrl", "res_ai1");
        chapter.addProperty("sort", 1);
        chapter.addProperty("relationId", 501);
        chapter.addProperty("campChapterId", 601);
        chapter.addProperty("type", 1);
        chapter.add("courseConfig", config);
        JsonArray chapters = new JsonArray();
        chapters.add(chapter);
        JsonObject data = new JsonObject();
        data.addProperty("campId", 8);
        data.add("chapterList", chapters);
        JsonObject param = new JsonObject();
        param.add("data", data);
        param.add("studyInfoData", new JsonObject());
        home.openView("ai_record_course", param.toString());
        VipCourseFragment lesson = AfterClassPages.awaitPage(home, VipCourseFragment.class);

        ConchJNI.callJava("com.fendadex.js.JSInterface", "callJsEvent", BridgeAction.mate, "{\"mainType\":2,\"minorType\":\"sdkReady\"}");
        HomePage.idle();
        lesson.getView().findViewById(R.id.iv_back_course).performClick();
        HomePage.idle();
        ReviewLessonJobTest.dialogHolding("Leave the class?").findViewById(com.fendadex.obberen.pad.R.id.tv_message_confirm).performClick();
        assertTrue(HomePage.eventually(() -> !lesson.isAdded()));
    }
}
