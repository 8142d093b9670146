/*
 * Fills one stage-report screen from a ReportStageBean. The constructor looks up the views once
 * and draws round colored legend dots. bindReport then builds the result sentence with highlighted
 * percentages, appends one bar row per review entry to detailsLayout, and chooses one of two
 * ViewStubs for the subject mastery grids. Every row, grid cell and drawable is created fresh for
 * each call, and a ViewStub can be inflated only once, so bindReport is meant to run once per
 * holder.
 */
package com.fendadex.think.evaluation.stage;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.widget.EasyTextView;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.bean.ReportStageBean;

import java.util.List;

/**
 * Holds the views of a stage review section and binds report data into them; it keeps no data of
 * its own beyond these view references.
 */
public class StudyReviewStageHolder {
    private final TextView resultText;
    private final TextView suggestText;
    private final LinearLayout detailsLayout;
    /**
     * Inflated only when both the good and the bad subject lists are non-empty; otherwise allStub
     * is used, and never both in one bind.
     */
    private final ViewStub modelStub;
    private final ViewStub allStub;

    /**
     * Package-private, so the holder is created from within this package around an already
     * inflated layout.
     */
    StudyReviewStageHolder(View view) {
        resultText = (TextView) view.findViewById(R.id.tv_study_review_result_stage);
        detailsLayout = (LinearLayout) view.findViewById(R.id.ll_study_review_details_stage);
        modelStub = (ViewStub) view.findViewById(R.id.viewstub_situation_model_stage);
        allStub = (ViewStub) view.findViewById(R.id.viewstub_situation_all_stage);
        suggestText = view.findViewById(R.id.tv_detail_suggest_stage);

        TextView targetText = (TextView) view.findViewById(R.id.tv_study_review_average_target_stage);
        TextView childText = (TextView) view.findViewById(R.id.tv_study_review_child_level_stage);
        // The blue dot marks the average/target bar and the yellow dot marks the child's bar,
        // acting as the chart legend.
        targetText.setCompoundDrawablesWithIntrinsicBounds(createDotDrawable(ColorUtils.getColor(R.color.BG_4AA5EF)), null, null, null);
        childText.setCompoundDrawablesWithIntrinsicBounds(createDotDrawable(ColorUtils.getColor(R.color.bg_FDC400)), null, null, null);
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 13dp at
     * density 2.0 gives 26.5, which is cut to 26.
     */
    private int dpToPx(float dp) {
        return (int) (dp * Utils.getApp().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Strips trailing zeros and a dangling point, then, if more than one decimal digit is left,
     * removes exactly one final character without rounding: 90.0 becomes "90", 85.5 stays "85.5",
     * and 33.25 becomes "33.2".
     */
    private String formatScore(float score) {
        String value = String.valueOf(score);
        if (value.indexOf(".") > 0) {
            value = value.replaceAll("0+?$", "");
            value = value.replaceAll("[.]$", "");
        }
        if (value.contains(".")) {
            // pos counts the point plus the digits after it, so ".25" gives 3.
            int pos = value.substring(value.indexOf(".")).length();
            if (pos > 2) {
                return value.substring(0, value.length() - 1);
            }
        }
        return value;
    }

    private boolean isOdd(int number) {
        // Tests the lowest bit, which also gives the right answer for negative numbers.
        return (number & 1) != 0;
    }

    private GradientDrawable createDotDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(dpToPx(13), dpToPx(13));
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Used when only one of the two lists has entries; good switches the logo, status image and
     * tip text between the good and bad variants.
     */
    private void showOverallStatus(List<ReportStageBean.SubjectDetailsBean> list, boolean good) {
        View inflated = allStub.inflate();
        TextView tipsText = (TextView) inflated.findViewById(R.id.tv_tips_stage);
        ImageView iconImage = (ImageView) inflated.findViewById(R.id.iv_logo_stage);
        ImageView statusImage = (ImageView) inflated.findViewById(R.id.iv_status_stage);
        GridLayout gridLayout = (GridLayout) inflated.findViewById(R.id.grid_status_stage);

        iconImage.setVisibility(good ? View.VISIBLE : View.GONE);
        statusImage.setImageResource(good ? R.drawable.icon_study_good_subject : R.drawable.icon_study_bad_subject);
        tipsText.setText(good ? R.string.report_stage_get_study_good_tips : R.string.report_stage_get_study_bad_tips);
        // The two-argument adapter constructor selects the layout without the tips line.
        gridLayout.setAdapter(new SubjectGridAdapter(list, good));
    }

    protected class SubjectGridAdapter extends GridAdapter {
        private final List<ReportStageBean.SubjectDetailsBean> subjects;
        private final boolean isGood;
        /**
         * True selects item_stage_subject_even_grid (name and module only); false selects the odd
         * layout, which also shows the subject's tips.
         */
        private final boolean useEvenLayout;

        SubjectGridAdapter(List<ReportStageBean.SubjectDetailsBean> list, boolean good) {
            this(list, good, true);
        }

        SubjectGridAdapter(List<ReportStageBean.SubjectDetailsBean> list, boolean good, boolean even) {
            subjects = list;
            isGood = good;
            useEvenLayout = even;
        }

        /**
         * Builds a new drawable for every cell, tinted blue for good subjects and yellow for bad
         * ones.
         */
        private Drawable createBackground() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(ColorUtils.getColor(isGood ? R.color.bg_tran_E9F6FF : R.color.bg_tran_FFE58A));
            drawable.setStroke(dpToPx(2), ColorUtils.getColor(isGood ? R.color.bg_D9E7FE : R.color.bg_FFE486));
            // Eight values give the x and y radius for each of the four corners, so all corners
            // are rounded by 20dp.
            drawable.setCornerRadii(
                    new float[]{dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20),
                            dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20)});
            return drawable;
        }

        @SuppressLint("SetTextI18n")
        private View createEvenView(int position, ViewGroup parent) {
            View inflated = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_stage_subject_even_grid, parent, false);
            LinearLayout rootLayout = (LinearLayout) inflated.findViewById(R.id.ll_root_subject_grid);
            TextView nameText = (TextView) inflated.findViewById(R.id.tv_name_subject_grid);
            TextView detailText = (TextView) inflated.findViewById(R.id.tv_detail_subject_grid);

            rootLayout.setBackground(createBackground());
            // The name is wrapped in Chinese book-title brackets; the bracket characters are part
            // of the text itself, not taken from a string resource.
            nameText.setText("《" + subjects.get(position).getSubjectName() + "》");
            detailText.setText(StringUtils.getString(R.string.report_stage_knowledge_mode_tips, subjects.get(position).getCondendModuleName()));
            return inflated;
        }

        @SuppressLint("SetTextI18n")
        private View createOddView(int position, ViewGroup parent) {
            View inflated = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_stage_subject_odd_grid, parent, false);
            LinearLayout rootLayout = (LinearLayout) inflated.findViewById(R.id.ll_root_subject_grid);
            TextView nameText = (TextView) inflated.findViewById(R.id.tv_name_subject_grid);
            TextView detailText = (TextView) inflated.findViewById(R.id.tv_detail_subject_grid);
            TextView suggestText = (TextView) inflated.findViewById(R.id.tv_suggest_subject_grid);

            rootLayout.setBackground(createBackground());
            nameText.setText("《" + subjects.get(position).getSubjectName() + "》");
            detailText.setText(StringUtils.getString(R.string.report_stage_knowledge_mode_tips, subjects.get(position).getCondendModuleName()));
            suggestText.setText(subjects.get(position).getTips());
            return inflated;
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            // A new view is inflated on every call; no view is reused.
            return useEvenLayout ? createEvenView(position, parent) : createOddView(position, parent);
        }

        @Override
        public int getCount() {
            return subjects.size();
        }
    }

    /**
     * Callers pass only non-empty lists here.
     */
    private void showSplitSubjects(List<ReportStageBean.SubjectDetailsBean> good, List<ReportStageBean.SubjectDetailsBean> bad) {
        View inflated = modelStub.inflate();
        GridLayout goodGrid = (GridLayout) inflated.findViewById(R.id.grid_good_study_stage);
        GridLayout badGrid = (GridLayout) inflated.findViewById(R.id.grid_bad_study_stage);

        // An odd good count gives one column with no vertical gap; an even count gives two columns
        // spaced 13dp apart.
        goodGrid.setGridColumns(isOdd(good.size()) ? 1 : 2);
        goodGrid.setGridVerticalSpace(isOdd(good.size()) ? 0 : dpToPx(13));
        // The flag passed as the even argument is isOdd, so an odd count uses the layout without
        // tips, e.g. 3 subjects give one column of tip-less cells and 4 give a 2x2 grid with tips.
        goodGrid.setAdapter(new SubjectGridAdapter(good, true, isOdd(good.size())));
        // Bad subjects always use the layout with tips and the grid's default column setup.
        badGrid.setAdapter(new SubjectGridAdapter(bad, false, false));
    }

    private int applyBarWidth(View barView, float maxValue, int maxWidth, float value) {
        ViewGroup.LayoutParams params = barView.getLayoutParams();
        // Scales the value linearly against maxValue and truncates, e.g. maxWidth 1412, value 40
        // and maxValue 100 give 564 px.
        int width = (int) ((maxWidth * value) / maxValue);
        if (width == 0) {
            // A zero result is raised to 2dp so that an entry with a zero count still shows a
            // sliver of bar.
            width = dpToPx(2);
        }
        params.width = width;
        barView.setLayoutParams(params);
        return width;
    }

    private void addReviewRow(ViewGroup parent, float maxCount, int maxWidth, ReportStageBean.StageReviewBean bean) {
        View inflated = View.inflate(parent.getContext(), R.layout.item_stage_learning_report, null);
        TextView labelText = (TextView) inflated.findViewById(R.id.tv_name_learning);
        TextView targetBar = (EasyTextView) inflated.findViewById(R.id.tv_average_learning);
        TextView childBar = (EasyTextView) inflated.findViewById(R.id.tv_score_learning);
        TextView targetTip = (TextView) inflated.findViewById(R.id.tv_average_tips_learning);
        TextView childTip = (TextView) inflated.findViewById(R.id.tv_score_tips_learning);

        // Both bars share one scale, so the target and child bars in a row can be compared by
        // length.
        int targetWidth = applyBarWidth(targetBar, maxCount, maxWidth, bean.getAvgCount());
        int childWidth = applyBarWidth(childBar, maxCount, maxWidth, bean.getUserCount());

        SpanUtils.with(labelText).append(bean.getName()).setFontSize(dpToPx(16)).create();
        int minTextWidth = dpToPx(10);
        // The number is written inside the bar only if more than 10dp of bar would remain beside
        // the text; e.g. width 564 with text 40 px wide leaves 524, so it goes inside. Otherwise
        // it goes into the tip view next to the bar.
        if ((targetWidth - targetBar.getPaint().measureText(bean.getFormatAvgCount())) > minTextWidth) {
            targetBar.setText(bean.getFormatAvgCount());
        } else {
            targetTip.setText(bean.getFormatAvgCount());
        }
        // This check also measures with the target bar's paint.
        if ((childWidth - targetBar.getPaint().measureText(bean.getFormatUserCount())) > minTextWidth) {
            childBar.setText(bean.getFormatUserCount());
        } else {
            childTip.setText(bean.getFormatUserCount());
        }
        // Rows are appended, so existing children of parent are kept and new rows are added below
        // them.
        parent.addView(inflated);
    }

    private void renderReviewBars(List<ReportStageBean.StageReviewBean> reviews) {
        // A null or empty list adds no rows and leaves detailsLayout as it was.
        if (reviews == null || reviews.size() == 0) {
            showEmpty();
            return;
        }
        float maxCount = 0;
        for (ReportStageBean.StageReviewBean review : reviews) {
            // The scale covers both series, so neither bar type can go past maxWidth.
            maxCount = Math.max(review.getUserCount(), maxCount);
            maxCount = Math.max(review.getAvgCount(), maxCount);
        }
        // Adding 20 keeps even the largest bar short of the full span, e.g. a top count of 80
        // becomes 100, so that bar fills 80% of maxWidth.
        maxCount += 20;
        int labelWidth = dpToPx(130);
        int horizontalPadding = dpToPx(32);
        // This is the bar span left after taking 90% of ScreenUtils.getScreenWidth() and subtracting both paddings and
        // the label column. For example, with a screen width of 2000 and density 2: 1800 - 128 - 260 = 1412
        // px.
        int maxWidth = (ScreenUtils.getScreenWidth() * 90) / 100 - horizontalPadding * 2 - labelWidth;

        for (ReportStageBean.StageReviewBean review : reviews) {
            addReviewRow(detailsLayout, maxCount, maxWidth, review);
        }
    }

    public void bindReport(ReportStageBean report) {
        // A null tip becomes an empty string instead of being passed to setText.
        suggestText.setText(StringUtils.null2Length0(report.getLearningTip()));
        SpannableStringBuilder resultBuilder = new SpannableStringBuilder();
        // Zero or negative best and strive values leave out their clauses entirely.
        if (report.getBest() > 0) {
            String bestText = formatScore(report.getBest()) + "%";
            resultBuilder.append(StringUtils.getString(R.string.report_stage_study_review_step));
            resultBuilder.append(StringUtils.getString(R.string.report_stage_study_review_one, bestText));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ColorUtils.getColor(R.color.BG_4AA5EF));
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(dpToPx(30));
            // Finds the first match in the whole text built so far; only the step prefix comes
            // before it.
            int index = resultBuilder.toString().indexOf(bestText);
            resultBuilder.setSpan(colorSpan, index, index + bestText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            resultBuilder.setSpan(absoluteSizeSpan, index, index + bestText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (report.getStrive() > 0) {
            if (report.getBest() > 0) {
                // When both values are present, the strive clause follows the best clause after a
                // comma and the step prefix is not repeated.
                resultBuilder.append(",");
            } else {
                resultBuilder.append(StringUtils.getString(R.string.report_stage_study_review_step));
            }
            String striveText = formatScore(report.getStrive()) + "%";
            // Search only in the appended part so an equal best value is not highlighted twice
            int start = resultBuilder.length();
            resultBuilder.append(StringUtils.getString(R.string.report_stage_study_review_two, striveText));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ColorUtils.getColor(R.color.BG_4AA5EF));
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(dpToPx(30));
            int index = resultBuilder.toString().indexOf(striveText, start);
            resultBuilder.setSpan(colorSpan, index, index + striveText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            resultBuilder.setSpan(absoluteSizeSpan, index, index + striveText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // When neither value is positive the builder is empty and resultText keeps whatever its
        // layout defined.
        if (!TextUtils.isEmpty(resultBuilder)) {
            resultText.setText(resultBuilder);
        }

        // The bar chart is drawn before the subject section, so a missing subject master does not
        // stop the bars from appearing.
        renderReviewBars(report.getStageReview());

        ReportStageBean.SubjectMasterBean subjectMaster = report.getSubjectMaster();
        if (subjectMaster == null) {
            showEmpty();
            return;
        }
        List<ReportStageBean.SubjectDetailsBean> goodList = subjectMaster.getGood();
        List<ReportStageBean.SubjectDetailsBean> badList = subjectMaster.getBad();
        // Both lists must be non-empty for the split view; a single non-empty list uses the
        // combined status view.
        if (goodList != null && goodList.size() > 0 && badList != null && badList.size() > 0) {
            showSplitSubjects(goodList, badList);
            return;
        }
        if (goodList != null && goodList.size() > 0) {
            showOverallStatus(goodList, true);
            return;
        }
        // When both lists are null or empty, neither stub is inflated.
        if (badList != null && badList.size() > 0) {
            showOverallStatus(badList, false);
        }
    }

    /**
     * Called for an empty review list and for a missing subject master; its body does nothing, so
     * in those cases the affected views stay as they are.
     */
    private void showEmpty() {
    }
}
