/*
 * Shows that a screenshot whose upload failed is kept and sent with a later homework's finish. The
 * fake live server is set to refuse signing before homework 802 is played, so its page-1 image
 * does not arrive. Homework 803 is then played the same way, and both images must show up on the
 * server. The static answer helper takes the home as an argument and returns to the home after
 * each homework, which the second openView relies on.
 */
package com.fendadex.think.homework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendadex.backend.AfterClassService;
import com.fendadex.backend.LiveService;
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

/** The answer upload queue: a screenshot whose upload failed stays queued on the device and goes up with the next finish. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkUploadQueueTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000019", "abc123", "小队");
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    /** A homework done: its first question answered with a screenshot, then the finish; back to the home. */
    public static void answer(HomePage home, int work) throws Exception {
        // liveId is work minus 300 (802 gives 502), and the resource is res_hw followed by the
        // work id, matching what the test registers.
        home.openView("online_homework", "{\"liveId\":" + (work - 300) + ",\"onlineWorkId\":" + work + ",\"courseResourceId\":\"res_hw" + work + "\",\"type\":1,\"onlineWorkStatus\":0,\"studyInfoData\":{}}");
        AfterClassPages.awaitPage(home, HomeworkFragment.class);
        // The screenshot file is named after the work, so the two homeworks' images have different
        // paths.
        AfterClassPages.layaNotice("captureScreenComplete", "{\"filePath\":\"" + AfterClassPages.answerShot("w" + work + ".png") + "\",\"page\":1"
                + ",\"submitData\":{\"status\":1,\"time\":5,\"onlineWorkId\":" + work + "}}");
        AfterClassPages.layaNotice("homeworkOnline", "{\"act\":\"complete\"}");
        HomeworkReportFragment report = AfterClassPages.awaitPage(home, HomeworkReportFragment.class);
        report.onBackPressedSupport();
        HomePage.idle();
    }

    @Test
    public void aScreenshotWhoseUploadFailedGoesUpWithTheNextFinish() throws Exception {
        AfterClassService.of(home.server).addHomework(802, "第4课 课后巩固", "res_hw802", 2);
        AfterClassService.of(home.server).addHomework(803, "第5课 课后巩固", "res_hw803", 2);
        int uid = Integer.parseInt(RouterServices.getLoginService().getUid());
        // Set before the first answer so the refusal hits 802's upload; the test expects 803's
        // upload to go through.
        LiveService.of(home.server).failSignatures(1);
        answer(home, 802);
        // The result is discarded; the null check below runs only after this wait.
        HomePage.eventually(() -> false); // lets the refused signing settle
        assertNull("the first upload failed", AfterClassService.of(home.server).answerImage(uid, 802, 1));
        answer(home, 803);
        assertTrue("the new screenshot uploaded", HomePage.eventually(() -> AfterClassService.of(home.server).answerImage(uid, 803, 1) != null));
        // 802's image is checked after 803's, since it is sent along with the later finish.
        assertTrue("the queued one with it", HomePage.eventually(() -> AfterClassService.of(home.server).answerImage(uid, 802, 1) != null));
        // Matching AfterClassPages.PNG shows that the queued upload sent the original screenshot
        // bytes.
        assertArrayEquals(AfterClassPages.PNG, AfterClassService.of(home.server).answerImage(uid, 802, 1));
    }
}
