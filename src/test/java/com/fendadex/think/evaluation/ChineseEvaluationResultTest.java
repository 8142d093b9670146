/*
 * Opens the Chinese evaluation's result dialog through HomePage.openView with a name, score, right
 * and wrong counts and a report URL. The test waits for the dialog's score line, taps its confirm
 * button and reads the next activity Robolectric recorded. It checks that the report opens in
 * WebActivity with the given URL, extended by avatar and token parameters.
 */
package com.fendadex.think.evaluation;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.dialogShows;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.idle;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.shownView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.mainpage.other.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Chinese evaluation's result dialog, opened by the page's open_chinese_evaluation_result. */
@RunWith(RobolectricTestRunner.class)
public class ChineseEvaluationResultTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13900000017", "pw1234", "Mei");
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void resultDialogShowsTheScoreAndOpensTheWebReport() throws Exception {
        // The score is sent as a string and the two counts as numbers; all three appear in the one
        // line of dialog text checked below.
        home.openView("open_chinese_evaluation_result", "{\"name\":\"语文测评\",\"score\":\"86\",\"trueCount\":8,\"falseCount\":2,"
                + "\"chineseReportUrl\":\"http://report/chinese?evaId=9\"}");
        assertTrue(eventually(() -> dialogShows("得分 86，答对 8 题，答错 2 题")));
        assertTrue(dialogShows("语文测评"));
        shownView(com.fendadex.obberen.pad.R.id.tv_message_confirm).performClick();
        idle();
        // Takes and removes the next intent the shadow application recorded, here the one the
        // confirm click started once the looper was idled.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The given URL already has a query, so the appended parameters begin with "&"; the URL
        // itself is the failure message.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith("http://report/chinese?evaId=9&avatar="));
        assertTrue(web.getStringExtra("url").contains("&token="));
    }
}
