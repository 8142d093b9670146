/*
 * Drives an AI make-up lesson from start to finish. A two-page courseware package is published on
 * the test server, and the home page is told to open ai_lesson_view with a param that points at
 * it. The courseware's bridge messages are then replayed through LessonSteps, and each step idles
 * the looper before the next assertion. The run ends when closing the report dialog removes the
 * lesson fragment.
 */
package com.fendadex.think.airecord;

import static com.fendadex.think.airecord.LessonSteps.coursewareReady;
import static com.fendadex.think.airecord.LessonSteps.deviceReady;
import static com.fendadex.think.airecord.LessonSteps.playedThrough;
import static com.fendadex.think.airecord.LessonSteps.record;
import static com.fendadex.think.airecord.LessonSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.AfterClassPages;
import com.fendadex.think.airecord.lesson.makeup.AiMakeUpLessonFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** The AI make-up lesson from the home's action (ai_lesson_view): its courseware fetched, its pages answered, its log kept and its report shown, the lesson left. */
@RunWith(RobolectricTestRunner.class)
public class MakeUpLessonJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        // Runs before HomePage.open, so the home page and the lesson it opens both see the
        // registered disk space and the camera grant.
        deviceReady();
        home = HomePage.open();
        home.signIn("13900000018", "pw1234", "Bo");
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void makeUpLessonIsAnsweredAndReported() throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("index.js", null);
        // Two pages, 1_1 and 1_2, with no wrongSum entry; the two pages are what produce the "1/2"
        // and "2/2" counters asserted below.
        files.put("record/play_record_config.json", ("{\"pages\":[{\"example\":\"1_1\",\"rightSum\":\"1_1\",\"standby\":\"1_1\"},"
                + "{\"example\":\"1_2\",\"rightSum\":\"1_2\",\"standby\":\"1_2\"}]}").getBytes(StandardCharsets.UTF_8));
        files.put("record/1_1/example.json", "{\"q\":1}".getBytes(StandardCharsets.UTF_8));
        files.put("record/1_2/example.json", "{\"q\":2}".getBytes(StandardCharsets.UTF_8));
        home.server.publishResource("res_mk1", files);
        // The server's description of the published package becomes
        // recordChapterConfig.thisConfig, next to version "7".
        JsonObject thisConfig = home.server.resourceConfig("res_mk1");
        JsonObject record = new JsonObject();
        record.add("thisConfig", thisConfig);
        record.addProperty("version", "7");
        JsonObject config = new JsonObject();
        config.add("recordChapterConfig", record);
        JsonObject data = new JsonObject();
        data.addProperty("liveId", 901);
        data.addProperty("remedialTeachChapterId", 3);
        // The same 3 appears in this name and in remedialTeachChapterId; the report's title
        // "已完成第3讲！" is checked later.
        data.addProperty("chapterName", "补课 第3讲");
        data.addProperty("courseResourceId", "res_mk1");
        data.add("courseConfig", config);
        JsonObject param = new JsonObject();
        param.add("data", data);
        home.openView("ai_lesson_view", param.toString());
        // This toast ("resource not found") would show if courseResourceId did not lead to the
        // published res_mk1.
        assertFalse(HomePage.toastShows("没有找到资源"));
        AiMakeUpLessonFragment lesson = AfterClassPages.awaitPage(home, AiMakeUpLessonFragment.class);

        // The courseware is ready: the first page shows; answered right, the teacher's clip plays through to the next.
        coursewareReady();
        assertEquals("补课 第3讲", text(lesson, R.id.tv_name_course));
        assertEquals("1/2", text(lesson, R.id.tv_index_course));
        // An empty extra string sends args with only type and action; the right answer starts the
        // teacher's clip, and only the clip's completion moves the index on.
        record("right", "");
        playedThrough(lesson.getView().findViewById(R.id.video_teacher_course));
        assertEquals("2/2", text(lesson, R.id.tv_index_course));
        // The last page answered, the courseware is asked for its clicks; its count is logged and the lesson's report shows.
        record("right", "");
        // The extra text is spliced into the args object as clickCount 6 and levelClickCount 2;
        // the report's operation count below expects the 6.
        record("clickCount", ",\"clickCount\":6,\"levelClickCount\":2");
        assertTrue(HomePage.eventually(() -> HomePage.dialogShows("已完成第3讲！")));
        // Finds the shown dialog's view that holds the given text, so the report's fields can be
        // read from it.
        View report = ReviewLessonJobTest.dialogHolding("已完成第3讲！");
        assertEquals("6", ((TextView) report.findViewById(R.id.tv_operation_lesson_report)).getText().toString());
        assertEquals("1", ((TextView) report.findViewById(R.id.tv_has_learn_lesson_report)).getText().toString());
        report.findViewById(R.id.iv_close_lesson_report).performClick();
        // Closing the report must remove the fragment; isAdded is polled because the removal is
        // not immediate.
        assertTrue(HomePage.eventually(() -> !lesson.isAdded()));
    }
}
