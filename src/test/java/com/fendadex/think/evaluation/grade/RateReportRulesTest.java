/*
 * Inflates the rate report, fills its demo-info stub and wires a ShowAwayHolder to it. The test
 * then sends it a click on a label and on an arrow. Each click must switch that block's label to
 * the put-away text and lift its text's line limit.
 */
package com.fendadex.think.evaluation.grade;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendadex.think.evaluation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rate report's expandable texts: a tap on a label or its arrow shows that text in full and the label offers to put it away. */
@RunWith(RobolectricTestRunner.class)
public class RateReportRulesTest {

    @Test
    public void tapOnLabelOrArrowExpandsItsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_rate_report, null);
        // The demo-info layout is inflated into the stub frame and attached to it, so the views
        // the holder looks up exist.
        LayoutInflater.from(activity).inflate(R.layout.view_stub_rate_report_demo_info, (FrameLayout) root.findViewById(R.id.fl_stub_demo_info), true);
        activity.setContentView(root);
        ShowAwayHolder holder = new ShowAwayHolder(root);

        // The click goes straight to the holder's onClick with the tapped view, not through
        // performClick.
        holder.onClick(root.findViewById(R.id.tv_show_away_rate));
        assertEquals(activity.getString(R.string.common_put_away), ((TextView) root.findViewById(R.id.tv_show_away_rate)).getText().toString());
        // Integer.MAX_VALUE as the maximum line count means the text is no longer cut short.
        assertEquals(Integer.MAX_VALUE, ((TextView) root.findViewById(R.id.tv_why_rate)).getMaxLines());
        // A tap on the study block's arrow must have the same effect as a tap on its label.
        holder.onClick(root.findViewById(R.id.iv_study_show_away_rate));
        assertEquals(activity.getString(R.string.common_put_away), ((TextView) root.findViewById(R.id.tv_study_show_away_rate)).getText().toString());
        assertEquals(Integer.MAX_VALUE, ((TextView) root.findViewById(R.id.tv_study_result_rate)).getMaxLines());
    }
}
