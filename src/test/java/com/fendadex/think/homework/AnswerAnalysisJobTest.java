/*
 * Signs in on the home page and opens the answer analysis view with a two-question attempt. The
 * test polls for the activity that view starts and builds that activity from its intent. It checks
 * that the pager opens at the given index and that next is disabled on the last page. Going back
 * must show the first question and its description. The helper current finds the pager's visible
 * page among the activity's fragments, and page reads its question number.
 */
package com.fendadex.think.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.AfterClassPages;
import com.fendadex.think.homework.answer.AnswerViewPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The answer analysis from the home's action: the answer pager over the attempt's questions, paged with next and back. */
@RunWith(RobolectricTestRunner.class)
public class AnswerAnalysisJobTest {
    private HomePage home;
    /**
     * Only set once the analysis has been built, so tearDown checks for null before shutting it
     * down.
     */
    private ActivityController<AnswerViewPageActivity> analysis;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000018", "abc123", "小析");
    }

    @After
    public void tearDown() throws Exception {
        // The analysis activity is paused, stopped and destroyed before the home closes.
        if (analysis != null) analysis.pause().stop().destroy();
        home.close();
    }

    @Test
    public void theAnalysisPagesThroughTheAttemptsAnswers() throws Exception {
        String base = home.server.getBaseUrl();
        // index 1 with two topics means the attempt opens on its second question. Only the first
        // topic has a description.
        home.openView("open_upgrade_detail", "{\"testId\":\"7\",\"testName\":\"闯关 第1关\",\"gameUrl\":\"index.html?course=res_ch1\",\"index\":1,\"totalCount\":2,"
                + "\"courseKey\":\"res_ch1\",\"courseConfig\":" + AfterClassPages.courseConfig(home, "res_ch1_hw") + ",\"sensors\":{},\"topicArray\":["
                + "{\"level\":1,\"status\":1,\"testId\":7,\"answerImg\":\"" + base + "/a1.png\",\"trueImg\":\"" + base + "/t1.png\",\"answerDesc\":\"先数一数\"},"
                + "{\"level\":2,\"status\":0,\"testId\":7,\"answerImg\":\"" + base + "/a2.png\",\"trueImg\":\"" + base + "/t2.png\",\"answerDesc\":\"\"}]}");
        Intent intent = null;
        // Polls up to 30 times for the started activity, idling the main looper between tries.
        for (int i = 0; i < 30 && intent == null; i++) {
            intent = Shadows.shadowOf(home.controller.get()).getNextStartedActivity();
            HomePage.idle();
        }
        assertTrue("the analysis opened", intent != null);
        assertEquals(AnswerViewPageActivity.class.getName(), intent.getComponent().getClassName());
        analysis = Robolectric.buildActivity(AnswerViewPageActivity.class, intent).setup();
        HomePage.idle();
        ViewPager pager = analysis.get().findViewById(R.id.vp_answer_view);
        // The pager counts from 0, so index 1 is the page labelled 第2题.
        assertEquals("opens at the page's index", 1, pager.getCurrentItem());
        assertEquals("第2题", page(pager).getText().toString());
        // The last page's next arrow is disabled.
        assertFalse("no next after the last", current(pager).findViewById(R.id.iv_next_answer).isEnabled());
        // The back arrow moves the pager to page 0.
        current(pager).findViewById(R.id.iv_preview_answer).performClick();
        HomePage.idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("第1题", page(pager).getText().toString());
        assertEquals("先数一数", ((TextView) current(pager).findViewById(R.id.tv_desc_answer)).getText().toString());
    }

    /** The view of the pager's current page. */
    private static android.view.View current(ViewPager pager) {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) pager.getContext()).getSupportFragmentManager().getFragments()) {
            // Depends on the pager's adapter marking only its current page as menu-visible and
            // visible to the user. Fragments without a view or without arguments are skipped.
            if (f.getView() != null && f.getArguments() != null && f.isMenuVisible() && f.getUserVisibleHint()) return f.getView();
        }
        // Fails the test when no fragment matches.
        throw new AssertionError("no current page");
    }

    /** The current page's question number. */
    private static TextView page(ViewPager pager) {
        return current(pager).findViewById(R.id.tv_index_answer);
    }
}
