/*
 * Fills the maths knowledge-module section from the target-point table. bind draws the items on a
 * radar chart and writes a summary sentence naming the modules flagged strong (goodStatus 1) and
 * those to improve (upStatus 1). With fewer than two items the whole section is hidden instead.
 * The radar's toast view starts hidden and is handed to the chart, which refreshes it with the
 * first item.
 */
package com.fendadex.think.evaluation.grade;

import android.view.View;
import android.widget.TextView;

import com.fendadex.common.widget.chart.KlzzRadarChartView;
import com.fendadex.common.widget.chart.RadarItem;
import com.fendadex.common.widget.chart.RadarToastView;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.ReportDataBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 数学 知识模块
 */

public class MathKnowledgeHolder implements View.OnClickListener {
    private KlzzRadarChartView radarChart;
    private RadarToastView toastView;
    private TextView descText;
    private List<ReportDataBean.InfoBean> infoList;
    /**
     * Chinese numerals for 0 through 10, indexed by the module count in the summary sentence.
     */
    String[] numerals = new String[]{"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private View rootView;


    MathKnowledgeHolder(View rootView) {
        this.rootView=rootView;
        radarChart = rootView.findViewById(R.id.radar_math_knowledge);
        toastView = rootView.findViewById(R.id.radar_math_toast);
        toastView.setVisibility(View.GONE);
        radarChart.setToastView(toastView);
        descText = rootView.findViewById(R.id.tv_math_knowledge_des);
    }


    private String join(List<ReportDataBean.InfoBean> data) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < data.size(); index++) {
            if (index != 0) builder.append("、");
            builder.append(data.get(index).getName());
        }
        return builder.toString();
    }

    /**
     * Builds one RadarItem per module, storing upStatus as the item status along with the name
     * length. The chart is scaled to the largest maxScore: maxima 10, 20 and 15 give an axis of
     * 20. bind's size check guarantees the list is non-empty when its first item is passed to the
     * toast.
     */
    private void setupRadar(List<ReportDataBean.InfoBean> infoList) {
        this.infoList = infoList;
        List<RadarItem> dataList = new ArrayList<>(5);
        float axis = 0;
        ReportDataBean.InfoBean info;
        for (int i = 0; i < infoList.size(); i++) {
            info = infoList.get(i);
            float maxScore = info.getMaxScore();
            float score = info.getScore();
            axis = Math.max(axis, maxScore);
            String name = info.getName();
            RadarItem item = new RadarItem(name, score, maxScore);
            item.status = info.upStatus;
            item.setMode(0);
            item.setNameLength(name.length());
            dataList.add(item);
        }
        radarChart.setMaxAxis(axis);
        radarChart.setDataList(dataList);
        radarChart.refreshToastView(dataList.get(0));

    }

    public void bind(ReportDataBean dataBean, int position) {
        ReportDataBean.TargetPointAnalyseTableBean targetPointAnalyseTable = dataBean.getTargetPointAnalyseTable();
        List<ReportDataBean.InfoBean> infoList = targetPointAnalyseTable.getInfo();
        // A null list, or one with fewer than two items, hides the whole section and skips both
        // the chart and the text.
        if(null==infoList||infoList.size()<=1) {
            rootView.setVisibility(View.GONE);
            return;
        }
        setupRadar(infoList);
        //设置文字，弱项和强项
        List<ReportDataBean.InfoBean> goodInfo = new ArrayList<>();
        List<ReportDataBean.InfoBean> upInfo = new ArrayList<>();
        for (int i = 0; i < infoList.size(); i++) {
            ReportDataBean.InfoBean bean = infoList.get(i);
            if (bean.goodStatus == 1) {
                goodInfo.add(bean);
            }
            if (bean.upStatus == 1) {
                upInfo.add(bean);
            }
        }
        String good = join(goodInfo);
        String target = good.length()>0?(good + "模块掌握得不错，"):good;
        String up = join(upInfo);
        String learn = up.length()>0?(up + "模块有待提升哦"):up;
        // With 5 modules the count reads 五. target and learn are empty when no item is flagged,
        // because their suffixes are added only to non-empty phrases.
        descText.setText("本次自评考查了" + numerals[infoList.size()] + "大知识模块，宝贝的" + target + learn + "。");
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
