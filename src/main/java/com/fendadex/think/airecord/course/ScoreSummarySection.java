/*
 * Fills the summary block of a course report: totals for operations, learning, stars and study
 * time, plus two grids of got and not-yet-got knowledge points. bind runs bindExpression and then
 * bindGrids. A non-empty point list is flattened by buildTitles into two header labels followed by
 * courseware and point pairs, and is shown by TitleGridAdapter. A null or empty list instead gets
 * a one-column grid holding a single star from StarGridAdapter.
 */
package com.fendadex.think.airecord.course;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.airecord.R;
import com.fendadex.obberen.pad.bean.ReportCampDataBean;

import java.util.ArrayList;
import java.util.List;

public class ScoreSummarySection {

    private final TextView tvOperationTotal;
    private final TextView tvStudyTotal;
    private final TextView tvStarTotal;
    private final TextView tvStudyTimeTotal;
    private final GridLayout gridPoints;
    private final GridLayout gridUnGotPoints;

    ScoreSummarySection(View rootView) {
        this.gridPoints = rootView.findViewById(R.id.gl_get_point_course);
        this.gridUnGotPoints = rootView.findViewById(R.id.gl_wait_title_course);
        this.tvOperationTotal = rootView.findViewById(R.id.tv_operation_total_course);
        this.tvStudyTotal = rootView.findViewById(R.id.tv_study_total_course);
        this.tvStarTotal = rootView.findViewById(R.id.tv_star_total_course);
        this.tvStudyTimeTotal = rootView.findViewById(R.id.tv_study_time_total_course);
    }

    /**
     * Colours the text and sets it to 50px only up to the first newline. The formatted string must
     * contain a newline; otherwise indexOf returns -1 and setSpan throws.
     */
    private SpannableStringBuilder buildTitleSpan(String text) {
        Context context = tvOperationTotal.getContext();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan color = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAssistCourseDecorate));
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(50);
        builder.setSpan(color, 0, text.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(size, 0, text.indexOf("\n"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }


    /**
     * Produces a flat list of cells: two header labels, then one (courseware name, point name)
     * pair per point. For group A with points p1 and p2 the result is 《A》, p1, 《A》, p2. A group
     * with no points adds its name cell and an empty point cell, so the pairs stay aligned.
     * getPointName must not be null.
     */
    private List<String> buildTitles(List<ReportCampDataBean.GotPointBean> groupHeaders) {
        List<String> titles = new ArrayList<>();
        titles.add("课程名称");
        titles.add("知识点");
        for (ReportCampDataBean.GotPointBean header : groupHeaders) {
            String name = header.getCoursewareName();
            titles.add("《" + name + "》");
            List<String> pointNames = header.getPointName();
            if (pointNames.isEmpty()) titles.add("");
            for (int i = 0; i < pointNames.size(); i++) {
                if (i > 0) titles.add("《" + name + "》");
                titles.add(pointNames.get(i));
            }
        }
        return titles;
    }

    /**
     * The study-time line is set as plain text with no spans, unlike the three totals above it.
     */
    private void bindExpression(ReportCampDataBean.ExpressionBean expression) {
        tvOperationTotal.setText(buildTitleSpan(StringUtils.getString(R.string.report_operation_total, expression.getOperation())));
        tvStudyTotal.setText(buildTitleSpan(StringUtils.getString(R.string.report_study_total, expression.getLearn())));
        tvStarTotal.setText(buildTitleSpan(StringUtils.getString(R.string.report_star_total, expression.getScore())));
        tvStudyTimeTotal.setText(StringUtils.getString(R.string.report_study_time_total, expression.getLearnLong()));
    }

    private void bindGrids(List<ReportCampDataBean.GotPointBean> gotPoint, List<ReportCampDataBean.GotPointBean> unGotPoint) {
        if (gotPoint != null && gotPoint.size() > 0) {
            // Both point grids get the same spacing and divider colour; only the adapter's colour
            // flag differs.
            gridPoints.setGridVerticalSpaceAndSkip(0, 0);
            gridPoints.setGridVerticalDividerColor(Color.parseColor("#EDEDEC"));
            gridPoints.setAdapter(new TitleGridAdapter(buildTitles(gotPoint), true));
        } else {
            // Set to one column because StarGridAdapter supplies exactly one cell.
            gridPoints.setGridColumns(1);
            gridPoints.setAdapter(new StarGridAdapter(true));
        }
        if (unGotPoint != null && unGotPoint.size() > 0) {
            gridUnGotPoints.setGridVerticalSpaceAndSkip(0, 0);
            gridUnGotPoints.setGridVerticalDividerColor(Color.parseColor("#EDEDEC"));
            // colored is false here, so this grid's courseware and point cells use the second
            // highlight colour.
            gridUnGotPoints.setAdapter(new TitleGridAdapter(buildTitles(unGotPoint), false));
        } else {
            gridUnGotPoints.setGridColumns(1);
            gridUnGotPoints.setAdapter(new StarGridAdapter(false));
        }
    }

    public void bind(ReportCampDataBean reportData) {
        bindExpression(reportData.getExpression());
        bindGrids(reportData.getGotPoint(), reportData.getUnGotPoint());
    }

    protected class TitleGridAdapter extends GridAdapter {

        private List<String> titles;
        private boolean colored;

        /**
         * colored chooses between the two highlight colours for every cell after the two header
         * labels.
         */
        TitleGridAdapter(List<String> titles, boolean colored) {
            this.titles = titles;
            this.colored = colored;
        }

        @Override
        public View getView(int i, ViewGroup parent) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_title_grid, parent, false);
            TextView textView = convertView.findViewById(R.id.tv_title_grid);
            textView.getPaint().setFakeBoldText(true);
            textView.setText(titles.get(i));
            // Indexes 0 and 1 are the header labels from buildTitles and use the hint colour.
            // Every later cell uses color_5DAFEF when colored is true and color_EFBD5D otherwise.
            textView.setTextColor(i > 1 ? ContextCompat.getColor(parent.getContext(), colored ? R.color.color_5DAFEF : R.color.color_EFBD5D) : ContextCompat.getColor(parent.getContext(), R.color.colorTextHintBlack));
            return convertView;
        }

        @Override
        public int getCount() {
            return titles != null ? titles.size() : 0;
        }
    }

    protected class StarGridAdapter extends GridAdapter {

        private final boolean showFilled;

        StarGridAdapter(boolean showFilled) {
            this.showFilled = showFilled;
        }

        @Override
        public View getView(int i, ViewGroup parent) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img_star_grid, parent, false);
            ImageView ivStar = convertView.findViewById(R.id.iv_star_grid);
            // showFilled picks icon_star_normal when true and icon_star_press when false; the
            // got-point grid passes true.
            ivStar.setImageResource(showFilled ? R.drawable.icon_star_normal : R.drawable.icon_star_press);
            return convertView;
        }

        @Override
        public int getCount() {
            // Always one cell, matching the one-column setting in bindGrids.
            return 1;
        }
    }
}
