/*
 * Opens a class's playback through the home's course_playback action and checks two cases against
 * the backend. In the first, the room's frame data is unpacked for the courseware, both videos
 * follow the courseware's clock, and back returns to the home. In the second, a playback that is
 * still being generated only shows a dialog. setUp signs in, reports disk space, registers the
 * OkDownload provider and loads the app config before any page opens. The courseware side is
 * played by calling the JS interface through ConchJNI with bridge actions.
 */
package com.fendadex.think.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;

import com.fendadex.backend.AfterClassService;
import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.kk.taurus.playerbase.widget.BaseVideoView;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

import layaair.game.browser.ConchJNI;

/** A class's playback from the home's action, both videos kept in step with the courseware; the upload dialog. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobTest {
    /**
     * Course parameters that each test splices into a JSON object. roomId 42 and res_pb1 reappear
     * in the unpacked path and the courseware URL checked below.
     */
    private static final String COURSE = "\"data\":{\"roomId\":\"42\",\"courseResourceId\":\"res_pb1\",\"chapterName\":\"第2课 回放\",\"liveId\":502,\"courseCategory\":\"math\",\"courseStep\":\"2\"},\"studyInfoData\":{}";
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000007", "abc123", "小刚");
        // Reports 262144 free and available blocks on the root, so free-space checks for the
        // downloads see room.
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        com.fendadex.think.AfterClassPages.loadAppConfig(home);
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void thePlaybackKeepsBothVideosInStepWithTheCourseware() throws Exception {
        home.openView("course_playback", "{" + COURSE + "}");
        PlaybackOldFragment playback = com.fendadex.think.AfterClassPages.awaitPage(home, PlaybackOldFragment.class);
        // The courseware runs from local files, with the resource id as the course and load mode
        // 1.
        assertTrue(playback.getLayaUrl(), playback.getLayaUrl().endsWith("index.js?course=res_pb1&loadResMode=1"));
        String root = playback.getLayaUrl().substring("file://".length(), playback.getLayaUrl().lastIndexOf('/'));
        // The room's frame data is expected under that folder, in pb_42/playback_42.
        assertTrue("the frame data unpacked", new File(root, "pb_42/playback_42/playback_student.json").isFile());
        // The courseware is loaded: five seconds later the switch turns on by itself and both videos play.
        ConchJNI.callJava("com.fendadex.js.JSInterface", "callJsEvent", BridgeAction.dismissLoadingView, "{}");
        // Six seconds of looper time covers the five-second delay before the switch turns on by
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue("the videos start on their own", ((CompoundButton) playback.getView().findViewById(com.vip.think.playback.R.id.cb_playback_switch)).isChecked());
        // The courseware's clock says 10 s and that the videos are not there.
        ConchJNI.callJava("com.fendadex.js.JSInterface", "callJsEvent", BridgeAction.sendPlaybackDataToNative,
                "{\"cmd\":\"sendPlaybackDataToNative\",\"args\":{\"action\":\"realTime\",\"realTime\":10000,\"isSame\":false}}");
        // Runs the seeks posted for the realTime message before the positions are read.
        HomePage.idle();
        BaseVideoView student = playback.getView().findViewById(com.vip.think.playback.R.id.vv_playback_student);
        BaseVideoView teacher = playback.getView().findViewById(com.vip.think.playback.R.id.vv_playback_teacher);
        // Expected student position: the courseware's 10000 ms, plus the server's student offset,
        // plus 2500; with an offset of 1000 this gives 13500.
        int studentAt = 10000 + AfterClassService.PLAYBACK_STUDENT_OFFSET + 2500;
        assertEquals(studentAt, student.getCurrentPosition());
        // The teacher video is expected at the student position minus the server's teacher offset.
        assertEquals(studentAt - AfterClassService.PLAYBACK_TEACHER_OFFSET, teacher.getCurrentPosition());
        // The user leaves the playback (back), the home is on top again.
        playback.onBackPressedSupport();
        // Lets the back navigation run before the top page is checked.
        HomePage.idle();
        assertTrue(home.top() instanceof com.fendadex.obberen.pad.ui.fragment.H5Fragment);
    }

    @Test
    public void aRecordingNotUploadedYetShowsTheUploadDialog() throws Exception {
        // Adds a playback block with status 2 and a message beside the course data; the expected
        // result is that message in a dialog rather than the playback page.
        home.openView("course_playback", "{\"playback\":{\"msg\":\"回放生成中，请稍后再来\",\"data\":{\"cid\":\"42\",\"status\":2,\"userFileId\":7}}," + COURSE + "}");
        assertTrue(HomePage.dialogShows("回放生成中，请稍后再来"));
        // The acknowledge text is read from the app's resources, so the check follows whatever the
        // string resource holds.
        assertTrue(HomePage.dialogShows(home.controller.get().getString(com.fendadex.obberen.pad.R.string.windows_i_know)));
    }
}
