package com.fendadex.think.airecord;

import static com.fendadex.think.airecord.LessonSteps.deviceReady;
import static com.fendadex.think.airecord.LessonSteps.laya;
import static com.fendadex.think.airecord.LessonSteps.playedThrough;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.obberen.pad.coursevideo.CourseVideoViewInstance;
import com.fendadex.think.AfterClassPages;
import com.fendadex.think.airecord.lesson.AiVideoCourseFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The recorded lesson's video form (ai_record_course_video, a type 5 chapter): each page's clip played through moves on, the last one finishes the study and its report shows. */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoLessonJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        deviceReady();
        home = HomePage.open();
        home.signIn("13900000027", "pw1234", "Yu");
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void videoLessonPlaysThroughToItsReport() throws Exception {
        JsonObject config = AfterClassPages.courseConfig(home, "res_av1");
        JsonObject record = new JsonObject();
        record.add("thisConfig", config.getAsJsonObject("liveChapterConfig").get("thisConfig"));
        record.addProperty("publicVersion", "7");
        config.add("recordChapterConfig", record);
        JsonObject chapter = new JsonObject();
        chapter.addProperty("chapterName", "AI视频课 第2讲");
        chapter.addProperty("gameUrl", "res_av1");
        chapter.addProperty("sort", 2);
        chapter.addProperty("relationId", 502);
        chapter.addProperty("campChapterId", 602);
        chapter.addProperty("type", 5);
        chapter.add("courseConfig", config);
        JsonArray chapters = new JsonArray();
        chapters.add(chapter);
        JsonObject data = new JsonObject();
        data.addProperty("campId", 8);
        data.add("chapterList", chapters);
        JsonObject param = new JsonObject();
        param.add("data", data);
        param.add("studyInfoData", new JsonObject());
        param.add("publicConfig", JsonParser.parseString(AfterClassPages.publicConfig(home)));
        home.openView("ai_record_course_video", param.toString());
        AiVideoCourseFragment lesson = AfterClassPages.awaitPage(home, AiVideoCourseFragment.class);

        // Page 1 of 2: its clip played through moves the courseware on; page 2's clip ends the lesson.
        laya(BridgeAction.updateLessonStatus, "{\"page\":[1,2]}");
        showClip("p1.mp4");
        // Left while playing, the clip goes on from there on return; paused and moved by hand
        // afterwards, a later return keeps that point and stays paused.
        CourseVideoViewInstance video = CourseVideoViewInstance.getInstance();
        video.getPlayer().seekTo(30);
        home.controller.pause();
        home.controller.resume();
        assertTrue(video.isPlaying());
        assertEquals(30, video.getCurrentPosition());
        View bar = (View) video.getPlayer().getView().getParent();
        bar.findViewById(R.id.bar_start).performClick();
        SeekBar seek = bar.findViewById(R.id.sb_detail_play_progress);
        seek.setProgress(70);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 70, true);
        home.controller.pause();
        home.controller.resume();
        assertFalse(video.isPlaying());
        assertEquals(71, video.getCurrentPosition());
        playedThrough(video.getPlayer().getView());
        laya(BridgeAction.updateLessonStatus, "{\"page\":[2,2]}");
        playThrough("p2.mp4");
        // The lesson's first finish: the rating comes first, the report once it is closed.
        assertTrue(HomePage.eventually(() -> HomePage.dialogShows("第502讲")));
        HomePage.shownView(R.id.tv_courseNameDetail).getRootView().findViewById(R.id.iv_close).performClick();
        assertTrue(HomePage.eventually(() -> HomePage.dialogShows("已完成\"第502课\"！")));
        ReviewLessonJobTest.dialogHolding("已完成\"第502课\"！").findViewById(R.id.tv_finish_summary).performClick();
        assertTrue(HomePage.eventually(() -> !lesson.isAdded()));
    }

    /** The courseware asks for a clip; it plays to its end. */
    private static void playThrough(String url) throws Exception {
        showClip(url);
        playedThrough(CourseVideoViewInstance.getInstance().getPlayer().getView());
    }

    /** The courseware asks for a clip; it starts. */
    private static void showClip(String url) throws Exception {
        AfterClassPages.layaNotice("video", "{\"act\":\"videoUrl\",\"url\":\"" + url + "\",\"autoPlay\":1}");
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
