/*
 * Shows the report after a homework practice: summary figures, an accuracy ring, a numbered grid
 * of right and wrong answers, and buttons to redo all questions, redo wrong ones, view challenge
 * results or open the little-teacher course review. newInstance puts the result and detail beans
 * on a HomeworkReportPageDataDoKV and sends only the fromCall flag in the Bundle; initData2 reads
 * the beans back through a second newInstance and bindReport fills the views that initView2 found.
 * Wrong-question indices gather in wrongIndices from bindReport (challenge questions) and the grid
 * adapter (regular questions). They then go out as a fragment result when fromCall is set, or into
 * GlobalState.selectedIds before a resource download starts the next practice.
 */
package com.fendadex.think.homework;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.util.DurationFormatter;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.common.widget.CirCleScheduleProgressView;
import com.fendadex.common.widget.EasyTextView;
import com.fendadex.common.widget.grid.GridAdapter;
import com.fendadex.common.widget.grid.GridLayout;
import com.fendadex.obberen.pad.analytics.event.Analytics;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.KlzzBaseFragment;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.AppConfigBeanDoKV;
import com.fendadex.obberen.pad.bean.ChapterLevelBean;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.CourseMainBean;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.bean.HomeworkReportPageDataDoKV;
import com.fendadex.obberen.pad.bean.HomeworkResultBean;
import com.fendadex.obberen.pad.upload.CaptureUploadManager;
import com.fendadex.obberen.pad.helper2.NullableValue;
import com.fendadex.obberen.pad.helper2.CountdownUtils;
import com.fendadex.obberen.pad.helper2.CourseResourceDownloader;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.enums.ActionType;
import com.fendadex.obberen.pad.function.audio.AudioController;
import com.fendadex.obberen.pad.function.audio.SoundPlayer;
import com.fendadex.obberen.pad.util.audio.SoundMediaPlayer;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.pagebean.CourseReviewData;
import com.fendadex.obberen.pad.ui.dialog.WaitDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Reachable through its router path; it is also the CacheClearCallback given to each course
 * download, so cache clearing shows and hides the wait dialog here.
 */
@Route(path = "/homework/reportfragment")
public class HomeworkReportFragment extends KlzzBaseFragment<CommonActivity> implements View.OnClickListener, CourseResourceDownloader.CacheClearCallback {
    private TextView nameView;
    private TextView firstTimeView;
    private TextView countsView;
    private TextView evaView;
    private TextView lastResultView;
    private TextView totalCountView;
    private TextView rightCountView;
    private TextView wrongCountView;
    private TextView costTimeView;
    private GridLayout gridLayout;
    private EasyTextView checkResultView;
    private CirCleScheduleProgressView progressView;
    private TextView wrongAgainView;
    private TextView restartView;
    private View wrongAgainLayout;
    private View restartLayout;
    private HomeworkViewModel viewModel;
    private ConstraintLayout rootView2;
    /**
     * Created together with dialog on the first showLoading, so it is non-null whenever dialog is.
     */
    private DismissHandler dismissHandler;
    /**
     * Wait dialog, built lazily by showLoading and reused by later calls.
     */
    private BaseDialog dialog;

    /**
     * One entry per grid cell, appended by QuestionGridAdapter.createView and handed as a whole to
     * the results page in openQuestion.
     */
    private ArrayList<AnswerViewBean> answerViews;
    private HomeworkResultBean resultBean;
    private HomeWorkDetailBean detailBean;
    /**
     * When true, the back, restart and wrong-again buttons hand an action code to the caller
     * through setFragmentResult instead of starting a practice here.
     */
    private boolean fromCall;
    /**
     * Checked by startHomework: 166 navigates without the replace flag; any other value replaces
     * this page.
     */
    private int practiceMode;

    /**
     * Combined numbering: regular questions use their grid position, challenge question i uses
     * regular count plus i; sent to the caller or copied into GlobalState.selectedIds for a
     * wrong-question redo.
     */
    private ArrayList<Integer> wrongIndices;
    private boolean challengeFinished; //挑战题是否完成过

    private int liveId;
    /**
     * gameUrl is copied into every challenge question and every answer view so later pages can
     * open the game.
     */
    private String helpPicUrl, helpVideoUrl, gameUrl;
    private View littleTeacherView;
    private Group littleVideoGroup;
    private TextView littleVideoTipView;
    /**
     * Shows the little-teacher upload state: remaining hours, done or timed out, as chosen in
     * bindReport.
     */
    private Button countDownButton;

    /**
     * Copies the challenge score from the result bean into the detail bean, so both agree before
     * they are stored. The beans are not put in the Bundle; initData2 relies on a later
     * HomeworkReportPageDataDoKV.newInstance() returning what setDetails and setItem received
     * here.
     */
    public static HomeworkReportFragment newInstance(HomeworkResultBean bean, HomeWorkDetailBean detailBean, boolean fromCall) {
        if (bean.getChallenge() != null && detailBean.getChallenge() != null) {
            detailBean.getChallenge().setGetScore(bean.getChallenge().getGetScore());
        }
        HomeworkReportPageDataDoKV reportPageDataDoKV = HomeworkReportPageDataDoKV.newInstance();
        reportPageDataDoKV.setDetails(detailBean);
        reportPageDataDoKV.setItem(bean);
        Bundle arguments = new Bundle();
        arguments.putBoolean("HomeworkReportFragment.call", fromCall);
        HomeworkReportFragment fragment = new HomeworkReportFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId2() {
        // Tablets get the pad layout and other devices the phone layout; both must contain every
        // view id looked up in initView2.
        return DeviceUtils2.isPad() ? R.layout.activity_home_work_report : R.layout.activity_home_work_report_phone;
    }

    @Override
    protected void initData2() {
        // Without arguments, or when no result bean can be read back, the page closes at once,
        // because nothing below can render without resultBean.
        if (getArguments() == null) {
            handleBack();
            return;
        }
        fromCall = getArguments().getBoolean("HomeworkReportFragment.call");
        HomeworkReportPageDataDoKV reportPageDataDoKV = HomeworkReportPageDataDoKV.newInstance();
        // detailBean may be null; the actions that need it (practice, little teacher, question
        // pages) check for null and do nothing in that case.
        detailBean = reportPageDataDoKV.getDetails();
        resultBean = reportPageDataDoKV.getItem();
        if (resultBean == null) {
            handleBack();
            return;
        }
        // Must exist before bindReport, since both bindReport and the grid adapter's createView
        // append to it. bindReport also uses views found in initView2, so that method must already
        // have run.
        wrongIndices = new ArrayList<>();
        bindReport(resultBean);
    }

    @Override
    public void onClearStart() {
        // Called by the course downloader before it clears cache; onClearFinished closes the
        // dialog again.
        showLoading();
    }

    @Override
    protected void initView2() {
        View rootView = getView();
        nameView = rootView.findViewById(R.id.tv_name_homework);
        firstTimeView = rootView.findViewById(R.id.tv_first_time_homework);
        countsView = rootView.findViewById(R.id.tv_counts_homework);
        evaView = rootView.findViewById(R.id.tv_eva_homework);
        checkResultView = rootView.findViewById(R.id.tv_check_result_homework); //查看挑战结果
        progressView = rootView.findViewById(R.id.progress_rate_homework);

        lastResultView = rootView.findViewById(R.id.tv_last_result_homework);
        totalCountView = rootView.findViewById(R.id.tv_total_count_homework);
        rightCountView = rootView.findViewById(R.id.tv_right_count_homework);
        wrongCountView = rootView.findViewById(R.id.tv_wrong_count_homework);

        costTimeView = rootView.findViewById(R.id.tv_cost_time_homework);
        gridLayout = rootView.findViewById(R.id.gl_layout_homework);
        wrongAgainView = rootView.findViewById(R.id.tv_wrong_again_homework);
        restartView = rootView.findViewById(R.id.tv_restart_homework);
        wrongAgainLayout = rootView.findViewById(R.id.ll_wrong_again_homework);
        restartLayout = rootView.findViewById(R.id.ll_restart_homework);

        littleTeacherView = rootView.findViewById(R.id.view_little_teacher);
        littleVideoGroup = rootView.findViewById(R.id.group_homework_little_video);
        littleVideoTipView = rootView.findViewById(R.id.tv_homework_little_video_tip);

        checkResultView.setOnClickListener(this);
        restartView.setOnClickListener(this);
        wrongAgainView.setOnClickListener(this);
        wrongAgainLayout.setOnClickListener(this);
        restartLayout.setOnClickListener(this);
        littleTeacherView.setOnClickListener(this);
        littleVideoTipView.setOnClickListener(this);

        findView(R.id.iv_back_homework).setOnClickListener(this);
        rootView2 = rootView.findViewById(R.id.root_view);
        // Background taps go to onRootClick rather than to onClick.
        rootView2.setOnClickListener(this::onRootClick);
        countDownButton = (Button) findView(R.id.btn_little_teacher_count_down);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // Back sends action 0 when fromCall is set, then closes. The other branches either report
        // an action code to the caller or start a practice locally.
        int id = view.getId();
        if (id == R.id.iv_back_homework) {
            if (fromCall) {
                Bundle bundle = new Bundle();
                bundle.putInt("HomeworkFragment.action", 0);
                setFragmentResult(-1, bundle);
            }
            handleBack();
        } else if (id == R.id.tv_restart_homework || id == R.id.ll_restart_homework) {
            if (fromCall) {
                Bundle bundle = new Bundle();
                bundle.putInt("HomeworkFragment.action", 10);
                setFragmentResult(-1, bundle);
                handleBack();
            } else {
                LogUtil.logNativeInfo("课后作业 重新做题");
                startPractice(true);
                EventTracker.track(88, "button_name", "普通题-重新巩固按钮");
            }
        } else if (id == R.id.tv_wrong_again_homework || id == R.id.ll_wrong_again_homework) {
            // When the restart button's text equals the common finish string, the wrong-again
            // button acts exactly like restart (action 10, or startPractice(true)) and skips the
            // wrong-question list.
            if (restartView.getText().equals(StringUtils.getString(R.string.common_finish))) {
                if (fromCall) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("HomeworkFragment.action", 10);
                    setFragmentResult(-1, bundle);
                    handleBack();
                } else {
                    LogUtil.logNativeInfo("课后作业 错题重做");
                    startPractice(true);
                }
            } else if (fromCall) {
                // Action 12 carries the wrongIndices list so the caller can redo only those
                // questions.
                Bundle bundle = new Bundle();
                bundle.putInt("HomeworkFragment.action", 12);
                bundle.putIntegerArrayList("HomeworkFragment.action_list", wrongIndices);
                setFragmentResult(-1, bundle);
                handleBack();
            } else {
                // Cleared first so a previous selection never leaks in. The list is filled with
                // every wrong index, and practiceMode 166 makes startHomework open the detail page
                // without replacing this one.
                GlobalState.selectedIds.clear();
                if (wrongIndices != null && wrongIndices.size() > 0) {
                    GlobalState.selectedIds.addAll(wrongIndices);
                }
                practiceMode = 166;
                LogUtil.logNativeInfo("课后作业 错题重做");
                startPractice(false);
                EventTracker.track(88, "button_name", "普通题-错题重练按钮");
            }
        } else if (id == R.id.tv_check_result_homework) {
            // The dialog gets the number of regular questions (the grid's item count), which is
            // the same offset bindReport adds to challenge indices.
            new HomeworkChallengeDialog(getBaseActivity(), resultBean, detailBean,
                    gridLayout.getAdapter().getItemCount()).buildAndShow();
            EventTracker.track(88, "button_name",
                    challengeFinished ? "查看挑战题结果" : "你还没开始挑战");
        } else if (id == R.id.view_little_teacher) {
            if (detailBean != null) {
                // Help audio is stopped and the video group disabled until onLiveDataChanged
                // re-enables it, which keeps a second tap from starting another request while the
                // chapter level loads.
                getAudioPlayer().stop();
                littleVideoGroup.setEnabled(false);
                int linkType = detailBean.getLiveChapterId();
                // This local value shadows the liveId field; the request uses the detail bean's
                // ids.
                int liveId = detailBean.getLiveId();

                // viewModel is created in bindReport only when detailBean is non-null, which this
                // branch has already checked.
                viewModel.loadChapterLevel(liveId, linkType);
            }
            Analytics.track("littleTeacher_practise_report");
        } else if (id == R.id.tv_homework_little_video_tip) {
            // Replays the same help audio that bindReport starts automatically when the upload has
            // timed out.
            if (resultBean != null && !TextUtils.isEmpty(resultBean.getHelpAudioUrl())) {
                getAudioPlayer().playUrl(resultBean.getHelpAudioUrl());
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDestroy() {
        // Both lifecycle ends destroy the audio player, so help audio stops whether only the view
        // or the whole fragment goes away.
        CaptureUploadManager.getInstance().clear();
        getAudioPlayer().destroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getAudioPlayer().destroy();
        // Reports event 58, which bindReport opened with EventTracker.begin, with the current
        // course step label and course name; it is skipped when there is no detail bean.
        if (detailBean != null) {
            RouterService.ILogin loginService = RouterServices.getLoginService();
            String labelByCode = loginService.getLabelByCode(loginService.getCourseStep());
            EventTracker.track(58, "step", labelByCode,
                    "courseName", detailBean.getName(),
                    "page_name", "内容巩固页面");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Also tracks the page view when a hidden fragment becomes visible again, because onResume
        // does not run for show and hide changes.
        if (!hidden) {
            EventTracker.track(88, "page_name", "内容巩固报告页面");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.track(88, "page_name", "内容巩固报告页面");
    }

    /**
     * Fills the page from one result bean. bindHeader must run first, because the challenge loop
     * below copies the title text from nameView.
     */
    private void bindReport(HomeworkResultBean bean) {
        EventTracker.begin(58);
        HomeworkResultBean.ChallengeBean challenge = bean.getChallenge();
        liveId = bean.getLiveId();
        helpPicUrl = bean.getHelpPicUrl();
        helpVideoUrl = bean.getHelpVideoUrl();
        gameUrl = bean.getGameUrl();
        bindHeader(bean);
        if (bean.getLittleTeacher() != null) {
            HomeworkResultBean.LittleTeacherBean littleTeacher = bean.getLittleTeacher();
            // The little-teacher block shows only when it is both unlocked and enabled (both 1);
            // otherwise the group, button and tip are all hidden.
            if (littleTeacher.getIsUnlock() == 1 && littleTeacher.getLittleTeacherStatus() == 1) {
                littleVideoGroup.setVisibility(View.VISIBLE);
                if (littleTeacher.getUploadStatus() == 0 && littleTeacher.getLimitTime() > 0) {
                    countDownButton.setVisibility(View.VISIBLE);
                } else {
                    countDownButton.setVisibility(View.GONE);
                }
                // limitTime is in epoch seconds, so the clock is changed to seconds before
                // comparing.
                long currentTime = System.currentTimeMillis() / 1000;
                // Upload status 1 means the work was submitted: the button reads "已完成" (done) on
                // the timeout background whatever the deadline is.
                if (littleTeacher.getUploadStatus() == 1) {
                    littleVideoTipView.setVisibility(View.GONE);
                    countDownButton.setVisibility(View.VISIBLE);
                    countDownButton.setTextColor(getResources().getColor(R.color.page_white));
                    countDownButton.setText("已完成");
                    countDownButton.setBackgroundResource(R.drawable.bg_little_teacher_count_down_timeout);
                } else {
                    // With no upload yet: limitTime = now + 7200 shows about 2 remaining hours;
                    // limitTime 0 means no deadline and hides the button; limitTime = now - 1, or
                    // any negative value, shows "已超时" (timed out), shows the tip and plays the
                    // help audio once.
                    if (littleTeacher.getLimitTime() > 0 && littleTeacher.getLimitTime() >= currentTime) {
                        littleVideoTipView.setVisibility(View.GONE);
                        countDownButton.setVisibility(View.VISIBLE);
                        countDownButton.setText(String.format(Locale.getDefault(), "剩余时间：%s小时", CountdownUtils.getRemainingHours(littleTeacher.getLimitTime())));
                    } else if (littleTeacher.getLimitTime() == 0) {
                        countDownButton.setVisibility(View.GONE);
                    } else {
                        countDownButton.setVisibility(View.VISIBLE);
                        countDownButton.setText("已超时");
                        littleVideoTipView.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(bean.getHelpAudioUrl())) {
                            getAudioPlayer().playUrl(bean.getHelpAudioUrl());
                        }
                    }
                }
            } else {
                littleVideoGroup.setVisibility(View.GONE);
                countDownButton.setVisibility(View.GONE);
                littleVideoTipView.setVisibility(View.GONE);
            }
        } else {
            // Without little-teacher data the tip view keeps its layout default visibility.
            littleVideoGroup.setVisibility(View.GONE);
            countDownButton.setVisibility(View.GONE);
        }
        checkResultView.setVisibility(challenge == null
                || challenge.getQuestionList() == null
                || challenge.getQuestionList().size() <= 0 ? View.GONE : View.VISIBLE);//没有挑战题目不显示查看挑战题结果

        if (checkResultView.getVisibility() == View.VISIBLE && challenge != null) { //挑战题目文字显示
            // challengeFinished is only updated while the button is visible; with no challenge
            // questions it stays false.
            challengeFinished = challenge.getFinishChallenge() == 1;
            checkResultView.setText(challengeFinished ? R.string.homework_check_challenge_result : R.string.homework_not_finish_challenge);
        }
        List<HomeworkResultBean.QuestionListBean> questionList = bean.getQuestionList();
        // questionList must be non-null: size() is called on it here and in bindHeader.
        QuestionGridAdapter adapter = new QuestionGridAdapter(questionList, this::onQuestionClick);//单做的题目信息
        //题目超过8道时6列显示，否则4列显示
        int gridColumns = questionList.size() > 8 ? 6 : 4;
        gridLayout.setGridColumns(gridColumns);
        gridLayout.setAdapter(adapter);

        // All four action controls start visible; only the wrong-again layout is hidden below when
        // nothing is wrong.
        wrongAgainView.setVisibility(View.VISIBLE);
        restartView.setVisibility(View.VISIBLE);
        wrongAgainLayout.setVisibility(View.VISIBLE);
        restartLayout.setVisibility(View.VISIBLE);

        if (challenge != null && challenge.getQuestionList() != null) {//挑战题目带上标题和游戏地址
            for (int i = 0; i < challenge.getQuestionList().size(); i++) {
                HomeworkResultBean.QuestionListBean questionListBean = challenge.getQuestionList().get(i);
                // Takes the title from nameView, which bindHeader has already set.
                questionListBean.setTitle(TextUtils.isEmpty(nameView.getText()) ? "" : nameView.getText().toString());
                questionListBean.setGameUrl(gameUrl);
                if (!(questionListBean.getStatus() == 1)) {
                    // With 10 regular questions, a wrong second challenge question (i = 1) is
                    // stored as index 11, after all regular positions.
                    wrongIndices.add(questionList.size() + i); //记着单做结束, 挑战题里面的错题下标！！！
                }
            }
        }

        // Regular wrong questions are read from the list, so the result does not depend on when
        // the grid creates its cells.
        boolean hasWrong = wrongIndices.size() > 0;
        // Any status other than 1 counts as wrong, the same test createView uses to colour cells.
        for (HomeworkResultBean.QuestionListBean question : questionList) {
            if (question.getStatus() != 1) {
                hasWrong = true;
            }
        }
        if (!hasWrong) { //没有错题时隐藏错题重练
            wrongAgainLayout.setVisibility(View.GONE);
        }

        // The result observer is registered only with a detail bean, since the little-teacher
        // request that feeds it needs one.
        if (detailBean != null) {
            BaseViewModelProvider provider = new BaseViewModelProvider(this);
            viewModel = provider.get(HomeworkViewModel.class);
            viewModel.getResultLiveData().observe(this, this::onLiveDataChanged);
        }
    }

    /**
     * Fills the summary area; the counts come from the bean's own totals, except the question
     * total, which is the length of its question list.
     */
    private void bindHeader(HomeworkResultBean bean) {
        // 顶部的头信息
        nameView.setText(StringUtils.null2Length0(bean.getName()));
        evaView.setText(StringUtils.null2Length0(bean.getMessage()));
        // The 1000L makes the product a long: with an int multiplier, any value above 2147483
        // seconds would overflow before reaching formatDate.
        firstTimeView.setText(DurationFormatter.formatDate(bean.getFirstFinishTime() * 1000L, "-"));
        progressView.setProgress(bean.getAccuracy());
        progressView.show();
        costTimeView.setText(StringUtils.getString(R.string.homework_answer_time, bean.getTime()));
        int finishCount = bean.getFinishCount();
        // Any percent sign is stripped and one appended, so "85%" and "85" both show as "85%".
        String avgAccuracy = bean.getAvgAccuracy().replaceAll("%", "") + "%";
        countsView.setText(StringUtils.getString(R.string.homework_counts_result, finishCount, avgAccuracy));
        // "72%" becomes "72", shown large at 26dp with a small "%" at 14dp above the label; an
        // empty value shows the no-data text and no percent sign.
        String lastAccuracy = bean.getLastAccuracy().replaceAll("%", "");
        //字体大小设置为 dp2px(26) 和 dp2px(14)
        SpanUtils.with(lastResultView)
                .append(TextUtils.isEmpty(lastAccuracy) ? StringUtils.getString(R.string.homework_no_data) : lastAccuracy)
                .setForegroundColor(ColorUtils.getColor(R.color.text_title))
                .setBold()
                .setFontSize(AutoSizeUtils.dp2px(getBaseActivity(), 26))
                .append(TextUtils.isEmpty(lastAccuracy) ? "" : "%")
                .setForegroundColor(ColorUtils.getColor(R.color.text_title))
                .setBold()
                .setFontSize(AutoSizeUtils.dp2px(getBaseActivity(), 14))
                .append("\n")
                .append(StringUtils.getString(R.string.homework_last_accuracy))
                .create();
        // Total, right and wrong counts share one span pattern: number at 26dp, unit text at 14dp,
        // then the label on a new line.
        int size = bean.getQuestionList().size();
        SpanUtils.with(totalCountView)
                .append(String.valueOf(size))
                .setForegroundColor(ColorUtils.getColor(R.color.text_title))
                .setBold()
                .setFontSize(AutoSizeUtils.dp2px(getBaseActivity(), 26))
                .append(StringUtils.getString(R.string.homework_question_number_tips))
                .setForegroundColor(ColorUtils.getColor(R.color.text_title))
                .setBold()
                .setFontSize(AutoSizeUtils.dp2px(getBaseActivity(), 14))
                .append("\n")
                .append(StringUtils.getString(R.string.homework_total_question_numbers))
                .create();
        SpanUtils.with(rightCountView)
                .append(String.valueOf(bean.getTrueCount()))
                .setForegroundColor(ColorUtils.getColor(R.color.text_title))
                .setBold()
                .setFontSize(AutoSizeUtils.dp2px(getBaseActivity(), 26))
                .append(StringUtils.getString(R.string.homework_question_number_tips))
                .setForegroundColor(ColorUtils.getColor(R.color.text_title))
                .setBold()
                .setFontSize(AutoSizeUtils.dp2px(getBaseActivity(), 14))
                .append("\n")
                .append(StringUtils.getString(R.string.homework_right_question_numbers))
                .create();
        SpanUtils.with(wrongCountView)
                .append(String.valueOf(bean.getErrorCount()))
                .setForegroundColor(ColorUtils.getColor(R.color.text_title))
                .setBold()
                .setFontSize(AutoSizeUtils.dp2px(getBaseActivity(), 26))
                .append(StringUtils.getString(R.string.homework_question_number_tips))
                .setForegroundColor(ColorUtils.getColor(R.color.text_title))
                .setBold()
                .setFontSize(AutoSizeUtils.dp2px(getBaseActivity(), 14))
                .append("\n")
                .append(StringUtils.getString(R.string.homework_wrong_question_numbers))
                .create();
        lastResultView.setVisibility(View.VISIBLE);
        totalCountView.setVisibility(View.VISIBLE);
        rightCountView.setVisibility(View.VISIBLE);
        wrongCountView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing without a detail bean. Global live items come before the chapter's own configs
     * in the download list; once the download completes, startHomework opens the practice.
     */
    public void startPractice(boolean cleanIndices) {
        if (detailBean == null) {
            return;
        }
        // cleanIndices is true for a full restart and false for a wrong-question redo, whose
        // selection has been put in GlobalState.selectedIds.
        final CourseAdapterClassBean classBean = detailBean.createCourseAdapterBean(cleanIndices);
        ArrayList<ResourceConfigBean> configs = new ArrayList<>();
        configs.addAll(GlobalState.getLiveItems());
        configs.addAll(classBean.getBuildLiveChapterConfigs());
        CourseResourceDownloader.downloadCourseWithType(getBaseActivity(), ActionType.online_homework, ResourceType.COURSES, "" + classBean.getId(),
                classBean.getResourceMsg(), configs, () -> startHomework(classBean), this);
    }

    private void startHomework(CourseAdapterClassBean classBean) {
        // Reads the detail bean back from the class bean's flag; this local shadows the field.
        HomeWorkDetailBean detailBean = (HomeWorkDetailBean) classBean.getFlag();
        if (detailBean != null) {
            // 166: 错题重练
            if (this.practiceMode == 166) {
                KlzzNavigator.fromFragment(this).toHomeworkDetail(detailBean, detailBean.isCleanIndices());
            } else {
                KlzzNavigator
                        .fromFragment(this)
                        .withReplaceFlag()
                        .toHomeworkDetail(detailBean, detailBean.isCleanIndices());
            }
        }
    }

    /**
     * Needs non-null detailBean and resultBean, which hold on the only path here (a little-teacher
     * tap with a detail bean, then a finished download).
     */
    private void openCourseReview(final CourseAdapterClassBean adapter, String linkType, String level) {
        CourseReviewData data = new CourseReviewData(
                detailBean.getName(),
                resultBean.getLiveId() + "",
                adapter.getCourseCategory(),
                adapter.getCourseStep(),
                adapter.getCourseResourceId());
        data.setFromHomework(true);
        data.setCheckStatus(adapter.getCheckStatus());
        // The level is only passed on for link type "13"; any other link type, including the empty
        // one from onLiveDataChanged, sends an empty level.
        data.setLevel("13".equals(linkType) ? level : "");
        KlzzNavigator.fromFragment(this).toCourseReview(data);
        Analytics.event("lt_pratisepg_entrance").put("courseCategory", adapter.getCourseCategory())
                .put("courseName", adapter.getChapterName()).put("courseStep", adapter.getCourseStep())
                .put("courseID", String.valueOf(adapter.getLiveId())).put("subject", adapter.getSubjectName())
                .put("signInStatus", adapter.getCheckStatus() == 0 ? "否" : "是").track();
    }

    @SensorsDataInstrumented
    private void onQuestionClick(View view) {
        // The tag is the cell position set in createView, so the cast to Integer holds for every
        // grid index view.
        openQuestion((Integer) view.getTag());
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onRootClick(View view) {
        // The first background tap turns off the root's clickable state.
        rootView2.setClickable(false);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void openQuestion(int index) {
        if (detailBean != null) {
            // Passes the whole answer list plus the start index, so the results page can move
            // between questions.
            ArrayList<ResourceConfigBean> liveItems = detailBean.getResources();
            KlzzNavigator
                    .fromFragment(this)
                    .toHomeworkResultsPage(answerViews, index, liveItems);
            // Tracking is skipped when the index has no answer view, which avoids an
            // IndexOutOfBoundsException.
            if (answerViews != null && answerViews.size() > index) {
                EventTracker.track(88,
                        "button_name", answerViews.get(index).getAnswerResult() ? "对题按钮" : "错题按钮",
                        "title_attribute", "普通题");
            }
        }
    }

    private void onLiveDataChanged(LiveDataKey key) {
        // Re-enables the little-video group for any result, including null, undoing the disable
        // from the little-teacher click.
        littleVideoGroup.setEnabled(true);
        if (key == null) {
            return;
        }
        // Only key 4 is handled here: its value is the chapter-level JSON, and its optional data
        // gives level and link type, both empty strings when absent.
        if (key.getKey() == 4) {
            JsonObject chapterLevel = (JsonObject) key.getValue();
            if (key.getData() == null) {
                launchCourse("", "", chapterLevel);
                return;
            }
            ChapterLevelBean.ListBean levelBean = (ChapterLevelBean.ListBean) key.getData();
            launchCourse(levelBean.getLevel(), levelBean.getLinkType(), chapterLevel);
        }
    }

    private void launchCourse(String level, String linkType, JsonObject chapterLevel) {
        // The JSON must contain "data" and "publicConfig" members; the public config is
        // initialised before the course adapter is built.
        CourseMainBean.ListBean listBean = GsonUtils.getGson().fromJson(chapterLevel.get("data"), CourseMainBean.ListBean.class);
        CourseMainBean.PublicConfigBean configBean = GsonUtils.getGson().fromJson(chapterLevel.get("publicConfig"), CourseMainBean.PublicConfigBean.class);
        configBean.initPublicResourceConfig();
        final CourseAdapterClassBean adapter = listBean.getCourseAdapterClassBean();
        // The adapter is stored globally before the download starts, so later course pages can
        // read it.
        GlobalState.courseAdapter = adapter;
        ArrayList<ResourceConfigBean> liveChapterConfigs = new ArrayList<>();
        liveChapterConfigs.addAll(GlobalState.getLiveItems());
        liveChapterConfigs.addAll(adapter.getBuildLiveChapterConfigs());
        // Same download flow as startPractice but with the little_teacher action type; when it
        // completes, the course review opens.
        CourseResourceDownloader.downloadCourseWithType(getBaseActivity(), ActionType.little_teacher, ResourceType.COURSES, "" + adapter.getId(),
                adapter.getResourceMsg(), liveChapterConfigs, () -> openCourseReview(adapter, linkType, level), this);
    }

    public AudioController getAudioPlayer() {
        // Picks SoundMediaPlayer when the module config's background-music flag is 1; a missing
        // config defaults to 0, which gives SoundPlayer. The choice is made again on every call.
        boolean isOpen = NullableValue.ofNullable(AppConfigBeanDoKV.newInstance()
                        .getModule_config()).map(AppConfigBean.ModuleConfigBean::getIsOpenBgm)
                .orElseGet(() -> new AppConfigBean.IntValueConfig(0))
                .getValue() == 1;
        return isOpen ? SoundMediaPlayer.getInstance() : SoundPlayer.getInstance();
    }

    @Override
    public void dismissLoading() {
        // Dismisses only a showing dialog that still has a window manager; the
        // IllegalArgumentException that Dialog.dismiss throws when its window is already detached
        // is ignored.
        if (dialog != null
                && dialog.isShowing()
                && dialog.getWindow() != null
                && dialog.getWindow().getWindowManager() != null) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public void onClearFinished() {
        dismissLoading();
    }

    @Override
    public void showLoading() {
        // The first call builds and shows the dialog and creates the handler; later calls reshow
        // the same dialog if it was hidden.
        if (dialog == null) {
            this.dismissHandler = new DismissHandler(this);
            dialog = new WaitDialog(getBaseActivity()).buildAndShow();
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
        // Drops any pending message 888, so a dismiss queued earlier cannot close the dialog that
        // was just shown.
        dismissHandler.removeMessages(888);

    }

    /**
     * Builds one cell per regular question and, as a side effect, fills the fragment's answerViews
     * and regular entries of wrongIndices as each cell is created.
     */
    protected class QuestionGridAdapter extends GridAdapter {
        private List<HomeworkResultBean.QuestionListBean> questions;
        private View.OnClickListener clickListener;
        private boolean wrongTipShown;

        QuestionGridAdapter(List<HomeworkResultBean.QuestionListBean> questions, View.OnClickListener clickListener) {
            this.questions = questions;
            this.clickListener = clickListener;
            if (this.questions != null) {
                // Replaces the fragment's answerViews with an empty list sized for the questions;
                // with a null list, the old list stays.
                answerViews = new ArrayList<>(this.questions.size());
            }
        }

        @Override
        public int getItemCount() {
            return questions == null ? 0 : questions.size();
        }

        @Override
        public View createView(int position, ViewGroup parent) {
            HomeworkResultBean.QuestionListBean questionListBean = questions.get(position);
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework_answer_grid, parent, false);
            EasyTextView indexView = rootView.findViewById(R.id.tv_index_grid);
            ImageView resultView = rootView.findViewById(R.id.iv_result_grid);
            View tipView = rootView.findViewById(R.id.iv_show_wrong_tips);

            boolean correct = questionListBean.getStatus() == 1;
            // Only the first wrong cell this adapter creates gets the tip marker; the flag stays
            // set for later cells.
            if (!wrongTipShown && !correct) {
                // 第一道错题提示
                wrongTipShown = true;
                tipView.setVisibility(View.VISIBLE);
            }
            String content = String.valueOf(position + 1);
            // Numbers are 1-based and padded to two digits: position 0 shows "01", position 9
            // shows "10", position 99 shows "100".
            indexView.setText(content.length() == 1 ? "0" + content : content);
            indexView.setViewBackgroundColor(ColorUtils.getColor(correct ? R.color.bg_right_index : R.color.bg_wrong_index));
            resultView.setImageResource(correct ? R.drawable.ic_right_result : R.drawable.ic_wrong_result);

            // The tag on the index view is what onQuestionClick reads to choose the question.
            indexView.setTag(position);
            indexView.setOnClickListener(clickListener);

            addAnswerView(questionListBean, position, correct);
            if (!correct) {
                // Regular wrong questions keep their grid position, below the offset bindReport
                // uses for challenge questions.
                wrongIndices.add(position);
            }
            return rootView;
        }

        /**
         * Each answer view records its position and the adapter's item count as total, plus the
         * same game URL and title as the challenge questions.
         */
        private void addAnswerView(HomeworkResultBean.QuestionListBean bean, int position, boolean correct) {
            AnswerViewBean answerViewBean = new AnswerViewBean();
            answerViewBean.setMineUrl(bean.getAnswerImg());
            answerViewBean.setAnswerUrl(bean.getTrueImg());
            answerViewBean.setAnswerDesc(bean.getAnswerDesc());
            answerViewBean.setPosition(position);
            answerViewBean.setAnswerResult(correct);
            answerViewBean.setTotal(getItemCount());
            answerViewBean.setGuideVideoPath(bean.getGuideVideoPath());
            answerViewBean.setGuideVoicePath(bean.getGuideVoicePath());
            answerViewBean.setShowRetry(true);
            answerViewBean.setOnlineWorkId(bean.getOnlineWorkId());
            answerViewBean.setGameUrl(gameUrl);
            answerViewBean.setTitle(TextUtils.isEmpty(nameView.getText()) ? "" : nameView.getText().toString());
            answerViews.add(answerViewBean);
        }
    }

    /**
     * Holds the fragment through a SoftReference, so a queued message does not keep it reachable;
     * message 888 dismisses the wait dialog while the fragment is still there.
     */
    private static class DismissHandler extends Handler {
        private final SoftReference<HomeworkReportFragment> fragmentRef;

        private DismissHandler(HomeworkReportFragment fragment) {
            fragmentRef = new SoftReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 888) {
                HomeworkReportFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.dismissLoading();
                }
            }
        }
    }
}
