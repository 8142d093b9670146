/*
 * Builds the charts on a report page from one root view. A horizontal bar chart shows the ability
 * analysis, and either a grouped bar chart (non-VIP) or a radar chart (VIP) is added into a frame
 * for the score analysis. The constructor finds and styles the views and creates one of the two
 * score charts. bindReport must be called afterwards to supply ReportDataBean data, and it chooses
 * the score path by checking whether radarChart was created. The ability table saved by bindReport
 * lets a tap on the knowledge icon open a details dialog; before any bind, that tap does nothing.
 */
package com.fendadex.think.evaluation.old;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.formatter.ValueFormatter;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.fendadex.common.widget.chart.RadarChartView;
import com.fendadex.common.widget.chart.RadarItem;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.ReportDataBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class AbilityReportCharts {

    /**
     * The constructor creates only one of radarChart and scoreChart, so the other stays null;
     * bindReport relies on this null to pick the score path.
     */
    private RadarChartView radarChart;
    private HorizontalBarChart abilityChart;
    private BarChart scoreChart;
    /**
     * Null until bindReport runs; the knowledge-icon click listener checks it before opening the
     * dialog.
     */
    private List<ReportDataBean.AbilityTableBean> abilityTable;

    AbilityReportCharts(View rootView, boolean whetherVipProduct) {
        abilityChart = rootView.findViewById(R.id.bc_ability_report);
        FrameLayout scoreView = rootView.findViewById(R.id.fl_score_report);
        // The dialog is shown on whatever ActivityUtils reports as the top activity, cast to
        // FragmentActivity.
        rootView.findViewById(R.id.iv_result_knowledge_report).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (abilityTable != null) {
                    FragmentActivity activity = (FragmentActivity) ActivityUtils.getTopActivity();
                    new KnowledgeDetailsDialog(activity, abilityTable).buildAndShow();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Only style is set here; the axes and the data of the ability chart are set later in
        // bindAbilityChart.
        configureAbilityChart();

        TextView tvTotalScoreTitle = rootView.findViewById(R.id.tv_ability_total_score_report);
        tvTotalScoreTitle.setText(R.string.report_knowledge_get_score);
        TextView tvGetScoreTitle = rootView.findViewById(R.id.tv_ability_get_score_report);
        tvGetScoreTitle.setText(R.string.report_knowledge_score);
        // Non-VIP products get a grouped max/score bar chart created in code. Its two legend
        // swatches use the same two colours as the bar sets in bindScoreChartData.
        if (!whetherVipProduct) {
            rootView.findViewById(R.id.view_total_score_report)
                    .setBackgroundColor(ContextCompat.getColor(rootView.getContext(), R.color.colorAssistBackgroundColor));
            rootView.findViewById(R.id.view_get_score_report)
                    .setBackgroundColor(ContextCompat.getColor(rootView.getContext(), R.color.colorTextNumberPrimary));

            scoreChart = new BarChart(rootView.getContext());
            FrameLayout.LayoutParams chartParam = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            scoreChart.setLayoutParams(chartParam);
            // 30dp padding on every side of the frame keeps the score chart away from the frame's
            // edges.
            scoreView.setPadding(
                    SizeUtils.dp2px(30),
                    SizeUtils.dp2px(30),
                    SizeUtils.dp2px(30),
                    SizeUtils.dp2px(30));
            scoreView.addView(scoreChart);
            configureScoreChart();
        } else {
            radarChart = new RadarChartView(rootView.getContext());
            FrameLayout.LayoutParams chartParam = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            radarChart.setLayoutParams(chartParam);
            scoreView.addView(radarChart);
            configureRadarChart();
        }
    }

    /**
     * 配置图表样式
     */
    private void configureScoreChart() {
        // 背景
        scoreChart.setBackgroundColor(Color.TRANSPARENT);
        // Adds 15 to the bottom offset, which leaves room under the plot for the x-axis labels,
        // including rotated ones.
        scoreChart.setExtraBottomOffset(15);
        // 不再使用描述文字
        scoreChart.getDescription().setEnabled(false);
        // 不需要图例
        scoreChart.getLegend().setEnabled(false);
        // 缩放(双指)
        scoreChart.setPinchZoom(false);
        // 按下(横着的阴影)
        scoreChart.setDrawBarShadow(false);
        // 禁止拖动
        scoreChart.setTouchEnabled(false);
        // 填充
        scoreChart.setDrawGridBackground(false);
    }

    /**
     * Sets up both axes of the grouped score chart and then binds its data. If the info list is
     * null, the axes are styled with no label count and no data is set.
     */
    private void configureTargetAxes(ReportDataBean.TargetPointAnalyseTableBean targetPointAnalyseTable) {
        List<ReportDataBean.InfoBean> infoList = targetPointAnalyseTable.getInfo();
        XAxis x = scoreChart.getXAxis();
        x.setGranularity(0f);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setDrawGridLines(false);
        x.setCenterAxisLabels(true);
        // With more than 4 items the labels are tilted by -15 degrees so neighbouring names
        // overlap less; 4 or fewer stay level.
        if (infoList != null && infoList.size() > 4) {
            x.setLabelRotationAngle(-15f);
        }
        x.setAxisLineWidth(SizeUtils.dp2px(1));
        x.setGridColor(scoreChart.getContext().getResources().getColor(R.color.colorInputBackground));
        x.setTextSize(13);
        x.setTextColor(scoreChart.getContext().getResources().getColor(R.color.colorTextDarkMiddle));
        x.setAxisLineColor(scoreChart.getContext().getResources().getColor(R.color.colorTextDarkMiddle));
        // The label count equals the item count, and it is forced only when there are 0 or 1
        // items. For example, 5 items give 5 labels that are not forced.
        x.setLabelCount(infoList == null ? 0 : infoList.size(), infoList == null || infoList.size() <= 1);

        YAxis y = scoreChart.getAxisLeft();
        y.setTextSize(14);
        y.setTextColor(scoreChart.getContext().getResources().getColor(R.color.colorTextDarkMiddle));
        y.setDrawGridLines(true);
        y.setCenterAxisLabels(true);
        y.setAxisLineWidth(SizeUtils.dp2px(1));
        y.setSpaceTop(20);
        y.setAxisLineColor(scoreChart.getContext().getResources().getColor(R.color.colorTextDarkMiddle));

        // Scores and maximum scores start from 0, so both bars of a group grow from the same
        // baseline; the right axis is turned off, which leaves a single value axis.
        y.setAxisMinimum(0f);
        scoreChart.getAxisRight().setEnabled(false);

        if (infoList != null) {
            bindScoreChartData(infoList);
        }
    }

    /**
     * 配置图表样式
     */
    private void configureAbilityChart() {
        // 背景
        abilityChart.setBackgroundColor(Color.TRANSPARENT);
        // 不再使用描述文字
        abilityChart.getDescription().setEnabled(false);
        abilityChart.setTouchEnabled(false);
        // 按下(横着的阴影)
        abilityChart.setDrawBarShadow(false);
        // 缩放(双指)
        abilityChart.setPinchZoom(false);
        // 填充
        abilityChart.setDrawGridBackground(false);
    }

    /**
     * Fills the horizontal ability chart. The left axis only supplies grid lines, because its text
     * is transparent. The right axis shows integer values. The x-axis labels are looked up by
     * position in infoList.
     */
    private void bindAbilityChart(ReportDataBean.AbilityAnalyseTableBean abilityAnalyseTable) {
        List<ReportDataBean.InfoBean> infoList = abilityAnalyseTable.getInfo();
        // A null info list leaves the ability chart with its constructor styling and no axes setup
        // or data.
        if (infoList == null) return;

        YAxis y = abilityChart.getAxisLeft();
        y.setTextColor(Color.TRANSPARENT);
        y.setDrawAxisLine(false);
        y.setDrawGridLines(true);
        y.setAxisMinimum(0f);

        YAxis rightAxis = abilityChart.getAxisRight();
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(false);
        rightAxis.setTextSize(14f);
        rightAxis.setAxisMinimum(0f);
        // spaceMin 10 matches the 10-unit step between bars in bindAbilityChartData, and the
        // x-axis label formatter divides by it.
        rightAxis.setSpaceMin(10f);
        rightAxis.setTextColor(abilityChart.getContext().getResources().getColor(R.color.colorTextDarkMiddle));
        rightAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public int getDecimalDigits() {
                return 0;
            }

            @Override
            public String getAxisLabel(float value, com.github.mikephil.charting.components.AxisBase axis) {
                // Negative axis values get no label. Other values are cut to an int, so 12.7 shows
                // as 12.
                if (value < 0) return "";
                return "" + (int) value;
            }
        });

        XAxis x = abilityChart.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setTextColor(abilityChart.getContext().getResources().getColor(R.color.colorTextDarkMiddle));
        x.setTextSize(14f);
        x.setDrawAxisLine(true);
        // One label per item, not forced, so the chart may place labels where it chooses; the
        // formatter below turns each position into a name.
        x.setLabelCount(infoList.size(), false);
        x.setDrawGridLines(false);
        x.setValueFormatter(new ValueFormatter() {
            @Override
            public int getDecimalDigits() {
                return 0;
            }

            @Override
            public String getAxisLabel(float value, com.github.mikephil.charting.components.AxisBase axis) {
                if (value < 0) return "";
                // map the bar position back to the item it belongs to: the bars stand spaceMin (10) apart
                int index = (int) Math.ceil(value / rightAxis.getSpaceMin()) % infoList.size();
                return infoList.get(index).getName();
            }
        });

        // setFitBars pads the x range by half a bar width so the first and last 5-unit-wide bars
        // are not cut off; the 2500 ms animation grows the bars along the value axis.
        abilityChart.setFitBars(true);
        abilityChart.animateY(2500);
        abilityChart.getLegend().setEnabled(false);
        bindAbilityChartData(infoList);
    }

    private void configureRadarChart() {
        radarChart.setRadarFloorCount(5);
        radarChart.setRadarAreaColor(
                ContextCompat.getColor(radarChart.getContext(), R.color.colorPrimaryLightMode));
        radarChart.setRadarAxisColor(
                ContextCompat.getColor(radarChart.getContext(), R.color.colorTextLine));
        radarChart.setRadarLineColor(
                ContextCompat.getColor(radarChart.getContext(), R.color.colorPrimaryLight));
        radarChart.setRadarTextColor(
                ContextCompat.getColor(radarChart.getContext(), R.color.colorTextDarkMiddle));
        radarChart.setRadarTextSpanColor(
                ContextCompat.getColor(radarChart.getContext(), R.color.colorAssistWindowButtonDark));
        radarChart.setRadarTextSize(SizeUtils.dp2px(14));
    }

    private void bindRadarChart(ReportDataBean.TargetPointAnalyseTableBean targetPointAnalyseTable) {
        List<ReportDataBean.InfoBean> infoList = targetPointAnalyseTable.getInfo();
        // Turns each info entry into one radar item labelled with its name and a percentage;
        // infoList is used without a null check.
        List<RadarItem> radarItemList = new ArrayList<>(infoList.size());

        float maxAxis = 0;
        for (int i = 0; i < infoList.size(); i++) {
            float score = infoList.get(i).getScore();
            float maxScore = infoList.get(i).getMaxScore();
            // The radar's outer ring is the largest maxScore of all items. For example, maxima 10,
            // 20 and 15 give an axis of 20.
            maxAxis = Math.max(maxAxis, maxScore);

            // The percentage is cut to an int after scaling. For example, score 7 of max 9 gives
            // 77.77..., which shows as 77%.
            String desc = StringUtils.getString(R.string.report_radar_item,
                    infoList.get(i).getName(), ((int) (score / maxScore * 100)) + "%");
            RadarItem radarItem = new RadarItem(desc, score, maxScore);
            // The highlighted span runs from the first newline in the formatted text to its end,
            // so it relies on the report_radar_item string having a line break. The span is drawn
            // in the radar's span colour.
            radarItem.setSpanStart(desc.indexOf("\n"));
            radarItem.setSpanEnd(desc.length());
            radarItemList.add(radarItem);
        }

        radarChart.setMaxAxis(maxAxis);
        radarChart.setDataList(radarItemList);
    }

    private void bindScoreChartData(final List<ReportDataBean.InfoBean> infoList) {
        // Entries are placed at x = 0, 1, 2, ...; groupBars then moves them into groups, so these
        // x values are only placeholders.
        ArrayList<BarEntry> maxEntries = new ArrayList<>();
        ArrayList<BarEntry> valueEntries = new ArrayList<>();

        for (int i = 0; i < infoList.size(); i++) {
            float idx = (float) i;
            maxEntries.add(new BarEntry(idx, infoList.get(i).getMaxScore()));
            valueEntries.add(new BarEntry(idx, infoList.get(i).getScore()));
        }

        BarDataSet maxBarDataSet = new BarDataSet(maxEntries, "");
        maxBarDataSet.setColor(scoreChart.getContext().getResources().getColor(R.color.colorAssistBackgroundColor));
        maxBarDataSet.setValueTextColor(Color.TRANSPARENT);
        BarDataSet scoreBarDataSet = new BarDataSet(valueEntries, "");
        scoreBarDataSet.setColor(scoreChart.getContext().getResources().getColor(R.color.colorTextNumberPrimary));
        scoreBarDataSet.setValueTextColor(Color.TRANSPARENT);

        // The max set comes first and the score set second, so each group shows the maximum on the
        // left and the score on the right; value texts are transparent to hide the numbers.
        BarData barData = new BarData(maxBarDataSet, scoreBarDataSet);
        scoreChart.setData(barData);
        // The bar width has to be set before getGroupWidth and groupBars, because both use it.
        // Group width = 2 × (0.14 + 0.06) + 0.40 = 0.80.
        scoreChart.getBarData().setBarWidth(0.14f);
        scoreChart.getXAxis().setAxisMinimum(0f);
        // Axis maximum = group width × item count. For example, 3 items give 0.80 × 3 = 2.4, which
        // ends the axis right after the last group.
        scoreChart.getXAxis().setAxisMaximum(scoreChart.getBarData().getGroupWidth(0.40f, 0.06f) * infoList.size());
        // Groups start at x = 0 with groupSpace 0.40 and barSpace 0.06. Group i then covers [0.8i,
        // 0.8(i+1)), and centred labels fall at 0.4, 1.2, 2.0 and so on.
        scoreChart.groupBars(0f, 0.40f, 0.06f);
        scoreChart.getXAxis().setValueFormatter(new ValueFormatter() {
            @Override
            public int getDecimalDigits() {
                return 0;
            }

            @Override
            public String getAxisLabel(float value, com.github.mikephil.charting.components.AxisBase axis) {
                if (value < 0) return "";
                // The label comes from dividing the axis value by the group width (0.8) and
                // wrapping it. With 3 items, 1.2 gives index 1, and 2.0 gives index 2.
                int index = ((int) (value / scoreChart.getBarData().getGroupWidth(0.40f, 0.06f))) % infoList.size();
                return infoList.get(index).getName();
            }
        });
        // A 500 ms animation along x. invalidate redraws the chart with the new data and the new
        // formatter.
        scoreChart.animateX(500);
        scoreChart.invalidate();
    }

    private void bindAbilityChartData(final List<ReportDataBean.InfoBean> infoList) {
        ArrayList<BarEntry> barMaxEntries = new ArrayList<>();
        ArrayList<BarEntry> barValueEntries = new ArrayList<>();
        for (int i = 0; i < infoList.size(); i++) {
            // x---y
            barMaxEntries.add(new BarEntry(i * 10.0f, infoList.get(i).getMaxScore()));
            barValueEntries.add(new BarEntry(i * 10.0f, infoList.get(i).getScore()));
        }

        DataSet<BarEntry> barMaxDataSet = new BarDataSet(barMaxEntries, "DataSet 1");
        barMaxDataSet.setDrawValues(false);
        barMaxDataSet.setColor(abilityChart.getContext().getResources().getColor(R.color.colorStateLightGround));
        DataSet<BarEntry> barValueDataSet = new BarDataSet(barValueEntries, "DataSet2");
        barValueDataSet.setDrawValues(false);
        barValueDataSet.setColor(abilityChart.getContext().getResources().getColor(R.color.colorStateDarkGround));

        // A raw list lets both typed DataSet references be passed to the BarData constructor that
        // takes a list.
        ArrayList dataSets = new ArrayList<>();
        dataSets.add(barMaxDataSet); // 将数据加入数据集
        dataSets.add(barValueDataSet);

        BarData barData = new BarData(dataSets);
        // A bar width of 5 fills half of each 10-unit step, which leaves a gap of 5 between
        // neighbouring bars.
        barData.setBarWidth(5f);
        abilityChart.setData(barData);
    }

    /**
     * Must be called after the constructor. It stores the ability table for the click dialog,
     * fills the ability chart, and then fills whichever score chart the constructor created.
     */
    public void bindReport(ReportDataBean reportData) {
        abilityTable = reportData.getAbilityTable();
        bindAbilityChart(reportData.getAbilityAnalyseTable());

        ReportDataBean.TargetPointAnalyseTableBean targetPointTable = reportData.getTargetPointAnalyseTable();
        // A non-null radarChart means the VIP path. In that case scoreChart is null, so
        // configureTargetAxes must not run.
        if (radarChart != null) {
            bindRadarChart(targetPointTable);
        } else {
            configureTargetAxes(targetPointTable);
        }
    }
}
