/*
 * Checks the camp's reports against progress saved straight through the app's API. Two lessons of
 * camp 7 are recorded, and two answers to evaluation 51 are saved, one right and one wrong. Each
 * openView makes the page start an activity; its intent is taken from the application's shadow
 * with started() and the activity is built from it. The course report, the evaluation's growth
 * path and the medal center must then show figures derived from that data. The calls run in order:
 * the data must be saved before the reports are opened, and each started() consumes one recorded
 * intent.
 */
package com.fendadex.think.airecord;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.SetEvaluationAnswerBean;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.airecord.course.CourseReportActivity;
import com.fendadex.think.airecord.medal.MedalReportActivity;
import com.fendadex.think.evaluation.camp.CampReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The camp's report, its evaluation's growth path and its medals, from what the lessons and the camp evaluation saved. */
@RunWith(RobolectricTestRunner.class)
public class CampReportJobsTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13900000020", "pw1234", "Mei");
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void campReportAndMedalsShowWhatWasLearned() throws Exception {
        // Two lessons, 120 s with 5 actions and 300 s with 8, each ending with 3 stars.
        studied("7", "301", 120, 5);
        studied("7", "302", 300, 8);
        // One right answer of two, which the course report shows as 50.
        answered(51, 1, true);
        answered(51, 2, false);

        home.openView("recordCourse_campEnd_openReport", "{\"evaluationID\":51,\"campId\":7,\"recordCid\":3}");
        Intent course = started();
        assertEquals(CourseReportActivity.class.getName(), course.getComponent().getClassName());
        View report = Robolectric.buildActivity(CourseReportActivity.class, course).setup().get().getWindow().getDecorView();
        // The report loads its data from the server, so the check waits until the text starts with
        // "50".
        assertTrue(eventually(() -> text(report, R.id.tv_fraction_course).startsWith("50")));
        assertTrue(text(report, R.id.tv_grade_right_report).startsWith("1题"));
        // The lessons' log: each lesson's start reads as a date.
        assertTrue(text(((ViewGroup) report.findViewById(R.id.gl_review_course)).getChildAt(0), R.id.tv_time_medal).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // The first lesson of the log is numbered 01.
        assertEquals("01", text(((ViewGroup) report.findViewById(R.id.gl_review_course)).getChildAt(0), R.id.tv_index_medal_list));

        // The camp evaluation's own report: its growth path, each point got or still to get with its question.
        home.openView("open_evaluation_report", "{\"evaType\":0,\"id\":51,\"categoryId\":6}");
        Intent camp = started();
        assertEquals(CampReportActivity.class.getName(), camp.getComponent().getClassName());
        View path = Robolectric.buildActivity(CampReportActivity.class, camp).setup().get().getWindow().getDecorView();
        // Four cells per grid: the two headers, then the question and its knowledge point.
        assertTrue(eventually(() -> cells(path, R.id.gl_get_topic).size() == 4));
        // The "got" grid holds question 1, the right answer; the "still to get" grid below holds
        // question 2, the wrong one.
        assertEquals(Arrays.asList("题号", "知识点", "第1题", "第1题"), cells(path, R.id.gl_get_topic));
        assertEquals(Arrays.asList("题号", "知识点", "第2题", "第2题"), cells(path, R.id.gl_wait_topic));

        home.openView("recordCourse_achievement_center", "{\"newRole\":0,\"campId\":7,\"recordCid\":3}");
        Intent medals = started();
        assertEquals(MedalReportActivity.class.getName(), medals.getComponent().getClassName());
        View medal = Robolectric.buildActivity(MedalReportActivity.class, medals).setup().get().getWindow().getDecorView();
        // 6 stars is 3 per lesson over the 2 lessons, which is also the count checked next.
        assertTrue(eventually(() -> text(medal, R.id.tv_star_total_course).startsWith("6\n")));
        assertTrue(text(medal, R.id.tv_study_total_course).startsWith("2\n"));
        // 120 s + 300 s = 420 s, shown as 7 minutes; the regex keeps the first "<digits>分钟" of the
        // text.
        assertEquals("7分钟", text(medal, R.id.tv_study_time_total_course).replaceAll(".*?(\\d+分钟).*", "$1"));
    }

    /** A lesson of the camp learned through, as the lesson pages report it (start, then the end with its stars). */
    private static void studied(String camp, String lesson, int seconds, int actions) {
        // Type "1" records the lesson's start; type "2" records its end with stars, action count
        // and time in seconds.
        for (String type : new String[]{"1", "2"}) {
            Map<String, String> info = new HashMap<>();
            info.put("campId", camp);
            info.put("relationId", lesson);
            info.put("studyNum", "1");
            info.put("type", type);
            if ("2".equals(type)) {
                info.put("starNum", "3");
                info.put("operNum", String.valueOf(actions));
                info.put("learningTime", String.valueOf(seconds));
            }
            // blockingFirst waits for the server's reply, so each record is saved before the next
            // call.
            ApiService.getInstance().getBaseApi().addStudyInfo(info).blockingFirst();
        }
    }

    private static void answered(int evaId, int question, boolean right) {
        SetEvaluationAnswerBean bean = new SetEvaluationAnswerBean();
        bean.setEvaId(evaId);
        bean.setQuestionIndex(question);
        bean.setAnswer(right);
        bean.setTimeLong(20);
        // The answer is saved for the signed-in user, whose uid the login service holds after
        // signIn.
        bean.setUserId(RouterServices.getLoginService().getUid());
        ApiService.getInstance().getBaseApi().setEvaluationAnswer(bean).blockingFirst();
    }

    private static Intent started() throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so the next call finds the next
        // started activity.
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts of a grid's cells, in order. */
    private static List<String> cells(View root, int grid) {
        ViewGroup cells = root.findViewById(grid);
        List<String> texts = new ArrayList<>();
        // Each cell's text is read from its tv_title_grid view.
        for (int i = 0; i < cells.getChildCount(); i++) texts.add(text(cells.getChildAt(i), R.id.tv_title_grid));
        return texts;
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        // A view not found yet gives "", so checks fail softly and eventually keeps idling.
        return view == null ? "" : String.valueOf(((TextView) view).getText());
    }
}
