/*
 * Checks the course introduction list that the home's course_introduction_list entry opens, and
 * the preview dialog of one course. setUp signs in and then loads the config and user through
 * FeedbackJobTest.holdConfigAndUser, which must follow signIn. The test finds the started activity
 * with WebPagesJobTest.started, waits for the list's adapter, and lays the list out with
 * FeedbackJobTest.layout so the cards can be read and clicked.
 */
package com.fendadex.think.mainpage.introduction;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.dialogShows;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.holds;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.idle;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.feedback.FeedbackJobTest;
import com.fendadex.think.mainpage.other.WebPagesJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The course introductions from the home's course_introduction_list, and a course's preview dialog. */
@RunWith(RobolectricTestRunner.class)
public class CourseIntroJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000000", "abc123", "Ann");
        // The list's calls need the app config and a user whose session is already usable.
        FeedbackJobTest.holdConfigAndUser(home);
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void listShowsTheCoursesAndACoursesPreviewOpens() throws Exception {
        home.openView("course_introduction_list", "{}");
        CoursePreviewListActivity page = WebPagesJobTest.started(CoursePreviewListActivity.class);
        RecyclerView list = page.findViewById(R.id.rl_course);
        // The adapter is set only after the data arrives, so both a non-null adapter and the two
        // expected items are waited for.
        assertTrue(eventually(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        // Without the fixed layout the RecyclerView has no child cards for holds or getChildAt.
        FeedbackJobTest.layout(list);
        assertTrue(holds(list, "思维启蒙"));
        assertTrue(holds(list, "适合年龄：3-4岁 · 24节")); // the card lists the details after the first

        list.getChildAt(0).findViewById(R.id.bnt_intr_right).performClick(); // 预览
        idle();
        // The dialog opens after the preview click, so the title is polled before the body text is
        // checked at once.
        assertTrue(eventually(() -> dialogShows("思维启蒙")));
        assertTrue(dialogShows("课程内容：观察、比较与简单推理"));
    }
}
