/*
 * Fills the study summary and knowledge-point parts of the report from a ReportCampDataBean. The
 * constructor looks up each view once from the shared content view. bind writes the expression
 * figures, builds the mastered and not-yet-mastered point grids, and sets the finishing and
 * encouragement texts. Both grids use PointTextAdapter over flat label lists made by
 * buildPointLabels, and the adapter's mode flag picks the cell icon.
 */
package com.fendadex.think.airecord.report;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.airecord.R;
import com.fendadex.obberen.pad.bean.ReportCampDataBean;

import java.util.ArrayList;
import java.util.List;

public class PointSummaryHolder {
    private final GridLayout masterGrid;
    private final GridLayout defectGrid;
    private final TextView operationTotalText;
    private final TextView studyTotalText;
    private final TextView starTotalText;
    private final TextView studyTimeTotalText;
    private final TextView studyOverText;
    private final TextView encourageText;
    private ViewGroup pointContainer;
    private ViewGroup waitTitleContainer;
    private TextView masterTitleText;
    private TextView defectTitleText;
    private ImageView masterIcon;
    private ImageView defectIcon;

    PointSummaryHolder(View contentView) {
        pointContainer = contentView.findViewById(R.id.fl_get_point_course);
        waitTitleContainer = contentView.findViewById(R.id.ll_wait_title_course);
        masterGrid = contentView.findViewById(R.id.gl_get_point_course);
        defectGrid = contentView.findViewById(R.id.gl_wait_title_course);
        masterTitleText = contentView.findViewById(R.id.tv_get_point_course_title);
        defectTitleText = contentView.findViewById(R.id.tv_wait_title_course_title);
        masterIcon = contentView.findViewById(R.id.iv_get_point_course);
        defectIcon = contentView.findViewById(R.id.iv_wait_title_course);

        //学习报告
        operationTotalText = contentView.findViewById(R.id.tv_operation_total_course);
        studyTotalText = contentView.findViewById(R.id.tv_study_total_course);
        starTotalText = contentView.findViewById(R.id.tv_star_total_course);
        studyTimeTotalText = contentView.findViewById(R.id.tv_study_time_total_course);
        studyOverText = contentView.findViewById(R.id.tv_study_over_course);
        encourageText = contentView.findViewById(R.id.tv_study_over_encourage);
    }

    /**
     * Flattens each point's name list into one label per name, prefixed by its courseware name in
     * 《》. For example, courseware A with names x and y gives "《A》x" and "《A》y", so the label count
     * can exceed the number of points.
     */
    private List<String> buildPointLabels(List<ReportCampDataBean.GotPointBean> points) {
        List<String> texts = new ArrayList<>();
        for (ReportCampDataBean.GotPointBean point : points) {
            List<String> pointNames = point.getPointName();
            for (int pi = 0; pi < pointNames.size(); pi++) {
                texts.add("《" + point.getCoursewareName() + "》" + pointNames.get(pi));
            }
        }
        return texts;
    }

    /**
     * Operation, work time and score are shown as plain numbers.
     */
    private void bindExpression(ReportCampDataBean.ExpressionBean expression) {
        operationTotalText.setText(String.valueOf(expression.getOperation()));
        studyTotalText.setText(String.valueOf(expression.getWorkTime()));
        starTotalText.setText(String.valueOf(expression.getScore()));
        // Only the part before the first colon is shown, parsed as an integer so leading zeros
        // drop; for example, "02:30" shows 2. A non-numeric first part throws
        // NumberFormatException.
        String[] worksTimes = expression.getLearnLong().split(":");
        studyTimeTotalText.setText(String.valueOf(Integer.parseInt(worksTimes[0])));
    }

    private void bindPoints(List<ReportCampDataBean.GotPointBean> gotPoints, List<ReportCampDataBean.GotPointBean> unGotPoints) {
        if (gotPoints != null && gotPoints.size() > 0) {

            // Both grids get the same zero spacing and divider color. The mastered grid passes
            // true to its adapter for the master icon, and the defect grid passes false for the
            // defects icon.
            masterGrid.setGridVerticalSpaceAndSkip(0, 0);
            masterGrid.setGridVerticalDividerColor(Color.parseColor("#EDEDEC"));
            List<String> masterPoints = buildPointLabels(gotPoints);
            masterGrid.setAdapter(new PointTextAdapter(masterPoints, true));
            // The header counts labels, not points, so it matches the number of grid cells.
            masterTitleText.setText(masterPoints.size() + "个");
        } else {
            // With no mastered points, the title, icon and grid are all set to GONE instead of
            // showing an empty grid.
            masterTitleText.setVisibility(View.GONE);
            masterIcon.setVisibility(View.GONE);
            masterGrid.setVisibility(View.GONE);
        }

        if (unGotPoints != null && unGotPoints.size() > 0) {

            defectGrid.setGridVerticalSpaceAndSkip(0, 0);
            defectGrid.setGridVerticalDividerColor(Color.parseColor("#EDEDEC"));
            List<String> defectPoints = buildPointLabels(unGotPoints);
            defectGrid.setAdapter(new PointTextAdapter(defectPoints, false));
            defectTitleText.setText(defectPoints.size() + "个");
        } else {
            defectTitleText.setVisibility(View.GONE);
            defectIcon.setVisibility(View.GONE);
            defectGrid.setVisibility(View.GONE);
        }
        // An empty mastered list shows the wait-title container, and an empty defect list shows
        // the point container. When both lists have items, neither container's visibility is
        // changed here.
        if (gotPoints == null || gotPoints.isEmpty())
            waitTitleContainer.setVisibility(View.VISIBLE);
        if (unGotPoints == null || unGotPoints.isEmpty())
            pointContainer.setVisibility(View.VISIBLE);
    }

    public void bind(ReportCampDataBean reportData) {
        bindExpression(reportData.getExpression());
        bindPoints(reportData.getGotPoint(), reportData.getUnGotPoint());
        studyOverText.setText(reportData.getOver());
        // The server's encouragement text is shown after a fixed prefix string.
        encourageText.setText("的同学，" + reportData.getEncourage());
    }

    /**
     * Builds one cell per label from item_text_title_grid_now, with bold text and an icon chosen
     * by masterMode; a null list yields zero cells.
     */
    protected class PointTextAdapter extends GridAdapter {

        private List<String> texts;
        private boolean masterMode;

        PointTextAdapter(List<String> texts, boolean master) {
            this.texts = texts;
            this.masterMode = master;
        }

        @Override
        public View getView(int position, ViewGroup root) {
            View child = LayoutInflater.from(root.getContext()).inflate(R.layout.item_text_title_grid_now, root, false);
            TextView titleView = child.findViewById(R.id.tv_title_grid);
            // Fake bold is set on the paint, so the label renders bold without needing a bold
            // typeface.
            titleView.getPaint().setFakeBoldText(true);
            titleView.setText(texts.get(position));
            ImageView icon = child.findViewById(R.id.iv_title_grid);
            icon.setImageResource(masterMode ? R.drawable.ic_course_ai_report_master : R.drawable.ic_course_ai_report_defects);
            return child;
        }

        @Override
        public int getCount() {
            return texts != null ? texts.size() : 0;
        }
    }
}
