/*
 * Fills the report's headline numbers: a circular correct-rate progress view, the right and wrong
 * question counts and the total time, each drawn with large digits and a smaller unit character,
 * plus a circle-cropped avatar. bindReport does all the work from one ReportDataBean, and onClick
 * only forwards clicks to tracking.
 */
package com.fendadex.think.evaluation.grade;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.bumptech.glide.Glide;
import com.fendadex.common.widget.CirCleScheduleProgressView;
import com.fendadex.think.evaluation.R;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.obberen.pad.bean.ReportDataBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ReportProgressHolder implements View.OnClickListener {
    private CirCleScheduleProgressView progressView;
    private TextView trueCountView;
    private TextView falseCountView;
    private TextView timeView;
    private ImageView avatarView;

    private View rootView;
    /**
     * Text sizes in dp for digits and unit characters, converted to pixels before they are given
     * to AbsoluteSizeSpan.
     */
    private int bigSize = 56;
    private int normalSize = 36;

    ReportProgressHolder(View view) {
        bindViews(view);
    }

    private void bindViews(View view) {
        rootView = view;
        progressView = view.findViewById(R.id.progress_correct_rate);
        trueCountView = view.findViewById(R.id.tv_true_count);
        falseCountView = view.findViewById(R.id.tv_false_count);
        timeView = view.findViewById(R.id.tv_time_count);
        avatarView = view.findViewById(R.id.iv_math_avatar);
    }

    public void bindReport(final ReportDataBean data, int angle) {
        String correctness = String.valueOf(data.getTrueRate());
        // In debug builds a zero rate is replaced by 0.56, so the progress view has a nonzero
        // value to show.
        if (AppUtils.isAppDebug() && correctness.equals("0")) {
            correctness = "0.56";
        }
        // When the rate string has at least two digits after the dot, the last character is
        // dropped: "0.567" becomes "0.56" and "0.56" becomes "0.5". Strings like "0.5" or "1"
        // leave this branch unused, and the raw rate is set instead.
        if (correctness.contains(".") && correctness.substring(correctness.indexOf(".")).length() > 2) {
            String v = correctness.substring(0, correctness.length() - 1);
            progressView.setProgress(Float.valueOf(v));
        } else {
            progressView.setProgress(data.getTrueRate());
        }
        progressView.showDelay(500);

        String rightCount = data.getTrueCount() + "道";
        Spannable content = new SpannableStringBuilder(rightCount);
        // Digits get the large size and the trailing unit character gets the normal size; for
        // example, in "12道" the "12" is 56dp and "道" is 36dp.
        content.setSpan(new AbsoluteSizeSpan(DeviceUtils2.dpToPx(rootView.getContext(), bigSize)), 0, rightCount.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        content.setSpan(new AbsoluteSizeSpan(DeviceUtils2.dpToPx(rootView.getContext(), normalSize)), rightCount.length() - 1, rightCount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        trueCountView.setText(content);

        String falseCount = data.getFalseCount() + "道";
        Spannable content2 = new SpannableStringBuilder(falseCount);
        content2.setSpan(new AbsoluteSizeSpan(DeviceUtils2.dpToPx(rootView.getContext(), bigSize)), 0, falseCount.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        content2.setSpan(new AbsoluteSizeSpan(DeviceUtils2.dpToPx(rootView.getContext(), normalSize)), falseCount.length() - 1, falseCount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        falseCountView.setText(content2);

        String trim_ = data.getTimeLongSum();
        try {
            // Expects hours:minutes:seconds and folds hours into minutes, so "1:05:30" becomes
            // "65分30秒". A null value, fewer than three parts or a non-number throws, and the catch
            // leaves the time view's text unchanged.
            String[] split = trim_.split(":");
            String time = Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1]) + "分" + Integer.parseInt(split[2]) + "秒";
            Spannable content3 = new SpannableStringBuilder(time);
            // Spans follow the same pattern as the counts: minutes and seconds are large, and each
            // unit character is normal size.
            content3.setSpan(new AbsoluteSizeSpan(DeviceUtils2.dpToPx(rootView.getContext(), bigSize)), 0, time.indexOf("分"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            content3.setSpan(new AbsoluteSizeSpan(DeviceUtils2.dpToPx(rootView.getContext(), normalSize)), time.indexOf("分"), time.indexOf("分") + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            content3.setSpan(new AbsoluteSizeSpan(DeviceUtils2.dpToPx(rootView.getContext(), bigSize)), time.indexOf("分") + 1, time.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            content3.setSpan(new AbsoluteSizeSpan(DeviceUtils2.dpToPx(rootView.getContext(), normalSize)), time.length() - 1, time.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            timeView.setText(content3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().circleCrop().placeholder(R.drawable.icon_math_report_avatar);
        // With an empty avatar URL nothing is loaded, so the view keeps its current image.
        if (!TextUtils.isEmpty(data.wxAvatar)) {
            Glide.with(ActivityUtils.getTopActivity()).load(data.wxAvatar).apply(options).into(avatarView);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(final View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
