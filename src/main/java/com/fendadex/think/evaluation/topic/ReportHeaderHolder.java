/*
 * Binds the report header: the current user's avatar, the test name, the correct rate, the right
 * and wrong counts, and the total answer time. Each rate or count string comes from a string
 * resource. buildHighlightText then colours, bolds and enlarges its leading number, and it finds
 * the number's end by searching the formatted text for a marker character.
 */
package com.fendadex.think.evaluation.topic;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.ReportTopicDataBean;
import com.fendadex.obberen.pad.bean.UserBeanDoKV;

public class ReportHeaderHolder {
    private final TextView topicView;
    private final TextView gradeRateView;
    private final TextView rightCountView;
    private final TextView wrongCountView;
    private final TextView answerTimeView;
    private final ImageView headFlagView;

    ReportHeaderHolder(View view) {
        topicView = view.findViewById(R.id.tv_test_topic);
        gradeRateView = view.findViewById(R.id.tv_grade_rate_report);
        rightCountView = view.findViewById(R.id.tv_grade_right_report);
        wrongCountView = view.findViewById(R.id.tv_grade_wrong_report);
        answerTimeView = view.findViewById(R.id.tv_answer_time_camp);
        headFlagView = view.findViewById(R.id.iv_head_topic_flag);
    }

    /**
     * Colour covers characters 0 through startIndex, while bold and size stop one character
     * earlier. For 80%正确率 with startIndex 2 (the percent sign), 80% is coloured but only 80 is
     * bold and enlarged. If the marker is missing, indexOf returns -1 and the span end goes
     * negative, which setSpan rejects. The size argument is in pixels.
     */
    private SpannableStringBuilder buildHighlightText(String text, int color, int size, int startIndex) {
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size);
        spannableBuilder.setSpan(colorSpan, 0, startIndex + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableBuilder.setSpan(boldSpan, 0, startIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableBuilder.setSpan(sizeSpan, 0, startIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableBuilder;
    }

    public void bindHeader(ReportTopicDataBean data) {
        RequestOptions options = new RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.ic_report_head);
        // The avatar path comes from the stored user record; Glide shows the placeholder until the
        // image loads and crops the result to a circle.
        String avatarPath = UserBeanDoKV.newInstance().getData().getAvatarPath();
        Glide.with(ActivityUtils.getTopActivity())
                .load(avatarPath)
                .apply(options)
                .into(headFlagView);
        // null2Length0 turns a null name into an empty string so the formatted title never shows
        // null.
        topicView.setText(StringUtils.getString(R.string.report_test_topic, StringUtils.null2Length0(data.getName())));
        String gradeCorrect = StringUtils.getString(R.string.report_grade_correct, data.getTrueP() + "%");
        gradeRateView.setText(buildHighlightText(gradeCorrect, ColorUtils.getColor(R.color.color_5DAFEF), 52, gradeCorrect.indexOf("%")));
        String gradeRight = StringUtils.getString(R.string.report_grade_right, String.valueOf(data.getTrueCount()));
        // Passing one less than the newline index stops bold and size before the last character of
        // the first line, which the colour span still covers. For 5题\n答对, only 5 is bold and
        // enlarged while 题 is only coloured.
        rightCountView.setText(buildHighlightText(gradeRight, ColorUtils.getColor(R.color.color_8D8F90), 38, gradeRight.indexOf("\n") - 1));
        String gradeWrong = StringUtils.getString(R.string.report_grade_wrong, String.valueOf(data.getFalseCount()));
        wrongCountView.setText(buildHighlightText(gradeWrong, ColorUtils.getColor(R.color.color_8D8F90), 38, gradeWrong.indexOf("\n") - 1));
        answerTimeView.setText(StringUtils.getString(R.string.report_answer_time, data.getTimeLongSum()));
    }
}
