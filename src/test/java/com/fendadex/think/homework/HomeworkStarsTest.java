/*
 * Runs two homeworks back to back on one signed-in home, each through answer with four statuses:
 * pages 1 and 2 are the homework, pages 3 and 4 the challenge. The first has an all-right
 * challenge, so a star dialog must be dismissed before its report appears. The second has a wrong
 * challenge answer and goes straight to the report. Each pass leaves the report with a back press
 * and an idle, so the next openView starts from the home.
 */
package com.fendadex.think.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fendadex.backend.AfterClassService;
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

/** Homework stars and accuracy: the star dialog only when the challenge after the homework is all right; the report counting the homework's own questions. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkStarsTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000020", "abc123", "小星");
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    /** A homework of two questions and a two-question challenge, answered as given (1 right), then finished. */
    private void answer(int work, int... answers) throws Exception {
        AfterClassService.of(home.server).addHomework(work, "第" + (work - 800) + "课 课后巩固", "res_hw" + work, 2, 2);
        home.openView("online_homework", "{\"liveId\":" + (work - 300) + ",\"onlineWorkId\":" + work + ",\"courseResourceId\":\"res_hw" + work + "\",\"type\":1,\"onlineWorkStatus\":0,\"studyInfoData\":{}}");
        AfterClassPages.awaitPage(home, HomeworkFragment.class);
        for (int page = 1; page <= answers.length; page++) {
            AfterClassPages.layaNotice("captureScreenComplete", "{\"filePath\":\"\",\"page\":" + page + ",\"submitData\":{\"status\":" + answers[page - 1]
                    + ",\"time\":5,\"onlineWorkId\":" + work + "}}");
        }
        AfterClassPages.layaNotice("homeworkOnline", "{\"act\":\"complete\"}");
    }

    @Test
    public void theStarsShowOnlyForAnAllRightChallengeAndTheReportCountsTheHomeworksOwnQuestions() throws Exception {
        // Homework 1,0 makes the report count start with "1"; the challenge 1,1 is all right, so
        // the "x2" star dialog is expected.
        answer(806, 1, 0, 1, 1);
        assertTrue("the star dialog: two stars", HomePage.eventually(() -> HomePage.dialogShows("x2")));
        // The dialog's OK button has to be clicked before the report fragment is awaited.
        HomePage.shownView(R.id.tv_homework_ok).performClick();
        HomeworkReportFragment report = AfterClassPages.awaitPage(home, HomeworkReportFragment.class);
        assertTrue(((TextView) report.getView().findViewById(R.id.tv_right_count_homework)).getText().toString().startsWith("1"));
        report.onBackPressedSupport();
        HomePage.idle();

        // Homework 1,1 gives "2"; the challenge 1,0 has a wrong answer, so no star dialog appears.
        answer(807, 1, 1, 1, 0);
        report = AfterClassPages.awaitPage(home, HomeworkReportFragment.class);
        // Checked at once, without eventually, since the report is already showing.
        assertFalse("no stars for a challenge with a wrong answer", HomePage.dialogShows("x1"));
        assertTrue(((TextView) report.getView().findViewById(R.id.tv_right_count_homework)).getText().toString().startsWith("2"));
        report.onBackPressedSupport();
        HomePage.idle();
    }
}
