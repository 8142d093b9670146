/*
 * Binds a parsed ReportCampDataBean to the inflated camp report layout and checks what the views
 * show. This covers the head texts, the answer grid cells with their points, and the radar chart's
 * axis and item labels, which are read through reflection. Two further tests tap the detail icons.
 * When the data each dialog is built from is missing, no dialog opens. A score table shows even
 * without answers, and a right answer's time marks the range it falls in. The helper bound gives
 * each tap test its own shown activity with the grid already measured.
 */
package com.fendadex.think.evaluation.camp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.common.widget.chart.KlzzRadarChartView;
import com.fendadex.common.widget.chart.RadarItem;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.obberen.pad.bean.ReportCampDataBean;
import com.fendadex.think.evaluation.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The camp report's mapping of the report data: head figures, answer grid cells, radar axis and items. */
@RunWith(RobolectricTestRunner.class)
public class CampReportRulesTest {

    @Test
    public void reportDataMapsToHeadGridAndRadar() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_camp_report, null);
        activity.setContentView(root);
        // Three answers, two of them right. The two radar targets have maxima 9 and 12.
        ReportCampDataBean data = new Gson().fromJson("{\"score\":\"75\",\"level\":\"B\",\"trueP\":\"67\",\"trueCount\":2,\"falseCount\":1,"
                + "\"timeLongSum\":\"00:01:30\",\"learningTip\":\"多练习\","
                + "\"answerInfo\":[{\"answer\":1,\"score\":10.0},{\"answer\":1,\"score\":2.5},{\"answer\":0,\"score\":0}],"
                + "\"firstTargetPointArr\":{\"info\":[{\"name\":\"计算\",\"score\":7,\"maxScore\":9},{\"name\":\"图形\",\"score\":4,\"maxScore\":12}]}}",
                ReportCampDataBean.class);
        new CampHeadHolder(root).bindData(data);
        new CampReportView(root).bindData(data, 61);
        // Lets work posted during binding run before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("75分", ((TextView) root.findViewById(R.id.tv_fraction_camp_head_view)).getText().toString());
        assertEquals("2题\n答对", ((TextView) root.findViewById(R.id.tv_right_camp_head_view)).getText().toString());
        assertEquals("67%\n正确率", ((TextView) root.findViewById(R.id.tv_rate_camp_head_view)).getText().toString());

        // Each cell shows the question's points without trailing zeros; a right answer is ticked.
        GridLayout grid = root.findViewById(R.id.grid_view_report);
        // The grid is measured, 800 wide exactly and at most 800 high, before its children are
        // counted; the assertions read the grid after this pass.
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        // One cell per answerInfo entry.
        assertEquals(3, grid.getChildCount());
        // The score 10.0 shows as "10分", and 2.5 keeps its decimal.
        assertEquals("10分", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_rate_report)).getText().toString());
        assertEquals("2.5分", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_rate_report)).getText().toString());

        // The radar's axis is the largest maximum; each item's share is truncated (7 of 9 is 77%).
        KlzzRadarChartView radar = root.findViewById(R.id.radar_camp);
        // The axis is the larger of the maxima 9 and 12.
        assertEquals(12f, (Float) field(radar, "mMaxAxis"), 0f);
        @SuppressWarnings("unchecked") List<RadarItem> items = (List<RadarItem>) field(radar, "mList");
        // 7 / 9 is about 0.778, which shows as 77% rather than 78%. Likewise 4 / 12 shows as 33%.
        assertEquals("计算\n77%", items.get(0).text.toString());
        assertEquals("图形\n33%", items.get(1).text.toString());
    }

    @Test
    public void eachDetailIconWithoutItsOwnDataOpensNothing() {
        // The answer details are built from the score table, the knowledge grasp from the score detail.
        bound("{\"answerInfo\":[{\"answer\":1,\"score\":10}],\"scoreDetail\":[{\"a\":\"计算\",\"b\":\"第1题\",\"c\":\"10\",\"d\":\"10\",\"e\":\"10\"}]}")
                .findViewById(R.id.iv_rate_detail_camp).performClick();
        // The second report has a score table but no score detail, so the knowledge-grasp icon has
        // nothing to show.
        bound("{\"answerInfo\":[{\"answer\":1,\"score\":10}],\"scoreTable\":[[\"题号\",\"答对\",\"答错\"],[\"第1题\",\"10\",\"0\"]]}")
                .findViewById(R.id.iv_knowledge_grasp_camp).performClick();
        // Neither tap may have shown a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateDetailShowsTheTableWithoutAnswersAndMarksADecimalTimeRange() {
        // Without answers the table shows unmarked.
        bound("{\"scoreTable\":[[\"题号\",\"答对\",\"答错\"],[\"第1题\",\"10\",\"0\"],[\"第2题\",\"10\",\"0\"]]}")
                .findViewById(R.id.iv_rate_detail_camp).performClick();
        // Advances the main looper's clock by a second so delayed work posted when the dialog
        // opens has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The table has three rows of three cells, and all nine become adapter items even though
        // no answers are given.
        assertEquals(9, ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rl_answer_details)).getAdapter().getItemCount());

        // A right answer's time marks the range it lies in, decimal bounds too.
        View root = bound("{\"answerInfo\":[{\"answer\":1,\"score\":10,\"timeLong\":20}],"
                + "\"scoreTable\":[[\"题号\",\"用时\",\"答对\",\"答错\"],[\"第1题\",\"10.5-30.5秒\",\"10\",\"0\"]]}");
        root.findViewById(R.id.iv_rate_detail_camp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.rl_answer_details);
        // With four columns, position 5 is row 1's second cell, the 用时 column.
        TextView range = rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.tv_title_score_report);
        assertEquals("10.5-30.5秒", range.getText().toString());
        // The matching range is shown in the marking colour.
        assertEquals(root.getContext().getColor(R.color.colorStateDarkLightGround), range.getCurrentTextColor());
    }

    /** A camp report bound to this data in a shown activity, its answer grid laid out. */
    private static View bound(String json) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_camp_report, null);
        activity.setContentView(root);
        // The 61 here is the same value passed when the first test binds its data.
        new CampReportView(root).bindData(new Gson().fromJson(json, ReportCampDataBean.class), 61);
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.grid_view_report).measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        return root;
    }

    /**
     * Reads a private field of KlzzRadarChartView by reflection. The name must match a field that
     * class declares, or getDeclaredField throws.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = KlzzRadarChartView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
