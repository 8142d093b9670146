/*
 * Renders an evaluation report as a RecyclerView list that mixes item classes, one card per item.
 * getItemViewType maps each item's class to a view-type constant, and onCreateViewHolder turns
 * that constant into one of nine holders. Each holder casts its item and fills its own layout. The
 * holders share adapter state. The answer holder refills the wrongIndexes list given through
 * setWrongIndexes. The score holder stores the evaluation name and first-time flag, which later
 * click events report. The fix-all button parses params, downloads course resources and then
 * navigates. It also copies the wrong indexes into GlobalState.doneIds.
 */
package com.fendadex.think.evaluation.topic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.util.DurationFormatter;
import com.fendadex.common.util.NetworkTypes;
import com.fendadex.common.widget.CirCleScheduleProgressView;
import com.fendadex.common.widget.DrawableTabView;
import com.fendadex.common.widget.EasyTextView;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.MyRecyclerViewAdapter;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.EvaluationDetailBean;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.TopicStateBean;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.CourseResourceDownloader;
import com.fendadex.obberen.pad.helper2.NullableValue;
import com.fendadex.obberen.pad.ui.view.loopview.LoopViewLayout;
import com.fendadex.obberen.pad.ui.view.loopview.adapter.BaseLoopAdapter;
import com.fendadex.obberen.pad.ui.view.loopview.move.LoopMoveAdapter;
import com.fendadex.obberen.pad.ui.view.loopview.move.LoopMoveView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * The adapter holds an Object list, so a card's kind is set only by its item's class. Inner
 * holders read and write the adapter fields directly, which is why they are non-static inner
 * classes.
 */
public final class TopicStateReportAdapter extends MyRecyclerViewAdapter<Object> {


    /**
     * Inflates exercise and ability rows. startCourse casts it to FragmentActivity, so fix-all
     * works only when the adapter was built with a FragmentActivity.
     */
    private Context context;
    /**
     * Sent with events 50 and 52, and stored as evdId on every AnswerViewBean that the answer grid
     * builds.
     */
    private int testCode;

    /**
     * 错题序列
     */
    private ArrayList<Integer> wrongIndexes;
    /**
     * Set by setEvaluationStep and reported as evaStep with events 67 and 72.
     */
    private int evaluationStep;
    /**
     * The evaluation detail as a JSON string. startCourse and the answer-icon click each parse it
     * into an EvaluationDetailBean.
     */
    private String params;

    /**
     * Both stay null until ScoreViewHolder binds, so events sent before the score card is shown
     * carry null for these two values.
     */
    private String evaluationName;
    private String firstTimeFlag;

    /**
     * Stores only the three arguments. Call setWrongIndexes and setEvaluationStep after
     * construction, before the cards that use them bind.
     */
    public TopicStateReportAdapter(Context context, int testCode, String params) {
        super(context);
        this.context = context;
        this.testCode = testCode;
        this.params = params;
    }

    /**
     * Launches the course for fixing wrong answers. With non-empty JSON, it builds the course bean
     * and starts a resource download, and navigation runs only through the download's confirm
     * callback. The step that resets GlobalState.doneIds runs whether the JSON was empty or not.
     */
    private void startCourse(String s) {


        if (!StringUtils.isEmpty(s)) {

            // The config is rebuilt and the raw JSON stored back on the bean before
            // createCourseAdapterBean runs, so the adapter bean is built from the prepared detail.
            EvaluationDetailBean courseDetailBean = GsonUtils.fromJson(s, EvaluationDetailBean.class);
            courseDetailBean.reBuildCourseConfig(true);
            courseDetailBean.setParams(s);
            CourseAdapterClassBean courseAdapterBean = courseDetailBean.createCourseAdapterBean();
            // The download list holds the global live items first, then the chapter configs built
            // for this course. Both go to the downloader as one list.
            ArrayList<ResourceConfigBean> resources = new ArrayList<ResourceConfigBean>();
            resources.addAll(GlobalState.getLiveItems());
            resources.addAll(courseAdapterBean.getBuildLiveChapterConfigs());
            // The id is turned into a string by concatenation. The confirm callback is
            // onCourseConfirmed, which ends in navigation, and the last callback slot is null.
            CourseResourceDownloader.downloadCourse((FragmentActivity) context,
                    ResourceType.COURSES,
                    courseAdapterBean.getId() + "",
                    courseAdapterBean.getResourceMsg(),
                    resources,
                    () -> onCourseConfirmed(courseAdapterBean),
                    null);
        }

        // doneIds is cleared first, so it holds only this report's wrong answer positions and
        // never carries positions from an earlier report. It stays empty when wrongIndexes is null
        // or empty.
        GlobalState.doneIds.clear();
        // 添加错题索引
        if (wrongIndexes != null && wrongIndexes.size() > 0) {
            GlobalState.doneIds.addAll(wrongIndexes);
        }

    }


    /**
     * Despite its name, this navigates. It reads the EvaluationDetailBean stored as the adapter
     * bean's flag and does nothing when the flag is null. When wrongIndexes was set, it opens the
     * evaluation page by id and passes the wrong-answer count. For example, wrong positions [1, 3]
     * pass 2. Otherwise it opens the plain evaluation page with the stored JSON.
     */
    private void trackCourseClick(CourseAdapterClassBean courseAdapterBean) {
        EvaluationDetailBean courseDetailBean = (EvaluationDetailBean) courseAdapterBean.getFlag();
        if (courseDetailBean != null) {
            if (wrongIndexes != null) {

                KlzzNavigator.getInstance(getContext()).toEvaluationPageById(courseDetailBean.getParams(), "TopicStateReportFragment", wrongIndexes.size());
            } else {
                KlzzNavigator.getInstance(getContext()).toEvaluationPage(courseDetailBean.getParams());
            }

        }

    }

    /**
     * The download's confirm callback. Its only step is to hand the course bean to
     * trackCourseClick.
     */
    private void onCourseConfirmed(CourseAdapterClassBean courseAdapterBean) {
        trackCourseClick(courseAdapterBean);
    }


    /**
     * Turns a type from getItemViewType into a holder. Any value outside the eight constants falls
     * through to HeaderViewHolder; for example, a header item at position 0 reports type 0 and
     * gets the header card.
     */
    @Override
    @NonNull
    public MyRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AppLog.verbose("viewType is " + viewType);
        if (viewType == GET_SCORE) {
            return new ScoreViewHolder();
        } else if (viewType == ANSWER_ANALYSIS) {
            return new AnswerViewHolder();
        } else if (viewType == KNOWLEDGE_ANALYSIS) {
            return new KnowledgeViewHolder();
        } else if (viewType == STUDY_SUGGEST) {
            return new SuggestViewHolder();
        } else if (viewType == PERFORMANCE) {
            return new PerformanceViewHolder();
        } else if (viewType == EXERCISES) {
            return new HomeworkViewHolder();
        } else if (viewType == CONTENT) {
            return new ContentViewHolder();
        } else if (viewType == STUDY_PROJECT) {
            return new StepViewHolder();
        } else {
            return new HeaderViewHolder();
        }
    }

    /**
     * The list is kept by reference, not copied. AnswerViewHolder clears and refills this same
     * list on every bind, so the caller's list changes too.
     */
    public void setWrongIndexes(ArrayList<Integer> wrongIndexes) {
        this.wrongIndexes = wrongIndexes;
    }

    /**
     * Also writes GlobalState.pageIndex, so anything reading that global sees the step as soon as
     * it is set here.
     */
    public void setEvaluationStep(int evaluationStep) {
        this.evaluationStep = evaluationStep;
        GlobalState.pageIndex = evaluationStep;
    }

    /**
     * The values 1 to 8 leave 0 free. getItemViewType returns the position for unknown classes, so
     * position 0 maps to the header holder in onCreateViewHolder.
     */
    private static final int GET_SCORE = 0x01;
    private static final int ANSWER_ANALYSIS = 0x02;
    private static final int KNOWLEDGE_ANALYSIS = 0x03;
    private static final int STUDY_SUGGEST = 0x04;
    private static final int PERFORMANCE = 0x05;
    private static final int EXERCISES = 0x06;
    private static final int CONTENT = 0x07;
    private static final int STUDY_PROJECT = 0x08;


    /**
     * Checks the item's class against each report bean type in order and returns the first match.
     * Items of any other class, such as the header bean, return their own position instead of a
     * constant.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItems() != null) {
            Object o = getItems().get(position);
            if (o instanceof TopicStateBean.UserInfoBean) {
                return GET_SCORE;
            } else if (o instanceof TopicStateBean.TopicAnswerListBean) {
                return ANSWER_ANALYSIS;
            } else if (o instanceof TopicStateBean.TopicKnowledgeListBean) {
                return KNOWLEDGE_ANALYSIS;
            } else if (o instanceof TopicStateBean.TopicStudySuggestBean) {
                return STUDY_SUGGEST;
            } else if (o instanceof TopicStateBean.TopicExpressionInfoBean) {
                return PERFORMANCE;
            } else if (o instanceof TopicStateBean.HomeworkBean) {
                return EXERCISES;
            } else if (o instanceof TopicStateBean.ContentBean) {
                return CONTENT;
            } else if (o instanceof TopicStateBean.TopicStepBean) {
                return STUDY_PROJECT;
            }
            // The position is returned as the type here. onCreateViewHolder then sends values it
            // does not know, such as 0 for the first item, to HeaderViewHolder.
            return position;
        }
        return position;
    }


    /**
     * Shows the study-plan card. A tab row selects one of up to seven steps, and five text views
     * show that step's training lines. The knowledge line can be collapsed to four lines or
     * expanded, and that state is kept per step in the bean's expand list.
     */
    @SuppressLint("SetTextI18n")
    final class StepViewHolder extends MyRecyclerViewAdapter.ViewHolder implements DrawableTabView.OnTabClickListener {

        private DrawableTabView tabView;
        /**
         * The bound item. It holds the tab list, the current tab index, the current step used to
         * place the bubble, and one expand flag per step index.
         */
        private TopicStateBean.TopicStepBean stepBean;

        private EasyTextView thinkTopicView;
        private EasyTextView knowledgeTopicView;
        private EasyTextView abilityTopicView;
        private EasyTextView habitTopicView;
        private EasyTextView emotionTopicView;

        /**
         * A bubble whose left margin follows the bean's current step. onBindView sets it from that
         * step number.
         */
        private TextView bgPaoView;


        /**
         * Picks the string array of training lines for a step index from 0 to 6. Any other value,
         * including negatives, returns the first step's array through the shared default case.
         */
        private String[] getTrainingNames(int project) {
            switch (project) {
                case 0:
                default:
                    return StringUtils.getStringArray(R.array.step_one_training);
                case 1:
                    return StringUtils.getStringArray(R.array.step_two_training);
                case 2:
                    return StringUtils.getStringArray(R.array.step_three_training);
                case 3:
                    return StringUtils.getStringArray(R.array.step_four_training);
                case 4:
                    return StringUtils.getStringArray(R.array.step_five_training);
                case 5:
                    return StringUtils.getStringArray(R.array.step_six_training);
                case 6:
                    return StringUtils.getStringArray(R.array.step_steven_training);
            }
        }

        /**
         * Shows the knowledge line collapsed when it is long. The view's current text is measured
         * at the view's content width. Under four lines, the full text is shown with a down arrow.
         * Otherwise the text is cut near the end of the fourth line, and a clickable "展开" link is
         * added that expands it and saves the flag.
         */
        private void applyCollapsedLink(String text, int index) {
            // Before layout, the view width is 0, so subtracting padding can go negative. The
            // clamp keeps the width at zero or more for StaticLayout.
            int width = knowledgeTopicView.getWidth() - knowledgeTopicView.getPaddingLeft() - knowledgeTopicView.getPaddingRight();
            if (width < 0) {
                width = 0;
            }

            // This measures the text the view holds now, not the text argument. bindStep sets the
            // plain line first so the measure matches what will be shown.
            StaticLayout layout = new StaticLayout(knowledgeTopicView.getText(),
                    knowledgeTopicView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                    1.0F, 0.0F, false);
            // With one to three lines, there is nothing to hide. The whole text is kept, with only
            // the down arrow added, and no link.
            if (layout.getLineCount() < 4) {

                SpanUtils.with(knowledgeTopicView).append(text).appendImage(R.drawable.ic_small_down_arrow, 2).create();
                return;
            }
            // getLineEnd(3) is the end of the fourth line, and four characters are dropped to make
            // room for the ellipsis. For example, if the fourth line ends at character 120, the
            // first 116 characters are kept. The text must reach that length, or substring throws.
            String s = text.substring(0, layout.getLineEnd(3) - 4);
            // The ellipsis is followed by a line break and a 265dp space, so the link and arrow
            // sit indented on their own line.
            SpanUtils.with(knowledgeTopicView).append(s).append("...\n").appendSpace(AutoSizeUtils.dp2px(itemView.getContext(), 265F))
                    .append("展开")
                    .setClickSpan(new ClickableSpan() {
                        // Switches to the full text at once and then records the step as expanded.
                        // A later bind or tab change then reopens it expanded.
                        @Override
                        public void onClick(@NonNull View widget) {
                            showExpandedLink(text, index);
                            // Because the index is an int, remove takes it as a position. Removing
                            // and then inserting replaces the flag at that position and keeps the
                            // list the same length.
                            stepBean.getListExpand().remove(index);
                            stepBean.getListExpand().add(index, true);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(ColorUtils.getColor(R.color.bg_7FC8FF));
                        }
                    })
                    .appendImage(R.drawable.ic_small_down_arrow, 2).create();
        }

        /**
         * Shows the full knowledge line with a "收起" link on an indented new line and an up arrow.
         * Clicking the link goes back to the collapsed form and records the step as collapsed.
         */
        private void showExpandedLink(String text, int index) {
            SpanUtils.with(knowledgeTopicView).append(text).append("\n").appendSpace(AutoSizeUtils.dp2px(itemView.getContext(), 265F))
                    .append("收起")
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            // Collapsing is posted rather than run at once, so the measure in
                            // applyCollapsedLink runs after the view has handled this change.
                            showCollapsedLater(text, index);
                            stepBean.getListExpand().remove(index);
                            stepBean.getListExpand().add(index, false);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(ColorUtils.getColor(R.color.bg_7FC8FF));
                        }
                    })
                    .appendImage(R.drawable.rotate_small_up_arrow, 2).create();
        }

        /**
         * Runs applyCollapsedLink on the view's message queue. By then the view has been laid out
         * and has a real width, which the line measure needs.
         */
        private void showCollapsedLater(String text, int index) {
            knowledgeTopicView.post(() -> {
                applyCollapsedLink(text, index);
            });
        }

        /**
         * Fills the five training lines for a step. Element 0 is the thinking line, 1 the
         * knowledge line, 2 ability, 3 habit and 4 emotion, so each array must hold at least five
         * entries. The knowledge line is then shown expanded or collapsed from the bean's flag for
         * that step.
         */
        private void bindStep(int sureIndex) {
            String[] training = getTrainingNames(sureIndex);
            thinkTopicView.setText(training[0]);
            abilityTopicView.setText(training[2]);
            habitTopicView.setText(training[3]);
            emotionTopicView.setText(training[4]);
            knowledgeTopicView.setText(training[1]);

            // The expand list must have an entry at this step index. The expanded form can be
            // drawn at once, but the collapsed form waits for layout to measure lines.
            if (stepBean.getListExpand().get(sureIndex)) {
                showExpandedLink(training[1], sureIndex);

            } else {
                showCollapsedLater(training[1], sureIndex);
            }
        }

        /**
         * Only looks up views here. The tab listener and the data are attached per bind, in
         * onBindView.
         */
        StepViewHolder() {
            super(R.layout.item_topic_state_study_project);

            tabView = itemView.findViewById(R.id.tab_view_performance);

            thinkTopicView = itemView.findViewById(R.id.tv_details_think_topic_project);
            knowledgeTopicView = itemView.findViewById(R.id.tv_details_knowledge_topic_project);
            abilityTopicView = itemView.findViewById(R.id.tv_details_ability_topic_project);
            habitTopicView = itemView.findViewById(R.id.tv_details_habit_topic_project);
            emotionTopicView = itemView.findViewById(R.id.tv_details_emotion_topic_project);

            bgPaoView = itemView.findViewById(R.id.tv_bg_pao_study_project);

        }


        /**
         * Only a tab other than the current one does anything. Event 52 gets the step as a 1-based
         * number, so tab 0 is reported as step 1. The new index is saved on the bean before the
         * lines are redrawn.
         */
        @Override
        @SuppressLint("SetTextI18n")
        public void onTabClick(int index) {
            if (index != stepBean.getCurIndex()) {
                ExtraEvent.trackAll(52, "testCode", testCode, "viewStep",
                        index + 1);
                stepBean.setCurIndex(index);
                bindStep(index);
            }

        }

        /**
         * Restores the tab selection and the current step's lines from the bean, so a recycled
         * holder shows the state saved on the item.
         */
        @Override
        public void onBindView(int position) {
            if (getItems() == null) {
                return;
            }
            stepBean = (TopicStateBean.TopicStepBean) getItems().get(position);

            tabView.setTabData(stepBean.getListStep(), stepBean.getCurIndex());

            // The holder itself is the listener, and onTabClick reads stepBean, so the bean bound
            // last here is the one that tab clicks update.
            tabView.addTabClickListener(this);

            bindStep(stepBean.getCurIndex());

            // The bubble sits 55dp from the left plus 75dp for each step. For example, step 2
            // gives 55 + 2 × 75 = 205dp.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bgPaoView.getLayoutParams();
            layoutParams.leftMargin = AutoSizeUtils.dp2px(itemView.getContext(), 55F) +
                    AutoSizeUtils.dp2px(itemView.getContext(), 75F) * stepBean.getCurStep();
            bgPaoView.setLayoutParams(layoutParams);

        }
    }

    /**
     * Shows the current and next course areas. Each area has a name, a grid of ability names, and
     * a column of star ratings built from the ability beans.
     */
    @SuppressLint("SetTextI18n")
    final class ContentViewHolder extends MyRecyclerViewAdapter.ViewHolder {
        private TextView currentCourseName;
        private TextView nextCourseName;

        private LinearLayout currentStars;
        private LinearLayout nextStars;


        private GridLayout currentCourseGrid;
        private GridLayout nextCourseGrid;

        ContentViewHolder() {
            super(R.layout.item_topic_state_content);

            currentStars = itemView.findViewById(R.id.ll_star_current);
            nextStars = itemView.findViewById(R.id.ll_star_next);
            currentCourseName = itemView.findViewById(R.id.tv_current_course_name_topic);
            currentCourseGrid = itemView.findViewById(R.id.gl_current_course_topic);
            nextCourseName = itemView.findViewById(R.id.tv_next_course_name_topic);
            nextCourseGrid = itemView.findViewById(R.id.gl_next_course_topic);

        }

        /**
         * Lays out the names two per row, which the full-span rule for odd counts implies. With an
         * odd count, the last cell spans the whole row; for example, 5 names give two full rows
         * and a last row with one cell. A null or empty list returns without setting an adapter,
         * so the grid keeps what it had.
         */
        private void bindAbilityGrid(GridLayout gridLayout, List<String> abilities) {
            if (abilities != null) {
                if (abilities.size() > 0) {
                    // A bitwise test for an odd count. The lookup lambda captures this list, so
                    // only its last position spans full width.
                    if ((abilities.size() & 1) != 0) {
                        gridLayout.setSpanFullLookup(p -> p == abilities.size() - 1);
                    }
                    gridLayout.setSkipEndDividerDraw(true);
                    gridLayout.setHorizontalDraw(true);
                    gridLayout.setAdapter(new AbilityGridAdapter(abilities));
                }
            }
        }

        /**
         * Fills both halves of the card from the bean's current and next details. Either one can
         * be null. A null half shows an empty name and hides its star column.
         */
        @Override
        public void onBindView(int position) {
            if (getItems() == null) {
                return;
            }
            TopicStateBean.ContentBean contentBean = (TopicStateBean.ContentBean) getItems().get(position);
            TopicStateBean.ContentDetailsBean currentBean = contentBean.getCur();
            TopicStateBean.ContentDetailsBean nextBean = contentBean.getNext();

            // A missing detail still goes through the name format string, with an empty argument,
            // so the label text stays the same.
            currentCourseName.setText(StringUtils.getString(R.string.report_topic_area_name,
                    currentBean != null ? currentBean.getName() : ""));
            nextCourseName.setText(StringUtils.getString(R.string.report_topic_area_name,
                    nextBean != null ? nextBean.getName() : ""));
            bindAbilityGrid(currentCourseGrid, contentBean.getCurrentCourse());
            bindAbilityGrid(nextCourseGrid, contentBean.getNextCourse());

            // A column with no abilities is hidden rather than cleared, so any rows left from an
            // earlier bind stay attached but are not seen.
            if (currentBean == null || currentBean.getAbility() == null
                    || currentBean.getAbility().size() == 0) {
                currentStars.setVisibility(View.GONE);
            } else {
                currentStars.setVisibility(View.VISIBLE);
            }

            if (nextBean == null || nextBean.getAbility() == null
                    || nextBean.getAbility().size() == 0) {
                nextStars.setVisibility(View.GONE);
            } else {
                nextStars.setVisibility(View.VISIBLE);
            }

            // The item view is used as the parent when inflating rows so their layout params
            // resolve, and the cast needs it to be a ViewGroup.
            if (itemView instanceof ViewGroup) {

                if (currentBean != null && currentBean.getAbility() != null
                        && currentBean.getAbility().size() > 0) {
                    // Old rows are removed before new ones are added, so a recycled holder never
                    // doubles its star rows.
                    currentStars.removeAllViews();
                    for (int i = 0; i < currentBean.getAbility().size(); i++) {
                        View itemChild = LayoutInflater.from(context).inflate(R.layout.item_topic_state_content_item, (ViewGroup) itemView, false);
                        TextView title = itemChild.findViewById(R.id.tv_title);
                        RatingBar ratingBar = itemChild.findViewById(R.id.rb_star);

                        TopicStateBean.AbilityBean abilityBean = currentBean.getAbility().get(i);
                        title.setText(abilityBean.getName());
                        ratingBar.setRating(abilityBean.getValue());

                        currentStars.addView(itemChild);
                    }
                }


                if (nextBean != null && nextBean.getAbility() != null
                        && nextBean.getAbility().size() > 0) {
                    nextStars.removeAllViews();
                    for (int i = 0; i < nextBean.getAbility().size(); i++) {
                        View itemChild = LayoutInflater.from(context).inflate(R.layout.item_topic_state_content_item, (ViewGroup) itemView, false);

                        TextView title = itemChild.findViewById(R.id.tv_title);
                        RatingBar ratingBar = itemChild.findViewById(R.id.rb_star);

                        TopicStateBean.AbilityBean abilityBean = nextBean.getAbility().get(i);
                        title.setText(abilityBean.getName());
                        ratingBar.setRating(abilityBean.getValue());

                        nextStars.addView(itemChild);
                    }
                }
            }
        }


        /**
         * Supplies one text cell per ability name. A null list counts as zero cells.
         */
        protected class AbilityGridAdapter extends GridAdapter {
            private List<String> names;

            AbilityGridAdapter(List<String> names) {
                this.names = names;
            }

            @Override
            public int getCount() {
                return names == null ? 0 : names.size();
            }

            /**
             * convertView here is the parent grid, used only for its context. A new single-line,
             * end-ellipsized, centered 50dp-high cell is built on every call.
             */
            @Override
            public View getView(int position, ViewGroup convertView) {

                TextView itemView = new EasyTextView(convertView.getContext());
                itemView.setMaxLines(1);
                itemView.setSingleLine();
                itemView.setEllipsize(TextUtils.TruncateAt.END);
                itemView.setText(names.get(position));
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        AutoSizeUtils.dp2px(convertView.getContext(), 50F)));
                itemView.setTextColor(ColorUtils.getColor(R.color.text_sub_title));
                itemView.setTextSize(18F);
                itemView.setGravity(Gravity.CENTER);

                itemView.setPadding(0,
                        AutoSizeUtils.dp2px(convertView.getContext(), 9F),
                        0,
                        AutoSizeUtils.dp2px(convertView.getContext(), 8F));
                return itemView;
            }
        }

    }

    /**
     * Shows the exercise summary text and two tables, one for time per lecture and one for
     * accuracy per lecture. Each table keeps its first child as a header row and rebuilds the data
     * rows on every bind.
     */
    @SuppressLint("SetTextI18n")
    final class HomeworkViewHolder extends MyRecyclerViewAdapter.ViewHolder {

        private TextView exercisesReport;
        private LinearLayout correctTable;
        private LinearLayout speedTable;
        private TextView correctTitle;
        private TextView speedTitle;
        /**
         * Holds, as strings, the indexes of lectures whose time value is 0. bindSpeedRows fills
         * it, and bindCorrectRows reads it to label those same lectures "未完成". The speed table
         * must therefore be built first.
         */
        private List<String> completedIndexes;

        HomeworkViewHolder() {
            super(R.layout.item_topic_state_exercises);


            exercisesReport = itemView.findViewById(R.id.tv_exercises_report);
            correctTable = itemView.findViewById(R.id.ll_table_correct);
            speedTable = itemView.findViewById(R.id.ll_table_speed);
            correctTitle = itemView.findViewById(R.id.tv_title_correct);
            speedTitle = itemView.findViewById(R.id.tv_title_speed);

        }


        /**
         * Adds one row per lecture. A time of 0 is shown as "未完成" and its index is recorded; other
         * times go through DurationFormatter. The title shows only when every row is under 300 and
         * at least three rows are below their average.
         */
        @SuppressLint("DefaultLocale")
        private void bindSpeedRows(List<TopicStateBean.RankBean> time) {
            if (time != null) {
                int over50Total = 0;
                int negativeTotal = 0;
                for (int index = 0; index < time.size(); index++) {
                    TopicStateBean.RankBean result =
                            time.get(index);

                    View rowView = LayoutInflater.from(context).inflate(R.layout.item_topic_state_exercises_item,
                            (ViewGroup) itemView, false);

                    TextView course = rowView.findViewById(R.id.tv_course);
                    ImageView symbol = rowView.findViewById(R.id.iv_symbol);
                    TextView percent = rowView.findViewById(R.id.tv_percent);
                    TextView percentAverage = rowView.findViewById(R.id.tv_percent_average);
                    View blankDivider = rowView.findViewById(R.id.v_blank);

                    course.setText("第" + (index + 1) + "讲");
                    // Both values are cast to int, which truncates; for example, 299.9 becomes
                    // 299. The zero test and the 300 test use the truncated value.
                    int result1 = (int) result.getCurrent();
                    int result2 = (int) result.getAverage();

                    // A time that truncates to 0 counts as not done. The index is saved so the
                    // accuracy row for the same lecture shows "未完成" too.
                    if (result1 == 0) {
                        completedIndexes.add(String.valueOf(index));
                    }

                    percent.setText(result1 == 0 ? "未完成" : DurationFormatter.format(result1));
                    // Rows marked "未完成" are left out, so only done lectures under 300 count toward
                    // the title rule.
                    if (result1 < 300 && !"未完成".contentEquals(percent.getText())) {
                        over50Total++;
                    }

                    percentAverage.setText(DurationFormatter.format(result2));
                    symbol.setVisibility(result.getCurrent() == 0 ? View.INVISIBLE : View.VISIBLE);

                    // The symbol and below-average count use the untruncated values. Equal values
                    // pick the equal icon and do not count as below average.
                    if (result.getCurrent() == result.getAverage()) {
                        symbol.setImageResource(R.drawable.ic_report_symbol_equal);
                    } else {
                        // A current value below the average adds to negativeTotal and picks the
                        // blue "less" icon. Above the average picks the yellow "greater" icon.
                        boolean isGreater = result.getCurrent() > result.getAverage();
                        if (!isGreater) {
                            ++negativeTotal;
                        }
                        symbol.setImageResource(isGreater ? R.drawable.ic_report_yellow_symbol_greater : R.drawable.ic_report_blue_symbol_less);
                    }
                    // The last row drops its trailing blank divider, so the table does not end
                    // with extra space.
                    if (index == time.size() - 1) {
                        blankDivider.setVisibility(View.GONE);
                    }

                    // The symbol and average columns are then hidden for every row, so only the
                    // lecture label and current value show.
                    symbol.setVisibility(View.GONE);
                    percentAverage.setVisibility(View.GONE);
                    speedTable.addView(rowView);
                }

                AppLog.verbose("over50 is " + over50Total + "time.size() - 1 is " + (time.size() - 1));

                // Both parts must hold. For example, 4 lectures all under 300 with 3 below average
                // show the title, but 4 under 300 with only 2 below average hide it. An empty list
                // has negativeTotal 0 and hides the title.
                if (over50Total == time.size() && negativeTotal >= 3) {
                    speedTitle.setVisibility(View.VISIBLE);
                } else {
                    speedTitle.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Adds one accuracy row per lecture, showing one decimal and a percent sign, for example
         * 87.46 as "87.5%". Lectures recorded as not done by bindSpeedRows show "未完成". The title
         * is made visible when every row is above 50 and at least three are above their average.
         */
        @SuppressLint("DefaultLocale")
        private void bindCorrectRows(List<TopicStateBean.RankBean> rank) {

            if (rank != null) {
                int over50Total = 0;
                int negativeTotal = 0;

                for (int index = 0; index < rank.size(); index++) {
                    TopicStateBean.RankBean result =
                            rank.get(index);

                    View rowView = LayoutInflater.from(context).inflate(R.layout.item_topic_state_exercises_item,
                            (ViewGroup) itemView, false);

                    TextView course = rowView.findViewById(R.id.tv_course);
                    ImageView symbol = rowView.findViewById(R.id.iv_symbol);
                    TextView percent = rowView.findViewById(R.id.tv_percent);
                    TextView percentAverage = rowView.findViewById(R.id.tv_percent_average);
                    View blankDivider = rowView.findViewById(R.id.v_blank);

                    course.setText("第" + (index + 1) + "讲");
                    // A lecture is matched to the speed table by index. So when the time list and
                    // the rank list are in different lecture orders, the wrong rows would be
                    // labelled "未完成".
                    String result1 = completedIndexes.contains(String.valueOf(index)) ? "未完成" :
                            String.format("%.1f", result.getCurrent()) + "%";
                    percent.setText(result1);

                    percentAverage.setText(String.format("%.1f", result.getAverage()) + "%");

                    symbol.setVisibility("未完成".equals(result1) ? View.INVISIBLE : View.VISIBLE);

                    // Equal values pick the equal icon. Here negativeTotal counts rows above the
                    // average, the opposite of the speed table, where it counts rows below.
                    if (result.getCurrent() == result.getAverage()) {
                        symbol.setImageResource(R.drawable.ic_report_symbol_equal);

                    } else {
                        boolean isGreater = result.getCurrent() > result.getAverage();
                        symbol.setImageResource(isGreater ? R.drawable.ic_report_blue_symbol_greater : R.drawable.ic_report_yellow_symbol_less);
                        if (isGreater) {
                            ++negativeTotal;
                        }
                    }

                    // Above 50, not at 50: a value of exactly 50.0 does not count. Rows marked
                    // "未完成" never count, whatever their value.
                    if (result.getCurrent() > 50.0F && !"未完成".equals(result1)) {
                        over50Total++;
                    }

                    if (index == rank.size() - 1) {
                        blankDivider.setVisibility(View.GONE);
                    }
                    symbol.setVisibility(View.GONE);
                    percentAverage.setVisibility(View.GONE);
                    correctTable.addView(rowView);
                }

                // For example, 5 lectures all above 50 with 3 above average show the title. If one
                // lecture is "未完成", the count falls short of the row count and the title is not
                // shown.
                if (over50Total == rank.size() && negativeTotal >= 3) {
                    correctTitle.setVisibility(View.VISIBLE);
                }
            }
        }


        /**
         * Resets the not-done index list, rebuilds both tables in speed-then-accuracy order, and
         * then writes the summary sentence with counts and average accuracy highlighted.
         */
        @Override
        @SuppressLint("DefaultLocale")
        public void onBindView(int position) {
            if (getItems() == null) {
                return;
            }
            // A fresh list per bind keeps not-done indexes from a previously bound item out of
            // this item's accuracy table.
            completedIndexes = new ArrayList<>();
            TopicStateBean.HomeworkBean homeworkBean = (TopicStateBean.HomeworkBean) getItems().get(position);

            List<TopicStateBean.RankBean> rank = homeworkBean.getRank();
            List<TopicStateBean.RankBean> time = homeworkBean.getTime();


            // Each table's first child, its header row, is taken out before removeAllViews and put
            // back, so only the data rows are rebuilt.
            if (itemView instanceof ViewGroup) {
                View speedTitle = speedTable.getChildAt(0);
                speedTable.removeAllViews();
                speedTable.addView(speedTitle);
                bindSpeedRows(time);
                View correctTitle = correctTable.getChildAt(0);
                correctTable.removeAllViews();
                correctTable.addView(correctTitle);
                bindCorrectRows(rank);

            }

            // Status 2 picks the positive tip, and any other status the other one. Each
            // setForegroundColor colors only the span appended just before it, so counts and the
            // accuracy figure are orange and the joining words dark.
            SpanUtils.with(exercisesReport)
                    .append("宝贝")
                    .append(StringUtils.getString(homeworkBean.getStatus() == 2 ?
                            R.string.report_show_homework_positive_tips :
                            R.string.report_show_homework_no_positive_tips
                    ))
                    .append(StringUtils.getString(R.string.report_show_homework_show_tips))
                    .setForegroundColor(ColorUtils.getColor(R.color.colorTextDarkMiddle))
                    .append(homeworkBean.getFinishNum() + "次")
                    .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                    .append("内容巩固，累计巩固")
                    .setForegroundColor(ColorUtils.getColor(R.color.colorTextDarkMiddle))
                    .append(homeworkBean.getFinishQuestionNum() + "道")
                    .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                    .append("题目，平均").setForegroundColor(ColorUtils.getColor(R.color.colorTextDarkMiddle))
                    .append("正确率为" + String.format("%.1f", homeworkBean.getTrueP()) + "%。")
                    .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                    .create();


        }
    }


    /**
     * Shows classroom performance per lecture. A tab row picks the lecture, and four panels show
     * preview, in-class, homework and review results for it. The selected tab index is stored on
     * the item bean, so it survives rebinding.
     */
    final class PerformanceViewHolder extends MyRecyclerViewAdapter.ViewHolder implements DrawableTabView.OnTabClickListener {

        private DrawableTabView tabView;

        private TextView titleView;

        private TextView beforeTitleView;
        private EasyTextView beforeBgView;
        private TextView beforeCountView;
        private TextView beforeTimeView;

        private TextView lessonTimeView;
        private TextView lessonCountView;
        private TextView lessonLeftPaoView;
        private TextView lessonRightPaoView;

        private TextView workTitleView;
        private EasyTextView workBgView;
        private TextView workCountView;
        private TextView workTimeView;
        private TextView workLeftPaoView;
        private TextView workRightPaoView;

        private TextView afterTitleView;
        private EasyTextView afterBgView;
        private TextView afterCountView;
        private TextView afterTimeView;

        private View beforeSplitView;
        private View workSplitView;
        private View afterSplitView;

        private TextView beforePaoView;

        /**
         * The bound item. Its index field records the selected lecture, and onTabClick writes it
         * back there.
         */
        private TopicStateBean.TopicExpressionInfoBean expressionBean;

        private List<TopicStateBean.ExpressionInfoBean> expressionInfos;

        /**
         * Fills the homework panel. Done means the status string is exactly "2"; other status
         * values show the tip text on a tinted background and hide the split, count and time
         * views.
         */
        @SuppressLint({"DefaultLocale", "SetTextI18n"})
        private void bindWork(TopicStateBean.ExpressionDetailsBean work) {
            // Status is compared as a string, so a null status counts as not done rather than
            // failing.
            boolean isGet = "2".equals(work.getStatus());
            workTitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    getContext().getDrawable(isGet ?
                            R.drawable.ic_course_homework_press
                            : R.drawable.ic_course_homework_normal),
                    null, null);

            workTitleView.setTextColor(ColorUtils.getColor(isGet ? R.color.text_title : R.color.text_B2B2B2));

            workBgView.setText(isGet ? "" : StringUtils.getString(R.string.report_show_homework_tips));
            workBgView.setViewBackgroundColor(ColorUtils.getColor(isGet ? R.color.page_white : R.color.bg_F7FDFF));


            workSplitView.setVisibility(isGet ? View.VISIBLE : View.GONE);

            workCountView.setVisibility(isGet ? View.VISIBLE : View.GONE);
            workTimeView.setVisibility(isGet ? View.VISIBLE : View.GONE);

            // Both bubbles are hidden first, so at most one becomes visible below and none stays
            // from an earlier lecture.
            workLeftPaoView.setVisibility(View.GONE);
            workRightPaoView.setVisibility(View.GONE);

            // Accuracy is checked first. For example, a true tag of 82.5 shows the left bubble
            // with "82.5%" even if the time tag is also 70 or more. The right bubble shows only
            // when accuracy is under 70.
            if (work.getTrueTag() >= 70.F && isGet) {
                workLeftPaoView.setVisibility(View.VISIBLE);
                workLeftPaoView.setText(StringUtils.getString(R.string.report_right_tag_class,
                        String.format("%.1f", work.getTrueTag()) + "%"));
            } else if (work.getTimeTag() >= 70.0F && isGet) {
                workRightPaoView.setVisibility(View.VISIBLE);
                workRightPaoView.setText(StringUtils.getString(R.string.report_over_tag_class,
                        String.format("%.1f", work.getTimeTag()) + "%"));
            }

            // The question count is enlarged to 32dp and colored orange, followed by the number
            // answered correctly.
            SpanUtils.with(workCountView).append(StringUtils.getString(R.string.report_answer_counts)).append("\n")
                    .append(String.valueOf(work.getQuestionNum()))
                    .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                    .setFontSize(AutoSizeUtils.dp2px(Utils.getApp(), 32F))
                    .append("题（答对" + work.getTrueNum() + "题）").create();

            // Minutes are shown only when positive. For example, 0 minutes and 45 seconds reads
            // "45秒", and 3 minutes and 5 seconds reads "3分5秒". Seconds always show, even when 0.
            SpanUtils.with(workTimeView).append(StringUtils.getString(R.string.report_answer_time_tips)).append("\n")
                    .append(work.getMinute() > 0 ? String.valueOf(work.getMinute()) : "")
                    .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                    .setFontSize(AutoSizeUtils.dp2px(Utils.getApp(), 32F))
                    .append(work.getMinute() > 0 ? "分" : "")
                    .append(String.valueOf(work.getSecond()))
                    .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                    .setFontSize(AutoSizeUtils.dp2px(Utils.getApp(), 32F))
                    .append("秒")
                    .create();
        }

        /**
         * Fills the preview panel, which has three states. Not done shows the preview tip. Done
         * with zero questions shows the no-data tip. Done with questions shows count and time on a
         * white background.
         */
        private void bindBefore(TopicStateBean.ExpressionDetailsBean before) {
            boolean isGet = "2".equals(before.getStatus());
            beforeTitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    getContext().getDrawable(isGet ?
                            R.drawable.ic_course_previews_press
                            : R.drawable.ic_course_previews_normal),
                    null, null);
            beforeTitleView.setTextColor(ColorUtils.getColor(isGet ? R.color.text_title : R.color.text_B2B2B2));

            // The tip text fills the background view. It is emptied only when there is real data
            // to show beside it.
            if (!isGet) {
                beforeBgView.setText(StringUtils.getString(R.string.report_show_previews_tips));
            } else if (before.getQuestionNum() == 0) {
                beforeBgView.setText(StringUtils.getString(R.string.report_show_previews_no_data_tips));
            } else {
                beforeBgView.setText("");
            }
            beforeBgView.setViewBackgroundColor(ColorUtils.getColor(isGet ? R.color.page_white : R.color.bg_F7FDFF));

            // The split line, count and time show only when done with at least one question. Both
            // the not-done and the no-data states hide them.
            beforeSplitView.setVisibility(isGet && before.getQuestionNum() > 0 ? View.VISIBLE : View.GONE);

            beforeCountView.setVisibility(isGet && before.getQuestionNum() > 0 ? View.VISIBLE : View.GONE);
            beforeTimeView.setVisibility(isGet && before.getQuestionNum() > 0 ? View.VISIBLE : View.GONE);
            beforePaoView.setVisibility(View.GONE);

            SpanUtils.with(beforeCountView).append(StringUtils.getString(R.string.report_answer_counts)).append("\n")
                    .append(String.valueOf(before.getQuestionNum()))
                    .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                    .setFontSize(AutoSizeUtils.dp2px(Utils.getApp(), 32F))
                    .append("题（答对" + before.getTrueNum() + "题）").create();

            SpanUtils.with(beforeTimeView).append(StringUtils.getString(R.string.report_answer_time_tips)).append("\n")
                    .append(before.getMinute() > 0 ? String.valueOf(before.getMinute()) : "")
                    .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                    .setFontSize(AutoSizeUtils.dp2px(Utils.getApp(), 32F))
                    .append(before.getMinute() > 0 ? "分" : "")
                    .append(String.valueOf(before.getSecond()))
                    .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                    .setFontSize(AutoSizeUtils.dp2px(Utils.getApp(), 32F))
                    .append("秒")
                    .create();

            if (before.getTimeTag() > 0.0F) {
                beforePaoView.setText(StringUtils.getString(R.string.report_over_tag_class, before.getTimeTag() + "%"));
            }

        }

        /**
         * Fills the review panel. The panel counts as done when either the summary flag or the
         * review flag is 2 or more, but each line says complete only when its own flag is exactly
         * 2.
         */
        private void bindAfter(TopicStateBean.ExpressionDetailsBean after) {

            // For example, a summary flag of 2 and a review flag of 0 light the panel title. The
            // summary line then says complete and the card-review line says incomplete.
            boolean isGet = after.getSummaryFlag() >= 2 || after.getReviewFlag() >= 2;
            afterTitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    getContext().getDrawable(isGet ?
                            R.drawable.ic_course_reviews_press
                            : R.drawable.ic_course_reviews_normal),
                    null, null);

            afterTitleView.setTextColor(ColorUtils.getColor(isGet ? R.color.text_title : R.color.text_B2B2B2));

            afterBgView.setText(isGet ? "" : StringUtils.getString(R.string.report_show_reviews_tips));
            afterBgView.setViewBackgroundColor(ColorUtils.getColor(isGet ? R.color.page_white : R.color.bg_F7FDFF));

            // Both lines put the check icon before the status word, whatever the flag, and color
            // the word green.
            SpanUtils.with(afterCountView).append(StringUtils.getString(R.string.report_course_review)).append("\n")
                    .appendImage(getContext().getDrawable(R.drawable.ic_gou), 2)
                    .append(StringUtils.getString(after.getSummaryFlag() == 2 ? R.string.report_complete : R.string.report_incomplete))
                    .setForegroundColor(ColorUtils.getColor(R.color.text_21A675))
                    .create();

            SpanUtils.with(afterTimeView).append(StringUtils.getString(R.string.bnt_card_review)).append("\n")
                    .appendImage(getContext().getDrawable(R.drawable.ic_gou), 2)
                    .append(StringUtils.getString(after.getReviewFlag() == 2 ? R.string.report_complete : R.string.report_incomplete))
                    .setForegroundColor(ColorUtils.getColor(R.color.text_21A675))
                    .create();
        }

        /**
         * Fills the in-class panel. The same two text views mean different things depending on
         * goUpNum. At 0, they show question count and stars earned. Above 0, they show talk time
         * and question count. Each form has its own bubble rule.
         */
        private void bindLesson(TopicStateBean.ExpressionDetailsBean lesson) {
            // goUpNum above 0 is the only switch between the two layouts of this panel. Zero or
            // negative values use the count-and-stars form.
            boolean isLearn = lesson.getGoUpNum() > 0;

            // In this form, the view named for time shows the question count and the count view
            // shows stars.
            if (!isLearn) {
                SpanUtils.with(lessonTimeView).append(StringUtils.getString(R.string.report_answer_counts)).append("\n")
                        .append(String.valueOf(lesson.getQuestionNum()))
                        .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                        .setFontSize(AutoSizeUtils.dp2px(Utils.getApp(), 32F))
                        .append("题（答对" + lesson.getTrueNum() + "题）").create();
                // getStarNum is appended without String.valueOf, unlike the other counts, so its
                // value is used as SpanUtils receives it.
                SpanUtils.with(lessonCountView).append(StringUtils.getString(R.string.report_get_course_star)).append("\n")
                        .append(lesson.getStarNum())
                        .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                        .setFontSize(AutoSizeUtils.dp2px(Utils.getApp(), 32F))
                        .append("颗").create();

                // A star tag from 1 to 3 hides both bubbles; otherwise a true tag of at least 70
                // shows the left bubble with the true tag.
                if (lesson.getStarTag() > 0 && lesson.getStarTag() < 4) {
                    lessonLeftPaoView.setVisibility(View.GONE);
                    lessonRightPaoView.setVisibility(View.GONE);
                } else if (lesson.getTrueTag() >= 70.0F) {
                    lessonRightPaoView.setVisibility(View.GONE);
                    lessonLeftPaoView.setVisibility(View.VISIBLE);
                    lessonLeftPaoView.setText(StringUtils.getString(R.string.report_correct_tag, String.valueOf(lesson.getTrueTag()) + "%"));
                } else {
                    lessonLeftPaoView.setVisibility(View.GONE);
                    lessonRightPaoView.setVisibility(View.GONE);
                }
            } else {

                // Talk time uses the same minute rule as the other panels: minutes are dropped
                // when 0, and seconds always show.
                SpanUtils.with(lessonTimeView).append(StringUtils.getString(R.string.report_talk_time)).append("\n")
                        .append(lesson.getMinute() > 0 ? String.valueOf(lesson.getMinute()) : "")
                        .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                        .setFontSize(AutoSizeUtils.dp2px(Utils.getApp(), 32F))
                        .append(lesson.getMinute() > 0 ? "分" : "")
                        .append(String.valueOf(lesson.getSecond()))
                        .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                        .setFontSize(AutoSizeUtils.dp2px(Utils.getApp(), 32F))
                        .append("秒")
                        .create();
                SpanUtils.with(lessonCountView).append(StringUtils.getString(R.string.report_answer_counts)).append("\n")
                        .append(String.valueOf(lesson.getQuestionNum()))
                        .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                        .setFontSize(AutoSizeUtils.dp2px(Utils.getApp(), 32F))
                        .append("题（答对" + lesson.getTrueNum() + "题）").create();

                // A sort tag from 1 to 3 hides both bubbles. Otherwise a true tag of 70 or more
                // shows the right bubble, where the other form uses the left. The tag is printed
                // by String.valueOf, so 70 shows as "70.0%".
                if (lesson.getSortTag() > 0 && lesson.getSortTag() < 4) {
                    lessonRightPaoView.setVisibility(View.GONE);
                    lessonLeftPaoView.setVisibility(View.GONE);
                } else if (lesson.getTrueTag() >= 70.0F) {
                    lessonLeftPaoView.setVisibility(View.GONE);
                    lessonRightPaoView.setVisibility(View.VISIBLE);
                    lessonRightPaoView.setText(StringUtils.getString(R.string.report_correct_tag, String.valueOf(lesson.getTrueTag()) + "%"));
                } else {
                    lessonLeftPaoView.setVisibility(View.GONE);
                    lessonRightPaoView.setVisibility(View.GONE);
                }

            }
        }

        /**
         * Only looks up views here. Tab data, listener and content are set per bind.
         */
        PerformanceViewHolder() {
            super(R.layout.item_topic_state_classroom_performance);
            tabView = itemView.findViewById(R.id.tab_view_performance);
            titleView = itemView.findViewById(R.id.tv_title_performance);
            beforeTitleView = itemView.findViewById(R.id.tv_previews_performance);
            beforeBgView = itemView.findViewById(R.id.view_bg_previews_performance);
            beforeCountView = itemView.findViewById(R.id.tv_answer_counts_previews_performance);
            beforeTimeView = itemView.findViewById(R.id.tv_answer_time_previews_performance);
            lessonTimeView = itemView.findViewById(R.id.tv_talk_time_sign_in_performance);
            lessonCountView = itemView.findViewById(R.id.tv_answer_counts_sign_in_performance);
            workTitleView = itemView.findViewById(R.id.tv_homework_performance);
            workBgView = itemView.findViewById(R.id.view_bg_homework_performance);
            workCountView = itemView.findViewById(R.id.tv_answer_counts_homework_performance);
            workTimeView = itemView.findViewById(R.id.tv_answer_time_homework_performance);
            afterTitleView = itemView.findViewById(R.id.tv_reviews_performance);
            afterBgView = itemView.findViewById(R.id.view_bg_reviews_performance);
            afterCountView = itemView.findViewById(R.id.tv_answer_counts_reviews_performance);
            afterTimeView = itemView.findViewById(R.id.tv_answer_time_reviews_performance);
            beforeSplitView = itemView.findViewById(R.id.view_spilt_previews_performance);
            workSplitView = itemView.findViewById(R.id.view_spilt_homework_performance);
            afterSplitView = itemView.findViewById(R.id.view_spilt_reviews_performance);

            beforePaoView = itemView.findViewById(R.id.tv_pao_previews_performance);
            lessonLeftPaoView = itemView.findViewById(R.id.tv_pao_left_sign_in_performance);
            lessonRightPaoView = itemView.findViewById(R.id.tv_pao_right_sign_in_performance);
            workLeftPaoView = itemView.findViewById(R.id.tv_Left_pao_homework_performance);
            workRightPaoView = itemView.findViewById(R.id.tv_right_pao_homework_performance);
        }

        /**
         * Renders one lecture's four panels. Each bean from the info list must be non-null, since
         * every bind method reads fields from it right away.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void onTabClick(int index) {
            // The index is saved first, so the lecture shown here is the one restored when this
            // item binds again.
            expressionBean.setIndex(index);
            TopicStateBean.ExpressionInfoBean infoBean = expressionInfos.get(index);
            // The tab index is 0-based, so index 0 is titled "第1讲" followed by the chapter name in
            // book-title marks.
            titleView.setText("第" + (index + 1) + "讲" + "《" + infoBean.getChapterName() + "》");
            bindBefore(infoBean.getBefore());
            bindLesson(infoBean.getLesson());
            bindWork(infoBean.getWork());
            bindAfter(infoBean.getAfter());
        }

        /**
         * Restores the saved lecture and draws it by calling onTabClick directly, so a first bind
         * and a tab click render the same way.
         */
        @Override
        public void onBindView(int position) {
            if (getItems() == null) {
                return;
            }
            expressionBean = (TopicStateBean.TopicExpressionInfoBean) getItems().get(position);

            expressionInfos = expressionBean.getExpressionInfoBean();
            // A card with no lecture data keeps whatever an earlier bind drew, because nothing is
            // reset before this return.
            if (expressionInfos == null || expressionInfos.size() == 0) {
                return;
            }
            int index = expressionBean.getIndex();
            String chapterName = expressionInfos.get(index).getChapterName();
            // This plain chapter name is replaced at once, when onTabClick writes the numbered
            // title.
            titleView.setText(chapterName);
            tabView.setTabData(expressionBean.getListTab(), index);
            tabView.addTabClickListener(this);
            onTabClick(index);

        }
    }

    /**
     * Shows study advice limited to seven lines, with a button that reveals the rest. The expanded
     * state lives on the bean, so a rebind does not measure again once it is set.
     */
    @SuppressLint("SetTextI18n")
    final class SuggestViewHolder extends MyRecyclerViewAdapter.ViewHolder {

        private TextView suggestText;
        private ImageView moreButton;
        private TopicStateBean.TopicStudySuggestBean suggestBean;

        SuggestViewHolder() {
            super(R.layout.item_topic_state_study_suggest);

            this.suggestText = itemView.findViewById(R.id.tv_suggest_topic_state);
            this.moreButton = itemView.findViewById(R.id.iv_show_more_topic_state);
            // The holder is registered as the click listener, and onClick checks the view id to
            // act only for the more button.
            this.moreButton.setOnClickListener(this);

        }


        @Override
        public void onBindView(int position) {
            if (getItems() == null) {
                return;
            }
            suggestBean = (TopicStateBean.TopicStudySuggestBean) getItems().get(position);

            // 展开
            if (suggestBean.isExpand()) {
                // Expanded advice shows the full content with a trailing line break, and the more
                // button stays hidden.
                moreButton.setVisibility(View.GONE);
                suggestText.setText(suggestBean.getContent() + "\n");
            } else {
                // The text is cleared so the pre-draw step can tell, by finding it still empty,
                // that nothing else has filled it since.
                moreButton.setVisibility(View.GONE);
                suggestText.setText("");
                // The width needed for line counting exists only after layout, so measuring waits
                // for the first pre-draw pass.
                suggestText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed first, so the measure runs once per bind and not on every later
                        // frame.
                        suggestText.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Only an empty view is measured; the text is cleared when this listener
                        // is added.
                        if (TextUtils.isEmpty(suggestText.getText())) {
                            String content = suggestBean.getContent();
                            // Reads suggestBean when the listener fires, so it measures the bean
                            // bound most recently to this holder.
                            StaticLayout layout = new StaticLayout(content, suggestText.getPaint(), suggestText.getWidth(),
                                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

                            // 只显示7行，因此超过那么就只显示前7行
                            if (layout.getLineCount() > 7) {
                                moreButton.setVisibility(View.VISIBLE);
                                content = content.substring(0, layout.getLineStart(7)) + "\n";
                                suggestText.setText(content);
                            } else {
                                // Content of seven lines or fewer is marked expanded, so later
                                // binds show it directly without measuring.
                                suggestBean.setExpand(true);
                                suggestText.setText(content);
                            }

                        }


                        // Returning false cancels this drawing pass. The next pass draws with the
                        // text set here, not the empty view.
                        return false;
                    }
                });

            }


        }

        /**
         * Expands for good by saving the flag on the bean. It then shows the full text and hides
         * the button, matching the expanded branch of onBindView.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_show_more_topic_state) {
                suggestBean.setExpand(true);
                suggestText.setText(suggestBean.getContent() + "\n");
                moreButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows one icon per answered question, right or wrong. It rebuilds the adapter's
     * wrong-position list, offers a fix-all button when any answer is wrong, and opens the
     * homework page for a tapped question.
     */
    final class AnswerViewHolder extends MyRecyclerViewAdapter.ViewHolder {

        private GridLayout answerGrid;
        private TextView fixAllButton;
        private TextView paoView;

        /**
         * One AnswerViewBean per question, for the homework page. A new grid adapter replaces this
         * list, and beans are added as the grid requests icon views.
         */
        private ArrayList<AnswerViewBean> answerIndexes;

        /**
         * Legend dots for right and wrong are built in code as 15dp circles and set as left
         * compound drawables on the two tip labels.
         */
        AnswerViewHolder() {
            super(R.layout.item_topic_state_answer_analysis);
            TextView rightTipsView = itemView.findViewById(R.id.tv_tips_right_topic_answer);
            TextView wrongTipsView = itemView.findViewById(R.id.tv_tips_wrong_topic_answer);

            fixAllButton = itemView.findViewById(R.id.tv_fix_all_question);
            // The fix-all button goes through onFixAllClick, not the holder's onClick, so the
            // icon-click logic never sees it.
            fixAllButton.setOnClickListener(this::onFixAllClick);
            answerGrid = itemView.findViewById(R.id.gl_answers_topic);
            paoView = itemView.findViewById(R.id.iv_pao_topic);

            rightTipsView.setCompoundDrawablesWithIntrinsicBounds(createAnswerDrawable(itemView.getContext(),
                    ColorUtils.getColor(R.color.bg_7CE3B5))
                    , null, null, null);
            wrongTipsView.setCompoundDrawablesWithIntrinsicBounds(createAnswerDrawable(itemView.getContext(),
                    ColorUtils.getColor(R.color.bg_FF7E38))
                    , null, null, null);


        }

        /**
         * Builds a filled circle 15dp across in the given color. The fixed size lets it work as a
         * compound drawable without separate bounds.
         */
        private GradientDrawable createAnswerDrawable(Context context, int backgroundColor) {
            GradientDrawable bgDrawable = new GradientDrawable();
            int dimension = AutoSizeUtils.dp2px(context, 15F);
            bgDrawable.setSize(dimension, dimension);
            // 圆形
            bgDrawable.setShape(GradientDrawable.OVAL);
            bgDrawable.setColor(backgroundColor);

            return bgDrawable;
        }


        /**
         * Reports event 67 with the step, name and first-time flag last set by the score card,
         * then starts the course flow from the stored JSON.
         */
        private void onFixAllClick(View view) {
            EventTracker.track(67, "evaStep", evaluationStep,
                    "evaName", evaluationName,
                    "firstTime", firstTimeFlag);
            startCourse(params);
        }

        /**
         * Recomputes wrong positions, shows the fix-all button only when there are some, and
         * installs a new grid adapter.
         */
        @Override
        public void onBindView(int position) {
            if (getItems() == null) {
                return;
            }
            TopicStateBean.TopicAnswerListBean answerInfoBean = (TopicStateBean.TopicAnswerListBean) getItems().get(position);
            List<TopicStateBean.AnswserInfoBean> answerList = answerInfoBean.getList();

            // Both lists must exist for the refill. With no answer list or no list from
            // setWrongIndexes, the button keeps its previous visibility.
            if (answerList != null && wrongIndexes != null) {
                wrongIndexes.clear();
                for (int i = 0; i < answerList.size(); i++) {
                    // Only status 1 counts as right. For example, statuses [1, 0, 1, 2] give wrong
                    // positions [1, 3].
                    boolean correctResult = answerList.get(i).getStatus() == 1;
                    if (!correctResult) {
                        wrongIndexes.add(i);
                    }
                }

                // An all-correct sheet hides the button, so the course flow can only start when at
                // least one answer is wrong.
                fixAllButton.setVisibility(
                        wrongIndexes.size() > 0 ? View.VISIBLE : View.GONE);
            }

            // The holder goes in as the click listener, so icon taps reach onClick below.
            answerGrid.setAdapter(new AnswerGridAdapter(answerList, this));
            paoView.setVisibility(View.VISIBLE);
        }

        /**
         * Handles taps on an answer icon. The icon's tag holds its 0-based position. The stored
         * JSON is parsed for the resource list, and the homework page opens at that question from
         * the activity on top.
         */
        @Override
        public void onClick(View view) {
            super.onClick(view);
            if (R.id.iv_rate_report == view.getId()) {
                // The tag is the position set in getView, so tapping the third icon gives 2 here.
                int questionId = (int) view.getTag();
                ExtraEvent.trackAll(50, "testCode", testCode, "questionID", questionId);
                FragmentActivity topActivity = (FragmentActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                // The JSON is parsed again on each tap rather than cached, so the resources match
                // the params string held now.
                EvaluationDetailBean courseDetailBean = GsonUtils.fromJson(params, EvaluationDetailBean.class);
                ArrayList<ResourceConfigBean> resources = courseDetailBean.getResources();
                // Opens from whatever activity is on top, not from the adapter's context. It
                // passes every AnswerViewBean built so far with the tapped position.
                KlzzNavigator.getInstance(topActivity).toHomeworkPage(answerIndexes, questionId,
                        resources,
                        params
                );
                // Event 72 reports the question as 1-based, so position 2 is sent as question 3.
                EventTracker.track(72, "evaStep", evaluationStep, "evaName",
                        evaluationName,
                        "questionNumber", questionId + 1);
            }

        }

        /**
         * Builds one icon cell per answer and records a matching AnswerViewBean for the homework
         * page as each cell is made.
         */
        protected class AnswerGridAdapter extends GridAdapter {

            private List<TopicStateBean.AnswserInfoBean> answers;
            private View.OnClickListener clickListener;

            /**
             * Making this adapter resets the holder's answerIndexes to a new list sized for the
             * answers. A null answer list leaves the previous list in place.
             */
            AnswerGridAdapter(List<TopicStateBean.AnswserInfoBean> answers, View.OnClickListener clickListener) {
                this.answers = answers;
                this.clickListener = clickListener;

                // Only the capacity is set here. The list stays empty until getView adds beans.
                if (this.answers != null) {
                    answerIndexes = new ArrayList<>(this.answers.size());
                }
            }

            @Override
            public int getCount() {
                return answers == null ? 0 : answers.size();
            }

            /**
             * Copies the learner's answer image, the correct image, the explanation and the guide
             * video into a view bean. It adds position, total count and result, then appends the
             * bean to the holder's list.
             */
            private void addAnswerViewBean(TopicStateBean.AnswserInfoBean answserInfoBean, int position,
                                           boolean correctResult) {
                AnswerViewBean answerViewBean = new AnswerViewBean();

                answerViewBean.setMineUrl(answserInfoBean.getAnswerUrl());
                answerViewBean.setAnswerUrl(answserInfoBean.getTrueImgUrl());
                answerViewBean.setAnswerDesc(answserInfoBean.getAnswerDesc());
                answerViewBean.setEvdId(testCode);
                answerViewBean.setPosition(position);
                answerViewBean.setAnswerResult(correctResult);
                // getCount is the answer list size, so every bean carries the total; with 12
                // answers, each bean's total is 12.
                answerViewBean.setTotal(getCount());
                answerViewBean.setGuideVideoPath(answserInfoBean.getGuideVideoUrl());
                answerIndexes.add(answerViewBean);

            }

            /**
             * Makes a new icon cell for the position, with a two-digit number, a right or wrong
             * image, and a "fixed" mark. The mark shows when isCorrect is 1.
             */
            @Override
            public View getView(int position, ViewGroup convertView) {
                TopicStateBean.AnswserInfoBean details = answers.get(position);
                View itemView = LayoutInflater.from(convertView.getContext()).inflate(R.layout.item_topic_state_answer_icon,
                        convertView, false);
                TextView title = itemView.findViewById(R.id.tv_rate_report);
                ImageView answerStatus = itemView.findViewById(R.id.iv_rate_report);
                TextView statusReport = itemView.findViewById(R.id.tv_already_fix);

                // The title's top margin is forced to 0 in code, overriding what the inflated
                // layout gave it.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) title.getLayoutParams();
                layoutParams.topMargin = 0;
                title.setLayoutParams(layoutParams);
                boolean answerResult = details.getStatus() == 1;

                String desc = String.valueOf(position + 1);
                // Single-digit numbers get a leading zero: position 0 shows "01", and position 11
                // shows "12".
                title.setText(desc.length() == 1 ? "0" + desc : desc);
                answerStatus.setImageResource(
                        answerResult ? R.drawable.ic_topic_right : R.drawable.ic_topic_wrong);
                // The position stored as tag is what onClick reads back as the question id.
                answerStatus.setTag(position);

                answerStatus.setOnClickListener(clickListener);

                // This mark depends on isCorrect, not status. So a wrong answer (status not 1) can
                // still show the mark when isCorrect is 1.
                statusReport.setVisibility(details.getIsCorrect() == 1 ? View.VISIBLE : View.GONE);
                addAnswerViewBean(details, position, answerResult);
                return itemView;
            }

        }


    }

    /**
     * Shows a grid of chapter cards. Each card lists its knowledge points as tags and is styled
     * blue when its status is "1", otherwise yellow. The same colors are used for the two legend
     * dots.
     */
    final class KnowledgeViewHolder extends MyRecyclerViewAdapter.ViewHolder {

        private GridLayout knowledgeGrid;

        KnowledgeViewHolder() {
            super(R.layout.item_topic_state_knowledge_analysis);
            TextView rightTipsView = itemView.findViewById(R.id.tv_tips_right_topic_answer);
            TextView wrongTipsView = itemView.findViewById(R.id.tv_tips_wrong_topic_answer);
            knowledgeGrid = itemView.findViewById(R.id.gl_knowledge_topic);

            rightTipsView.setCompoundDrawablesWithIntrinsicBounds(createKnowledgeDrawable(itemView.getContext(),
                    ColorUtils.getColor(R.color.bg_7FC8FF))
                    , null, null, null);
            wrongTipsView.setCompoundDrawablesWithIntrinsicBounds(createKnowledgeDrawable(itemView.getContext(),
                    ColorUtils.getColor(R.color.bg_FFBD20))
                    , null, null, null);

        }

        /**
         * Builds the same 15dp filled circle used by the answer card, for the legend dots.
         */
        private GradientDrawable createKnowledgeDrawable(Context context, int backgroundColor) {
            GradientDrawable bgDrawable = new GradientDrawable();
            int dimension = AutoSizeUtils.dp2px(context, 15F);
            bgDrawable.setSize(dimension, dimension);
            // 圆形
            bgDrawable.setShape(GradientDrawable.OVAL);
            bgDrawable.setColor(backgroundColor);

            return bgDrawable;
        }

        /**
         * Each bind sets a new grid adapter, so the grid always shows the knowledge list of the
         * item just bound.
         */
        @Override
        public void onBindView(int position) {
            if (getItems() == null) {
                return;
            }
            TopicStateBean.TopicKnowledgeListBean knowledgeInfo = (TopicStateBean.TopicKnowledgeListBean) getItems().get(position);

            knowledgeGrid.setAdapter(new KnowledgeGridAdapter(knowledgeInfo.getKnowledgeList()));
        }

        /**
         * One chapter card per knowledge entry. A null list counts as zero cards.
         */
        protected class KnowledgeGridAdapter extends GridAdapter {

            private List<TopicStateBean.KnowledgeInfoBean> knowledgeInfos;

            KnowledgeGridAdapter(List<TopicStateBean.KnowledgeInfoBean> knowledgeInfos) {
                this.knowledgeInfos = knowledgeInfos;
            }

            @Override
            public int getCount() {
                return knowledgeInfos == null ? 0 : knowledgeInfos.size();
            }

            /**
             * A filled rectangle with 15dp corners on every corner except the top-left, which
             * stays square.
             */
            private GradientDrawable createCornerDrawable(Context context, int backgroundColor) {
                GradientDrawable bgDrawable = new GradientDrawable();
                bgDrawable.setShape(GradientDrawable.RECTANGLE);
                int radius = AutoSizeUtils.dp2px(context, 15F);
                // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the first pair is 0.
                bgDrawable.setCornerRadii(new float[]{0F, 0F, radius, radius, radius, radius, radius, radius});
                bgDrawable.setColor(backgroundColor);

                return bgDrawable;
            }

            /**
             * A 3dp by 15dp bar with 2dp rounded corners, used as the colored marker before each
             * knowledge tag.
             */
            private GradientDrawable createTagDrawable(Context context, int backgroundColor) {
                GradientDrawable bgDrawable = new GradientDrawable();
                bgDrawable.setSize(AutoSizeUtils.dp2px(context, 3F),
                        AutoSizeUtils.dp2px(context, 15F));
                bgDrawable.setShape(GradientDrawable.RECTANGLE);
                bgDrawable.setCornerRadius(AutoSizeUtils.dp2px(context, 2F));
                bgDrawable.setColor(backgroundColor);

                return bgDrawable;
            }


            /**
             * convertView is the grid parent, used as the inflate parent and for its context. A
             * new card is inflated for each position.
             */
            @Override
            public View getView(int position, ViewGroup convertView) {

                TopicStateBean.KnowledgeInfoBean knowledgeInfo = knowledgeInfos.get(position);
                View itemView = LayoutInflater.from(convertView.getContext()).inflate(R.layout.item_topic_state_grid_knowledge_result,
                        convertView, false);
                // Status is compared as a string. "1" gives the blue title, background and
                // markers, and anything else, including null, gives yellow.
                boolean isResult = "1".equals(knowledgeInfo.getStatus());
                TextView categoryTitle = itemView.findViewById(R.id.tv_title);
                TagFlowLayout flowLayout = itemView.findViewById(R.id.flow_layout);

                categoryTitle.setText(StringUtils.null2Length0(knowledgeInfo.getChapterName()));
                categoryTitle.setBackgroundResource(isResult ?
                        R.drawable.ic_report_content_title_get : R.drawable.ic_report_content_title_unget
                );

                flowLayout.setBackground(createCornerDrawable(convertView.getContext(),
                        ColorUtils.getColor(isResult ?
                                R.color.color_F0FCFF :
                                R.color.color_FFF9EB)));
                // Each knowledge point becomes a TextView tag with the colored bar in front. The
                // color is chosen from the card's status, which the anonymous adapter captures.
                flowLayout.setAdapter(new TagAdapter<String>(knowledgeInfo.getList()) {

                    @Override
                    public View getView(FlowLayout parent, int position, String o) {

                        TextView tv = new TextView(parent.getContext());
                        tv.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        tv.setTextColor(ColorUtils.getColor(R.color.text_sub_title));
                        tv.setText(o);
                        tv.setTextSize(18F);
                        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(createTagDrawable(parent.getContext(),
                                ColorUtils.getColor(isResult ?
                                        R.color.bg_7FC8FF : R.color.bg_FFBD20)),
                                null, null, null);
                        tv.setCompoundDrawablePadding(AutoSizeUtils.dp2px(parent.getContext(), 9F));
                        // 20dp top padding separates rows of tags, and 50dp right padding spaces
                        // tags apart on a row.
                        tv.setPadding(0, AutoSizeUtils.dp2px(parent.getContext(), 20F),
                                AutoSizeUtils.dp2px(parent.getContext(), 50F), 0);

                        return tv;
                    }


                });


                return itemView;
            }
        }

    }

    /**
     * Shows the score summary: an accuracy ring, right and wrong counts, time taken, and an
     * optional first-attempt accuracy line. Binding it also sets the adapter's evaluation name and
     * first-time flag used by later events.
     */
    final class ScoreViewHolder extends MyRecyclerViewAdapter.ViewHolder {


        private CirCleScheduleProgressView progressView;
        private TextView correctCountView;
        private TextView wrongCountView;
        private TextView timeCountView;
        private TextView firstRateView;
        private TextView timeTipsView;

        ScoreViewHolder() {
            super(R.layout.item_topic_state_get_score);
            progressView = itemView.findViewById(R.id.progress_topic);
            correctCountView = itemView.findViewById(R.id.tv_right_counts_topic);
            wrongCountView = itemView.findViewById(R.id.tv_wrong_counts_topic);
            timeCountView = itemView.findViewById(R.id.tv_time_counts_topic);
            firstRateView = itemView.findViewById(R.id.tv_right_rate_first);
            timeTipsView = itemView.findViewById(R.id.tv_time_tips);

        }




        /**
         * Besides filling its views, this bind writes evaluationName, firstTimeFlag and
         * GlobalState.currentKey. The fix-all and icon-click events read those values.
         */
        @SuppressLint("DefaultLocale")
        @Override
        public void onBindView(int position) {
            if (getItems() == null) {
                return;
            }
            TopicStateBean.UserInfoBean userInfoBean = (TopicStateBean.UserInfoBean) getItems().get(position);

            // The evaluation name is also stored in GlobalState.currentKey, so code outside the
            // adapter sees it as soon as this card binds.
            evaluationName = userInfoBean.getEvaluationName();
            GlobalState.currentKey = evaluationName;
            // An isFirst of 1 is reported as "是", and any other value as "否".
            firstTimeFlag = userInfoBean.getIsFirst() == 1 ? "是" : "否";

            // The rate is rounded to one decimal before parsing, so 87.46 becomes "87.5" and the
            // ring shows 87.5.
            String rateString = String.format("%.1f", userInfoBean.getAccuracyRate());

            // If parsing the formatted rate throws NumberFormatException, the ring falls back to
            // 100.
            try {
                progressView.setProgress(NetworkTypes.parseFloat(rateString), false);

            } catch (NumberFormatException e) {
                ApiException.from(e);
                progressView.setProgress(100F);
            }

            // The count is enlarged to 40dp and colored orange, and the unit and label follow in
            // normal style on a new line.
            SpanUtils.with(correctCountView).append(userInfoBean.getCorrectNum())
                    .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                    .setFontSize(AutoSizeUtils.dp2px(Utils.getApp(), 40F))
                    .append("道")
                    .append("\n")
                    .append(StringUtils.getString(R.string.report_stage_correct_question))
                    .create();
            SpanUtils.with(wrongCountView).append(userInfoBean.getIncorrectNum())
                    .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                    .setFontSize(AutoSizeUtils.dp2px(Utils.getApp(), 40F))
                    .append("道")
                    .append("\n")
                    .append(StringUtils.getString(R.string.report_stage_error_question))
                    .create();
            // The first-attempt rate is written as HTML so only the percentage is colored. It is
            // formatted to one decimal, like the main rate.
            String originalAccuracyRateStr = "首次测评正确率: <font color='#ff9601'>"
                    + String.format("%.1f", userInfoBean.getOriginalAccuracyRate()) + "%</font>";
            firstRateView.setText(Html.fromHtml(originalAccuracyRateStr));

            // The first-attempt rate and the time tip share one flag, so they are always shown or
            // hidden together.
            firstRateView.setVisibility(userInfoBean.getShowOriginalAccuracyRate() == 1 ?
                    View.VISIBLE : View.GONE);
            timeTipsView.setVisibility(userInfoBean.getShowOriginalAccuracyRate() == 1 ?
                    View.VISIBLE : View.GONE);
            // When minutes are empty or "0", only seconds show: 0 minutes 40 seconds reads "40秒".
            // Otherwise both parts show in orange, for example "2分15秒".
            if (TextUtils.isEmpty(userInfoBean.getAnswerMinute()) || "0".equals(userInfoBean.getAnswerMinute())) {
                SpanUtils.with(timeCountView).append(userInfoBean.getAnswerSecond())
                        .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                        .setFontSize(AutoSizeUtils.dp2px(Utils.getApp(), 40F))
                        .append("秒")
                        .append("\n")
                        .append(StringUtils.getString(R.string.report_stage_time_long))
                        .create();
            } else {

                SpanUtils.with(timeCountView).append(userInfoBean.getAnswerMinute())
                        .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                        .setFontSize(AutoSizeUtils.dp2px(Utils.getApp(), 40F))
                        .append("分")
                        .append(userInfoBean.getAnswerSecond())
                        .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                        .setFontSize(AutoSizeUtils.dp2px(Utils.getApp(), 40F))
                        .append("秒")
                        .append("\n")
                        .append(StringUtils.getString(R.string.report_stage_time_long))
                        .create();

            }
        }
    }

    /**
     * Shows the report header: evaluation title, learner name, avatar, class time range and up to
     * three badges. Exactly two badges use a sliding view; one or three use a rotating loop
     * layout. Left and right arrows step through them.
     */
    final class HeaderViewHolder extends MyRecyclerViewAdapter.ViewHolder {
        private TextView descView;
        private LoopViewLayout loopLayout;
        private LoopMoveView loopMoveView;
        private ImageView avatarView;
        private TextView nameView;
        private TextView titleView;
        private TextView timeView;

        /**
         * Holds at most three badges after onBindView trims the list. The arrow handlers and
         * selection callbacks index into it.
         */
        private List<TopicStateBean.BadgeInfoBean> badges;


        HeaderViewHolder() {
            super(R.layout.item_topic_state_header);
            descView = itemView.findViewById(R.id.tv_desc_topic);
            loopLayout = itemView.findViewById(R.id.lvl_loop_view_topic);
            loopMoveView = itemView.findViewById(R.id.lmv_loop_view_topic);
            avatarView = itemView.findViewById(R.id.iv_head_img_topic);
            nameView = itemView.findViewById(R.id.tv_name_topic);
            titleView = itemView.findViewById(R.id.tv_title_topic);
            timeView = itemView.findViewById(R.id.tv_time_topic);

            // Both arrow areas route to onClick, which tells them apart by view id.
            itemView.findViewById(R.id.view_select_left_topic).setOnClickListener(this);
            itemView.findViewById(R.id.view_select_right_topic).setOnClickListener(this);
        }

        /**
         * Uses the student name from the report, with null turned into an empty string before
         * formatting.
         */
        private void setStudentName(TopicStateBean.UserInfoBean userInfo) {
            nameView.setText(StringUtils.getString(R.string.report_topic_student_name, StringUtils.null2Length0(userInfo.getStudentName())));

        }

        /**
         * Uses the logged-in user's name instead, also with null made empty.
         */
        private void setMyName(MyInfoBean value) {
            nameView.setText(StringUtils.getString(R.string.report_topic_student_name, StringUtils.null2Length0(value.getName())));
        }

        /**
         * Called when the sliding view selects a badge. It rewrites the congratulation line with
         * that badge's name in orange.
         */
        private void onBadgeSelected(int selectItem, View view) {

            SpanUtils.with(descView)
                    .append("祝贺你获得")
                    .append("“" + badges.get(selectItem).getName() + "”")
                    .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                    .append("成就徽章")
                    .create();

        }

        /**
         * The same congratulation update, called from the rotating loop layout's selection
         * callback.
         */
        private void onBadgeSelectedLoop(int selectItem,View view){
            SpanUtils.with(descView)
                    .append("祝贺你获得")
                    .append("“" + badges.get(selectItem).getName() + "”")
                    .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                    .append("成就徽章")
                    .create();
        }

        /**
         * Fills the header from the header bean and its user info. The user info must be non-null.
         * Badge display is then set up only when at least one badge exists.
         */
        @Override
        public void onBindView(int position) {
            if (getItems() == null) {
                return;
            }
            TopicStateBean.TopicHeaderBean headerBean = (TopicStateBean.TopicHeaderBean) getItems().get(position);
            TopicStateBean.UserInfoBean userInfo = headerBean.getUserInfo();
            titleView.setText(StringUtils.getString(R.string.report_topic_area_name, StringUtils.null2Length0(userInfo.getEvaluationName())));
            // When the login service's live data holds no value, the name comes from the report's
            // student name; when it has one, the logged-in user's name is used.
            NullableValue.ofNullable(RouterServices.getLoginService().getMyInfoLiveData().getValue())
                    .orElseRun(() -> setStudentName(userInfo))
                    .ifPresent(this::setMyName);


            // The times are in seconds and are turned into milliseconds. The long literal makes
            // the product a long, so a value like 1,700,000,000 seconds does not overflow int.
            String formatTimeStart = DurationFormatter.formatTime(userInfo.getLiveStartTime() * 1000L);
            String formatTimeEnd = DurationFormatter.formatTime(userInfo.getLiveEndTime() * 1000L);

            timeView.setText(StringUtils.getString(R.string.report_rate_class_time_tips,
                    formatTimeStart + " 至 " + formatTimeEnd));
            // The avatar is circle-cropped, with a default icon shown as placeholder while it
            // loads.
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                    .circleCrop()
                    .placeholder(R.drawable.ic_default_user_icon);
            String headImg = RouterServices.getLoginService().getAvatar();
            com.bumptech.glide.Glide.with(avatarView).load(headImg).apply(requestOptions).into(avatarView);

            // A null or empty badge list returns here, leaving the description and both badge
            // views as they were.
            badges = headerBean.getBadgeInfo();
            if (badges == null || badges.size() == 0) {
                return;
            }
            // The list is cut to its first three entries. subList gives a view of the bean's list,
            // not a copy.
            if (badges.size() > 3) {
                badges = badges.subList(0, 3);
            }

            // The description starts on the first badge before any selection callback fires.
            SpanUtils.with(descView)
                    .append("祝贺你获得")
                    .append("“" + badges.get(0).getName() + "”")
                    .setForegroundColor(ColorUtils.getColor(R.color.bg_FF9601))
                    .append("成就徽章")
                    .create();

            // Exactly two badges switch to the sliding view and hide the loop layout. One or three
            // badges go to the loop layout.
            if (badges.size() == 2) {
                loopLayout.setVisibility(View.GONE);
                loopMoveView.setVisibility(View.VISIBLE);
                loopMoveView.setAdapter(new LoopMoveAdapter() {

                    @Override
                    public int getCount() {
                        return badges.size();
                    }

                    @Override
                    public View getView(int position, ViewGroup container) {

                        Context context = container.getContext();
                        TopicStateBean.BadgeInfoBean badgeInfoBean = badges.get(position);
                        ImageView itemView = new ImageView(context);

                        int dimension = AutoSizeUtils.dp2px(context, 200F);
                        itemView.setLayoutParams(new ViewGroup.LayoutParams(dimension, dimension));
                        com.bumptech.glide.Glide.with(context).load(badgeInfoBean.getIconUrl()).apply(
                                new com.bumptech.glide.request.RequestOptions().circleCrop())
                                .into(itemView);
                        return itemView;
                    }
                });
                // The sliding view is started after its adapter is set, and its selection callback
                // keeps the description in step with the badge shown.
                loopMoveView.startLoop();

                loopMoveView.setOnItemSelectedListener(this::onBadgeSelected);

            } else {

                // The loop layout is set up only the first time this holder binds. Later binds
                // leave its adapter and icon list as they are.
                if (loopLayout.getLoopAdapter() == null) {
                    BaseLoopAdapter<String> adapter = new BadgeLoopAdapter();
                    loopLayout.setAdapter(adapter);
                    loopLayout.setLoopRotationX(6);
                    loopLayout.setR(AutoSizeUtils.dp2px(loopLayout.getContext(), 150F));
                    loopLayout.setAutoScrollDirection(LoopViewLayout.AutoScrollDirection.LEFT);
                    loopLayout.setAutoRotation(true);
                    loopLayout.setMultiple(0.1F);
                    loopLayout.setEnabled(false);

                    loopLayout.setOnItemSelectedListener(this::onBadgeSelectedLoop);

                    List<String> strings = new ArrayList<>(badges.size());
                    for (TopicStateBean.BadgeInfoBean badgeInfoBean : badges) {
                        strings.add(badgeInfoBean.getIconUrl());
                    }

                    adapter.setItems(strings);
                }

            }

        }

        /**
         * Steps the badge selection left or right. When the loop layout has no children, as in the
         * two-badge case, either arrow just toggles the sliding view.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.view_select_left_topic) {
                if (loopLayout.getChildCount() == 0) {
                    loopMoveView.toggle();
                    return;
                }
                // Moving left from the first badge wraps to the last. With three badges, index 0
                // goes to 2.
                int selectIndex = loopLayout.getSelectItem() - 1;
                if (selectIndex < 0) {
                    selectIndex = badges.size() - 1;
                }
                AppLog.verbose("loop left is " + selectIndex);
                loopLayout.setSelectItem(selectIndex);

            } else if (id == R.id.view_select_right_topic) {
                if (loopLayout.getChildCount() == 0) {
                    loopMoveView.toggle();
                    return;
                }
                // Moving right past the last badge wraps to the first. With three badges, index 2
                // goes to 0.
                int selectIndex = loopLayout.getSelectItem() + 1;
                if (selectIndex >= badges.size()) {
                    selectIndex = 0;
                }
                AppLog.verbose("loop right is " + selectIndex);
                loopLayout.setSelectItem(selectIndex);
            }
        }


        /**
         * Makes a 200dp circle-cropped ImageView for each icon URL in the loop adapter's items,
         * building a new view on every call.
         */
        protected class BadgeLoopAdapter extends BaseLoopAdapter<String> {

            @Override
            public View getView(int position, View convertView, ViewGroup container) {

                List<String> items = getItems();
                Context context = container.getContext();
                ImageView imageView = new ImageView(context);
                int dimension = AutoSizeUtils.dp2px(context, 200F);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(dimension, dimension));
                com.bumptech.glide.Glide.with(context).load(items.get(position)).apply(new com.bumptech.glide.request.RequestOptions().circleCrop())
                        .into(imageView);
                return imageView;
            }

        }
    }
}
