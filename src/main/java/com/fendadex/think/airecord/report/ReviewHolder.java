/*
 * Shows the learning tip and a grid of subjects with star medals, and lets the user expand or
 * collapse the grid. bindReview fills the grid and, for more than 12 subjects, caps its height at
 * 360 dp and reveals the more button. The button's listener then flips the height between that cap
 * and WRAP_CONTENT and swaps its icon to match.
 */
package com.fendadex.think.airecord.report;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.airecord.R;
import com.fendadex.obberen.pad.bean.ReportCampDataBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class ReviewHolder {
    private final GridLayout reviewGrid;
    private final TextView leakReportText;
    private final ImageView moreButton;

    ReviewHolder(View contentView) {
        reviewGrid = contentView.findViewById(R.id.gl_review_course);
        leakReportText = contentView.findViewById(R.id.tv_detail_leak_report);
        moreButton = contentView.findViewById(R.id.iv_course_ai_report_graduation_more);

        // The toggle reads the grid's current height as its state: WRAP_CONTENT means expanded, so
        // it collapses to 360 dp, and any other value expands it.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                ViewGroup.LayoutParams layoutParams = reviewGrid.getLayoutParams();
                if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    moreButton.setImageResource(R.drawable.ic_course_ai_report_more);
                    // 360 dp is converted with the display density; for example, density 2.0 gives
                    // 720 px.
                    layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360, moreButton.getResources().getDisplayMetrics());
                } else {
                    moreButton.setImageResource(R.drawable.ic_course_ai_report_more_1);
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                // Setting the params again is what requests a new layout; changing the height
                // field alone would not.
                reviewGrid.setLayoutParams(layoutParams);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    public void bindReview(ReportCampDataBean reportData) {
        leakReportText.setText(reportData.getLearningTip());
        List<ReportCampDataBean.SubjectListBean> subjectList = reportData.getSubjectList();
        // A null or empty subject list leaves the grid and the more button as the layout defines
        // them.
        if (subjectList != null && !subjectList.isEmpty()) {
            SubjectMedalAdapter adapter = new SubjectMedalAdapter(subjectList);
            reviewGrid.setAdapter(adapter);
            // Only lists above 12 get the height cap and the button; with 12 or fewer, the grid
            // keeps its layout height and the button keeps its layout visibility.
            if (subjectList.size() > 12) {
                moreButton.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = reviewGrid.getLayoutParams();
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360F, moreButton.getResources().getDisplayMetrics());
                reviewGrid.setLayoutParams(layoutParams);
            }
        }
    }

    private class SubjectMedalAdapter extends GridAdapter {
        private List<ReportCampDataBean.SubjectListBean> subjects;

        SubjectMedalAdapter(List<ReportCampDataBean.SubjectListBean> subjects) {
            this.subjects = subjects;
        }

        /**
         * Stars 1 to 3 each pick a medal image, and any other value leaves the layout's default
         * image. null2Length0 shows a null subject name as empty text.
         */
        private View bindSubjectItem(View root, TextView title, ImageView icon, ReportCampDataBean.SubjectListBean subject) {
            title.setText(StringUtils.null2Length0(subject.getSubjectName()));
            switch (subject.getStar()) {
                case 1:
                    icon.setImageResource(R.drawable.ic_course_ai_report_star_1);
                    break;
                case 2:
                    icon.setImageResource(R.drawable.ic_course_ai_report_star_2);
                    break;
                case 3:
                    icon.setImageResource(R.drawable.ic_course_ai_report_star_3);
                    break;
            }
            return root;
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            // Each call inflates a fresh cell; no view is reused.
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_congratulate_medal_ai, parent, false);
            TextView title = root.findViewById(R.id.tv_title_medal_list);
            ImageView icon = root.findViewById(R.id.iv_main_medal_list);
            return bindSubjectItem(root, title, icon, subjects.get(position));
        }

        @Override
        public int getCount() {
            return subjects != null ? subjects.size() : 0;
        }
    }
}
