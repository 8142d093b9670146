/*
 * Fills one report card from a ReportDataBean in one of two layouts chosen by the constructor
 * flag. The constructor looks up the views, wires the go button to the given listener and hides
 * what the chosen layout does not use. bind first writes score, avatar, answer time and learning
 * tips through initReportFracAndHead, then fills either the recommendation block or the
 * level/correct/right/wrong rows. bind tells the layouts apart only by whether tvTestResultReport
 * was found, and it is looked up only when the constructor receives false.
 */
package com.fendadex.think.evaluation.old;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.ReportDataBean;
import com.fendadex.obberen.pad.bean.UserBeanDoKV;

public class GradeReportHolder {

    private boolean allowGo;

    /**
     * Stays null unless the constructor flag is false; bind treats a non-null value as the signal
     * to fill the recommendation block.
     */
    private TextView tvTestResultReport;

    private final TextView tvGetModelReport;
    private final TextView tvLevelReport;
    private final TextView tvCorrectReport;
    private final TextView tvRightReport;
    private final TextView tvWrongReport;

    private final TextView tvDetailModelReport;
    private final TextView tvLeakModelReport;
    private final TextView tvDetailLeakReport;

    private TextView tvGradeRateReport;
    private TextView tvGradeRightReport;
    private TextView tvGradeWrongReport;
    private TextView tvGoReport;
    private ImageView ivHeadReportFlag;
    private View viewBGGradingReport;
    private TextView tvFractionReport;
    private TextView tvAnswerTimeReport;

    /**
     * A false flag makes the four level/correct/right/wrong views INVISIBLE, which keeps their
     * space. It also removes the model tips and the go button, swaps the title image and clears
     * the score drawables. A true flag shows those four views and hides the three grade-rate views
     * instead.
     */
    GradeReportHolder(View itemView, boolean isGradeReport, View.OnClickListener listener) {

        tvFractionReport = itemView.findViewById(R.id.tv_fraction_report);
        ivHeadReportFlag = itemView.findViewById(R.id.iv_head_report_flag);
        tvAnswerTimeReport = itemView.findViewById(R.id.tv_answer_time_report);

        tvGoReport = itemView.findViewById(R.id.tv_go_report);
        viewBGGradingReport = itemView.findViewById(R.id.view_bg_grading_report);
        tvGradeRateReport = itemView.findViewById(R.id.tv_grade_rate_report);
        tvGradeRightReport = itemView.findViewById(R.id.tv_grade_right_report);
        tvGradeWrongReport = itemView.findViewById(R.id.tv_grade_wrong_report);

        tvLevelReport = itemView.findViewById(R.id.tv_level_report);
        tvCorrectReport = itemView.findViewById(R.id.tv_correct_report);
        tvRightReport = itemView.findViewById(R.id.tv_right_report);
        tvWrongReport = itemView.findViewById(R.id.tv_wrong_report);
        tvGetModelReport = itemView.findViewById(R.id.tv_get_model_report);
        tvDetailModelReport = itemView.findViewById(R.id.tv_detail_model_report);
        tvLeakModelReport = itemView.findViewById(R.id.tv_leak_model_report);
        tvDetailLeakReport = itemView.findViewById(R.id.tv_detail_leak_report);


        // Attached in both layouts; bind later stores the RecommendEva as this view's tag.
        tvGoReport.setOnClickListener(listener);


        if (!isGradeReport) {
            tvTestResultReport = itemView.findViewById(R.id.tv_test_result_report);
            tvLevelReport.setVisibility(View.INVISIBLE);
            tvCorrectReport.setVisibility(View.INVISIBLE);
            tvRightReport.setVisibility(View.INVISIBLE);
            tvWrongReport.setVisibility(View.INVISIBLE);


            tvLeakModelReport.setVisibility(View.GONE);
            tvDetailModelReport.setVisibility(View.GONE);
            tvGoReport.setVisibility(View.GONE);

            tvGetModelReport.setVisibility(View.GONE);
            ImageView ivReportTitle= itemView.findViewById(R.id.iv_report_title);
            ivReportTitle.setImageResource(R.drawable.ic_grade_title_report);
            tvFractionReport.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }
        else{{
            tvLevelReport.setVisibility(View.VISIBLE);
            tvCorrectReport.setVisibility(View.VISIBLE);
            tvRightReport.setVisibility(View.VISIBLE);
            tvWrongReport.setVisibility(View.VISIBLE);

            tvGradeRateReport.setVisibility(View.INVISIBLE);
            tvGradeRightReport.setVisibility(View.INVISIBLE);
            tvGradeWrongReport.setVisibility(View.INVISIBLE);
        }
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 18dp at density 2.0 gives
     * 36.5, cast to 36.
     */
    private int dp2px(float dp) {
        float scale = Utils.getApp().getResources().getDisplayMetrics().density;

        return (int) (dp * scale + 0.5f);
    }

    /**
     * Styles the text around the single character at startIndex. Everything before it is bold at
     * 55px, that character is 22px, and the grey colour covers both. Text after startIndex+1 keeps
     * the view's default style. For example, with startIndex 2 in "85%…", "85" is large and bold
     * and "%" is small. startIndex must be between 0 and length-1, otherwise setSpan rejects the
     * range.
     */
    private SpannableStringBuilder getGradeSpannable(String grade, int startIndex) {

        SpannableStringBuilder spannableStringRate = new SpannableStringBuilder(grade);
        ForegroundColorSpan colorSpanWhite = new ForegroundColorSpan(ColorUtils.getColor(R.color.color_8D8F90));
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(55);
        AbsoluteSizeSpan absoluteSizeSpan2 = new AbsoluteSizeSpan(22);
        spannableStringRate.setSpan(colorSpanWhite, 0, startIndex + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringRate.setSpan(styleSpan, 0, startIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringRate.setSpan(absoluteSizeSpan, 0, startIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringRate.setSpan(absoluteSizeSpan2, startIndex, startIndex + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return spannableStringRate;
    }


    /**
     * Colours everything after the first ':' orange at 32px. With isPercent the last character is
     * left out of that size span and set to 18px. Without a ':', indexOf gives -1, so start is 0
     * and the whole string is styled. bind also passes true for the right and wrong counts, so
     * their last character is shrunk too.
     */
    private SpannableStringBuilder getLeftSpanner(String str, boolean isPercent) {

        int start = str.indexOf(":") + 1;
        SpannableStringBuilder spannableStringRate = new SpannableStringBuilder(str);
        ForegroundColorSpan colorSpanWhite = new ForegroundColorSpan(ColorUtils.getColor(R.color.color_FFB005));
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(32);
        spannableStringRate.setSpan(colorSpanWhite, start, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringRate.setSpan(absoluteSizeSpan,
                start,
                isPercent ? str.length() - 1 : str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        //默认%单位字号为18px
        if (isPercent) {
            AbsoluteSizeSpan absoluteSizeSpan2 = new AbsoluteSizeSpan(18);
            spannableStringRate.setSpan(absoluteSizeSpan2, str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannableStringRate;
    }

    /**
     * Takes the text inside the first and last ${...} placeholders and turns every marker into a
     * space. Both keywords are coloured; the first is sized 18dp and the last 40dp, and the result
     * is written straight into tvTestResultReport. With one placeholder both keywords are the
     * same, so both spans cover one range and the go button is hidden. The first '}' must follow
     * the first "${", or substring throws.
     */
    private void getReportTitleSpan(String title) {

        String keyWord = title.substring(title.indexOf("${") + 2, title.indexOf("}"));
        String keyWordLast = title.substring(title.lastIndexOf("${") + 2, title.lastIndexOf("}"));

        // Each marker becomes one space, so "a ${X} b ${Y}" turns into "a  X  b  Y ", and the
        // keyword positions must be found again in the new string.
        title = title.replaceAll("\\$\\{", " ").replaceAll("\\}", " ");
        SpannableStringBuilder spannableStringRate = new SpannableStringBuilder(title);
        ForegroundColorSpan colorSpanWhite = new ForegroundColorSpan(ColorUtils.getColor(R.color.colorStateLightText));
        ForegroundColorSpan colorSpanWhite2 = new ForegroundColorSpan(ColorUtils.getColor(R.color.colorStateLightText));
        AbsoluteSizeSpan absoluteSizeTop = new AbsoluteSizeSpan(dp2px(18));
        AbsoluteSizeSpan absoluteSizeBottom = new AbsoluteSizeSpan(dp2px(40));

        // indexOf takes the first match of the keyword text anywhere in the rewritten title, so
        // the same text appearing earlier as plain words gets the highlight there; lastIndexOf
        // likewise takes the last match.
        int indexFirst = title.indexOf(keyWord);
        int indexFirstLast = indexFirst + keyWord.length();
        int indexLast = title.lastIndexOf(keyWordLast);
        int indexLastLast = indexLast + keyWordLast.length();


        spannableStringRate.setSpan(colorSpanWhite, indexFirst, indexFirstLast, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringRate.setSpan(colorSpanWhite2, indexLast, indexLastLast, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringRate.setSpan(absoluteSizeTop, indexFirst, indexFirstLast, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringRate.setSpan(absoluteSizeBottom, indexLast, indexLastLast, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvTestResultReport.setText(spannableStringRate);
        if (keyWord.equals(keyWordLast)) {
            tvGoReport.setVisibility(View.GONE);
        } else {
            allowGo = false;
        }

    }

    /**
     * Shows the score followed by "分", enlarging only that appended character to 52dp; e.g. score
     * "90" renders "90分". Loads the avatar path stored in UserBeanDoKV into the head image with
     * Glide, circle-cropped with a placeholder, through the current top activity. An empty good or
     * bad tip hides both its title and detail views.
     */
    private void initReportFracAndHead(ReportDataBean bean) {
        String fractionStr = "分";
        SpannableStringBuilder fractionSpanner = new SpannableStringBuilder(bean.getScore());
        fractionSpanner.append(fractionStr);
        fractionSpanner.setSpan(
                new AbsoluteSizeSpan(dp2px(52)), fractionSpanner.length() - 1, fractionSpanner.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        );
        tvFractionReport.setText(fractionSpanner);
        RequestOptions options = new RequestOptions()
                .circleCrop()
                .placeholder(R.drawable.ic_report_head);
        UserBeanDoKV userBeanDoKV = UserBeanDoKV.newInstance();
        String path = userBeanDoKV.getData().getAvatarPath();
        Glide.with(ActivityUtils.getTopActivity()).load(path)
                .apply(options)
                .into(ivHeadReportFlag);
        tvAnswerTimeReport.setText(StringUtils.getString(R.string.report_answer_time, bean.getTimeLongSum()));

        String goodLearningTip = bean.getGoodLearningTip();
        if (TextUtils.isEmpty(goodLearningTip)) {
            tvGetModelReport.setVisibility(View.GONE);
            tvDetailModelReport.setVisibility(View.GONE);
        } else {
            tvDetailModelReport.setText(goodLearningTip);
        }

        String badLearningTip = bean.getBadLearningTip();
        if (TextUtils.isEmpty(badLearningTip)) {
            tvLeakModelReport.setVisibility(View.GONE);
            tvDetailLeakReport.setVisibility(View.GONE);
        } else {
            tvDetailLeakReport.setText(badLearningTip);
        }

    }

    public void bind(ReportDataBean bean) {
        // Runs first because the recommendation branch then overwrites tvDetailLeakReport with the
        // general learning tip and makes it visible again, even if an empty bad tip had hidden it.
        initReportFracAndHead(bean);

        boolean isGradeReport = tvTestResultReport != null;
        if (isGradeReport) {
            String learningTip = bean.getLearningTip();
            tvDetailLeakReport.setVisibility(View.VISIBLE);
            tvDetailLeakReport.setText(StringUtils.null2Length0(learningTip));
            // "%" is appended before formatting so getGradeSpannable can locate it and shrink it.
            String gradeRateStr = StringUtils.getString(R.string.report_grade_correct, bean.getTrueRateString() + "%");
            tvGradeRateReport.setText(getGradeSpannable(gradeRateStr, gradeRateStr.indexOf("%")));

            String gradeRightStr = StringUtils.getString(R.string.report_grade_right, String.valueOf(bean.getTrueCount()));
            // The character just before the first line break is the small one; without a newline
            // in the string resource the index becomes -2 and setSpan rejects it.
            tvGradeRightReport.setText(getGradeSpannable(gradeRightStr, gradeRightStr.indexOf("\n") - 1));

            String gradeWrongStr = StringUtils.getString(R.string.report_grade_wrong, String.valueOf(bean.getFalseCount()));
            tvGradeWrongReport.setText(getGradeSpannable(gradeWrongStr, gradeWrongStr.indexOf("\n") - 1));

            ReportDataBean.RecommendEva recommendEva = bean.getRecommendEva();
            tvGoReport.setTag(recommendEva);
            int id = recommendEva.getId();
            String titleStr = bean.getRecommendDesc();
            // An id of -1 means no recommended evaluation. Any other id shows the go button;
            // status 2 relabels it, and status -1 or an empty game URL hides it again.
            if (id != -1) {
                tvGoReport.setVisibility(View.VISIBLE);
                //前往查看
                int status = recommendEva.getStatus();

                if (status == 2) {
                    tvGoReport.setText(R.string.report_go_check);
                }

                if (status == -1 || TextUtils.isEmpty(recommendEva.getGameUrl())) {
                    tvGoReport.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(titleStr)) {
                    // Leaves tvTestResultReport with whatever text it already had.
                    return;
                }
                //含${}占位符时高亮显示关键字
                if (titleStr.contains("${") && titleStr.contains("}")) {
                    getReportTitleSpan(titleStr);
                } else {
                    tvTestResultReport.setText(titleStr);
                }
            }
            //推荐ID为空，title有内容，切无法跳转
            else if (!TextUtils.isEmpty(titleStr)) {
                tvGoReport.setVisibility(View.GONE);
                tvTestResultReport.setText(titleStr);
            } else {
                tvTestResultReport.setVisibility(View.GONE);
                tvGoReport.setVisibility(View.GONE);
                viewBGGradingReport.setVisibility(View.GONE);
            }
        } else {
            // Level layout: drop the recommendation background and go button, then fill the four
            // rows through getLeftSpanner.
            viewBGGradingReport.setVisibility(View.GONE);
            tvGoReport.setVisibility(View.GONE);

            tvLevelReport.setText(getLeftSpanner(StringUtils.getString(R.string.report_level, bean.getStep()), false));

            // Negative rates are clamped to 0; String.valueOf on the float gives e.g. "85.0" for
            // 85 before "%" is appended.
            float trueRate = Math.max(bean.getTrueRate(), 0);
            String rateString = StringUtils.getString(R.string.report_correct, String.valueOf(trueRate)) + "%";
            tvCorrectReport.setText(getLeftSpanner(rateString, true));

            String rightStr = StringUtils.getString(R.string.report_right, String.valueOf(bean.getTrueCount()));
            tvRightReport.setText(getLeftSpanner(rightStr, true));

            String wrongStr = StringUtils.getString(R.string.report_wrong, String.valueOf(bean.getFalseCount()));
            tvWrongReport.setText(getLeftSpanner(wrongStr, true));
        }
    }
}
