/*
 * Fills the header of the camp report from a ReportCampDataBean: the score with a larger trailing
 * unit, the level, answer time, learning tip, correct rate, and right and wrong counts. The
 * constructor looks up all target views once. bindData then formats each value through a string
 * resource, and the styled lines also go through one of the two span builders, which share the
 * highlight colour.
 */
package com.fendadex.think.evaluation.camp;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.ReportCampDataBean;

public class CampHeadHolder {

    private final TextView fractionView;
    private final TextView levelView;
    private final TextView rateView;
    private final TextView rightView;
    private final TextView wrongView;
    private final TextView leakView;
    private final TextView timeView;

    CampHeadHolder(View campHead) {
        this.fractionView=campHead.findViewById(R.id.tv_fraction_camp_head_view);
        this.levelView=campHead.findViewById(R.id.tv_level_camp);
        this.rateView=campHead.findViewById(R.id.tv_rate_camp_head_view);
        this.rightView=campHead.findViewById(R.id.tv_right_camp_head_view);
        this.wrongView=campHead.findViewById(R.id.tv_wrong_camp_head_view);
        this.leakView=campHead.findViewById(R.id.tv_detail_leak_camp);
        this.timeView=campHead.findViewById(R.id.tv_answer_time_camp);
    }

    /**
     * 设置等级的显示
     * */

    private SpannableStringBuilder buildHeadSpan(String text) {
        // Everything from index 3 to the end gets a 30 px size and the highlight colour, so the
        // text must be at least three characters long or setSpan throws; for a 7-character string,
        // characters 3 to 6 are styled.
        int color = fractionView.getContext().getResources().getColor(R.color.color_FFB005);
        SpannableStringBuilder builder=new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpanScore = new ForegroundColorSpan(color);
        AbsoluteSizeSpan sizeSpanScore = new AbsoluteSizeSpan(30);
        builder.setSpan(sizeSpanScore,3,text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(colorSpanScore, 3,text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * 设置开头数字的颜色、大小和粗细，以及其后单位的大小
     * */

    private SpannableStringBuilder buildStyledSpan(String text, int numberSize, int endIndex,boolean unit,boolean bold) {
        int color = fractionView.getContext().getResources().getColor(R.color.color_FFB005);
        SpannableStringBuilder builder=new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpanScore = new ForegroundColorSpan(color);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        AbsoluteSizeSpan sizeSpanScore = new AbsoluteSizeSpan(numberSize);
        AbsoluteSizeSpan unitSpanScore = new AbsoluteSizeSpan(21);
        // Size covers [0, endIndex), while colour and bold cover [0, endIndex + 1), so the
        // character at endIndex is coloured but keeps the default size; with unit set, the single
        // character after it drops to 21 px. The text must then hold at least endIndex + 2
        // characters, and endIndex must not be negative.
        builder.setSpan(sizeSpanScore,0,endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(colorSpanScore, 0,endIndex+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        if (bold)builder.setSpan(styleSpan, 0,endIndex+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//加粗
        if(unit)builder.setSpan(unitSpanScore,endIndex+1,endIndex+2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);//单位
        return builder;
    }

    public void bindData(ReportCampDataBean reportCampDataBean) {
        //设置分数
        SpannableStringBuilder ssb =new SpannableStringBuilder(reportCampDataBean.getScore());
        ssb.append("分");
        AbsoluteSizeSpan sizeSpanUnit = new AbsoluteSizeSpan(SizeUtils.dp2px(52.0F));
        // Only the last character, the appended unit, is resized, here to 52 dp converted to
        // pixels; the score digits keep the view's own size.
        ssb.setSpan(sizeSpanUnit,ssb.length()-1,ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        fractionView.setText(ssb);
        //设置星星的等级计数
        String levelStr = StringUtils.getString(R.string.report_grade_level,reportCampDataBean.getLevel());
        levelView.setText(buildHeadSpan(levelStr));
        //设置答题时间
        timeView.setText(StringUtils.getString(R.string.report_answer_time,reportCampDataBean.getTimeLongSum()));
        //设置遗漏点
        leakView.setText(reportCampDataBean.getLearningTip());
        //设置正确率
        String correctRate= StringUtils.getString(R.string.report_grade_correct,reportCampDataBean.getTrueP()+"%");
        // endIndex is the position of the percent sign, so the number before it is enlarged and
        // the sign itself is coloured and bold.
        rateView.setText(buildStyledSpan(correctRate, 45, correctRate.indexOf("%"),true,true));
        //设置正确总数
        String rightCount= StringUtils.getString(R.string.report_grade_right,reportCampDataBean.getTrueCount());
        // Subtracting one makes endIndex the character just before the line break, so that
        // character is coloured but not enlarged, and the 21 px unit span falls on the break
        // itself.
        rightView.setText(buildStyledSpan(rightCount, 45, rightCount.indexOf("\n") - 1,true,true));
        //设置错误总数
        String wrongCount= StringUtils.getString(R.string.report_grade_wrong,reportCampDataBean.getFalseCount());
        wrongView.setText(buildStyledSpan(wrongCount, 45, wrongCount.indexOf("\n") - 1,true,true));
    }
}
