/*
 * Fills the score header and the per-question answer grid of the report. bindScore writes the
 * score, avatar, name, category, title, correct rate and total time, then fillAnswers installs an
 * AnswerGridAdapter. As the grid asks for each cell, the adapter appends a ScoreDetailItem to
 * answerStates and an AnswerViewBean to answerViews, both fields of this holder. Tapping a cell's
 * flag calls this holder's onClick, which opens AnswerResultLauncher with answerViews and that
 * cell's position.
 */
package com.fendadex.think.airecord.report;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonArray;
import com.fendadex.common.util.NetworkTypes;
import com.fendadex.common.widget.CirCleScheduleProgressView;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.airecord.R;
import com.fendadex.obberen.pad.analytics.AnswerResultLauncher;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.bean.ReportCampDataBean;
import com.fendadex.obberen.pad.bean.UserBeanDoKV;
import com.fendadex.obberen.pad.ui.dialog.ScoreDetailItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class ScoreHolder implements View.OnClickListener {
    private final GridLayout answerGrid;

    private final TextView scoreText;
    private final ImageView topicFlagImage;
    private final CirCleScheduleProgressView gradeRateProgress;
    private final TextView rightCountText;
    private final TextView answerMinutesText;
    private final TextView answerSecondsText;

    //答题情况
    private List<ScoreDetailItem> answerStates;
    //整堂课大题目录
    private JsonArray scoreTable;
    /**
     * Filled by AnswerGridAdapter.getView with one entry per cell built, and handed to
     * AnswerResultLauncher on click.
     */
    private ArrayList<AnswerViewBean> answerViews;

    private TextView cateText;
    private TextView titleText;

    private final TextView nameText;

    ScoreHolder(View contentView) {
        scoreText = contentView.findViewById(R.id.tv_fraction_course);
        topicFlagImage = contentView.findViewById(R.id.iv_head_topic_flag);
        gradeRateProgress = contentView.findViewById(R.id.tv_grade_rate_report);
        rightCountText = contentView.findViewById(R.id.tv_grade_right_report);
        answerMinutesText = contentView.findViewById(R.id.tv_answer_time_minutes);
        answerSecondsText = contentView.findViewById(R.id.tv_answer_time_seconds);
        answerGrid = contentView.findViewById(R.id.gl_answer_course);
        cateText = contentView.findViewById(R.id.tv_course_ai_report_cate);
        titleText = contentView.findViewById(R.id.tv_course_ai_report_title);
        nameText = contentView.findViewById(R.id.tv_course_ai_report_name);
    }

    /**
     * A null answer list leaves the grid's previous adapter in place, but the score table is
     * stored either way.
     */
    private void fillAnswers(List<ReportCampDataBean.AnswerInfoBean> answers, int evaId, JsonArray scoreTable) {
        if (answers != null) {
            answerGrid.setAdapter(new AnswerGridAdapter(answers, evaId, this));
        }
        this.scoreTable = scoreTable;
    }

    void bindScore(ReportCampDataBean reportData, int evaId) {
        scoreText.setText(String.valueOf(reportData.getScore()));
        // The avatar is cropped to a circle and shows the default head image while it loads.
        RequestOptions option = new RequestOptions().circleCrop().placeholder(R.drawable.ic_report_head);
        String userHeadUrl = RouterServices.getLoginService().getAvatar();
        // Glide is bound to the top activity from ActivityUtils rather than to a context held
        // here.
        Glide.with(ActivityUtils.getTopActivity()).load(userHeadUrl).apply(option).into(topicFlagImage);

        UserBeanDoKV userBeanDoKV = UserBeanDoKV.newInstance();
        nameText.setText(userBeanDoKV.getData().getName());
        cateText.setText(reportData.getCateName());
        titleText.setText("\"" + reportData.getTitle() + "\"");
        // An empty correct-rate string skips setProgress, but the progress view is shown either
        // way.
        if (!TextUtils.isEmpty(reportData.getTrueP())) {
            gradeRateProgress.setProgress(NetworkTypes.parseProgress(reportData.getTrueP()));
        }
        gradeRateProgress.show();
        rightCountText.setText(String.valueOf(reportData.getTrueCount()));
        // Only a three-part value is shown, with the first two parts folded into minutes as
        // first*60+second. For example, "01:02:03" shows 62 and 3. Any other part count leaves
        // both texts unchanged.
        String[] result = reportData.getTimeLongSum().split(":");
        if (result.length == 3) {
            int minutes = Integer.parseInt(result[0]);
            int seconds = Integer.parseInt(result[1]);
            int seconds_2 = Integer.parseInt(result[2]);
            answerMinutesText.setText(String.valueOf(minutes * 60 + seconds));
            answerSecondsText.setText(String.valueOf(seconds_2));
        }
        fillAnswers(reportData.getAnswerInfo(), evaId, reportData.getScoreTable());
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the flag image carries a position tag, set in getView, and that tag indexes
        // answerViews.
        if (v.getId() == R.id.iv_now_rate_report) {
            AnswerResultLauncher.with((FragmentActivity) ActivityUtils.getTopActivity())
                    .show(answerViews, (Integer) v.getTag(), null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    protected class AnswerGridAdapter extends GridAdapter {

        private List<ReportCampDataBean.AnswerInfoBean> answers;
        private View.OnClickListener clickListener;

        private int evaluationId;

        /**
         * Creating the adapter replaces answerStates and answerViews with new lists sized to the
         * answers, so beans from an earlier bind are dropped.
         */
        AnswerGridAdapter(List<ReportCampDataBean.AnswerInfoBean> answers, int evaluationId, View.OnClickListener clickListener) {
            this.answers = answers;
            this.clickListener = clickListener;
            this.evaluationId = evaluationId;
            if (answers != null) {
                answerStates = new ArrayList<>(this.answers.size());
                answerViews = new ArrayList<>(this.answers.size());
            }
        }

        private void addAnswerView(ReportCampDataBean.AnswerInfoBean answer, int position, boolean isRight) {
            AnswerViewBean view = new AnswerViewBean();
            view.setTitle(answer.getTargetPointName());
            view.setMineUrl(answer.getAnswerImgUrl());
            view.setAnswerUrl(answer.getTrueImgUrl());
            view.setAnswerDesc(answer.getAnswerDesc());
            view.setPosition(position);
            view.setAnswerResult(isRight);
            view.setEvdId(evaluationId);
            // Total is the answer count, so the result view knows how many questions there are.
            view.setTotal(getCount());
            view.setGuideVideoPath(answer.getGuideVideoPath());
            answerViews.add(view);
        }

        @Override
        public View getView(int position, ViewGroup root) {
            View child = LayoutInflater.from(root.getContext()).inflate(R.layout.item_correct_rate_report_grid_big_mode, root, false);
            ReportCampDataBean.AnswerInfoBean answer = answers.get(position);
            int result = answer.getAnswer();
            TextView hint = child.findViewById(R.id.tv_now_rate_report);
            ImageView flag = child.findViewById(R.id.iv_now_rate_report);
            //前面补0
            hint.setText("" + (position < 9 ? "0" : "") + (position + 1));
            // Only an answer value of exactly 1 counts as right; every other value gets the cross
            // icon.
            boolean isRight = result == 1;
            ScoreDetailItem item = new ScoreDetailItem();
            item.setHighlighted(isRight);
            item.setScore(answer.getScore());
            item.setOrder(answer.getTimeLong());
            answerStates.add(item);
            flag.setImageResource(isRight ? R.drawable.ic_gou_big : R.drawable.ic_cha_big);
            flag.setTag(position);
            flag.setOnClickListener(clickListener);

            // The bean is appended in the order the grid requests cells, so answerViews lines up
            // with positions when cells are built in order.
            addAnswerView(answer, position, isRight);
            return child;
        }

        @Override
        public int getCount() {
            return answers != null ? answers.size() : 0;
        }
    }
}
