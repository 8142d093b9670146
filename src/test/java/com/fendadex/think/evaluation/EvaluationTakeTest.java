/*
 * Drives one evaluation end to end on top of a signed-in home page. The home opens the evaluation
 * lesson from a built evaluation, and the courseware's notices are replayed through laya: two
 * answered pages and the completion. The test then checks the report activity that starts. That
 * report is checked on its score, its right count and its bar chart, where each label is drawn
 * level with its own bar. It also checks the answer-detail and knowledge dialogs, including the
 * colours that mark wrong and mastered answers.
 */
package com.fendadex.think.evaluation;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.think.evaluation.EvaluationSteps.dialogItem;
import static com.fendadex.think.evaluation.EvaluationSteps.evaluation;
import static com.fendadex.think.evaluation.EvaluationSteps.laya;
import static com.fendadex.think.evaluation.EvaluationSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.evaluation.detail.EvaluationTestFragment;
import com.fendadex.think.evaluation.old.ExaminationReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An evaluation taken from the home's action, through its answers to its report. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTakeTest {
    /**
     * Base64 text that is decoded and written to the file the first page's screenshot notice
     * points at, so that notice names a real, non-empty file.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    /**
     * Built fresh for each test by setUp and closed by tearDown.
     */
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
    public void evaluationLessonIsAnsweredAndOpensItsReport() throws Exception {
        // The evaluation built on the home's server goes to the home as the JSON argument of the
        // evaluation_lesson view.
        home.openView("evaluation_lesson", evaluation(home.server, 31, 4, "res_eva31").toString());
        EvaluationTestFragment test = home.shown(EvaluationTestFragment.class);
        // The page shown must be the one for the id 31 passed to evaluation above.
        assertEquals(31, test.evaluationId);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "answer1.png");
        Files.write(photo.toPath(), Base64.getDecoder().decode(PNG));
        // Page 1 is answered "1" and carries the screenshot written just above.
        laya("{\"cmd\":\"noticeNative\",\"args\":{\"type\":\"captureScreenComplete\",\"data\":{\"filePath\":\"" + photo + "\",\"page\":1,\"submitData\":{\"answer\":\"1\",\"time\":12}}}}");
        // Page 2 is answered "0" with an empty file path, so it arrives with no screenshot. Its
        // wrong answer is what the report's later rows check.
        laya("{\"cmd\":\"noticeNative\",\"args\":{\"type\":\"captureScreenComplete\",\"data\":{\"filePath\":\"\",\"page\":2,\"submitData\":{\"answer\":\"0\",\"time\":20}}}}");
        laya("{\"cmd\":\"noticeNative\",\"args\":{\"type\":\"gdEvaluation\",\"data\":{\"act\":\"complete\"}}}");
        // The report starts asynchronously after the complete notice, so the test polls until an
        // activity has been started.
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExaminationReportActivity.class.getName(), report.getComponent().getClassName());
        ExaminationReportActivity shown = Robolectric.buildActivity(ExaminationReportActivity.class, report).setup().get();
        // This only waits until the score text fills in. The assertion on the next line does the
        // checking.
        eventually(() -> "50分".equals(text(shown, R.id.tv_fraction_report)));
        assertEquals("50分", text(shown, R.id.tv_fraction_report));
        assertTrue(text(shown, R.id.tv_grade_right_report).startsWith("1题"));
        // The ability chart: per question its points (max) and the points got.
        com.github.mikephil.charting.data.BarData chart = ((com.github.mikephil.charting.charts.BarChart) shown.findViewById(R.id.bc_ability_report)).getData();
        // Data set 0 holds each question's maximum: question 2 is worth 50. Data set 1 holds the
        // points got: 50 for the right first answer and 0 for the wrong second one, which gives
        // the 50分 total.
        assertEquals(50f, chart.getDataSets().get(0).getEntryForIndex(1).getY(), 0.01f);
        assertEquals(50f, chart.getDataSets().get(1).getEntryForIndex(0).getY(), 0.01f);
        assertEquals(0f, chart.getDataSets().get(1).getEntryForIndex(1).getY(), 0.01f);
        // Each bar's row is named by its own question: the label drawn at each bar's height.
        com.github.mikephil.charting.charts.BarChart bars = shown.findViewById(R.id.bc_ability_report);
        // The chart is laid out at 600 by 400 so that drawing it places its bars and labels at
        // real positions.
        bars.layout(0, 0, 600, 400);
        java.util.List<Float> barRows = new java.util.ArrayList<>();
        java.util.Map<String, Float> labelRows = new java.util.HashMap<>();
        // This canvas draws nothing. It records each rectangle's vertical centre in draw order,
        // and each text's baseline under its own text.
        bars.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(600, 400, android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(android.graphics.RectF rect, android.graphics.Paint paint) {
                barRows.add(rect.centerY());
            }

            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                labelRows.put(text, y);
            }
        });
        // The first recorded bar and the label 第1题 must sit within half a pixel of the same
        // height, and the same holds for the second bar below.
        assertEquals(barRows.get(0), labelRows.get("第1题"), 0.5f);
        assertEquals(barRows.get(1), labelRows.get("第2题"), 0.5f);
        // 答题详情: the wrong second answer's row (row 2 of five cells) marks its 答错
        shown.findViewById(R.id.iv_rate_detail_report).performClick();
        // With five cells per row, index 2 * 5 + 4 = 14 is the last cell of row 2, counting rows
        // from 0.
        android.widget.TextView wrong = dialogItem(R.id.rl_answer_details, 2 * 5 + 4).findViewById(R.id.tv_title_score_report);
        assertEquals("答错", wrong.getText().toString());
        assertEquals(shown.getColor(R.color.colorStateDarkLightGround), wrong.getCurrentTextColor());
        // the knowledge grasp: the wrong answer's row, numbered from 1, not mastered
        shown.findViewById(R.id.iv_result_knowledge_report).performClick();
        // Item 2 of the knowledge list is expected to be numbered "2" in its topic text, which
        // follows from the 1-based numbering.
        android.view.View row = dialogItem(R.id.rl_knowledge_details, 2);
        assertEquals(shown.getString(R.string.report_topic_index, "2"), text(row, R.id.tv_topic_data));
        assertEquals(shown.getString(R.string.report_not_mastered), text(row, R.id.tv_analysis_data));
        // the right first answer's 已掌握 reads on the white dialog
        android.widget.TextView mastered = dialogItem(R.id.rl_knowledge_details, 1).findViewById(R.id.tv_analysis_data);
        assertEquals(shown.getString(R.string.report_mastered), mastered.getText().toString());
        // A contrast of at least 4.5 against white is the WCAG AA minimum for normal text.
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(mastered.getCurrentTextColor(), android.graphics.Color.WHITE) >= 4.5);
    }
}
