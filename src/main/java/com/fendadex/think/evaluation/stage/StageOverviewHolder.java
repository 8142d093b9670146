/*
 * Fills the stage report summary from a ReportStageBean: a circular progress view for the correct
 * rate, four two-line stat blocks for level, correct count, wrong count and time, and a sentence
 * with the over percentage. bind does all the work, and formatRate trims floats for both the
 * progress value and the sentence.
 */
package com.fendadex.think.evaluation.stage;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.widget.CirCleScheduleProgressView;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.ReportStageBean;

public class StageOverviewHolder {

    private final CirCleScheduleProgressView progressView;
    private final TextView overText;
    private final TextView levelText;
    private final TextView correctText;
    private final TextView errorText;
    private final TextView timeText;

    StageOverviewHolder(View rootView) {
        progressView = rootView.findViewById(R.id.progress_stage);
        overText = rootView.findViewById(R.id.tv_over_text_stage);
        levelText = rootView.findViewById(R.id.tv_eva_level_stage);
        correctText = rootView.findViewById(R.id.tv_correct_question_stage);
        errorText = rootView.findViewById(R.id.tv_error_question_stage);
        timeText = rootView.findViewById(R.id.tv_time_long_stage);
    }

    private int dp2px(float dp) {
        float scale = Utils.getApp().getResources().getDisplayMetrics().density;

        return (int) (dp * scale + 0.5f);
    }

    /**
     * Trailing zeros and a bare decimal point are removed, so 85.0 becomes "85" and 100.0 becomes
     * "100". If more than one decimal digit remains, only the last character is dropped, so 85.25
     * becomes "85.2" but 85.125 becomes "85.12". This cuts digits off rather than rounding.
     */
    private String formatRate(float value) {
        String format = String.valueOf(value);
        //判断是否含小数点
        if (format.indexOf(".") > 0) {
            //正则表达
            format = format.replaceAll("0+?$", "");//去掉后面无用的零
            format = format.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
        }
        //小数多于一位时去掉最后一位
        if (format.contains(".") && format.substring(format.indexOf(".")).length() > 2) {
            format = format.substring(0, format.length() - 1);
        }
        return format;
    }

    public void bind(ReportStageBean bean) {
        // The rate goes through formatRate and back to a float, so the progress view gets the
        // trimmed value, e.g. 85.25 is drawn as 85.2.
        progressView.setProgress(Float.valueOf(formatRate(bean.getCorrectRate())));
        progressView.showDelay(500);

        // In SpanUtils each setFontSize and setBold styles the segment appended just before it, so
        // the value line is large and bold while the label line keeps the default style.
        SpanUtils.with(levelText)
                .append(bean.getStep() + "\n")
                .setFontSize(dp2px(36))
                .setBold()
                .append(StringUtils.getString(R.string.report_stage_eva_level))
                .create();
        SpanUtils.with(correctText)
                .append(String.valueOf(bean.getTrueCount()))
                .setFontSize(dp2px(36))
                .setBold()
                .append("题\n")
                .setFontSize(dp2px(20))
                .setBold()
                .append(StringUtils.getString(R.string.report_stage_correct_question))
                .create();
        SpanUtils.with(errorText)
                .append(String.valueOf(bean.getFalseCount()))
                .setFontSize(dp2px(36))
                .setBold()
                .append("题\n")
                .setFontSize(dp2px(20))
                .setBold()
                .append(StringUtils.getString(R.string.report_stage_error_question))
                .create();
        SpanUtils.with(timeText)
                .append(bean.getTimeLongSum() + "\n")
                .setFontSize(dp2px(36))
                .setBold()
                .append(StringUtils.getString(R.string.report_stage_time_long))
                .create();

        //超过比例小于10或者正确率小于60时不显示超过比例的语句
        if (bean.getOver() < 10 || bean.getCorrectRate() < 60) {
            overText.setVisibility(View.INVISIBLE);
            return;
        }

        String over = formatRate(bean.getOver());
        String cont = StringUtils.getString(R.string.report_stage_over_text, over);
        // The template is split at the first occurrence of the formatted value, which is shown
        // with "%" in yellow between two 10-pixel spaces.
        SpanUtils.with(overText)
                .append(cont.substring(0, cont.indexOf(over)))
                .appendSpace(10)
                .append(over + "%")
                .setForegroundColor(ColorUtils.getColor(R.color.text_yellow_tips))
                .appendSpace(10)
                .append(cont.substring(cont.indexOf(over) + over.length()))
                .create();
    }
}
