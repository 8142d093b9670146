package com.fendadex.think.airecord;

import static com.fendadex.think.airecord.LessonSteps.coursewareReady;
import static com.fendadex.think.airecord.LessonSteps.deviceReady;
import static com.fendadex.think.airecord.LessonSteps.playedThrough;
import static com.fendadex.think.airecord.LessonSteps.record;
import static com.fendadex.think.airecord.LessonSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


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

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** The AI recorded lesson from the home's action (ai_record_course): its courseware fetched, the checkpoints answered and submitted, the study's report shown, the lesson left. */
@RunWith(RobolectricTestRunner.class)
public class RecordLessonJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        deviceReady();
        home = HomePage.open();
        home.signIn("13900000017", "pw1234", "Qi");
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void recordedLessonIsAnsweredAndReported() throws Exception {
        home.openView("ai_record_course", lesson(home, "res_ai1").toString());
        VipCourseFragment lesson = AfterClassPages.awaitPage(home, VipCourseFragment.class);

        // The courseware is ready: the first checkpoint shows; answered right, the teacher's clip plays through to the next.
        coursewareReady();
        assertEquals("1/2", text(lesson, R.id.tv_index_course));
        record("right", "");
        playedThrough(lesson.getView().findViewById(R.id.video_teacher_course));
        assertEquals("2/2", text(lesson, R.id.tv_index_course));
        // The large stage puts the teacher's video where the courseware was, and going back restores the courseware's width.
        android.view.View content = lesson.getView().findViewById(R.id.cv_content_course);
        int wide = content.getWidth();
        record("insertPlayRecordCmd", ",\"data\":{\"insertCmd\":\"stage\",\"onLargeStage\":true}");
        HomePage.idle();
        assertEquals(wide, lesson.getView().findViewById(R.id.video_teacher_course).getWidth());
        record("insertPlayRecordCmd", ",\"data\":{\"insertCmd\":\"stage\",\"onLargeStage\":false}");
        HomePage.idle();
        assertEquals(wide, content.getWidth());
        // The last checkpoint answered, the courseware is asked for its clicks; its count finishes the study and the report shows.
        record("right", "");
        record("clickCount", ",\"clickCount\":5,\"levelClickCount\":3");
        // The lesson's first finish: the rating comes first, the report once it is closed.
        assertTrue(HomePage.eventually(() -> HomePage.dialogShows("第501讲")));
        HomePage.shownView(R.id.tv_courseNameDetail).getRootView().findViewById(R.id.iv_close).performClick();
        assertTrue(HomePage.eventually(() -> HomePage.dialogShows("综合操作5次")));
        ReviewLessonJobTest.dialogHolding("综合操作5次").findViewById(R.id.tv_finish_summary).performClick();
        assertTrue(HomePage.eventually(() -> !lesson.isAdded()));
    }

    /** The page's AI lesson card: its courseware package (two recorded pages, each with its example, right- and wrong-answer clips). */
    static JsonObject lesson(HomePage home, String res) {
        return lesson(home, res, true);
    }

    /** The same lesson card; without its record config when withConfig is false. */
    static JsonObject lesson(HomePage home, String res, boolean withConfig) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("index.js", null);
        if (withConfig) files.put("record/play_record_config.json", ("{\"pages\":[{\"example\":\"1_1\",\"rightSum\":\"1_1\",\"wrongSum\":\"1_1\",\"standby\":\"1_1\"},"
                + "{\"example\":\"1_2\",\"rightSum\":\"1_2\",\"wrongSum\":\"1_2\",\"standby\":\"1_2\"}]}").getBytes(StandardCharsets.UTF_8));
        files.put("record/1_1/example.json", "{\"q\":1}".getBytes(StandardCharsets.UTF_8));
        files.put("record/1_2/example.json", "{\"q\":2}".getBytes(StandardCharsets.UTF_8));
        home.server.publishResource(res, files);
        JsonObject thisConfig = home.server.resourceConfig(res);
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
        chapter.addProperty("gameUrl", res);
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
        return param;
    }
}
