/*
 * Plays one after-class homework end to end against the fake server. Homework 801 is added and its
 * view opened, then four capture notices are sent as the courseware would send them: two homework
 * pages, then two challenge questions. The finish notice follows. The test then checks the
 * report's title and right count. It also checks that the page-1 screenshot reached the server
 * byte for byte, and that the challenge result dialog lays out a two-cell grid.
 */
package com.fendadex.think.homework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendadex.backend.AfterClassService;
import com.fendadex.think.AfterClassPages;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.liulishuo.okdownload.OkDownloadProvider;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

/** The after-class homework from the home's action, its answers and screenshots uploaded, its result. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkJobTest {
    /**
     * Decoded once at class load; the same array is written as the screenshot file and compared
     * with what the server stored, so the check is exact.
     */
    static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=", Base64.DEFAULT);
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000012", "abc123", "小红");
        // 1 GB free: with less the course download first asks to clear the cache. okdownload's provider as at process start.
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void homeworkAnswersAndScreenshotsReachTheResult() throws Exception {
        AfterClassService.of(home.server).addHomework(801, "第3课 课后巩固", "res_hw1", 2, 2);
        home.openView("online_homework", "{\"liveId\":501,\"onlineWorkId\":801,\"courseResourceId\":\"res_hw1\",\"type\":1,\"onlineWorkStatus\":0,\"studyInfoData\":{}}");
        AfterClassPages.awaitPage(home, HomeworkFragment.class);
        // Written into the app's cache dir so the filePath in the notice names a real file the app
        // can read and upload.
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot1.png");
        Files.write(shot.toPath(), PNG);
        AfterClassPages.layaNotice("captureScreenComplete", "{\"filePath\":\"" + shot + "\",\"page\":1,\"submitData\":{\"status\":1,\"time\":12,\"onlineWorkId\":801}}");
        // Only page 1 carries a filePath; pages 2 to 4 send an empty one, so answerImage is
        // checked for page 1 alone.
        AfterClassPages.layaNotice("captureScreenComplete", "{\"filePath\":\"\",\"page\":2,\"submitData\":{\"status\":0,\"time\":20,\"onlineWorkId\":801}}");
        // The challenge's two questions: one right, one wrong.
        AfterClassPages.layaNotice("captureScreenComplete", "{\"filePath\":\"\",\"page\":3,\"submitData\":{\"status\":1,\"time\":9,\"onlineWorkId\":801}}");
        AfterClassPages.layaNotice("captureScreenComplete", "{\"filePath\":\"\",\"page\":4,\"submitData\":{\"status\":0,\"time\":9,\"onlineWorkId\":801}}");
        AfterClassPages.layaNotice("homeworkOnline", "{\"act\":\"complete\"}");
        HomeworkReportFragment report = AfterClassPages.awaitPage(home, HomeworkReportFragment.class);
        assertEquals("第3课 课后巩固", ((TextView) report.getView().findViewById(R.id.tv_name_homework)).getText().toString());
        // Homework pages 1 and 2 have statuses 1 and 0, so one right answer, and the text starts
        // with "1"; the challenge's pages 3 and 4 do not add to it.
        assertTrue(((TextView) report.getView().findViewById(R.id.tv_right_count_homework)).getText().toString().startsWith("1"));
        int uid = Integer.parseInt(RouterServices.getLoginService().getUid());
        // The upload finishes after the report shows, so the wait comes before the byte comparison
        // on the next line.
        assertTrue("the screenshot uploaded as the answer image", HomePage.eventually(() -> AfterClassService.of(home.server).answerImage(uid, 801, 1) != null));
        assertArrayEquals(PNG, AfterClassService.of(home.server).answerImage(uid, 801, 1));

        // The challenge's result: its dialog shows its grid of two questions, 95 dp each.
        report.getView().findViewById(R.id.tv_check_result_homework).performClick();
        HomePage.idle();
        ViewGroup grid = (ViewGroup) HomePage.shownView(R.id.gl_layout_challenge);
        assertEquals(2, grid.getChildCount());
        // Expected width is two 95 dp cells, converted with AutoSizeUtils on the grid's own
        // context so the check follows the test's screen density.
        assertEquals(AutoSizeUtils.dp2px(grid.getContext(), 95) * 2, grid.getWidth());
    }
}
