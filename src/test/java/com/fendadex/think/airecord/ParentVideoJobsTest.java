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
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 21: the parents' class from the home's action, its video watched through, the lesson recorded as learned. */
@RunWith(RobolectricTestRunner.class)
public class ParentVideoJobsTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13900000021", "pw1234", "Yu");
        idle();
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void parentVideoIsWatchedAndRecordedAsLearned() throws Exception {
        home.openView("parent_video_course", course().toString());
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ParentsClassActivity.class.getName(), started.getComponent().getClassName());
        ParentsClassActivity activity = Robolectric.buildActivity(ParentsClassActivity.class, started).setup().get();
        idle();
        assertEquals("如何陪伴孩子学习", ((TextView) activity.findViewById(R.id.tv_title_parents_class)).getText().toString());

        playedThrough(activity.findViewById(R.id.vv_parents_class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_again_parents_class).getVisibility());
        ReportMedalDataBean studied = ApiService.getInstance().getBaseApi().getMedalReport(RouterServices.getLoginService().getUid(), 9, 0).blockingFirst().getData();
        assertEquals(1, studied.getStudyTotal());
        assertEquals("3", studied.getStarTotal());
    }

    /** The home page's parents' class: the camp and its chapters, each with its video. */
    private static JsonObject course() {
        JsonObject thisConfig = new JsonObject();
        thisConfig.addProperty("videoUrl", "http://video.test/parent1.mp4");
        thisConfig.addProperty("publicVersion", "1");
        JsonObject record = new JsonObject();
        record.add("thisConfig", thisConfig);
        JsonObject config = new JsonObject();
        config.add("recordChapterConfig", record);
        JsonObject live = new JsonObject();
        live.add("thisConfig", new JsonObject());
        config.add("liveChapterConfig", live);
        JsonObject chapter = new JsonObject();
        chapter.addProperty("chapterName", "如何陪伴孩子学习");
        chapter.addProperty("liveId", 801);
        chapter.addProperty("relationId", 901);
        chapter.addProperty("gameUrl", "res_p1");
        chapter.add("courseConfig", config);
        JsonArray chapters = new JsonArray();
        chapters.add(chapter);
        JsonObject data = new JsonObject();
        data.addProperty("campId", 9);
        data.add("chapterList", chapters);
        JsonObject param = new JsonObject();
        param.addProperty("courseIndex", 0);
        param.addProperty("isEvaluateDimension", 0);
        param.add("data", data);
        return param;
    }
}
