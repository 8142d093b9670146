/*
 * Fills the report header: the correct-rate progress ring, the right and wrong question counts,
 * the total time and the user's avatar. bind reads everything from the ReportDataBean except the
 * avatar path, which comes from the stored user record through UserBeanDoKV.
 */
package com.fendadex.think.evaluation.grade;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fendadex.common.widget.CirCleScheduleProgressView;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.ReportDataBean;
import com.fendadex.obberen.pad.bean.UserBeanDoKV;

/**
 * 题目正确率新报告
 */
public class CorrectRateHeaderHolder {

    private final ImageView avatarView;
    private final CirCleScheduleProgressView progressView;
    private final TextView rightNumberText;
    private final TextView wrongNumberText;
    private final TextView timeNumberText;

    CorrectRateHeaderHolder(View rootView) {
        avatarView = rootView.findViewById(R.id.iv_user_head_rate_report);
        progressView = rootView.findViewById(R.id.progress_rate);
        rightNumberText = rootView.findViewById(R.id.tv_answer_right_number_rate);
        wrongNumberText = rootView.findViewById(R.id.tv_answer_error_number_rate);
        timeNumberText = rootView.findViewById(R.id.tv_answer_time_number_rate);
    }


    /**
     * Uses the same rounding dp-to-pixel conversion as the answer report, here to size the span
     * fonts.
     */
    private int dp2px(float dpValue) {
        final float scale = Utils.getApp().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void bind(ReportDataBean dataBean) {
        // When the rate's text has more than one digit after the point, the last character is
        // dropped before parsing, so "87.56" becomes "87.5". With one decimal digit or no point,
        // the original value goes to the progress view unchanged.
        String trureRate = String.valueOf(dataBean.getTrueRate());
        if (trureRate.contains(".")) {
            if (trureRate.substring(trureRate.indexOf(".")).length() > 2) {
                trureRate = trureRate.substring(0, trureRate.length() - 1);
                float floatRate = Float.valueOf(trureRate).floatValue();
                progressView.setProgress(floatRate);
            } else
                progressView.setProgress(dataBean.getTrueRate());
        } else
            progressView.setProgress(dataBean.getTrueRate());
        progressView.showDelay(500);
        // Each count shows as a bold 50 dp number followed by the measure word 道 at 26 dp. The
        // time value gets no unit.
        SpanUtils.with(rightNumberText).append(String.valueOf(dataBean.getTrueCount())).setFontSize(dp2px(50)).setBold()
                .append("道").setFontSize(dp2px(26)).setBold().create();
        SpanUtils.with(wrongNumberText).append(String.valueOf(dataBean.getFalseCount())).setFontSize(dp2px(50)).setBold()
                .append("道").setFontSize(dp2px(26)).setBold().create();
        SpanUtils.with(timeNumberText).append(String.valueOf(dataBean.getTimeLongSum())).setFontSize(dp2px(50))
                .setBold().create();

        // Glide shows the placeholder until the avatar loads, then centre-crops the image into the
        // view.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop().placeholder(R.drawable.icon_circle_pea_elf_img);
        UserBeanDoKV beanDoKV = UserBeanDoKV.newInstance();
        String route = beanDoKV.getData().getAvatarPath();
        Glide.with(ActivityUtils.getTopActivity()).load(route).apply(requestOptions).into(avatarView);
    }
}
