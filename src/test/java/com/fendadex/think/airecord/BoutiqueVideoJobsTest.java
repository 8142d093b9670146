package com.fendadex.think.airecord;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.dialogShows;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.idle;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.shownView;
import static com.fendadex.think.airecord.LessonSteps.playedThrough;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.airecord.boutique.BoutiqueVideoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Job 21: the boutique video course from the home's action, watched through, its star report and the envelope with its share code. */
@RunWith(RobolectricTestRunner.class)
public class BoutiqueVideoJobsTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13900000022", "pw1234", "Lan");
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void boutiqueVideoWatchedThroughGivesItsStarReport() throws Exception {
        home.openView("boutique_video_record_course", course().toString());
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BoutiqueVideoActivity.class.getName(), started.getComponent().getClassName());
        BoutiqueVideoActivity activity = Robolectric.buildActivity(BoutiqueVideoActivity.class, started).setup().get();
        idle();
        assertEquals("分数的认识", ((TextView) activity.findViewById(R.id.tv_title_boutique_video)).getText().toString());

        playedThrough(activity.findViewById(R.id.vv_boutique_video));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_again_boutique_video).getVisibility());
        activity.findViewById(R.id.iv_boutique_video_back).performClick();
        assertTrue(eventually(() -> dialogShows("+3 stars")));

        shownView(R.id.ll_share_report).performClick();
        assertTrue(eventually(() -> {
            try {
                return ((ImageView) shownView(R.id.iv_qr_envelope)).getDrawable() instanceof BitmapDrawable;
            } catch (AssertionError none) {
                return false;
            }
        }));
    }

    /** The home page's boutique course: the camp and its chapters, each with its video. */
    private static JsonObject course() {
        JsonObject thisConfig = new JsonObject();
        thisConfig.addProperty("videoUrl", "fraction1.mp4");
        thisConfig.addProperty("publicVersion", "1");
        JsonObject record = new JsonObject();
        record.add("thisConfig", thisConfig);
        JsonObject config = new JsonObject();
        config.add("recordChapterConfig", record);
        JsonObject live = new JsonObject();
        live.add("thisConfig", new JsonObject());
        config.add("liveChapterConfig", live);
        JsonObject chapter = new JsonObject();
        chapter.addProperty("chapterName", "分数的认识");
        chapter.addProperty("liveId", 811);
        chapter.addProperty("relationId", 911);
        chapter.addProperty("gameUrl", "res_b1");
        chapter.add("courseConfig", config);
        JsonArray chapters = new JsonArray();
        chapters.add(chapter);
        JsonObject data = new JsonObject();
        data.addProperty("campId", 12);
        data.add("chapterList", chapters);
        JsonObject param = new JsonObject();
        param.addProperty("courseIndex", 0);
        param.addProperty("isEvaluateDimension", 0);
        param.add("data", data);
        return param;
    }
}
