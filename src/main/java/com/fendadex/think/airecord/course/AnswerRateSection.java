/*
 * Renders the answer-accuracy part of a course report: the score, the learner's avatar, correct
 * and wrong counts, answer time and a grid with one cell per answer. bind fills the text views,
 * then updateAnswers installs AnswerGridAdapter. Its getView calls build answerItems and
 * answerViews as a side effect. A tap on an answer's mark opens homework results with answerViews.
 * A tap on the score-table icon builds scoreItems from the stored JSON table, highlights cells
 * against answerItems and shows them in ScoreDetailsDialog, so highlights depend on the grid
 * having rendered its cells first.
 */
package com.fendadex.think.airecord.course;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonArray;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.airecord.R;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.bean.ReportCampDataBean;
import com.fendadex.obberen.pad.bean.UserBeanDoKV;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.ui.dialog.ScoreDetailItem;
import com.fendadex.obberen.pad.ui.dialog.ScoreDetailsDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener both for the score-table icon and for every answer mark in the
 * grid; onClick tells them apart by view id.
 */
public class AnswerRateSection implements View.OnClickListener {

    private final TextView tvScore;
    private final ImageView ivHeadFlag;
    private final TextView tvRate;
    private final TextView tvRight;
    private final TextView tvWrong;
    private final TextView tvAnswerTime;
    private final GridLayout gridAnswer;
    /**
     * Kept from the last bind and read only when the score-table icon is tapped.
     */
    private JsonArray scoreTable;
    /**
     * One entry per rendered answer cell, appended in getView order and passed whole to the
     * homework results screen.
     */
    private ArrayList<AnswerViewBean> answerViews;
    /**
     * Width of the score table, taken from its first non-null row and kept for later builds and
     * for the dialog.
     */
    private int columnCount;
    /**
     * Correct flag, score and time per answer, used to pick which score-table cells get
     * highlighted.
     */
    private List<ScoreDetailItem> answerItems;
    /**
     * Dialog cells, built on the first score-table tap and reused afterwards.
     */
    private List<ScoreDetailItem> scoreItems;

    AnswerRateSection(View rootView) {
        this.tvScore = rootView.findViewById(R.id.tv_fraction_course);
        this.ivHeadFlag = rootView.findViewById(R.id.iv_head_topic_flag);
        this.tvRate = rootView.findViewById(R.id.tv_grade_rate_report);
        this.tvRight = rootView.findViewById(R.id.tv_grade_right_report);
        this.tvWrong = rootView.findViewById(R.id.tv_grade_wrong_report);
        this.tvAnswerTime = rootView.findViewById(R.id.tv_answer_time_camp);
        this.gridAnswer = rootView.findViewById(R.id.gl_answer_course);
        View ivTable = rootView.findViewById(R.id.iv_score_table_course);
        // Only the score-table icon is wired here; answer marks get this listener per cell in
        // getView.
        ivTable.setOnClickListener(this);
    }

    /**
     * Greys the text from index 0 through splitIndex inclusive, and makes it bold at 55px up to
     * but excluding splitIndex. For "80%..." with splitIndex 2, "80%" is grey while only "80" is
     * bold and enlarged. splitIndex must lie within the text; a negative value from a missing
     * marker makes setSpan throw.
     */
    private SpannableStringBuilder buildHighlightText(String text, int splitIndex) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(ColorUtils.getColor(R.color.color_8D8F90));
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(55);
        builder.setSpan(foregroundSpan, 0, splitIndex + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(boldSpan, 0, splitIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(sizeSpan, 0, splitIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }


    void bind(ReportCampDataBean reportData, int evaId) {
        SpannableStringBuilder builder = new SpannableStringBuilder(reportData.getScore());
        builder.append("分");
        AbsoluteSizeSpan builderSpan = new AbsoluteSizeSpan(52);
        // Shrinks only the appended unit character to 52px, so the number keeps the view's own
        // text size.
        builder.setSpan(builderSpan, builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvScore.setText(builder);

        RequestOptions options = new RequestOptions().circleCrop().placeholder(R.drawable.ic_report_head);
        String path = UserBeanDoKV.newInstance().getData().getAvatarPath();
        // Glide is bound to whichever activity is on top, and shows the default head image as a
        // placeholder while the avatar loads.
        com.bumptech.glide.Glide.with(ActivityUtils.getTopActivity()).load(path).apply(options).into(ivHeadFlag);
        String text = StringUtils.getString(R.string.report_grade_correct, reportData.getTrueP() + "%");
        // The split falls on the percent sign, so the number and the sign are greyed and only the
        // number is bold and enlarged.
        CharSequence rateText = buildHighlightText(text, text.indexOf("%"));
        tvRate.setText(rateText);
        String gradRight = StringUtils.getString(R.string.report_grade_right, String.valueOf(reportData.getTrueCount()));
        // The formatted string must contain a newline. The split sits two characters before it, so
        // grey runs up to the character just before the line break, and bold and size stop one
        // character short of that.
        tvRight.setText(buildHighlightText(gradRight, gradRight.indexOf("\n") - 1));
        String gradWrong = StringUtils.getString(R.string.report_grade_wrong, String.valueOf(reportData.getFalseCount()));
        tvWrong.setText(buildHighlightText(gradWrong, gradWrong.indexOf("\n") - 1));
        String answerTime = StringUtils.getString(R.string.report_answer_time, reportData.getTimeLongSum());
        tvAnswerTime.setText(answerTime);
        updateAnswers(reportData.getAnswerInfo(), evaId, reportData.getScoreTable());
    }

    /**
     * The table is stored even when answers is null; in that case setAdapter is not called and the
     * grid keeps its previous adapter.
     */
    private void updateAnswers(List<ReportCampDataBean.AnswerInfoBean> answers, int evaId, JsonArray scoreTable) {
        if (answers != null) {
            AnswerGridAdapter adapter = new AnswerGridAdapter(answers, evaId, this);
            gridAnswer.setAdapter(adapter);
        }
        this.scoreTable = scoreTable;
    }

    /**
     * Builds one answer cell per position and, while doing so, records the data the click handlers
     * need.
     */
    protected class AnswerGridAdapter extends GridAdapter {
        private List<ReportCampDataBean.AnswerInfoBean> answers;
        private int evaluationId;
        private View.OnClickListener itemClickListener;

        AnswerGridAdapter(List<ReportCampDataBean.AnswerInfoBean> answers, int evaluationId, View.OnClickListener itemClickListener) {
            this.answers = answers;
            this.itemClickListener = itemClickListener;
            this.evaluationId = evaluationId;
            // Creating the adapter replaces both shared lists, so they only hold the cells of the
            // current data set.
            if (this.answers != null) {
                answerItems = new ArrayList<>(answers.size());
                answerViews = new ArrayList<>(answers.size());
            }
        }

        @Override
        public View getView(int i, ViewGroup parent) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_correct_rate_report_grid, parent, false);
            ReportCampDataBean.AnswerInfoBean answerInfo = answers.get(i);
            // An answer value of 1 counts as correct; any other value is shown as wrong.
            int result = answerInfo.getAnswer();

            TextView tvIndex = convertView.findViewById(R.id.tv_index_report);
            TextView tvRate = convertView.findViewById(R.id.tv_rate_report);
            ImageView ivFlag = convertView.findViewById(R.id.iv_rate_report);
            tvIndex.setText(String.valueOf(i + 1));
            String rate = String.valueOf(answerInfo.getScore());
            if (rate.endsWith(".00")) {
                rate = rate.replaceAll(".00", "");
            }
            if (rate.endsWith(".0")) {
                rate = rate.replaceAll("\\.0", "");
            }
            if (rate.endsWith("0") && rate.contains(".")) {
                rate = rate.replaceAll("0", "");
            }
            tvRate.setText(StringUtils.getString(R.string.report_rate, rate));
            boolean isRight = result == 1;
            ScoreDetailItem item = new ScoreDetailItem();
            item.setHighlighted(isRight);
            item.setScore(answerInfo.getScore());
            // The answer's time is stored as the item's order, which buildScoreItems compares
            // against time ranges.
            item.setOrder(answerInfo.getTimeLong());
            answerItems.add(item);
            ivFlag.setImageResource(isRight ? R.drawable.ic_gou_big : R.drawable.ic_cha_big);
            // The position stored as the tag is read back in onClick to tell the results screen
            // which answer to open.
            ivFlag.setTag(i);
            ivFlag.setOnClickListener(itemClickListener);
            addAnswerView(answerInfo, i, isRight);
            return convertView;
        }

        private void addAnswerView(ReportCampDataBean.AnswerInfoBean answerInfo, int i, boolean flag) {
            AnswerViewBean view = new AnswerViewBean();
            view.setTitle(answerInfo.getTargetPointName());
            view.setMineUrl(answerInfo.getAnswerImgUrl());
            view.setAnswerUrl(answerInfo.getTrueImgUrl());
            view.setAnswerDesc(answerInfo.getAnswerDesc());
            view.setPosition(i);
            view.setAnswerResult(flag);
            view.setEvdId(evaluationId);
            // total is this adapter's answer count, the same for every view.
            view.setTotal(getCount());
            view.setGuideVideoPath(answerInfo.getGuideVideoPath());
            answerViews.add(view);
        }

        @Override
        public int getCount() {
            return answers != null ? answers.size() : 0;
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_rate_report) {
            KlzzNavigator.getInstance((FragmentActivity) ActivityUtils.getTopActivity()).toHomeworkResults(answerViews, (Integer) view.getTag(), null);
        } else if (viewId == R.id.iv_score_table_course) {
            if (scoreTable == null || scoreTable.size() <= 0) {
                ToastUtils.showShort(R.string.common_no_data);
            } else {
                // scoreItems is built once; later taps reuse it even if bind has since stored a
                // new table.
                if (scoreItems == null) {
                    buildScoreItems(scoreTable);
                }
                new ScoreDetailsDialog((FragmentActivity) ActivityUtils.getTopActivity(), scoreItems, columnCount).buildAndShow();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Flattens the JSON table row by row into dialog cells. Row 0 is treated as the header and
     * gets no answer. Row i is matched to answer i-1, clamped to the last answer, so with 3
     * answers rows 1 to 5 use answers 0, 1, 2, 2, 2.
     */
    private void buildScoreItems(JsonArray scoreTable) {
        scoreItems = new ArrayList<>(scoreTable.size());
        for (int i = 0; i < scoreTable.size(); i++) {
            JsonArray rowArray = scoreTable.get(i).isJsonNull() ? null : scoreTable.get(i).getAsJsonArray();
            ScoreDetailItem answerItem = null;
            if (i > 0 && answerItems != null && !answerItems.isEmpty()) {
                int index = i - 1;
                if (index >= answerItems.size()) {
                    index = answerItems.size() - 1;
                }
                answerItem = answerItems.get(index);
            }
            // The answer lookup runs before this check, but a null row adds no cells and does not
            // set columnCount.
            if (rowArray == null) continue;
            if (columnCount == 0) {
                columnCount = rowArray.size();
            }
            // Every row is read to the width of the first non-null row.
            for (int j = 0; j < columnCount; j++) {
                String text;
                if (rowArray.get(j).isJsonNull()) {
                    text = "";
                } else {
                    text = rowArray.get(j).getAsString();
                }
                if ("-1".equals(text)) {
                    //此答案列不显示，并且其后列也不显示
                    break;
                }
                ScoreDetailItem item = new ScoreDetailItem();
                item.setTitle(StringUtils.null2Length0(text));
                // Empty cells and header-row cells are added without highlighting.
                if (!TextUtils.isEmpty(text) && answerItem != null) {
                    // A cell containing a dash is a time range; it is highlighted only for a
                    // correct answer whose time lies within both bounds.
                    if (text.contains("-")) {
                        if (!answerItem.isHighlighted()) {
                            scoreItems.add(item);
                            continue;
                        }
                        // Units are stripped first, so "10-20秒" splits into 10 and 20, and a time
                        // of 15 highlights the cell. A leading minus yields an empty first part,
                        // which fails the number check and leaves the cell plain.
                        String[] split = text.replaceAll("秒", "").replaceAll("s", "").split("-");
                        boolean matches = split.length >= 2 && RegexUtils.isMatch("-?\\d+(\\.\\d+)?", split[0]) && RegexUtils.isMatch("-?\\d+(\\.\\d+)?", split[1]);
                        if (!matches) {
                            scoreItems.add(item);
                            continue;
                        }
                        item.setHighlighted(answerItem.getOrder() >= Double.valueOf(split[0]) && answerItem.getOrder() <= Double.valueOf(split[1]));
                        scoreItems.add(item);
                    } else {
                        // Other cells mark the result column: the last column is highlighted for a
                        // wrong answer, and the one before it for a correct answer scoring 0 or
                        // less.
                        if ((j == columnCount - 1 && !answerItem.isHighlighted())
                                || (j == columnCount - 2 && answerItem.isHighlighted() && answerItem.getScore() <= 0)) {
                            item.setHighlighted(true);
                        }
                        scoreItems.add(item);
                    }

                } else {
                    scoreItems.add(item);
                }
            }
        }
    }

}
