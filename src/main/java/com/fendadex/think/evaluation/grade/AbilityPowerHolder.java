/*
 * Fills an ability-analysis section from a ReportDataBean. bind hands the ability table's items to
 * a GradientBarChart and builds a one-sentence summary from the same items. Items with goodStatus
 * 1 go into the strong-points phrase and items with upStatus 1 go into the needs-improvement
 * phrase, so one item can land in both. A click is only reported to the Sensors Data tracker.
 */
package com.fendadex.think.evaluation.grade;

import android.view.View;
import android.widget.TextView;

import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.ReportDataBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 能力分析
 */
public class AbilityPowerHolder implements View.OnClickListener {
    private TextView descText;
    private GradientBarChart powerChart;

    AbilityPowerHolder(View rootView) {
        descText = rootView.findViewById(R.id.tv_math_power_des);
        powerChart = rootView.findViewById(R.id.bc_math_power);
        setup();
    }

    private void setup() {

    }

    /**
     * Joins item names with the Chinese enumeration comma and puts no separator before the first
     * name. Names A, B and C give "A、B、C", and an empty list gives an empty string.
     */
    private String join(List<ReportDataBean.InfoBean> data) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < data.size(); index++) {
            if (index != 0) builder.append("、");
            builder.append(data.get(index).getName());
        }
        return builder.toString();
    }

    public void bind(ReportDataBean dataBean, int position) {
        ReportDataBean.AbilityAnalyseTableBean abilityAnalyseTable = dataBean.getAbilityAnalyseTable();
        List<ReportDataBean.InfoBean> infoList = abilityAnalyseTable.getInfo();
        // A missing or empty list returns before any view is touched, so the chart and the text
        // keep whatever they showed before.
        if (infoList == null || infoList.size() == 0) return;
        powerChart.setData(infoList);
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
        // Each phrase gets its suffix only when it is non-empty. With no strong items, the
        // sentence goes straight from the prefix to the weak ones.
        String target = good.length()>0?(good + "表现良好，"):good;
        String up = join(upInfo);
        String learn = up.length()>0?(up + "有待提升哦"):up;
        descText.setText("根据本次自评结果，宝贝的" + target + learn + "。");
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
