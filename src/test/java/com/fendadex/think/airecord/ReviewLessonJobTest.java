/*
 * Plays a review lesson end to end on a signed-in Robolectric home, acting as the courseware by
 * calling ConchJNI.callJava with bridge actions and idling the main looper after each call so the
 * page reacts before the next assertion. Stage 1 (GoOverCourseFragment) moves through the two
 * pages of the package that review publishes, driven by record and screenshot messages. When stage
 * 1 finishes, its rating dialog is closed and the home page reports itself prepared; native then
 * sends open_ReviweCourseGetOutClass with finishCount 1. Stage 2 opens from a card of type 3,
 * earns a star for one right answer and is left through its exit dialog. dialogHolding and review
 * are package-visible so the package's other tests can use them.
 */
package com.fendadex.think.airecord;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.ui.fragment.GoOverCourseStage2Fragment;
import com.fendadex.obberen.pad.ui.fragment.H5Fragment;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.AfterClassPages;
import com.fendadex.think.airecord.lesson.GoOverCourseFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import layaair.game.browser.ConchJNI;

/** The review lesson from the home's action: stage 1's pages answered and the review finished, the result handed back to the page, then stage 2 answered and left through its exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class ReviewLessonJobTest {
    /** The courseware's word that it has loaded. */
    private static final String SDK_READY = "{\"mainType\":2,\"minorType\":\"sdkReady\"}";
    private HomePage home;

    /**
     * StatFs is registered before the home opens, so the packages the lesson downloads find room.
     */
    @Before
    public void setUp() throws Exception {
        // A device with room for the course packages (the JVM host's StatFs reports none).
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        home = HomePage.open();
        home.signIn("13900000019", "pw1234", "Lin");
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void reviewLessonIsAnsweredAndFinished() throws Exception {
        home.openView("open_ReviweCourseWare", review(home, 1, 3, 31).toString());
        GoOverCourseFragment lesson = AfterClassPages.awaitPage(home, GoOverCourseFragment.class);
        // The course state, the record "ready" and sdkReady all come before the page label is
        // read; the label is asserted only after the third.
        laya(BridgeAction.sendCourseStateToNative, "{\"args\":{\"state\":\"prepared\"}}");
        record("ready", ",\"level\":1,\"subj\":1");
        laya(BridgeAction.mate, SDK_READY);
        // "1/2" is the first of the two pages listed in the package's play_record_config.
        assertEquals("1/2", text(lesson, R.id.tv_index_course));
        record("right", "");
        laya(BridgeAction.mate, "{\"minorType\":\"captureScreenComplete\",\"data\":{\"result\":true}}");
        // The teacher's clip for a right answer plays through, then the next page shows.
        VideoView teacher = (VideoView) ((ViewGroup) lesson.getView().findViewById(R.id.video_teacher_course)).getChildAt(0);
        // The listener is called by hand, with null as the player, because the shadow VideoView
        // never reaches its end by itself; idle then lets the next page lay out.
        shadowOf(teacher).getOnCompletionListener().onCompletion(null);
        idle();
        assertEquals("2/2", text(lesson, R.id.tv_index_course));
        record("right", "");
        laya(BridgeAction.mate, "{\"minorType\":\"captureScreenComplete\",\"data\":{\"result\":true}}");
        // A first finish asks for the lesson's rating; closing it leaves the lesson, and the page hears the finish.
        assertTrue(eventually(() -> HomePage.dialogShows("老师讲解：")));
        dialogHolding("老师讲解：").findViewById(R.id.iv_close).performClick();
        // Back on the home, the page reloads and reports itself prepared; native hands it the review's result.
        assertTrue(eventually(() -> home.top() instanceof H5Fragment));
        HomePage.page("{\"action\":\"action_page_prepared\",\"msgid\":\"p1\",\"data\":{}}");
        assertTrue(eventually(() -> home.sentToPage().contains("open_ReviweCourseGetOutClass")));
        // The message argument is everything sent so far, so a failure shows it; the match needs
        // the exact spacing "finishCount": 1 in the sent JSON.
        assertTrue(home.sentToPage(), home.sentToPage().contains("\"finishCount\": 1"));

        // The page opens the second stage (card type 3, primary review): a page answered right earns its star.
        JsonObject stage2 = review(home, 3, 2, 32);
        // Unlike stage 1's card, stage 2's card also carries the publicConfig taken from
        // AfterClassPages.
        stage2.add("publicConfig", JsonParser.parseString(AfterClassPages.publicConfig(home)));
        home.openView("open_ReviweCourseWare", stage2.toString());
        GoOverCourseStage2Fragment second = AfterClassPages.awaitPage(home, GoOverCourseStage2Fragment.class);
        laya(BridgeAction.updateLessonStatus, "{\"page\":[1,2]}");
        // Answer "1" is one of the values ReviewAnswerRulesTest shows counting as right, so this
        // page earns the star checked below.
        AfterClassPages.layaNotice("JLReview", "{\"act\":\"done\",\"answer\":\"1\",\"pageIdx\":[0,0],\"time\":6}");
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "review1.jpg");
        // A small file in the cache directory gives the screenshot message a path that exists.
        Files.write(shot.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // The file's path goes into the JSON unescaped, which holds as long as the path has no
        // quote or backslash.
        laya(BridgeAction.mate, "{\"mainType\":2,\"minorType\":\"captureScreenComplete\",\"data\":{\"result\":true,\"filePath\":\"" + shot + "\"}}");
        TextView stars = second.getView().findViewById(com.fendadex.obberen.pad.R.id.tv_starCount);
        assertTrue(eventually(() -> "1".equals(stars.getText().toString())));

        // Leaving before the stage's reward asks first; the user leaves.
        laya(BridgeAction.mate, SDK_READY);
        second.getView().findViewById(com.fendadex.obberen.pad.R.id.iv_back_course).performClick();
        idle();
        // This cancel button is the choice that leaves; the next assertion checks that the stage
        // fragment has been removed.
        dialogHolding("差一点就能拿到奖励啦，确定离开吗？").findViewById(com.fendadex.obberen.pad.R.id.tv_message_cancel).performClick();
        assertTrue(eventually(() -> !second.isAdded()));
    }

    /** The shown dialog whose views hold this text. */
    static View dialogHolding(String text) {
        // Goes through every dialog shown during the test, skips those no longer showing and
        // returns the decor view of the first whose views hold the text. With no match it throws
        // an AssertionError instead of returning null, so callers can call findViewById on the
        // result directly.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View root = dialog.getWindow().getDecorView();
            if (dialog.isShowing() && HomePage.holds(root, text)) return root;
        }
        throw new AssertionError("no dialog shows " + text);
    }

    /**
     * A missing view makes this throw instead of returning an empty string.
     */
    private static String text(GoOverCourseFragment f, int id) {
        return ((android.widget.TextView) f.getView().findViewById(id)).getText().toString();
    }

    /**
     * The more text is spliced in right after the closing quote of action, so it must be empty or
     * begin with a comma, such as ",\"level\":1".
     */
    private static void record(String action, String more) throws Exception {
        laya(BridgeAction.sendRecordDataToNative, "{\"cmd\":\"sendRecordDataToNative\",\"args\":{\"type\":\"playRecord\",\"action\":\"" + action + "\"" + more + "}}");
    }

    /**
     * The same call the Laya runtime makes into JSInterface, naming the class by string; idle runs
     * whatever the call posted to the main looper.
     */
    private static void laya(BridgeAction action, String message) throws Exception {
        ConchJNI.callJava("com.fendadex.js.JSInterface", "callJsEvent", action, message);
        idle();
    }

    /** The page's review card: its courseware package (two recorded pages) and the card's type and review type. */
    static JsonObject review(HomePage home, int cardType, int reviewType, int subjectId) {
        // A LinkedHashMap keeps the files in insertion order; index.js is put with null content.
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("index.js", null);
        // The two pages name the folders 1_1 and 1_2 for every clip kind, and the two example.json
        // files below sit in those folders.
        files.put("record/play_record_config.json", ("{\"pages\":[{\"example\":\"1_1\",\"rightSum\":\"1_1\",\"wrongSum\":\"1_1\",\"nextSum\":\"1_1\",\"standby\":\"1_1\"},"
                + "{\"example\":\"1_2\",\"rightSum\":\"1_2\",\"wrongSum\":\"1_2\",\"nextSum\":\"1_2\",\"standby\":\"1_2\"}]}").getBytes(StandardCharsets.UTF_8));
        files.put("record/1_1/example.json", "{\"q\":1}".getBytes(StandardCharsets.UTF_8));
        files.put("record/1_2/example.json", "{\"q\":2}".getBytes(StandardCharsets.UTF_8));
        // Each call publishes res_rv1 again and reads back its config.
        home.server.publishResource("res_rv1", files);
        JsonObject thisConfig = home.server.resourceConfig("res_rv1");
        // One JsonObject is added to both the record and the live config, so the publicVersion set
        // here shows in both.
        thisConfig.addProperty("publicVersion", "7");
        JsonObject record = new JsonObject();
        record.add("thisConfig", thisConfig);
        record.addProperty("publicVersion", "7");
        JsonObject live = new JsonObject();
        live.add("thisConfig", thisConfig);
        JsonObject config = new JsonObject();
        config.add("recordChapterConfig", record);
        config.add("liveChapterConfig", live);
        JsonObject chapter = new JsonObject();
        chapter.addProperty("chapterName", "复习 第1课");
        chapter.addProperty("gameUrl", "res_rv1");
        chapter.addProperty("relationId", 701);
        chapter.addProperty("subjectId", subjectId);
        chapter.addProperty("cardType", cardType);
        chapter.addProperty("reviewType", reviewType);
        // With finishCount 0 the lesson's first finish leads to the rating dialog, and after it
        // the page is handed finishCount 1.
        chapter.addProperty("finishCount", 0);
        chapter.addProperty("getScore", 0);
        chapter.addProperty("totalScore", 3);
        chapter.add("courseConfig", config);
        JsonArray chapters = new JsonArray();
        chapters.add(chapter);
        JsonObject data = new JsonObject();
        data.addProperty("campId", 5);
        data.add("chapterList", chapters);
        JsonObject param = new JsonObject();
        param.add("data", data);
        param.add("studyInfoData", new JsonObject());
        return param;
    }
}
