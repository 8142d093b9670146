/*
 * Runs a lesson's preview twice from the home. The first is a live lesson opened by
 * course_preview; the second is a recorded lesson opened by record_preview. Each is awaited as a
 * CoursePreviewFragment whose courseware URL names the chapter. The courseware is played by laya
 * notices and JS bridge calls. The saved preview record is read back from the backend by user id
 * and by the live id (503) or, for the recorded lesson, the camp chapter (88). Each run ends on
 * the finish button, and the first is checked to land back on the home's H5 page.
 */
package com.fendadex.think.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.fendadex.backend.AfterClassService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.ui.fragment.H5Fragment;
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

/** A lesson's preview from the home's action: its pages fetched, answered in the courseware, the record and the review status saved. */
@RunWith(RobolectricTestRunner.class)
public class PreviewJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000009", "abc123", "小美");
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        AfterClassPages.loadAppConfig(home);
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void aPreviewAnsweredInTheCoursewareSavesItsRecordAndReviewStatus() throws Exception {
        // The public config passed in is the one the home loaded in setUp.
        home.openView("course_preview", "{\"data\":{\"liveId\":503,\"chapterId\":31,\"chapterName\":\"第4课 认识图形\",\"courseResourceId\":\"res_pv1\","
                + "\"courseCategory\":\"math\",\"courseStep\":\"4\",\"prepareLessons\":0},\"publicConfig\":" + AfterClassPages.publicConfig(home) + ",\"studyInfoData\":{}}");
        CoursePreviewFragment preview = AfterClassPages.awaitPage(home, CoursePreviewFragment.class);
        // The URL names the chapter id (preview_31), not the resource id. It can be set after the
        // page appears, hence the polling.
        assertTrue(HomePage.eventually(() -> preview.getLayaUrl() != null && preview.getLayaUrl().contains("course=preview_31")));
        // The courseware: two pages, the first answered right in 3 s, the second wrong in 2 s.
        AfterClassPages.layaNotice("preview", "{\"act\":\"complete\",\"pageData\":{\"1\":{\"startTime\":1000,\"endTime\":4000,\"answer\":1},"
                + "\"2\":{\"startTime\":5000,\"endTime\":7000,\"answer\":0}}}");
        // The signed-in user's id as a number; the server keeps preview records by this id and the
        // lesson's id.
        int uid = Integer.parseInt(RouterServices.getLoginService().getUid());
        // Waits for both index 3 equal to 1 and index 0 equal to 2 before comparing the whole
        // record.
        assertTrue(HomePage.eventually(() -> {
            long[] saved = AfterClassService.of(home.server).preview(uid, 503);
            return saved != null && saved[3] == 1 && saved[0] == 2;
        }));
        // Expected: 2 pages, 1 right answer, 5000 ms in total (page 1 from 1000 to 4000 gives
        // 3000, page 2 from 5000 to 7000 gives 2000), then 1 at index 3.
        assertArrayEquals(new long[]{2, 1, 5000, 1}, AfterClassService.of(home.server).preview(uid, 503));
        // Finishing closes the preview; the idle lets the navigation run before the top is
        // checked.
        HomePage.shownView(com.fendadex.obberen.R.id.tv_finish_preview).performClick();
        HomePage.idle();
        assertTrue(home.top() instanceof H5Fragment);

        // A recorded lesson's preview (record_preview: no live class, its camp chapter instead): turning from page 1 marks it prepared, its record saved on the end.
        home.openView("record_preview", "{\"data\":{\"liveId\":0,\"campChapterId\":88,\"chapterId\":32,\"chapterName\":\"第5课 认识钟表\",\"courseResourceId\":\"res_pv2\","
                + "\"courseCategory\":\"math\",\"courseStep\":\"5\",\"prepareLessons\":0},\"publicConfig\":" + AfterClassPages.publicConfig(home) + ",\"studyInfoData\":{}}");
        // Awaits the new preview page opened for the recorded lesson, found the same way as the
        // first.
        CoursePreviewFragment record = AfterClassPages.awaitPage(home, CoursePreviewFragment.class);
        assertTrue(HomePage.eventually(() -> record.getLayaUrl() != null && record.getLayaUrl().contains("course=preview_32")));
        // Reports the courseware at page 1 of 2 (current page, then total) before the next button
        // is tapped.
        layaair.game.browser.ConchJNI.callJava("com.fendadex.js.JSInterface", "callJsEvent", com.fendadex.obberen.pad.enums.BridgeAction.updateLessonStatus,
                "{\"page\":[1,2],\"subj\":[1,1]}");
        HomePage.idle();
        // Tapping next from page 1 sets index 3 of the record saved under camp chapter 88, not
        // under live id 0.
        record.getView().findViewById(com.fendadex.obberen.R.id.iv_next_course_preview).performClick();
        assertTrue("marked prepared", HomePage.eventually(() -> {
            long[] saved = AfterClassService.of(home.server).preview(uid, 88);
            return saved != null && saved[3] == 1;
        }));
        // Both pages right this time: 2000 ms on page 1 plus 1000 ms on page 2 gives 3000 ms.
        AfterClassPages.layaNotice("preview", "{\"act\":\"complete\",\"pageData\":{\"1\":{\"startTime\":1000,\"endTime\":3000,\"answer\":1},"
                + "\"2\":{\"startTime\":4000,\"endTime\":5000,\"answer\":1}}}");
        // Waits for the page count before comparing the whole record.
        assertTrue(HomePage.eventually(() -> AfterClassService.of(home.server).preview(uid, 88)[0] == 2));
        // Expected: 2 pages, 2 right, 3000 ms, and index 3 still 1 from the earlier tap.
        assertArrayEquals(new long[]{2, 2, 3000, 1}, AfterClassService.of(home.server).preview(uid, 88));
        HomePage.shownView(com.fendadex.obberen.R.id.tv_finish_preview).performClick();
        HomePage.idle();
    }
}
