/*
 * Plays one homework on a fresh, signed-in home: homework 804 is added to the fake server, its
 * view opened, one screenshot notice and the finish notice sent, then the test waits for the
 * page-1 answer image to reach the server. setUp must sign in before the test body so the login
 * service has a uid to parse.
 */
package com.fendadex.think.homework;

import static org.junit.Assert.assertTrue;

import com.fendadex.backend.AfterClassService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.AfterClassPages;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** The homework on its own (a second homework page in HomeworkJobTest's JVM does not open): a capture whose data has answerTime but no answer. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkAnswerKeyTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000020", "abc123", "小答");
        // Same free-space figures and okdownload provider as HomeworkJobTest, so the course
        // download does not stop to ask about clearing the cache.
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void aCaptureWithAnAnswerTimeButNoAnswerIsStillUploaded() throws Exception {
        // Registered before openView, so the page finds homework 804 when it loads.
        AfterClassService.of(home.server).addHomework(804, "第6课 课后巩固", "res_hw804", 1);
        home.openView("online_homework", "{\"liveId\":504,\"onlineWorkId\":804,\"courseResourceId\":\"res_hw804\",\"type\":1,\"onlineWorkStatus\":0,\"studyInfoData\":{}}");
        AfterClassPages.awaitPage(home, HomeworkFragment.class);
        // The submitData has answerTime 5 but no answer field, which is the case under test; the
        // image still has to go up.
        AfterClassPages.layaNotice("captureScreenComplete", "{\"filePath\":\"" + AfterClassPages.answerShot("w804.png") + "\",\"page\":1"
                + ",\"submitData\":{\"status\":1,\"time\":5,\"answerTime\":5,\"onlineWorkId\":804}}");
        AfterClassPages.layaNotice("homeworkOnline", "{\"act\":\"complete\"}");
        int uid = Integer.parseInt(RouterServices.getLoginService().getUid());
        // Upload is checked through HomePage.eventually rather than right after the finish notice;
        // a null image means the server never received it.
        assertTrue(HomePage.eventually(() -> AfterClassService.of(home.server).answerImage(uid, 804, 1) != null));
    }
}
