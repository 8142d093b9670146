/*
 * Builds a full-screen dialog that summarises the challenge part of a homework result. The
 * constructor binds the views and then calls populate. populate turns each ordinary question into
 * an AnswerViewBean in answerViews, sizes a grid for the challenge questions, and writes the
 * summary and reward text. Both texts depend on finishChallenge. The grid adapter appends one
 * entry per challenge cell to the same answerViews list, placed after the ordinary ones. Tapping a
 * cell number opens the results screen at that entry's index. Every click, including the close
 * icon, dismisses the dialog.
 */
package com.fendadex.think.homework;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.dialog.ToastDialogBuilder;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.bean.HomeworkResultBean;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * desc   : 挑战题弹窗
 */
public final class HomeworkChallengeDialog extends ToastDialogBuilder<HomeworkChallengeDialog>
        implements View.OnClickListener{

    private ConstraintLayout rootLayout;
    private GridLayout gridLayout;
    private TextView detailsText;
    private TextView rewardText;
    private TextView durationText;
    /**
     * The list handed to the navigator. Ordinary questions fill indices 0 to n-1 in populate. The
     * grid adapter then appends challenge entries from index n onward as it builds cells.
     */
    private ArrayList<AnswerViewBean> answerViews;
    private int challengeIndex;
    private HomeWorkDetailBean detailBean;
    /**
     * Correct challenge answers. It is raised only inside the adapter's getView, and only when the
     * challenge is finished. The reward text multiplies it by 10.
     */
    private int correctCount;

    /**
     * A value of 1 marks the challenge as finished. Any other value hides the cell icons, leaves
     * cells unclickable and zeroes both reward numbers.
     */
    private int finishChallenge;

    public HomeworkChallengeDialog(FragmentActivity context, HomeworkResultBean resultBean,
                                   HomeWorkDetailBean detailBean,int challengeIndex) {
        super(context);
        setContentView(R.layout.dialog_homework_challenge);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // The views must be looked up before populate, because populate writes into them.
        bindViews();
        // 填充数据
        populate(resultBean, detailBean,challengeIndex);

        EventTracker.track(88,
                "page_name","\u5185\u5bb9\u5de9\u56fa-\u6311\u6218\u9898\u5f39\u7a97\u9875\u9762");
    }

    /**
     * Fills answerViews, the grid and both texts in a fixed order. The loop over ordinary
     * questions has to run before the adapter is created, because the adapter takes its start
     * index from answerViews.size().
     */
    private void populate(HomeworkResultBean resultBean, HomeWorkDetailBean detailBean,int challengeIndex) {
        HomeworkResultBean.ChallengeBean challengeBean = resultBean.getChallenge();
        answerViews=new ArrayList<>();
        finishChallenge=resultBean.getChallenge().getFinishChallenge();
        int position=0;
        for (HomeworkResultBean.QuestionListBean questionBean:resultBean.getQuestionList()){
            AnswerViewBean view=new AnswerViewBean();
            view.setMineUrl(questionBean.getAnswerImg());
            view.setAnswerUrl(questionBean.getTrueImg());
            view.setAnswerDesc(questionBean.getAnswerDesc());
            view.setPosition(position);
            view.setAnswerResult(questionBean.getStatus()==1);
            // The total spans both lists. For example, 5 ordinary and 3 challenge questions give a
            // total of 8 on every ordinary entry, at positions 0 to 4.
            view.setTotal(resultBean.getQuestionList().size()+challengeBean.getQuestionList().size());
            view.setGuideVideoPath(questionBean.getGuideVideoPath());
            view.setGuideVoicePath(questionBean.getGuideVoicePath());
            view.setShowRetry(true);
            view.setOnlineWorkId(questionBean.getOnlineWorkId());
            view.setGameUrl(questionBean.getGameUrl());
            view.setTitle(questionBean.getTitle());

            answerViews.add(view);
            position++;
        }


        this.detailBean=detailBean;

        this.challengeIndex=challengeIndex;

        // null2Length0 turns a null time into an empty string, so the format never receives null.
        durationText.setText(StringUtils.getString(R.string.homework_challenge_duration,StringUtils.null2Length0(challengeBean.getTime())));

        // The grid gets at most 6 columns at 95 dp each. For example, 8 challenge questions give 6
        // columns and 570 dp converted to pixels, wrapping into two rows. With 0 questions the
        // width and the column count are both 0.
        int showCount = Math.min(challengeBean.getQuestionList().size(), 6);
        ConstraintSet set=new ConstraintSet();
        set.clone(rootLayout);
        set.constrainWidth(gridLayout.getId(), AutoSizeUtils.dp2px(getContext(),95)*showCount);
        set.applyTo(rootLayout);
        gridLayout.setGridColumns(showCount);
        // Created after the loop, so the adapter's startPosition equals the number of ordinary
        // questions.
        gridLayout.setAdapter(new ChallengeGridAdapter(challengeBean.getQuestionList(),this));

        if(finishChallenge==1){//做对
            ExtraEvent.trackAll(44);
            SpanUtils.with(detailsText)
                    .append(StringUtils.getString(R.string.homework_challenge_over_foreground))
                    .append(String.valueOf(challengeBean.getQuestionList().size()))
                        .setForegroundColor(ColorUtils.getColor(R.color.text_FF6C4F))
                    .append(StringUtils.getString(R.string.homework_challenge_over_middle))
                    .append(challengeBean.getOver().replaceAll("%","")+"%")
                        .setForegroundColor(ColorUtils.getColor(R.color.text_FF6C4F))
                    .append(StringUtils.getString(R.string.homework_challenge_over_end))
                    .create();
        }else{//做错
            ExtraEvent.trackAll(43);
            SpanUtils.with(detailsText)
                    .append(StringUtils.getString(R.string.homework_challenge_over_person_foreground))
                    .append(challengeBean.getFinish().replaceAll("%","")+"%")
                    .setForegroundColor(ColorUtils.getColor(R.color.text_FF6C4F))
                    .append(StringUtils.getString(R.string.homework_challenge_over_person_end))
                    .create();
        // On the unfinished branch the reward button is removed from the layout.
        findViewById(R.id.tv_get_reward_challenge).setVisibility(View.GONE);
        }




        // The count shows the challenge size when finished, otherwise 0. The star figure is
        // correctCount times 10 as correctCount stands at this point, so 3 correct gives "x30".
        // Since only getView raises correctCount, the figure reflects the cells built so far.
        SpanUtils.with(rewardText)
                .append(StringUtils.getString(R.string.homework_challenge_count_foreground))
                .append(String.valueOf(finishChallenge==1?challengeBean.getQuestionList().size():0))
                .setForegroundColor(ColorUtils.getColor(R.color.text_FF6C4F))
                .append(StringUtils.getString(R.string.homework_challenge_count_end))
                .appendImage(R.drawable.icon_challenge_star)
                .append("x"+(finishChallenge==1?correctCount*10:0))
                .setForegroundColor(ColorUtils.getColor(R.color.text_FF6C4F))
                .create();
    }

    private void bindViews() {
        rootLayout=(ConstraintLayout) findViewById(R.id.cl_root);
        detailsText=(TextView) findViewById(R.id.tv_details_challenge);
        durationText=(TextView) findViewById(R.id.tv_duration_challenge);
        gridLayout=(GridLayout) findViewById(R.id.gl_layout_challenge);
        rewardText=(TextView) findViewById(R.id.tv_reward_challenge);
        findViewById(R.id.iv_close_challenge).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A cell's tag holds its absolute index in answerViews, which is ordinary count plus cell
        // position.
        if(v.getId()==R.id.tv_index_grid){
            KlzzNavigator.getInstance((FragmentActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity())
                    .toHomeworkResults(answerViews,(Integer) v.getTag(),detailBean.getResources());

            // The bounds check guards only the tracking lookup; navigation has already used the
            // tag.
            if(answerViews!=null&&answerViews.size()>(Integer) v.getTag()){
                EventTracker.track(88,
                        "button_name", answerViews.get((Integer) v.getTag()).getAnswerResult()?"\u5bf9\u9898\u6309\u94ae":"\u9519\u9898\u6309\u94ae",
                        "title_attribute","\u6311\u6218\u9898");
            }
        }
        // Reached for the close icon and for cell taps alike.
        dismiss();
    }


    /**
     * Builds one numbered cell per challenge question and records a matching AnswerViewBean for
     * each cell it builds.
     */
    protected class ChallengeGridAdapter extends GridAdapter{

        List<HomeworkResultBean.QuestionListBean> questions;

        View.OnClickListener clickListener;

        private int startPosition;
        public ChallengeGridAdapter(List<HomeworkResultBean.QuestionListBean> questions,View.OnClickListener listener){
            this.questions=questions;
            clickListener=listener;
            // Captured once, so the indices are offset past the ordinary entries that existed when
            // the adapter was made.
            startPosition=answerViews.size();
        }

        @Override
        public int getCount() {
            return questions==null?0:questions.size();
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_challenge_grid, parent, false);
            TextView textView=view.findViewById(R.id.tv_index_grid);
            ImageView imageView=view.findViewById(R.id.iv_result_grid);
            HomeworkResultBean.QuestionListBean question = questions.get(position);
            boolean result=question.getStatus()==1;
            String number=String.valueOf(position+1);
            // Pads single digits to two, so position 0 shows "01" and position 11 shows "12".
            textView.setText(number.length()==1?("0"+number):number);
            textView.setTag(startPosition+position);

            // Only a finished challenge gets click handling, a right or wrong icon and a
            // contribution to correctCount.
            if(finishChallenge==1){
                textView.setOnClickListener(clickListener);
                if(result){
                    correctCount++;
                }
                imageView.setImageResource(result?R.drawable.ic_right_result:R.drawable.ic_wrong_result);
            }else{
                // INVISIBLE rather than GONE keeps the icon's space, so cell sizes stay the same.
                imageView.setVisibility(View.INVISIBLE);
            }
            // Each getView call appends a new entry to answerViews.
            addAnswerView(question,position,result);

            return view;
        }

        private void addAnswerView(HomeworkResultBean.QuestionListBean questionBean,int position,boolean result){
            AnswerViewBean view=new AnswerViewBean();
            view.setMineUrl(questionBean.getAnswerImg());
            view.setAnswerUrl(questionBean.getTrueImg());
            view.setAnswerDesc(questionBean.getAnswerDesc());
            view.setPosition(startPosition+position);
            view.setAnswerResult(result);
            // The total is the ordinary count plus this list's size. With 5 ordinary and 3
            // challenge questions it is 8, matching the ordinary entries.
            view.setTotal(startPosition+getCount());
            view.setGuideVideoPath(questionBean.getGuideVideoPath());
            view.setGuideVoicePath(questionBean.getGuideVoicePath());
            view.setShowRetry(true);
            view.setOnlineWorkId(questionBean.getOnlineWorkId());
            view.setGameUrl(questionBean.getGameUrl());
            view.setTitle(questionBean.getTitle());

            answerViews.add(view);
        }
    }
}
