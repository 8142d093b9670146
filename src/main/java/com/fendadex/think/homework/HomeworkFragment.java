/*
 * Runs an after-class homework or challenge session that hosts a Laya courseware page, turns its
 * callbacks into answer submissions, result fetches and exit flows, and hands results to a report
 * page. initView2 binds the views, and initData2 reads the HomeWorkDetailBean argument, styles the
 * page by play mode and picks the view model. The Laya callback adapter forwards captured answers
 * to that view model, whose result LiveData is routed back through onLayaEvent.
 * GlobalState.selectedIds and pendingIds are shared static lists; this fragment fills and clears
 * them on restart and on exit. The report page's reply (request code 130) drives retake,
 * wrong-answer redo or exit.
 */
package com.fendadex.think.homework;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.load.DecodeFormat;
import com.google.gson.JsonObject;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.image.ViewLoader;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.launch.CourseInfo;
import com.fendadex.obberen.pad.launch.HomeworkChallengeParams;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.bean.BusWrapListBean;
import com.fendadex.obberen.pad.bean.CaptureScreenBean;
import com.fendadex.obberen.pad.bean.ChallengeFinishBean;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.bean.HomeworkCarnieResultBean;
import com.fendadex.obberen.pad.bean.HomeworkResultBean;
import com.fendadex.obberen.pad.bean.HomeworkSkipTimeBean;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.upload.CaptureUploadManager;
import com.fendadex.obberen.pad.enums.CaptureScreenEnum;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.enums.PlayMode;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 课后作业界面
 */
@Route(path = "/homework/homeworkfragment")
public class HomeworkFragment extends KlzzBaseLayaFragment {
    /**
     * Title bound in initView2; in exercise and practice modes its start margin is widened to make
     * room for tipsIcon.
     */
    private TextView titleView;
    private TextView tipsView;
    private TextView jumpView;
    LayaBoxWrapper layaController;
    private ImageView tipsIcon;
    private View backgroundView;
    /**
     * Set together with homeworkResult only when navigation to the report page happens.
     */
    private boolean resultShown;
    private HomeworkResultBean homeworkResult;
    /**
     * Kept so that each call to showResultDialog can detach the previous observer before adding a
     * new one.
     */
    private Observer<MyInfoBean> myInfoObserver;

    /**
     * Answer-upload retry dialog, held so a second failure while it is showing does not stack
     * another dialog.
     */
    private BaseDialog resultDialog;

    /**
     * Created lazily by getLayaCallback and reused on later calls.
     */
    private LayaEventAdapter layaCallback;

    /**
     * Becomes true once Laya reports evaluation complete, and false again on restartPractice;
     * onBackPressedSupport asks for confirmation only while it is false.
     */
    private boolean isLayaFinished;

    /**
     * Parcelable read from the "HomeworkFragment.key" argument; almost every branch keys off its
     * play mode and testId.
     */
    private HomeWorkDetailBean detailBean;
    // 课后作业是否是重做，在退出页面的时候会通知到列表页刷新
    private boolean isRetake;

    // 挑战已获得的分数
    private int challengeScore;

    // 本次截图的答题数据
    private List<CaptureScreenBean> captureList;
    /**
     * Read from the "HomeworkFragment.type" argument; newInstance sets no such key, so instances
     * built there get 0 and skip the fromType == 1 tracking.
     */
    private int fromType;

    /**
     * Epoch seconds, reset when the page initialises and on each restart; passed to
     * copyCaptureFile for every capture.
     */
    private long startTime;

    /**
     * HomeworkChallengeViewModel when testId > 0, otherwise the base HomeworkViewModel; its result
     * LiveData feeds onLayaEvent.
     */
    private HomeworkViewModel viewModel;


    /**
     * Packs the detail bean under "HomeworkFragment.key", the same key initData2 reads back.
     */
    public static HomeworkFragment newInstance(HomeWorkDetailBean item) {
        HomeworkFragment fragment = new HomeworkFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("HomeworkFragment.key", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId2() {
        // Pads and phones get separate layouts, so both must keep the same view ids looked up in
        // initView2.
        if (DeviceUtils2.isPad()) {
            return R.layout.activity_homework;
        } else {
            return R.layout.activity_homework_phone;
        }
    }

    @Override
    protected void initData2() {
        //获取上一页传过来的课后作业item
        isRetake = true;
        // Seconds, not milliseconds, matching the value restartPractice sets.
        startTime = System.currentTimeMillis() / 1000;
        detailBean = getArguments().getParcelable("HomeworkFragment.key");

        // A missing bean leaves the page unusable, so it shows an error and exits before any view
        // or view model setup.
        if (detailBean != null) {
            LogUtil.logNativeInfo("课后作业mItem is " + GsonUtils.getGson().toJson(detailBean));
        } else {
            ToastHelper.showError("数据加载异常");
            LogUtil.logNativeVerbose("课后作业因mItem为Null退出界面！");
            callExitPage();
            return;
        }

        // Exercise and practice modes swap the background, show the icon instead of the tips text
        // and push the title 40dp right.
        if (detailBean.getPartHomeEnum() == PlayMode.EXERCISE || detailBean.getPartHomeEnum() == PlayMode.PRACTICE) {
            backgroundView.setBackgroundResource(R.drawable.bg_homework_exercise);
            tipsIcon.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.setMarginStart(DeviceUtils2.dpToPx(Utils.getApp(), 40.0F));
            titleView.setLayoutParams(layoutParams);
        }

        // The challenge score already earned is later compared with 0 in showChallengeResult to
        // decide whether the star dialog may appear.
        if (detailBean.getChallenge() != null) {
            challengeScore = detailBean.getChallenge().getGetScore();
        }

        fromType = getArguments().getInt("HomeworkFragment.type", 0);
        captureList = new ArrayList<>();

        titleView.setText(StringUtils.null2Length0(detailBean.getName()));


        if (1 == fromType) {
            ExtraEvent.trackArgs(21);
        }

        BaseViewModelProvider modelProvider = new BaseViewModelProvider(this);

        // A positive testId marks a challenge: it changes the tips text and selects the challenge
        // view model, whose completion path differs in onEvaluationComplete.
        if (detailBean.getTestId() > 0) {
            // 幼升小的挑战赛
            tipsView.setText(R.string.report_challenge);

            ExtraEvent.trackAll(23);

            viewModel = modelProvider.get(HomeworkChallengeViewModel.class);
        } else {//课后作业
            viewModel = modelProvider.get(HomeworkViewModel.class);
        }

        viewModel.setMode(fromType);
        titleView.setText(StringUtils.null2Length0(detailBean.getName()));

        // Laya starts only after the cloud animation ends, through onCloudAnimEnd, so nothing
        // loads before that callback.
        endCloudAnim(() -> onCloudAnimEnd());
        // Observing with this fragment as owner ties result delivery to its lifecycle; each
        // emission goes to onLayaEvent.
        viewModel.getResultLiveData().observe(this, this::onLayaEvent);


        // Page-entry tracking is sent only for regular homework, not for challenges.
        if (detailBean.getTestId() <= 0) {
            AppLog.verbose("当前不是幼升小挑战赛");
            //课后作业点击进入页面埋点
            EventTracker.track(6,
                    "courseCategory", detailBean.getCourseCategory(),
                    "courseName", detailBean.getName(),
                    "courseStep", detailBean.getCourseStep(),
                    "courseID", detailBean.getLiveId());

            EventTracker.track(88, "courseCategory", detailBean.getCourseCategory(), "courseName", detailBean.getName(), "courseStep", detailBean.getCourseStep());

            //内容巩固课件页面
            EventTracker.track(88, "page_name", "内容巩固课件页面");
        }
    }

    /**
     * Resets the session for another attempt: back presses ask for confirmation again, pending ids
     * are dropped, and the clock restarts. The reload is posted one second later on titleView's
     * handler, which onCanExit clears, so an exit within that second cancels it.
     */
    public void restartPractice() {
        LogUtil.logNativeInfo("课后作业 重新做题");
        isLayaFinished = false;
        GlobalState.pendingIds.clear();
        layaController.showLoadingAnim();
        startTime = System.currentTimeMillis() / 1000;
        titleView.postDelayed(this::showLaya, 1000);
    }


    @Override
    protected void initView2() {
        // Set here and again in initData2; the later value is the one copyCaptureFile and restarts
        // use.
        startTime = System.currentTimeMillis() / 1000;

        titleView = findView(R.id.tv_title_home_work);
        tipsView = findView(R.id.tv_tips_home_work);
        jumpView = findView(R.id.tv_jump_homework);
        backgroundView = findView(R.id.background_root);
        tipsIcon = findView(R.id.icon_tips_home_work);
        FrameLayout layaContent = findView(R.id.fl_laya_content_home_work);
        ViewLoader.loadBackgroundWithOptions(findView(R.id.background_root), R.drawable.bg_page, DecodeFormat.PREFER_RGB_565);
        // Wraps the Laya container so loading animations can be shown and hidden; getLayaContainer
        // returns its content frame.
        layaController = new LayaBoxWrapper(layaContent);

        LogUtil.logNativeInfo("课后作业开始");
        // The on-screen back button goes through onBackClick, which differs from the system back
        // path in onBackPressedSupport.
        findView(R.id.iv_back_home_work).setOnClickListener(this::onBackClick);
    }

    @Override
    public boolean onBackPressedSupport() {
        if (!isLayaFinished) {
            // Guards the case where initData2 already bailed out on a missing bean, since the
            // dialog text below reads detailBean.
            if (detailBean == null) {
                LogUtil.logNativeVerbose("课后作业因mItem为Null退出界面！");
                callExitPage();
                return true;
            }
            LogUtil.logNativeInfo("课后作业 用户想要退出");
            new MessageDialog(getBaseActivity())
                    .setTitle(detailBean.getTestId() > 0 ? "是否退出挑战" : "是否退出巩固")
                    .setMessage(detailBean.getTestId() > 0
                            ? "挑战还未完成，你确定退出？\n已挑战成绩无法保留"
                            : "巩固还未完成，你确定退出？\n下次进入要重头开始做题哦!")
                    .setCancelText("取消")
                    .setConfirmText("确定")
                    .setButtonListener(new DialogButtonListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            if (1 == fromType) {
                                ExtraEvent.trackAll(19, "courseId", detailBean.getCourseResourceId());
                            }

                            LogUtil.logNativeInfo("课后作业 用户确认退出");
                            BusWrapListBean busWrapListBean = new BusWrapListBean();
                            busWrapListBean.setKey(20);
                            // Bus key 20 on this channel is posted on both exit paths of this
                            // method, before callExitPage.
                            EventBus.getInstance().post(busWrapListBean, "photo_homework_action_key");

                            LogUtil.logCourse("课后作业用户选择退出"+(detailBean.getTestId() > 0 ? "挑战" : "练习"));

                            callExitPage();
                        }

                        @Override
                        public void onCancel(Dialog dialog) {

                        }
                    })
                    .show();


        } else {
            LogUtil.logNativeInfo("课后作业 结束学习退出");
            BusWrapListBean busWrapListBean = new BusWrapListBean();
            busWrapListBean.setKey(20);
            EventBus.getInstance().post(busWrapListBean, "photo_homework_action_key");
            LogUtil.logCourse("课后作业结束并退出界面");
            callExitPage();
        }
        return true;
    }

    @Override
    public LayaEventAdapter getLayaCallback() {
        // Built once and cached, so all Laya callbacks share this instance and see the fragment's
        // current fields.
        if (layaCallback == null) {
            layaCallback = new LayaEventAdapter() {
                @Override
                public void onLessonEnd() {
                    // Sets result -1 before exiting so the caller receives it when this page
                    // closes.
                    startFragmentForResult(-1);
                    LogUtil.logCourse("课后作业结束并退出界面");
                    callExitPage();
                }


                @Override
                public void onUpgradeResultData() {

                    if (detailBean.getPartHomeEnum() == PlayMode.EXERCISE) {
                        LogUtil.logCourse("课后作业 游乐园.打开课后同步练习");
                        viewModel.getCarnieResult(detailBean);
                    } else if (detailBean.getPartHomeEnum() == PlayMode.PRACTICE) {
                        LogUtil.logCourse("课后作业 游乐园.打开每日一练");
                        viewModel.getCarnieDailyResult(detailBean);
                    } else {
                        // 获取结果
                        LogUtil.logCourse("课后作业 获取课后作业完成情况");
                        viewModel.getHomeworkResult(detailBean);

                    }
                }

                @Override
                public void onRedoJump() {
                    LogUtil.logNativeInfo("课后作业显示重做跳转");
                    jumpView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTimeSkipHomework(JsonObject data) {
                    LogUtil.logCourse("课后作业 触发timeSkipHomework埋点");
                    ThreadUtils.runOnUiThreadDelayed(() -> reportSkipTime(data), 1200L);
                }

                @Override
                @LogTag(tag = "course")
                public void onReceiveEvent(String path, int page, JsonObject argsObject) {
                    LogUtil.logCourse("课后作业的课件截图完成,path is " + path + "; " + new File(StringUtils.null2Length0(path)).exists());
                    LogUtil.logCourse("课后作业的课件答题结果：" + (argsObject == null ? "null" : argsObject.toString()));
                    CaptureScreenBean capturedata = GsonUtils.getGson().fromJson(argsObject, CaptureScreenBean.class);
                    // A top-level "status" is copied into "answer" when no answer is present; then
                    // a numeric answer means true only for 1, and any other text goes through
                    // Boolean.parseBoolean. Example: status 1 with no answer gives answer 1 and
                    // true; "2" gives false; "true" gives true.
                    int status = JsonUtils.getInt(argsObject, "status");
                    // The "answer" checks here and below look for a top-level "answer" member. A
                    // status of -1 is never copied in as the answer.
                    if (status != -1 && !argsObject.has("answer")) {
                        argsObject.addProperty("answer", status);
                    }

                    if (argsObject.has("answer")) {
                        String ans = argsObject.get("answer").getAsString();
                        if (RegexUtils.isMatch("-?\\d+(\\.\\d+)?", ans)) {
                            capturedata.setAnswerValue(argsObject.get("answer").getAsNumber().intValue() == 1);
                        } else {
                            capturedata.setAnswerValue(Boolean.parseBoolean(ans));
                        }
                    }

                    //添加课程id，课程名
                    capturedata.setChapterId(detailBean.getChapterId());
                    capturedata.setTitle(detailBean.getName());
                    capturedata.setLiveId(String.valueOf(detailBean.getLiveId()));
                    //laya传过来的是当前的页码，可能跟实际的题目id不一致，需换算成题目的id
                    int size = GlobalState.selectedIds.size();
                    if (size > 0) {
                        int cur = GlobalState.selectedIds.get(page - 1 >= size ? size - 1 : page - 1);
                        capturedata.setPage(cur + 1);
                    } else {
                        capturedata.setPage(page);
                    }
                    //后台要的level是  课后作业题目的id
                    capturedata.setLevel(capturedata.getPage());
                    capturedata.setCapType(detailBean.getChallengeType());
                    capturedata.setCutTime(System.currentTimeMillis() / 1000);
                    // The path is kept only when it is non-empty and passes FileUtils.isFileExists; otherwise it is
                    // an empty string, which the de-duplication below treats as one shared path.
                    capturedata.setFilePath(TextUtils.isEmpty(path) || !FileUtils.isFileExists(path) ? "" : path);
                    // Park modes replace the live id with the testId and record the page as the
                    // question index, on top of the common fields set above.
                    if (detailBean.getPartHomeEnum() == PlayMode.EXERCISE) {
                        capturedata.setCaptureScreenEnum(CaptureScreenEnum.ParkHomeWork);
                        capturedata.setQuestionIndex(capturedata.getPage());
                        capturedata.setLiveId(detailBean.getTestId() + "");
                    } else if (detailBean.getPartHomeEnum() == PlayMode.PRACTICE) {
                        capturedata.setCaptureScreenEnum(CaptureScreenEnum.ParkPractice);
                        capturedata.setQuestionIndex(capturedata.getPage());
                        capturedata.setLiveId(detailBean.getTestId() + "");
                    }

                    //截图文件保存到本地
                    try {
                        // A copy failure is only logged, so the answer is still submitted below.
                        CaptureUploadManager.getInstance().copyCaptureFile(capturedata, startTime);
                    } catch (IOException e) {
                        LogUtil.logNativeError("课后作业保存文件到本地报错",e);
                        e.printStackTrace();
                    }

                    //提交答案
                    if (detailBean.getPartHomeEnum() == PlayMode.EXERCISE) {
                        // Submission always happens before the de-duplication below, so a repeated
                        // file path is still sent but not added to captureList again.
                        viewModel.answerCarnieQuestion(detailBean, capturedata);
                    } else if (detailBean.getPartHomeEnum() == PlayMode.PRACTICE) {
                        viewModel.answerCarnieDailyQuestion(detailBean, capturedata);
                    } else {
                        viewModel.submitAnswerQuestion(detailBean, capturedata);
                    }

                    // Captures are matched by file path; all captures without a usable file share
                    // the empty path, so only the first of them is kept.
                    for (CaptureScreenBean item : captureList) {
                        if (item.getFilePath().equals(capturedata.getFilePath())) {
                            return;
                        }
                    }

                    captureList.add(capturedata);
                }


                @Override
                @LogTag(tag = "course")
                public void onLayaLoaded() {
                    // Hides the loading animation shown by onCloudAnimEnd or restartPractice.
                    layaController.hiddenLoadingAnim();
                    LogUtil.logNativeInfo("课后作业加载课件加载完成，隐藏加载条");
                    if (detailBean.getTestId() > 0) {
                        ExtraEvent.trackAll(24, "ChallengeLvID", detailBean.getTestSort());
                    }

                }

                @Override
                @LogTag(tag = "course")
                public void onEvaluationComplete(JsonObject data) {
                    AppLog.verbose("data is " + data);
                    LogUtil.logNativeInfo("课后作业完成js回调！［HomeworkFragment］");
                    if (1 == fromType) {
                        ExtraEvent.trackAll(20);
                        ExtraEvent.trackDetails(21);
                    }

                    isLayaFinished = true;

                    if (detailBean.getPartHomeEnum() == PlayMode.EXERCISE) {
                        LogUtil.logNativeInfo("课后作业完成js回调！［游乐园结束接口调用］");
                        viewModel.getCarnieResult(detailBean, data);
                    } else if (detailBean.getPartHomeEnum() == PlayMode.PRACTICE) {
                        LogUtil.logNativeInfo("课后作业完成js回调！［游乐园.每日一练结束接口调用］");
                        viewModel.getCarnieDailyResult(detailBean, data);
                    } else {

                        // Challenge sessions let HomeworkChallengeViewModel schedule the
                        // notification instead of requesting the homework result directly.
                        if (viewModel instanceof HomeworkChallengeViewModel) {
                            ((HomeworkChallengeViewModel) viewModel).scheduleDelayedNotify();
                        } else {
                            viewModel.getHomeworkResult(detailBean, data);
                        }

                        //发送EventBus,需要通知列表页，在返回时执行刷新操作
                        BusWrapListBean busWrapListBean = new BusWrapListBean();
                        busWrapListBean.setStatus(isRetake);
                        // The list object itself is put on the bus, and captureList.clear() runs
                        // on it when a retake starts.
                        busWrapListBean.setData(captureList);
                        busWrapListBean.setKey(10);
                        EventBus.getInstance().post(busWrapListBean, "photo_homework_action_key");

                        if (detailBean.getTestId() > 0) {
                            startFragmentForResult(-1);
                        } else {
                            startFragmentForResult(1209);
                        }
                    }
                }
            };
        }
        return layaCallback;
    }

    @Override
    public String getLayaUrl() {
        GlobalState.pendingIds.clear();
        String param = detailBean.getGameUrl().replaceAll("index.html", "index.js");
        param = StringUtils.null2Length0(param);
        String realParam = param;
        if (!StringUtils.isEmpty(param) && param.length() > 2) {
            int index = param.indexOf("=");
            realParam = realParam.substring(index + 1);
        }

        String url = "file://" + StorageUtils.getCommonCourseDir() + File.separator + "index.js?course=" + realParam + "&loadResMode=1";
        LogUtil.logCourse("课后作业 layoutGameUrl：" + url);
        return url;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // 130 is the request code showResultDialog passes when opening the report page, so only
        // that page's reply is handled here.
        if (requestCode == 130) {
            if (resultCode == -1 && data != null) {
                int action = data.getInt("HomeworkFragment.action", 0);

                switch (action) {
                    // 重新做题
                    case 10:
                        LogUtil.logNativeInfo("课后作业 重新做题");
                        isRetake = true;
                        GlobalState.selectedIds.clear();
                        captureList.clear();
                        restartPractice();
                        break;

                    // Any other action closes the page; its place among the cases does not change
                    // which values reach it.
                    default:
                        LogUtil.logNativeInfo("课后作业默认操作！［退出页面］");
                        callExitPage();
                        break;

                    // 错题重做
                    case 12:
                        LogUtil.logNativeInfo("课后作业 错题重做");
                        ArrayList<Integer> list = data.getIntegerArrayList("HomeworkFragment.action_list");
                        isRetake = false;
                        GlobalState.selectedIds.clear();
                        if (list != null && list.size() > 0) {
                            GlobalState.selectedIds.addAll(list);
                        }
                        captureList.clear();
                        restartPractice();
                        break;
                }
            }
        }
    }


    @SensorsDataInstrumented
    private void onBackClick(View view) {
        // 已有弹窗显示时不再处理
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        boolean hasDialog = false;
        for (Fragment it : fragments) {
            if (it instanceof DialogFragment) {
                hasDialog = true;
                break;
            }
        }
        if (hasDialog) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        LogUtil.logNativeInfo("课后作业 用户想要退出");
        new MessageDialog(getBaseActivity())
                .setTitle(detailBean.getTestId() > 0 ? "是否退出挑战" : "是否退出巩固")
                .setMessage(detailBean.getTestId() > 0
                        ? "挑战还未完成，你确定退出？\n已挑战成绩无法保留"
                        : "巩固还未完成，你确定退出？\n下次进入要重头开始做题哦!")
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        // Park modes set result -1 before exiting so the caller learns the page
                        // was left.
                        if (detailBean.getPartHomeEnum() == PlayMode.EXERCISE || detailBean.getPartHomeEnum() == PlayMode.PRACTICE) {
                            startFragmentForResult(-1);
                        }
                        LogUtil.logNativeInfo("课后作业 用户确认退出");
                        callExitPage();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {

                    }
                }).show();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

    }

    /**
     * Sends the page event, records the result, opens the report page with request code 130 and
     * starts answer-accuracy tracking.
     */
    private void showResultDialog(HomeworkResultBean result) {
        LogUtil.logCourse("课后作业 显示结果弹窗");
        try {
            //结果弹窗上报 事件ID:48
            String url = buildGameUrl();
            int subIndex = url.indexOf("=");
            String subUrl = url.substring(subIndex, url.length() - 1);
            int dotIndex = subUrl.indexOf("=");
            String star = subUrl.substring(dotIndex + 1, subUrl.indexOf("_"));
            star = star.replaceAll("s", "");
            star = star.replaceAll("S", "");

            PageEvent.trackEventLastWith(48, "courseName", detailBean.getName(), "courseStep", star);
        } catch (Exception e) {
            LogUtil.logNativeError("课后作业显示结果弹窗报错",e);
            ApiException.handleException(e);
        }

        resultShown = true;
        homeworkResult = result;

        //跳转结果页
        KlzzNavigator nav = KlzzNavigator.fromFragment(this);
        // withPopTo names HomeworkReportFragment; the reply returns to onFragmentResult under code
        // 130.
        nav.withPopTo(HomeworkReportFragment.class).toHomeworkResultWithCode(homeworkResult, detailBean, 130);

        // The tracker fires for every value the login info live data emits while this fragment is
        // alive, not just once, and each call to this method replaces the previous observer.
        if (myInfoObserver != null) {
            RouterServices.getLoginService().getMyInfoLiveData().removeObserver(myInfoObserver);
        }
        myInfoObserver = info -> trackAnswerResult(result, info);
        RouterServices.getLoginService().getMyInfoLiveData().observe(this, myInfoObserver);
    }

    /**
     * 结果页正确率上报 事件ID:88
     */
    private void trackAnswerResult(HomeworkResultBean result, MyInfoBean info) {
        if (info == null) {
            LogUtil.logNativeVerbose("课后作业infoBean为null");
            return;
        }
        LogUtil.logNativeInfo("课后作业用户信息变化 infoBean is " + GsonUtils.getGson().toJson(info));

        EventTracker.track(88, "answersallcorrect_result", result.getAccuracy()
                , "types_student", info.getTypesStudent()
                , "firstTime", detailBean.getOnlineWorkStatus() == 0 ? "是" : "否");


    }


    /**
     * 跳过时长上报 事件ID:59
     **/
    private void reportSkipTime(JsonObject data) {
        // Fields come from the Laya JSON mapped to HomeworkSkipTimeBean, with first-attempt status
        // and course name from detailBean.
        HomeworkSkipTimeBean item = GsonUtils.getGson().fromJson(data, HomeworkSkipTimeBean.class);
        EventTracker.track(59,
                "step", item.getStep(),
                "firstTime", detailBean.getOnlineWorkStatus() == 0 ? "是" : "否",
                "skipbuttonname", item.getSkipbuttonname(),
                "timelong", item.getTimelong(),
                "courseName", detailBean.getName());
    }

    /**
     * 课后作业完成
     */

    private void showChallengeResult(LiveDataKey key) {
        if (detailBean.getTestId() <= 0) {
            AppLog.verbose("当前不是幼升小挑战赛");
            //事件ID:7  课后作业完成时上报
            EventTracker.track(7,
                    "courseCategory", detailBean.getCourseCategory(),
                    "courseName", detailBean.getName(),
                    "courseStep", detailBean.getCourseStep(),
                    "courseID", detailBean.getLiveId(),
                    "firstTime", detailBean.getOnlineWorkStatus() == 0 ? "是" : "否");
        }
        LogUtil.logNativeInfo("课后作业显示结果弹窗");
        // The LiveDataKey value must be a HomeworkResultBean here; its gameUrl uses the same
        // index.html to index.js swap as getLayaUrl.
        HomeworkResultBean result = (HomeworkResultBean) key.getValue();
        result.setGameUrl(detailBean == null ? null : StringUtils.null2Length0(detailBean.getGameUrl().replaceAll("index.html", "index.js")));
        result.setName(titleView.getText().toString());

        HomeWorkDetailBean.ChallengeBean challenge = detailBean.getChallenge();
        HomeworkResultBean.ChallengeBean resultChallenge = result.getChallenge();
        // The star dialog appears only when the challenge had no score before this run and the
        // result reports score and finish flags of 1, 100% accuracy and a non-empty question list;
        // otherwise the report page opens directly.
        if (challenge != null
                && challengeScore == 0
                && resultChallenge != null
                && (resultChallenge.getGetScore() == 1 && resultChallenge.getFinishChallenge() == 1)
                && resultChallenge.getAccuracy() == 100 // 这里做一个判断，防止返回结果中的状态不一致
                && resultChallenge.getQuestionList() != null
                && !resultChallenge.getQuestionList().isEmpty()
        ) {

            HomeworkStarDialog dialog = new HomeworkStarDialog(getBaseActivity(), result);
            // Confirming the star dialog leads to the same showResultDialog path as the else
            // branch.
            dialog.setConfirmListener(it -> onChallengeDialogConfirm(result, it));
            dialog.show();

            // Flags the challenge as no longer first after the star dialog is shown.
            challenge.setFirst(false);
        } else {
            showResultDialog(result);
        }

    }

    /**
     * Routes view model results by key: 0 is an answer submission result, 8 closes the page, 3 is
     * the completion result, 4 carries challenge data back to Laya. Null keys and other values are
     * ignored.
     */
    private void onLayaEvent(LiveDataKey key) {
        if (key == null) {
            return;
        }

        switch (key.getKey()) {
            // 答案提交结果
            case 0:
                onSubmitResult(key);
                break;
            // 结束页面
            case 8:
                LogUtil.logCourse("课后作业结束并退出界面KEY_FINISH_PAGE");
                callExitPage();
                break;
            // 完成状态同步
            case 3:
                LogUtil.logNativeInfo("课后作业完成js回调！［完成状态同步事件接收］");
                // Non-park modes go to showChallengeResult; park modes post bus key 10, return the
                // park result under "statusResult" with result -1 and close the page.
                if (detailBean.getPartHomeEnum() != PlayMode.EXERCISE && detailBean.getPartHomeEnum() != PlayMode.PRACTICE) {
                    showChallengeResult(key);
                } else {
                    LogUtil.logNativeInfo("课后作业完成js回调！［完成状态同步游乐园结束退出入口］");
                    BusWrapListBean busWrapListBean = new BusWrapListBean();
                    busWrapListBean.setStatus(isRetake);
                    busWrapListBean.setData(captureList);
                    busWrapListBean.setKey(10);
                    EventBus.getInstance().post(busWrapListBean, "photo_homework_action_key");
                    HomeworkCarnieResultBean result = (HomeworkCarnieResultBean) key.getValue();
                    // A null park result is replaced by an empty bean so the tid and cid below can
                    // still be set.
                    if (result == null) {
                        result = new HomeworkCarnieResultBean();
                    }
                    result.settId(detailBean.getTid());
                    result.setcId(detailBean.getCid());
                    LogUtil.logNativeInfo("课后作业完成js回调！［完成状态同步游乐园结束退出完成］");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("statusResult", result);
                    startFragmentForResult(-1, bundle);
                    callExitPage();
                }
                break;

            // 挑战结果发给laya
            case 4:
                // Wraps the ChallengeFinishBean as a noticeLaya command of type
                // sendUpgradeResultData for the running courseware.
                ChallengeFinishBean finishBean = (ChallengeFinishBean) key.getData();
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("cmd", "noticeLaya");
                JsonObject args = new JsonObject();
                args.addProperty("type", "sendUpgradeResultData");
                args.add("data", GsonUtils.getGson().toJsonTree(finishBean));
                jsonObject.add("args", args);
                sendToLaya(jsonObject);
                break;
        }
    }

    private void onSubmitResult(LiveDataKey key) {
        // The data must be an int; 1 tells Laya to move on (state 1), anything else sends state 2
        // and offers a non-cancellable retry.
        if ((int) key.getData() == 1) {
            LogUtil.logNativeInfo("课后作业 答案提交成功了，通知laya切换页面");
            sendLayaDataToTurnPage(1);

        } else {
            LogUtil.logNativeInfo("课后作业 提交失败,通知laya答案提交失败");
            sendLayaDataToTurnPage(2);

            // Only one retry dialog at a time; further failures while it is open still notify Laya
            // but add no dialog.
            if (resultDialog != null && resultDialog.isShowing()) {
                return;
            }

            resultDialog = new MessageDialog(getBaseActivity())
                    .setTitle("答案上传失败")
                    .setMessage("您提交的答案上传失败，是否重新提交？")
                    .setCancelText("放弃提交")
                    .setConfirmText("重新提交")
                    .setCancelable(false)
                    .setButtonListener(new DialogButtonListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            dialog.dismiss();
                            // Retry needs the SubmitParams stored in the key's value; without it
                            // the dialog just closes.
                            if (!(key.getValue() instanceof HomeworkViewModel.SubmitParams)) {
                                return;
                            }
                            // Resubmits after one second on titleView's handler, choosing the
                            // method for the current play mode; onCanExit removes this if the page
                            // exits first.
                            titleView.postDelayed(() -> {
                                if (detailBean.getPartHomeEnum() == PlayMode.EXERCISE) {
                                    viewModel.answerCarnieQuestion((HomeworkViewModel.SubmitParams) key.getValue());
                                } else if (detailBean.getPartHomeEnum() == PlayMode.PRACTICE) {
                                    viewModel.answerCarnieDailyQuestion((HomeworkViewModel.SubmitParams) key.getValue());
                                } else {
                                    viewModel.submitAnswerQuestion((HomeworkViewModel.SubmitParams) key.getValue());
                                }
                            }, 1000);
                        }

                        @Override
                        public void onCancel(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    private void onChallengeDialogConfirm(HomeworkResultBean result, BaseDialog dialog) {
        showResultDialog(result);
    }

    @Override
    protected StageParams createLayaHelper() {
        LogUtil.logCourse("课后作业 初始化laya加载参数：" + GsonUtils.getGson().toJson(detailBean));
        return new HomeworkChallengeParams(detailBean.getPartHomeEnum(), null, detailBean.getChallenge(), 0, new CourseInfo() {
            @Override
            public String getDifficulty() {
                return detailBean.getDifficulty();
            }

            @Override
            public String getStage() {
                return detailBean.getStage();
            }

            @Override
            public String getSubmitAnswerApi() {
                return detailBean.getAnswerApi();
            }

            @Override
            public String getGrade() {
                return detailBean.getGrade();
            }

            @Override
            public String getCode() {
                return detailBean.getCourseResourceId();
            }

            @Override
            public int getId() {
                return detailBean.getOnlineWorkId();
            }

            @Override
            public int getQuestId() {
                return detailBean.getQuestId();
            }
        }) {

            @Override
            public JsonObject getExtraData() {
                return JsonUtils.parseJsonObject(detailBean.getStudyInfoData());
            }
        };
    }

    @Override
    public void onCanExit() {
        LogUtil.logNativeInfo("课后作业 退出界面");
        // Drops every callback still posted on titleView's handler, such as a delayed restart or
        // resubmission, so none runs after exit.
        if (titleView.getHandler() != null) {
            titleView.getHandler().removeCallbacksAndMessages(null);
        }
        // Both shared GlobalState lists are cleared so the next homework session starts without
        // ids from this one.
        GlobalState.selectedIds.clear();
        GlobalState.pendingIds.clear();
        LogUtil.logCourse("课后作业结束并退出界面");
        super.onCanExit();
    }

    @Override
    public FrameLayout getLayaContainer() {
        return layaController.getLayaContent();
    }

    @LogTag(tag = "course")
    private void sendLayaDataToTurnPage(int state) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cmd", "noticeLaya");
        JsonObject args = new JsonObject();
        args.addProperty("act", "cutScreenDone");
        args.addProperty("type", getPartTypeName());
        args.addProperty("state", state);
        jsonObject.add("args", args);
        sendToLaya(jsonObject);
    }

    public String getPartTypeName() {
        // Homework stages report "homeworkOnline", exercise and practice report
        // "afterClassPractice", and any other stage an empty string.
        switch (getStageParams().getStageType()) {
            case HOMEWORK:
                return "homeworkOnline";
            case EXERCISE:
            case PRACTICE:
                return "afterClassPractice";
            default:
                return "";
        }
    }


    /**
     * 云层动画结束后显示加载条并初始化laya
     */
    private void onCloudAnimEnd() {
        // Runs as the cloud-animation callback set in initData2: clears the clouds, shows the
        // loading animation and starts Laya, whose onLayaLoaded hides it again.
        disperseCloudAnim();
        layaController.showLoadingAnim();
        initLaya();
    }

    private String buildGameUrl() {
        // Builds the same URL as getLayaUrl but leaves pendingIds alone, for showResultDialog's
        // parsing.
        String param = detailBean.getGameUrl().replaceAll("index.html", "index.js");
        param = StringUtils.null2Length0(param);
        String realParam = param;
        if (!StringUtils.isEmpty(param) && param.length() > 2) {
            int index = param.indexOf("=");
            realParam = realParam.substring(index + 1);
        }
        return "file://" + StorageUtils.getCommonCourseDir() + File.separator + "index.js?course=" + realParam + "&loadResMode=1";
    }

}
