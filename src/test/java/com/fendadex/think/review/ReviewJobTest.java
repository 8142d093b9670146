/*
 * Opens course review pages from the home with the course_review and lecture_data actions. Both
 * show a CourseReviewFragment titled for the module. The test checks that reaching the
 * courseware's last page saves a record on the backend for the user and the live id. Page reports
 * come in as updateLessonStatus bridge calls through ConchJNI. The lecture's next button is
 * checked through the scripts it sends to the courseware. setUp signs in, reports disk space,
 * registers the OkDownload provider and loads the app config.
 */
package com.fendadex.think.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fendadex.backend.AfterClassService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.enums.BridgeAction;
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

import layaair.game.browser.ConchJNI;

/** Looking back at a class's courseware (course_review) from the home's action. */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000010", "abc123", "小亮");
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        AfterClassPages.loadAppConfig(home);
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    /**
     * Opens the given module with the same chapter and resource but its own live id, so each
     * module's record is looked up separately, then waits for the review page.
     */
    private CourseReviewFragment open(String module, int liveId) throws Exception {
        home.openView(module, "{\"data\":{\"liveId\":" + liveId + ",\"chapterName\":\"第5课 比大小\",\"courseResourceId\":\"res_rv1\",\"courseCategory\":\"math\","
                + "\"courseStep\":\"5\"},\"publicConfig\":" + AfterClassPages.publicConfig(home) + ",\"studyInfoData\":{}}");
        return AfterClassPages.awaitPage(home, CourseReviewFragment.class);
    }

    @Test
    public void reachingTheCoursewaresOrTheLecturesLastPageSavesTheReview() throws Exception {
        CourseReviewFragment review = open("course_review", 504);
        // The title depends on the module; course_review shows this text.
        assertEquals("课件复习", ((TextView) review.getView().findViewById(R.id.tv_title_course_review)).getText().toString());
        assertTrue(review.getLayaUrl(), review.getLayaUrl().endsWith("index.js?course=res_rv1&loadResMode=1"));
        // The courseware reports its pages: the last of three.
        ConchJNI.callJava("com.fendadex.js.JSInterface", "callJsEvent", BridgeAction.updateLessonStatus, "{\"page\":[3,3],\"subj\":[1,1]}");
        // Records are read by the signed-in user's numeric id and the live id, through the same
        // lookup the preview test uses.
        int uid = Integer.parseInt(RouterServices.getLoginService().getUid());
        assertTrue(HomePage.eventually(() -> AfterClassService.of(home.server).preview(uid, 504) != null));
        // Index 3 of the record is 1 once the last page has been reported.
        assertEquals(1, AfterClassService.of(home.server).preview(uid, 504)[3]);
        // Leaves the review, so the lecture opens from the home.
        review.onBackPressedSupport();
        HomePage.idle();

        // The lecture notes: the same courseware paged by page, its last page saving the review too.
        CourseReviewFragment lecture = open("lecture_data", 506);
        // For lecture_data, the same fragment shows the lecture title and a next-page button.
        assertEquals("讲座资料", ((TextView) lecture.getView().findViewById(R.id.tv_title_course_review)).getText().toString());
        assertEquals("下一页", ((TextView) lecture.getView().findViewById(R.id.tv_next_course_preview)).getText().toString());
        // Marks how many scripts were already sent, so only those caused by the tap are searched.
        int before = ConchJNI.getScripts().size();
        HomePage.tapOn(lecture.getView().findViewById(R.id.tv_next_course_preview));
        HomePage.idle();
        java.util.List<String> sent = ConchJNI.getScripts();
        // At least one script sent after the mark must ask for the next page.
        assertTrue("the courseware turns the page", sent.subList(before, sent.size()).stream().anyMatch(x -> x.contains("nextPage")));
        // Page 2 of 2 is the last page, which saves a record under live id 506.
        ConchJNI.callJava("com.fendadex.js.JSInterface", "callJsEvent", BridgeAction.updateLessonStatus, "{\"page\":[2,2],\"subj\":[1,1]}");
        // Here only the record's presence is checked.
        assertTrue(HomePage.eventually(() -> AfterClassService.of(home.server).preview(uid, 506) != null));
        lecture.onBackPressedSupport();
        HomePage.idle();
    }
}
