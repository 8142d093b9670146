/*
 * Renders the main body of a stage report: a legend of coloured dots, a grid of numbered
 * right/wrong answer marks, a content chart and an ability bar chart. bind stores the evaluation
 * id and then installs AnswerGridAdapter. Each time that adapter renders a cell, it appends an
 * AnswerViewBean to the shared answerViews list. The content chart is a radar chart for three or
 * more items and a grouped bar chart for one or two. Clicking an answer icon reaches onClick,
 * which passes answerViews, the clicked position and resources parsed from the params JSON to the
 * navigator.
 */
package com.fendadex.think.evaluation.stage;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.ParcelableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.widget.chart.RadarChartView;
import com.fendadex.common.widget.chart.RadarItem;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.bean.EvaluationDetailBean;
import com.fendadex.obberen.pad.bean.ReportStageBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class StageReportHolder implements View.OnClickListener {

    private final BarChart abilityChart;
    private final FrameLayout mChartLevelContainer;
    private final GridLayout answerGrid;
    /**
     * JSON text of an EvaluationDetailBean, parsed again on each answer click to get the resource
     * list.
     */
    private String params;
    private BarChart contentChart;
    /**
     * Filled by AnswerGridAdapter as cells render and handed whole to the navigator on click.
     */
    private ArrayList<AnswerViewBean> answerViews;
    private RadarChartView radarChart;
    /**
     * Set in bind and read by addAnswer each time a cell renders.
     */
    private int evdId;
    /**
     * Copied into every AnswerViewBean as its game URL.
     */
    private final String gameUrl;

    StageReportHolder(View v, String baseURl, String params) {
        answerGrid = v.findViewById(R.id.grid_answer_stage);
        mChartLevelContainer = v.findViewById(R.id.fl_chart_level_stage);
        abilityChart = v.findViewById(R.id.bc_ability_stage);
        // onClick only navigates for the R.id.iv_answer_report id, so clicks on this view reach
        // only the tracking call.
        v.findViewById(R.id.tv_answer_video_stage).setOnClickListener(this);
        this.params = params;
        // The legend dots are drawn once here, independent of any bound data.
        bindTips(v);
        gameUrl = baseURl;
    }

    /**
     * The chart is static, with touch, zoom and legend off. The list must be non-null because its
     * size is read before filling, and that size sets the x label count.
     */
    private void setupAbilityChart(List<ReportStageBean.AbilityAnalyseTableBean> model) {
        abilityChart.setBackgroundColor(Color.TRANSPARENT);

        abilityChart.getDescription().setEnabled(false);

        abilityChart.setTouchEnabled(false);

        abilityChart.setDrawBarShadow(false);
        abilityChart.setPinchZoom(false);
        abilityChart.setDrawGridBackground(false);

        abilityChart.getLegend().setEnabled(false);

        styleAxes(abilityChart, model.size());

        fillAbilityBars(abilityChart, model);
    }


    private void showContentChart(List<ReportStageBean.ContentModelBean> model) {
        // A null or empty model leaves the container without a chart.
        if (model == null || model.size() == 0) {
            return;
        }

        // Radar chart for three or more items, grouped bar chart otherwise
        if (model.size() > 2) {
            radarChart = new RadarChartView(mChartLevelContainer.getContext());
            radarChart.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mChartLevelContainer.addView(radarChart);
            setupRadarChart();
            fillRadarChart(model);
        } else {
            contentChart = new BarChart(mChartLevelContainer.getContext());
            contentChart.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The 30dp padding is applied only in the bar-chart branch; the radar chart fills the
            // container unpadded.
            mChartLevelContainer.setPadding(dpToPx(30), dpToPx(30), dpToPx(30), dpToPx(30));
            mChartLevelContainer.addView(contentChart);
            setupContentBarChart(model);
        }

    }


    /**
     * Rounds to the nearest pixel. For example, 13dp at density 1.5 is 19.5, plus 0.5 is 20.0,
     * giving 20px.
     */
    private int dpToPx(float dp) {
        float density = Utils.getApp().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Builds a 13dp filled circle in the given colour, used as the start drawable of each legend
     * label.
     */
    private GradientDrawable createDot(int color) {
        GradientDrawable result = new GradientDrawable();
        result.setSize(dpToPx(13), dpToPx(13));
        result.setShape(GradientDrawable.OVAL);
        result.setColor(color);
        return result;
    }


    /**
     * Mirrors setupAbilityChart, but adds 15 of extra bottom offset. Like that method, it styles
     * the axes first and only then adds data, because fillContentBars overrides some x-axis
     * settings that styleAxes sets.
     */
    private void setupContentBarChart(List<ReportStageBean.ContentModelBean> model) {
        contentChart.setBackgroundColor(Color.TRANSPARENT);

        contentChart.setExtraBottomOffset(15);

        contentChart.getDescription().setEnabled(false);

        contentChart.getLegend().setEnabled(false);
        contentChart.setPinchZoom(false);

        contentChart.setDrawBarShadow(false);
        contentChart.setTouchEnabled(false);
        contentChart.setDrawGridBackground(false);

        styleAxes(contentChart, model.size());

        fillContentBars(contentChart, model);
    }

    private void setupRadarChart() {
        // Five concentric rings, with colours and label text size taken from resources. The text
        // size is passed as a pixel value already converted from 20dp.
        radarChart.setRadarFloorCount(5);
        radarChart.setRadarAxisColor(ColorUtils.getColor(R.color.BG_BFBFBF));
        radarChart.setRadarAreaColor(ColorUtils.getColor(R.color.bg_tran_FDC400));
        radarChart.setRadarLineColor(ColorUtils.getColor(R.color.bg_tran_4EB7F2));
        radarChart.setRadarTextColor(ColorUtils.getColor(R.color.text_title));
        radarChart.setRadarTextSize(dpToPx(20));
    }

    /**
     * Gives each legend label a leading dot. The total-score and get-score dots use bg_4EB7F2 and
     * bg_FDC400, the same colour resources as the max-score and score bar sets in fillAbilityBars.
     */
    private void bindTips(View v) {

        TextView rightAnswerTips = v.findViewById(R.id.tv_tips_right_answer_stage);
        TextView mTvTipsWeakAnswerStage = v.findViewById(R.id.tv_tips_wrong_answer_stage);
        TextView mTvTipsStudyTargetStage = v.findViewById(R.id.tv_tips_study_target_stage);
        TextView mTvTipsAverageTargetStage = v.findViewById(R.id.tv_tips_average_target_stage);
        TextView mTvTipsChildLevelStage = v.findViewById(R.id.tv_tips_child_level_stage);
        TextView mTvTipsTotalScoreStage = v.findViewById(R.id.tv_tips_total_score_stage);
        TextView mTvTipsGetScoreStage = v.findViewById(R.id.tv_tips_get_score_stage);

        rightAnswerTips.setCompoundDrawablesWithIntrinsicBounds(
                createDot(ColorUtils.getColor(R.color.bg_point_right)),
                null, null, null);
        mTvTipsWeakAnswerStage.setCompoundDrawablesWithIntrinsicBounds(
                createDot(ColorUtils.getColor(R.color.bg_point_wrong)),
                null, null, null);
        mTvTipsStudyTargetStage.setCompoundDrawablesWithIntrinsicBounds(
                createDot(ColorUtils.getColor(R.color.bg_BFBFBF)),
                null, null, null);
        mTvTipsAverageTargetStage.setCompoundDrawablesWithIntrinsicBounds(
                createDot(ColorUtils.getColor(R.color.bg_FDC400)),
                null, null, null);
        mTvTipsChildLevelStage.setCompoundDrawablesWithIntrinsicBounds(
                createDot(ColorUtils.getColor(R.color.bg_4EB7F2)),
                null, null, null);
        mTvTipsTotalScoreStage.setCompoundDrawablesWithIntrinsicBounds(
                createDot(ColorUtils.getColor(R.color.bg_4EB7F2)),
                null, null, null);
        mTvTipsGetScoreStage.setCompoundDrawablesWithIntrinsicBounds(
                createDot(ColorUtils.getColor(R.color.bg_FDC400)),
                null, null, null);
    }

    /**
     * Each item carries the user's and everyone's answer percentages. The loop also tracks the
     * largest of all these values for the axis scale. Names must be non-null, since their length
     * sets the span end.
     */
    private void fillRadarChart(List<ReportStageBean.ContentModelBean> model) {

        float maxAxis = 0;
        List<RadarItem> list = new ArrayList<>(model.size());
        for (int i = 0; i < model.size(); i++) {
            float userAnswerP = model.get(i).getUserAnswerP();
            float allAnswerP = model.get(i).getAllAnswerP();

            maxAxis = Math.max(maxAxis, allAnswerP);
            maxAxis = Math.max(maxAxis, userAnswerP);
            String name = model.get(i).getName();

            RadarItem radarItem = new RadarItem(name, userAnswerP, allAnswerP);
            radarItem.setSpanStart(0);
            // The span range covers the whole name, from 0 to its length.
            radarItem.setSpanEnd(name.length());
            list.add(radarItem);
        }

        // A single bold span in the list supplied to the radar view.
        StyleSpan span = new StyleSpan(Typeface.BOLD);

        List<ParcelableSpan> spanList = new ArrayList<>(1);
        spanList.add(span);

        radarChart.setSpanList(spanList);

        // The axis maximum is twice the largest value, so the biggest point reaches half the
        // radius. For example, a largest value of 0.8 gives an axis of 1.6.
        radarChart.setMaxAxis(2 * maxAxis);
        radarChart.setLineFill(true);

        radarChart.setDataList(list);
    }

    /**
     * Two data sets share each x index i: maximum score and the user's score. Unlike
     * fillContentBars, the bars are not grouped, so the user's bar is drawn over the max-score bar
     * at the same x.
     */
    private void fillAbilityBars(BarChart chart, List<ReportStageBean.AbilityAnalyseTableBean> model) {

        List<BarEntry> allYTotalElements = new ArrayList<>();
        List<BarEntry> andYUserElements = new ArrayList<>();

        for (int i = 0; i < model.size(); i++) {
            allYTotalElements.add(new BarEntry(i, model.get(i).getMaxScore()));
            andYUserElements.add(new BarEntry(i, model.get(i).getScore()));
        }


        BarDataSet allTotalSet = new BarDataSet(allYTotalElements, "");
        allTotalSet.setColor(ColorUtils.getColor(R.color.bg_4EB7F2));
        // A value text colour of 0 is fully transparent, which hides the numbers above the bars.
        allTotalSet.setValueTextColor(0);


        BarDataSet userSet = new BarDataSet(andYUserElements, "");
        userSet.setColor(ColorUtils.getColor(R.color.bg_FDC400));
        userSet.setValueTextColor(0);

        BarData data = new BarData(allTotalSet, userSet);
        chart.setData(data);
        chart.getBarData().setBarWidth(0.3f);


        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter() {

            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                if (value < 0) {
                    return "";
                }

                // The label is chosen by rounding the axis value to the nearest bar index and
                // wrapping it into the list. With 3 items, a value of 1.2 gives index 1 and 3.0
                // gives index 0. Negative values get an empty label.
                int pos = Math.round(value) % model.size();
                return model.get(pos).getName();
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        // Bars grow in over 500 ms, and 30 units of extra offset are added on every side.
        chart.animateX(500);

        //距离左边有点距离
        chart.setExtraLeftOffset(30);
        chart.setExtraRightOffset(30);
        //距离下边有点距离
        chart.setExtraBottomOffset(30);
        chart.setExtraTopOffset(30);
        // Pads the x range by half a bar width so the end bars are not clipped. invalidate then
        // forces the redraw with the new data.
        chart.setFitBars(true);
        chart.invalidate();
    }

    /**
     * Shared by both bar charts. The x labels sit at the bottom without grid lines, and len sets
     * the label count without forcing it. The left axis starts at 0 with 20 percent headroom above
     * the tallest bar, and the right axis is turned off.
     */
    private void styleAxes(BarChart chart, int len) {

        XAxis xAxis = chart.getXAxis();
        xAxis.setGranularity(0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(SizeUtils.dp2px(1));
        xAxis.setGridColor(ColorUtils.getColor(R.color.colorInputBackground));
        xAxis.setTextSize(15);
        xAxis.setTextColor(ColorUtils.getColor(R.color.colorTextDarkMiddle));
        xAxis.setAxisLineColor(ColorUtils.getColor(R.color.colorTextDarkMiddle));

        xAxis.setLabelCount(len, false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextSize(14);
        leftAxis.setTextColor(ColorUtils.getColor(R.color.colorTextDarkMiddle));
        leftAxis.setDrawGridLines(true);
        leftAxis.setCenterAxisLabels(true);
        leftAxis.setAxisLineWidth(SizeUtils.dp2px(1));
        leftAxis.setSpaceTop(20f);
        leftAxis.setAxisLineColor(ColorUtils.getColor(R.color.colorTextDarkMiddle));
        leftAxis.setAxisMinimum(0f);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
    }


    /**
     * The everyone and user percentages form two data sets that are grouped side by side per item.
     * The labels returned from this method's formatter depend on the axis range and grouping set
     * below.
     */
    private void fillContentBars(BarChart chart, final List<ReportStageBean.ContentModelBean> model) {

        List<BarEntry> allYTotalElements = new ArrayList<>();
        List<BarEntry> andYUserElements = new ArrayList<>();

        for (int i = 0; i < model.size(); i++) {
            allYTotalElements.add(new BarEntry(i, model.get(i).getAllAnswerP()));
            andYUserElements.add(new BarEntry(i, model.get(i).getUserAnswerP()));
        }


        BarDataSet allTotalSet = new BarDataSet(allYTotalElements, "label A");
        allTotalSet.setColor(ColorUtils.getColor(R.color.colorAssistBackgroundColor));
        allTotalSet.setValueTextColor(0);


        BarDataSet userSet = new BarDataSet(andYUserElements, "label B");
        userSet.setColor(ColorUtils.getColor(R.color.colorTextNumberPrimary));
        userSet.setValueTextColor(0);

        BarData data = new BarData(allTotalSet, userSet);
        chart.setData(data);
        chart.getBarData().setBarWidth(0.3f);

        float groupSpace = 0f;
        float barSpace = 0.05f; // x2 dataset

        XAxis xAxis = chart.getXAxis();
        xAxis.setAxisMinimum(0.0f);
        // getGroupWidth(groupSpace, barSpace) returns 2 × (0.3 + 0.05) + 0.3 = 1.0 here. The axis
        // therefore runs from 0 to the item count, for example 0 to 2 for two items.
        xAxis.setAxisMaximum(chart.getBarData().getGroupWidth(0.3f, barSpace) * model.size());//设置x轴值的个数

        // groupBars takes (fromX, groupSpace, barSpace), so these arguments start the groups at x
        // 0 with 0.3 between groups. That gives each group a width of 1.0, and item i occupies x
        // from i to i + 1.
        chart.groupBars(groupSpace, 0.3f, barSpace);
        // Labels are centred in each group, at x i + 0.5. Flooring that value in the formatter
        // recovers i, so with two items 0.5 maps to 0 and 1.5 maps to 1.
        xAxis.setCenterAxisLabels(true);
        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.ValueFormatter() {

            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                if (value < 0) {
                    return "";
                }

                // Rounding down and wrapping keeps the index inside the list. A negative value gets
                // an empty label.
                int pos = (int) Math.floor(value) % model.size();
                return model.get(pos).getName();
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        chart.animateX(500);
        chart.invalidate();
    }


    /**
     * evdId is stored before the adapter is set, because addAnswer reads it whenever a cell
     * renders. The ability table must be non-null, since setupAbilityChart reads its size.
     */
    public void bind(ReportStageBean stageBean, int evdId) {

        this.evdId = evdId;
        answerGrid.setAdapter(new AnswerGridAdapter(stageBean.getAnswerInfo(), this));

        showContentChart(stageBean.getContentModel());
        setupAbilityChart(stageBean.getAbilityAnalyseTable());
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Only answer icons navigate. Their tag holds the cell position set in getView.
        if (v.getId() == R.id.iv_answer_report) {
            FragmentActivity activity = (FragmentActivity) ActivityUtils.getTopActivity();
            ArrayList<ResourceConfigBean> resources = null;
            // With empty params the resource list stays null. Otherwise the JSON is parsed and the
            // course config rebuilt before the resources are read.
            if (!StringUtils.isEmpty(params)) {
                EvaluationDetailBean detailBean = GsonUtils.fromJson(params, EvaluationDetailBean.class);
                detailBean.reBuildCourseConfig(true);
                detailBean.setParams(params);
                resources = detailBean.getResources();
            }
            KlzzNavigator.getInstance(activity).toHomeworkResults(answerViews, (Integer) v.getTag(), resources);
        }
        // Runs for every click, including ones that do not navigate.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Draws one numbered cell per answer with a tick or cross icon. Each rendered cell also
     * appends its navigation data to the holder's answerViews.
     */
    protected class AnswerGridAdapter extends GridAdapter {

        List<ReportStageBean.AnswerInfoBean> answers;
        View.OnClickListener clickListener;

        AnswerGridAdapter(List<ReportStageBean.AnswerInfoBean> answers, View.OnClickListener mClickListener) {
            this.answers = answers;
            this.clickListener = mClickListener;
            // A non-null answer list replaces answerViews with a new empty list. A null list
            // leaves it as it was, and since getCount is then 0, no cell is ever rendered.
            if (answers != null) {
                answerViews = new ArrayList<>(answers.size());
            }
        }

        /**
         * One entry is appended per getView call, so the list holds cells in the order the grid
         * asks for them.
         */
        private void addAnswer(ReportStageBean.AnswerInfoBean info, int position, boolean answer) {
            AnswerViewBean viewBean = new AnswerViewBean();
            viewBean.setTitle(info.getTargetPointName());
            viewBean.setMineUrl(info.getAnswerImgUrl());
            viewBean.setAnswerUrl(info.getTrueImgUrl());
            viewBean.setPosition(position);
            viewBean.setAnswerResult(answer);
            // The total is the answer count, or 0 for a null list.
            viewBean.setTotal(getCount());
            viewBean.setEvdId(evdId);
            viewBean.setAnswerDesc(info.getCounselorAnalyze());
            viewBean.setGuideVideoPath(info.getGuideVideoPath());
            viewBean.setShowRetry(true);
            viewBean.setGameUrl(gameUrl);
            answerViews.add(viewBean);
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answer_result_report_grid, parent, false);

            TextView mTvIndex = view.findViewById(R.id.tv_answer_report);
            ImageView mIvAnswerIcon = view.findViewById(R.id.iv_answer_report);


            ReportStageBean.AnswerInfoBean info = answers.get(position);

            // Cells are numbered from 1 while positions start at 0.
            mTvIndex.setText(String.valueOf(position + 1));


            // Only a value of exactly 1 counts as correct; every other value shows a cross.
            boolean answer = info.getAnswer() == 1;

            addAnswer(info, position, answer);


            if (answer) {
                mIvAnswerIcon.setImageResource(R.drawable.ic_gou_big);
            } else {
                mIvAnswerIcon.setImageResource(R.drawable.ic_cha_big);
            }

            // The position tag is what onClick reads back. The listener is the StageReportHolder
            // passed in at construction.
            mIvAnswerIcon.setTag(position);
            mIvAnswerIcon.setOnClickListener(clickListener);

            return view;
        }


        @Override
        public int getCount() {
            // A null list gives 0 cells instead of throwing.
            return answers == null ? 0 : answers.size();
        }
    }
}
