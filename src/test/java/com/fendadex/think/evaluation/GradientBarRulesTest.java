/*
 * Places a GradientBarChart in a 1000 by 800 frame and feeds it three bars parsed from JSON. It
 * then checks the bars' even spacing, that no child still wants a layout, and that heights scale
 * against the largest maximum. A second data set must replace the bars rather than add to them.
 * Each bar is a GradientBarItem, whose background and fill views are reached through the two
 * helpers.
 */
package com.fendadex.think.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fendadex.obberen.pad.bean.ReportDataBean;
import com.fendadex.think.evaluation.grade.GradientBarChart;
import com.fendadex.think.evaluation.grade.GradientBarItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The grade report's bar chart: bars scaled to the largest maximum, spaced evenly, laid out once and for all. */
@RunWith(RobolectricTestRunner.class)
public class GradientBarRulesTest {

    @Test
    public void barsScaleToTheLargestMaximumAndTheLayoutSettles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        GradientBarChart chart = new GradientBarChart(activity);
        frame.addView(chart, new FrameLayout.LayoutParams(1000, 800));
        activity.setContentView(frame);
        chart.setData(info("[{\"name\":\"计算\",\"maxScore\":10,\"percent\":0.5},{\"name\":\"图形\",\"maxScore\":20,\"percent\":1},{\"name\":\"应用\",\"maxScore\":40,\"percent\":0.25}]"));
        // Runs the main looper's pending tasks so the chart's posted layout work is done before it
        // is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup bars = (ViewGroup) chart.getChildAt(0);
        // The bars live in the chart's first child: one child per item plus the baseline.
        assertEquals(4, bars.getChildCount()); // three bars and the baseline
        View first = bars.getChildAt(0), second = bars.getChildAt(1);
        // The width left after three bars is split into six half-gaps. For example, bars 200 wide
        // give (1000 - 600) / 6 = 66 with integer division. The first bar's left margin is one
        // half-gap, and each later bar's is a full gap of two.
        int half = (1000 - first.getMeasuredWidth() * 3) / 6;
        assertEquals(half, ((ViewGroup.MarginLayoutParams) first.getLayoutParams()).leftMargin);
        assertEquals(half * 2, ((ViewGroup.MarginLayoutParams) second.getLayoutParams()).leftMargin);
        for (int i = 0; i < bars.getChildCount(); i++) {
            assertFalse("child " + i + " still asks for a layout", bars.getChildAt(i).isLayoutRequested());
        }

        // Background heights go as the maxima (10 : 20 : 40); the fill is the percent of it.
        int full = background(bars, 2).height;
        // Bar 0 has maximum 10, so 10 / 40 gives a quarter of full. The delta of 1 allows for
        // rounding to whole pixels.
        assertEquals(full / 4, background(bars, 0).height, 1);
        assertEquals(full / 2, background(bars, 1).height, 1);
        // Bar 2's percent is 0.25, so its fill is a quarter of its own background, which is the
        // full height.
        assertEquals(full / 4, fill(bars, 2).height, 1);
        // Bar 1's percent is 1, so its fill matches its background exactly.
        assertEquals(background(bars, 1).height, fill(bars, 1).height);

        // A second data set replaces the bars: one bar and the baseline.
        chart.setData(info("[{\"name\":\"计算\",\"maxScore\":10}]"));
        // Only one bar and the baseline remain, so setData clears the earlier bars first.
        assertEquals(2, bars.getChildCount());
    }

    /**
     * Gson fills the bean list from JSON. The TypeToken keeps the generic element type.
     */
    private static List<ReportDataBean.InfoBean> info(String json) {
        return new Gson().fromJson(json, new TypeToken<List<ReportDataBean.InfoBean>>() {}.getType());
    }

    private static ViewGroup.LayoutParams background(ViewGroup bars, int i) {
        return ((GradientBarItem) bars.getChildAt(i)).findViewById(R.id.bg_chart_item).getLayoutParams();
    }

    private static ViewGroup.LayoutParams fill(ViewGroup bars, int i) {
        return ((GradientBarItem) bars.getChildAt(i)).findViewById(R.id.fore_chart_item).getLayoutParams();
    }
}
