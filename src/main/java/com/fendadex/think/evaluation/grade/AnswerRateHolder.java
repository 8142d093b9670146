/*
 * Renders an answer-report section with four parts: a grid of right/wrong marks per question, two
 * bar charts and a learning-tip text. Each chart compares full marks with achieved scores, one for
 * knowledge points and one for abilities. The constructor looks up the views, colours the legend
 * dots and applies fixed chart styling once. bind then installs a grid adapter and, for each table
 * that has items, styles the axes and sets the data. While building cells the adapter appends one
 * AnswerViewBean per cell to the shared answerViews list. A click on a cell's status icon passes
 * that list and the clicked position to the homework-results navigator.
 */
package com.fendadex.think.evaluation.grade;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.bean.ReportDataBean;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 作答报告
 */
public class AnswerRateHolder implements View.OnClickListener{
    private final GridLayout answerGrid;
    private final BarChart knowledgeChart;
    /**
     * Each new AnswerGridAdapter replaces this list when its answers are non-null, and getView
     * fills it, one bean per built cell. onClick passes it on as it stands.
     */
    private ArrayList<AnswerViewBean> answerViews;
    private final BarChart abilityChart;
    private final TextView suggestText;

    AnswerRateHolder(View rootView) {
        answerGrid=rootView.findViewById(R.id.grid_answer_rate);
        knowledgeChart=rootView.findViewById(R.id.bc_knowledge_rate);
        abilityChart=rootView.findViewById(R.id.bc_ability_rate);
        suggestText=rootView.findViewById(R.id.tv_suggest_details_rate);
        bindTipColors(rootView);
        styleKnowledgeChart();
        styleAbilityChart();
    }

    /**
     * Converts dp to pixels with the app's display density, adding 0.5 before truncating so the
     * result rounds to nearest. For example, 15 dp at density 2.0 gives 30.5, which becomes 30.
     */
    private int dp2px(float dpValue) {
        final float scale = Utils.getApp().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private GradientDrawable create(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setSize(dp2px(15), dp2px(15));
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(color);
        return bg;
    }


    /**
     * Applies fixed styling once, from the constructor: no description, legend, bar shadow or grid
     * background. Touch is off, so the chart can't be zoomed or highlighted. Axes and data are set
     * later in bind.
     */
    private void styleAbilityChart() {
        abilityChart.setBackgroundColor(Color.TRANSPARENT);
        abilityChart.getDescription().setEnabled(false);
        abilityChart.setTouchEnabled(false);
        abilityChart.setDrawBarShadow(false);
        abilityChart.setPinchZoom(false);
        abilityChart.setDrawGridBackground(false);
        Legend legend = abilityChart.getLegend();
        legend.setEnabled(false);
    }

    private void styleKnowledgeChart() {
        knowledgeChart.setBackgroundColor(Color.TRANSPARENT);
        // The extra bottom offset leaves room below the bars for the x-axis names.
        knowledgeChart.setExtraBottomOffset(15f);
        Description description = knowledgeChart.getDescription();
        description.setEnabled(false);
        Legend legend = knowledgeChart.getLegend();
        legend.setEnabled(false);
        knowledgeChart.setPinchZoom(false);
        knowledgeChart.setDrawBarShadow(false);
        knowledgeChart.setTouchEnabled(false);
        knowledgeChart.setDrawGridBackground(false);
    }

    /**
     * Draws a 15 dp coloured dot to the left of each legend text. The colours match the chart
     * sets: text_link2 and bg_FDC400 for the knowledge chart's full and achieved bars, and
     * bg_4EB7F2 and bg_FDC400 for the ability chart's.
     */
    private void bindTipColors(View rootView) {
        TextView tipsRight = rootView.findViewById(R.id.tv_tips_right_answer_rate);
        TextView tipsWrong = rootView.findViewById(R.id.tv_tips_wrong_answer_rate);
        TextView tipsAll = rootView.findViewById(R.id.tv_tips_total_rate);
        TextView tipsScore = rootView.findViewById(R.id.tv_tips_score_rate);
        TextView tipsTotalScore = rootView.findViewById(R.id.tv_tips_total_score_rate);
        TextView tipsAbility = rootView.findViewById(R.id.tv_tips_ability_score_rate);
        tipsRight.setCompoundDrawablesWithIntrinsicBounds(create(ColorUtils.getColor(R.color.bg_point_right)), null, null, null);
        tipsWrong.setCompoundDrawablesWithIntrinsicBounds(create(ColorUtils.getColor(R.color.bg_point_wrong)), null, null, null);
        tipsAll.setCompoundDrawablesWithIntrinsicBounds(create(ColorUtils.getColor(R.color.text_link2)), null, null, null);
        tipsScore.setCompoundDrawablesWithIntrinsicBounds(create(ColorUtils.getColor(R.color.bg_FDC400)), null, null, null);
        tipsTotalScore.setCompoundDrawablesWithIntrinsicBounds(create(ColorUtils.getColor(R.color.bg_4EB7F2)), null, null, null);
        tipsAbility.setCompoundDrawablesWithIntrinsicBounds(create(ColorUtils.getColor(R.color.bg_FDC400)), null, null, null);
    }


    /**
     * Plots full marks and achieved score per ability as two sets at the same integer x. Unlike
     * the knowledge chart, these sets are not passed through groupBars, so each pair shares one
     * position at bar width 0.3.
     */
    private void bindAbilityChart(BarChart mAbilityChart, List<ReportDataBean.InfoBean> infos) {
        ArrayList<BarEntry> groupInfo = new ArrayList<>();
        ArrayList<BarEntry> achieve = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {
            groupInfo.add(new BarEntry(i, infos.get(i).getMaxScore()));
            achieve.add(new BarEntry(i, infos.get(i).getScore()));
        }

        BarDataSet set1 = new BarDataSet(groupInfo, "");
        set1.setColor(ColorUtils.getColor(R.color.bg_4EB7F2));
        // Value text colour 0 is fully transparent ARGB, so the numbers above the bars don't show.
        set1.setValueTextColor(0);
        BarDataSet set2 = new BarDataSet(achieve, "");
        set2.setColor(ColorUtils.getColor(R.color.bg_FDC400));
        set2.setValueTextColor(0);
        BarData data = new BarData(set1, set2);
        mAbilityChart.setData(data);
        mAbilityChart.getBarData().setBarWidth(.3f);

        XAxis xAxis = mAbilityChart.getXAxis();
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Negative positions get no label. Positions round to the nearest bar index and wrap
                // modulo the entry count, so every value maps to a real name. For example, 1.8 → index 2.
                if (value < 0) return "";
                int index = Math.round(value) % infos.size();
                return infos.get(index).getName();
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });
        // The extra offsets on all four sides pad the plot area inside the view, and invalidate
        // redraws the chart with the new data.
        mAbilityChart.animateX(500);
        mAbilityChart.setExtraLeftOffset(30f);
        mAbilityChart.setExtraRightOffset(30f);
        mAbilityChart.setExtraBottomOffset(30f);
        mAbilityChart.setExtraTopOffset(30);
        mAbilityChart.setFitBars(true);
        mAbilityChart.invalidate();
    }


    /**
     * Shared axis styling for both charts, which bind calls before setting the data. labelCount is
     * the item count, so the x axis asks for one label per item without forcing it. The left axis
     * starts at 0, steps in whole numbers and keeps 20 percent headroom above the tallest bar; the
     * right axis is hidden.
     */
    private void styleAxes(BarChart chart, int labelCount) {

        XAxis xAxis = chart.getXAxis();
        xAxis.setGranularity(0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(SizeUtils.dp2px(1));
        xAxis.setGridColor(ColorUtils.getColor(R.color.colorInputBackground));
        xAxis.setTextSize(18f);

        xAxis.setTextColor(ColorUtils.getColor(R.color.colorTextDarkMiddle));
        xAxis.setAxisLineColor(ColorUtils.getColor(R.color.colorTextDarkMiddle));

        xAxis.setLabelCount(labelCount, false);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextSize(18f);
        leftAxis.setTextColor(ColorUtils.getColor(R.color.colorTextDarkMiddle));
        leftAxis.setDrawGridLines(true);
        leftAxis.setCenterAxisLabels(true);
        leftAxis.setAxisLineWidth(SizeUtils.dp2px(1));
        leftAxis.setSpaceTop(20);
        leftAxis.setAxisLineColor(ColorUtils.getColor(R.color.colorTextDarkMiddle));
        leftAxis.setAxisMinimum(0);
        leftAxis.setGranularity(1);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
    }
    /**
     * Lays out max and achieved scores as grouped side-by-side bars. Group width is 2 × (barWidth
     * + barSpace) + groupSpace = 2 × 0.35 + 0.3 = 1.0. So with 4 items the x axis ends at 4, and
     * groupBars starting at 0 places group i between i and i + 1.
     */
    private void bindKnowledgeChart(BarChart mKnowledgeChart, List<ReportDataBean.InfoBean> infos) {
        float groupSpace = 0.3f;
        float barSpace = 0.05f;
        float barWidth = 0.3f;

        ArrayList<BarEntry> groupInfo = new ArrayList<>();
        ArrayList<BarEntry> achieve = new ArrayList<>();
        int groupCount = infos.size();

        for (int i = 0; i < groupCount; i++) {
            groupInfo.add(new BarEntry(i, infos.get(i).getMaxScore()));
            achieve.add(new BarEntry(i, infos.get(i).getScore()));
        }

        BarDataSet set1 = new BarDataSet(groupInfo, "label A");
        set1.setDrawValues(false);
        set1.setColor(ColorUtils.getColor(R.color.text_link2));
        set1.setValueTextColor(0);
        BarDataSet set2 = new BarDataSet(achieve, "label B");
        set2.setDrawValues(false);
        set2.setColor(ColorUtils.getColor(R.color.bg_FDC400));
        set2.setValueTextColor(0);

        BarData data = new BarData(set1, set2);
        mKnowledgeChart.setData(data);
        mKnowledgeChart.getBarData().setBarWidth(barWidth);


        // The x range is set from the group width so that it covers exactly groupCount groups once
        // groupBars has moved the entries into place.
        mKnowledgeChart.getXAxis().setAxisMaximum(mKnowledgeChart.getBarData().getGroupWidth(groupSpace, barSpace) * groupCount);
        mKnowledgeChart.groupBars(0, groupSpace, barSpace);
        // Centred labels sit in the middle of each group, which is why the formatter floors the
        // value.
        mKnowledgeChart.getXAxis().setCenterAxisLabels(true);
        mKnowledgeChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value < 0) return "";
                // Negative positions are blank. Indices wrap modulo groupCount so no label reads
                // past the list. For example, with 4 groups, 3.5 → floor 3 → index 3.
                int index = (int) Math.floor(value) % groupCount;
                return infos.get(index).getName();
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });
        mKnowledgeChart.setFitBars(true);
        mKnowledgeChart.setExtraLeftOffset(30f);
        mKnowledgeChart.setExtraRightOffset(30f);
        mKnowledgeChart.animateX(500);
    }

    /**
     * The tip shows as empty text when it is null. A new grid adapter is built on every call,
     * which also resets answerViews. Each chart is styled and filled only when its table exists
     * with at least one item; otherwise the chart keeps its earlier state.
     */
    public void bind(ReportDataBean dataBean, int docId) {
        suggestText.setText(StringUtils.null2Length0(dataBean.getLearningTip()));
        List<ReportDataBean.AnswerInfoBean> answers = dataBean.getAnswerInfo();
        answerGrid.setAdapter(new AnswerGridAdapter(answers, docId, this));
        ReportDataBean.TargetPointAnalyseTableBean targetPointAnalyseTable = dataBean.getTargetPointAnalyseTable();
        if (targetPointAnalyseTable != null && targetPointAnalyseTable.getInfo() != null && targetPointAnalyseTable.getInfo().size() > 0) {
            styleAxes(knowledgeChart, targetPointAnalyseTable.getInfo().size());
            bindKnowledgeChart(knowledgeChart, targetPointAnalyseTable.getInfo());
        }
        ReportDataBean.AbilityAnalyseTableBean abilityAnalyseTable = dataBean.getAbilityAnalyseTable();
        if (abilityAnalyseTable != null && abilityAnalyseTable.getInfo() != null && abilityAnalyseTable.getInfo().size() > 0) {
            styleAxes(abilityChart, abilityAnalyseTable.getInfo().size());
            bindAbilityChart(abilityChart, abilityAnalyseTable.getInfo());
        }
    }


    /**
     * Only a click on a cell's status icon navigates. Its tag holds the position stored in
     * getView, and the position is passed with answerViews to the navigator. The top activity is
     * the host and must be a FragmentActivity for the cast to succeed. Every click, whether it
     * navigates or not, is then reported to the tracker.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_now_rate_report) {
            KlzzNavigator.getInstance((FragmentActivity) ActivityUtils.getTopActivity()).toHomeworkResults(answerViews,  ((Integer) v.getTag()), null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * getView inflates one cell per position and, as a side effect, appends that answer's bean to
     * answerViews. The list therefore lines up with cell positions only when each position is
     * built once, in ascending order.
     */
    protected class AnswerGridAdapter extends GridAdapter {
        List<ReportDataBean.AnswerInfoBean> answers;
        int docId;
        View.OnClickListener clickListener;

        AnswerGridAdapter(List<ReportDataBean.AnswerInfoBean> answers, int docId, View.OnClickListener clickListener) {
            this.answers = answers;
            this.docId = docId;
            this.clickListener = clickListener;
            if (answers != null)
                answerViews = new ArrayList<>(answers.size());
        }

        /**
         * Copies one answer into a bean for the results screen. The description falls back to the
         * counselor analysis when answerDesc is null or empty, and total is the adapter's count.
         */
        private void createAnswerView(ReportDataBean.AnswerInfoBean infoBean, int index, boolean isRight) {
            AnswerViewBean bean = new AnswerViewBean();
            bean.setTitle(infoBean.getTargetPointName());
            bean.setMineUrl(infoBean.getAnswerImgUrl());
            bean.setAnswerUrl(infoBean.getTrueImgUrl());
            bean.setAnswerDesc(TextUtils.isEmpty(infoBean.getAnswerDesc()) ? infoBean.getCounselorAnalyze() : infoBean.getAnswerDesc());
            bean.setPosition(index);
            bean.setAnswerResult(isRight);
            bean.setTotal(getCount());
            bean.setGuideVideoPath(infoBean.getGuideVideoPath());
            answerViews.add(bean);

        }

        @Override
        public View getView(int position, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_correct_rate_report_grid_big_mode, parent, false);
            TextView qIndex = view.findViewById(R.id.tv_now_rate_report);
            ImageView status = view.findViewById(R.id.iv_now_rate_report);

            ReportDataBean.AnswerInfoBean info = answers.get(position);
            String index = String.valueOf(position + 1);
            // Pads one-digit numbers to two digits: position 0 shows "01" and position 11 shows
            // "12".
            qIndex.setText(index.length() > 1 ? index : "0" + index);
            // An answer value of 1 counts as right; any other value shows the cross icon.
            boolean isRight = info.getAnswer() == 1;
            status.setImageResource(isRight ? R.drawable.ic_gou_big : R.drawable.ic_cha_big);
            // The tag carries the position that onClick reads back as an Integer.
            status.setTag(position);
            status.setOnClickListener(clickListener);
            createAnswerView(info, position, isRight);
            return view;
        }

        @Override
        public int getCount() {
            // A null answer list gives zero cells.
            return answers == null ? 0 : answers.size();
        }
    }

}
