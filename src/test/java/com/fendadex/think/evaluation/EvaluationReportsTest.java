/*
 * Saves three answers for evaluation 41 through the API, then opens open_evaluation_report with
 * six payloads and checks where each one goes and the counts it shows. evaType 1 opens a web
 * report. With evaType 0, categoryId 5 shows StageReportFragment, 4 starts MathReportActivity, 6
 * starts CampReportActivity, and 2 starts TopicReportActivity or, with subjectType 11, pushes
 * TopicStateReportFragment. Robolectric only records started activities as intents, so each
 * activity is built from its intent before its views are read. Every list is scrolled to a row and
 * waited on before that row is read, since RecyclerView binds only rows near what is shown.
 */
package com.fendadex.think.evaluation;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.think.evaluation.EvaluationSteps.answer;
import static com.fendadex.think.evaluation.EvaluationSteps.dialogItem;
import static com.fendadex.think.evaluation.EvaluationSteps.started;
import static com.fendadex.think.evaluation.EvaluationSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.evaluation.camp.CampReportActivity;
import com.fendadex.think.evaluation.grade.MathReportActivity;
import com.fendadex.think.evaluation.stage.StageReportFragment;
import com.fendadex.think.evaluation.topic.TopicReportActivity;
import com.fendadex.think.evaluation.topic.TopicStateReportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The evaluation reports the home opens, each read from the saved answers. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationReportsTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = EvaluationSteps.signedIn();
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void evaluationReportsOpenByCategoryWithTheSavedAnswers() throws Exception {
        // Two right and one wrong: the reports below show 2 right, 1 wrong, and 2 of 3 gives the
        // camp score 67 (66.7 shown as 67).
        answer(41, 1, true, 30);
        answer(41, 2, true, 40);
        answer(41, 3, false, 50);
        home.openView("open_evaluation_report", "{\"evaType\":1,\"reportUrl\":\"http://report.test/r?id=41\"}");
        Intent web = started();
        // The extras are compared as text, so the test does not depend on the key that holds the
        // URL.
        assertTrue(String.valueOf(web.getExtras()), String.valueOf(web.getExtras()).contains("http://report.test/r?id=41&avatar="));

        home.openView("open_evaluation_report", "{\"evaType\":0,\"id\":41,\"categoryId\":5,\"stage\":2,\"gameUrl\":\"http://game/index.html\"}");
        StageReportFragment stage = home.shown(StageReportFragment.class);
        assertTrue(eventually(() -> text(stage.getView(), R.id.tv_correct_question_stage).startsWith("2题")));

        // This payload names the evaluation with evaId where the others use id; both must reach
        // the answers saved for 41.
        home.openView("open_evaluation_report", "{\"evaType\":0,\"evaId\":41,\"categoryId\":4,\"gradeType\":1,\"courseStep\":\"L2\",\"code\":\"m41\"}");
        Intent rate = started();
        assertEquals(MathReportActivity.class.getName(), rate.getComponent().getClassName());
        MathReportActivity math = Robolectric.buildActivity(MathReportActivity.class, rate).setup().get();
        assertTrue(eventually(() -> text(math.getWindow().getDecorView(), R.id.tv_true_count).startsWith("2道")));
        // The knowledge sentence names questions 1 and 2 in one clause and question 3 in another,
        // split by the saved right and wrong answers.
        assertEquals("本次自评考查了三大知识模块，宝贝的第1题、第2题模块掌握得不错，第3题模块有待提升哦。", text(math.getWindow().getDecorView(), R.id.tv_math_knowledge_des));

        home.openView("open_evaluation_report", "{\"evaType\":0,\"id\":41,\"categoryId\":2,\"subjectType\":1}");
        Intent topic = started();
        TopicReportActivity topicReport = Robolectric.buildActivity(TopicReportActivity.class, topic).setup().get();
        assertTrue(eventually(() -> text(topicReport.getWindow().getDecorView(), R.id.tv_grade_right_report).startsWith("2题")));

        home.openView("open_evaluation_report", "{\"evaType\":0,\"id\":41,\"categoryId\":6}");
        CampReportActivity camp = Robolectric.buildActivity(CampReportActivity.class, started()).setup().get();
        assertTrue(eventually(() -> text(camp.getWindow().getDecorView(), R.id.tv_fraction_camp_head_view).startsWith("67")));
        assertTrue(text(camp.getWindow().getDecorView(), R.id.tv_right_camp_head_view).startsWith("2"));
        // 答题详情: the wrong third answer's row (row 3 of five cells) marks its 答错; the knowledge grasp: that question got 0
        camp.findViewById(R.id.iv_rate_detail_camp).performClick();
        // With rows of five cells counted from 0, row 3 is the third answer's, and 3 * 5 + 4 = 19
        // is its last cell.
        TextView wrong = dialogItem(R.id.rl_answer_details, 3 * 5 + 4).findViewById(R.id.tv_title_score_report);
        assertEquals("答错", wrong.getText().toString());
        assertEquals(camp.getColor(R.color.colorStateDarkLightGround), wrong.getCurrentTextColor());
        camp.findViewById(R.id.iv_knowledge_grasp_camp).performClick();
        // In the grasp list, cell 2 of that row holds the question's label and cell 4 its score, 0
        // for the wrong answer.
        assertEquals("第3题", ((TextView) dialogItem(R.id.rl_topic_details, 3 * 5 + 2)).getText().toString());
        assertEquals("0", ((TextView) dialogItem(R.id.rl_topic_details, 3 * 5 + 4)).getText().toString());

        home.openView("open_evaluation_report", "{\"evaType\":0,\"id\":41,\"categoryId\":2,\"subjectType\":11,\"code\":\"t41\"}");
        // Found among the home's pages: the reports' images add Glide's own fragment after it.
        assertTrue(eventually(() -> pushed(TopicStateReportFragment.class) != null));
        TopicStateReportFragment state = pushed(TopicStateReportFragment.class);
        androidx.recyclerview.widget.RecyclerView rows = state.getView().findViewById(R.id.rcl_root_topic_state);
        assertTrue(eventually(() -> rows.getAdapter() != null));
        // The existing adapter is needed first; the right and wrong counts sit in the row after
        // the header, so the list is scrolled to it before reading.
        rows.scrollToPosition(1); // the figures come after the header
        assertTrue(eventually(() -> text(state.getView(), R.id.tv_right_counts_topic).startsWith("2道")));
        assertTrue(text(state.getView(), R.id.tv_wrong_counts_topic).startsWith("1道"));
        // Down to the homework row, whose two tables keep their header rows on each bind, then to the last row.
        java.util.List<Object> items = ((com.fendadex.think.evaluation.topic.TopicStateReportAdapter) rows.getAdapter()).getItems();
        // indexOf gives -1 when no HomeworkBean is present, and the next assertion fails rather
        // than scrolling to -1.
        int homework = items.indexOf(items.stream().filter(i -> i instanceof com.fendadex.obberen.pad.bean.TopicStateBean.HomeworkBean).findFirst().orElse(null));
        assertTrue(homework > 1);
        rows.scrollToPosition(homework);
        assertTrue(eventually(() -> text(state.getView(), R.id.tv_exercises_report).startsWith("宝贝")));
        // isShown checks that the text is visible as well as bound.
        assertTrue(state.getView().findViewById(R.id.tv_exercises_report).isShown());
        rows.scrollToPosition(items.size() - 1);
        assertTrue(eventually(() -> rows.findViewHolderForAdapterPosition(items.size() - 1) != null));
        // The last row, the steps: its tabs stand, and a tap on STEP2 shows that step's training.
        android.view.View step = rows.findViewHolderForAdapterPosition(items.size() - 1).itemView;
        android.view.View step2 = ((android.view.ViewGroup) step.findViewById(R.id.tab_view_performance)).getChildAt(1);
        // A height above 0 shows that the tab has been laid out before it is tapped.
        assertTrue(step2.getHeight() > 0);
        HomePage.tapOn(step2);
        // The expected text is the first entry of step_two_training in the fragment's resources.
        assertTrue(eventually(() -> text(step, R.id.tv_details_think_topic_project).equals(state.getResources().getStringArray(R.array.step_two_training)[0])));
    }

    /**
     * Searches every fragment of the home's activity, not just the top one, and returns the first
     * of the type that has a view. It returns null when none matches yet, so eventually can keep
     * polling.
     */
    private <T extends androidx.fragment.app.Fragment> T pushed(Class<T> type) {
        for (androidx.fragment.app.Fragment f : home.controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }
}
