/*
 * Runs a free-practice exercise in a Laya view that always loads index.js from the shared course
 * directory. The bundle from newInstance supplies position, evdId, title, URL, local flag and play
 * mode. initData2 resets GlobalState.selectedIds to this position, plays the cloud animation and
 * starts Laya 500 ms later. buildCourseUrl feeds both getLayaUrl and CourseInfo.getCode. Each Laya
 * event's status goes to handleAnswerResult, which reports the result, shows an ExerciseResultView
 * and plays a clip. Its two actions either send a redo message back to Laya or leave through
 * callExitPage.
 */
package com.fendadex.think.homework.redo;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.JsonObject;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.homework.HomeworkViewModel;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.launch.CourseInfo;
import com.fendadex.obberen.pad.launch.ExerciseParams;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.enums.PlayMode;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.eyeprotect.ExerciseResultView;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

@Route(path = "/homework/redo/reportAnswerCurrent")
public class HomeWorkReportCurrentHomeWorkFragment extends KlzzBaseLayaFragment {

    int position;
    private HomeworkViewModel viewModel;
    private TextView titleView;
    private FrameLayout container;
    /**
     * Set by handleAnswerResult; while false, leaving asks for confirmation first.
     */
    private boolean answered;

    private boolean isLocal = false;

    /**
     * Read from the bundle in initData2 and passed to ExerciseParams; unlike the redo page it does
     * not decide whether to report.
     */
    private PlayMode partHome = PlayMode.NORMAL;
    private LayaEventAdapter lottieListener;

    /**
     * Uses the same "CurrentHomeWorkActivity." keys that initData2, buildCourseUrl and the
     * CourseInfo getters read.
     */
    public static HomeWorkReportCurrentHomeWorkFragment newInstance(int position, int evdId, String title, String url, boolean isLocal, PlayMode partHome) {
        HomeWorkReportCurrentHomeWorkFragment d = new HomeWorkReportCurrentHomeWorkFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("CurrentHomeWorkActivity.position", position);
        bundle.putInt("CurrentHomeWorkActivity.evdId", evdId);
        bundle.putString("CurrentHomeWorkActivity.title", title);
        bundle.putString("CurrentHomeWorkActivity.url", url);
        bundle.putBoolean("CurrentHomeWorkActivity.local", isLocal);
        bundle.putInt("CurrentHomeWorkActivity.partHome", partHome.getType());
        d.setArguments(bundle);
        return d;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.frament_report_current_homework;
    }


    @SensorsDataInstrumented
    private void onBackClick(View view) {
        // Tracks event 88 with the back-button name before the exit check runs.
        EventTracker.track(88, "button_name", "自由练习-返回按钮");
        callExitPage();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void callExitPage() {
        // Same rule as the redo page: answered exits at once, otherwise confirm exits through the
        // superclass and cancel does nothing.
        if (answered) {
            super.callExitPage();
        } else {
            new MessageDialog(this)
                    .setTitle("是否退出巩固")
                    .setMessage("巩固还未完成，你确定退出？\n下次进入要重头开始做题哦!")
                    .setCancelText("取消")
                    .setConfirmText("确定")
                    .setButtonListener(new DialogButtonListener() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            HomeWorkReportCurrentHomeWorkFragment.super.callExitPage();
                        }

                        @Override
                        public void onCancel(Dialog dialog) {

                        }
                    })
                    .buildAndShow();
        }
    }

    @Override
    public void onCanExit() {
        GlobalState.selectedIds.clear();
        super.onCanExit();
    }

    @Override
    public String getLayaUrl() {
        return "file://" + StorageUtils.getCommonCourseDir() + File.separator + "index.js?course=" + buildCourseUrl() + "&loadResMode=1";
    }

    /**
     * Also sets isLocal as a side effect. A non-local URL keeps its full text with "index.js" in
     * place of "index.html" and "&loadResMode=0" appended. A local one keeps the text after the
     * first "=", or the whole text when there is no "=".
     */
    private String buildCourseUrl() {
        String url = getArguments().getString("CurrentHomeWorkActivity.url");
        isLocal = getArguments().getBoolean("CurrentHomeWorkActivity.local", false);
        url = !TextUtils.isEmpty(url) ? url.replace("index.html", "index.js") : "";
        if (!isLocal) { // 使用 普通模式
            url = url + "&loadResMode=0";
        } else {
            if (!StringUtils.isEmpty(url) && url.length() > 2) { // 剪裁 course 参数
                url = url.substring(url.indexOf("=") + 1);
            }
        }
        return url;
    }

    @Override
    public FrameLayout getLayaContainer() {
        return container;
    }

    @Override
    protected void initData2() {
        viewModel = new BaseViewModelProvider(this).get(HomeworkViewModel.class);
        // Clearing before adding leaves this position as the only entry, including -1 when the
        // bundle has none.
        GlobalState.selectedIds.clear();
        partHome = PlayMode.getEnum(getArguments().getInt("CurrentHomeWorkActivity.partHome", 0));

        Bundle bundle = getArguments();
        GlobalState.selectedIds.add(bundle.getInt("CurrentHomeWorkActivity.position", -1));
        position = bundle.getInt("CurrentHomeWorkActivity.position", -1);
        if (position == -1) {
            callExitPage();
        } else {
            titleView.setText(StringUtils.null2Length0(bundle.getString("CurrentHomeWorkActivity.title")));
            // 云动画
            enterProgressCloudAnim(() -> {
                disperseCloudAnim();
                LayaBoxWrapper.postShowEvent();
                // Waits 500 ms after the animation ends before initLaya runs on the UI thread.
                ThreadUtils.runOnUiThreadDelayed(this::startCourse, 500L);
            });
            // Page-view event 88 is tracked only when a valid position was found.
            EventTracker.track(88, "page_name", "内容巩固-自由练习课件页面");
        }
    }

    private void startCourse() {
        initLaya();
    }

    @Override
    protected void initView2() {
        titleView = (TextView) findView(R.id.iv_evaluation_answer_title);
        container = (FrameLayout) findView(R.id.iv_evaluation_answer_laya);
        findView(R.id.iv_evaluation_answer_back).setOnClickListener(v -> onBackClick(v));
    }

    @Override
    public LayaEventAdapter getLayaCallback() {
        if (lottieListener == null) {
            lottieListener = new LayaEventAdapter() {
                // 处理作业事件
                @Override
                public void onReceiveEvent(String route, int code, JsonObject extra) {
                    // Only the status field is used; the rest of the payload is ignored.
                    int status = JsonUtils.getInt(extra, "status");
                    handleAnswerResult(status);
                }

                @Override
                public void onLayaLoaded() {
                    LayaBoxWrapper.postHideEvent();
                }

            };
        }
        return lottieListener;
    }

    @Override
    protected StageParams createLayaHelper() {
        // The submit API is the raw URL argument and the code is the rebuilt course URL. The id is
        // evdId, or 0 without arguments, while grade, stage and difficulty are null and questId is
        // -1.
        return new ExerciseParams(partHome, null,
                new CourseInfo() {
                    @Override
                    public String getSubmitAnswerApi() {
                        return getArguments() != null ? getArguments().getString("CurrentHomeWorkActivity.url") : "";
                    }

                    @Override
                    public String getGrade() {
                        return null;
                    }

                    @Override
                    public String getStage() {
                        return null;
                    }

                    @Override
                    public String getCode() {
                        return buildCourseUrl();
                    }

                    @Override
                    public String getDifficulty() {
                        return null;
                    }

                    @Override
                    public int getQuestId() {
                        return -1;
                    }

                    @Override
                    public int getId() {
                        return getArguments() != null ? getArguments().getInt("CurrentHomeWorkActivity.evdId", 0) : 0;
                    }
                });

    }

    private void handleAnswerResult(int result) {
        // Marks the page answered and reports on every call, whatever the play mode, before
        // looking at the result.
        answered = true;
        String uid = RouterServices.getLoginService().getUid();
        viewModel.reportResult(getArguments().getInt("CurrentHomeWorkActivity.evdId", 0), uid, position);
        // A negative result only reports, with no view. Results 0, 1 and 2 play the error, right
        // and skip clips, and any other non-negative value shows the view without a clip.
        if (result >= 0) {
            onLayaEvent(new ExerciseResultView(result, this::onPracticeAgain, this::onQuitEarly));
            switch (result) {
                case 0:
                    getLayaController().playRaw(R.raw.video_exercise_error);
                    break;
                case 1:
                    getLayaController().playRaw(R.raw.video_exercise_right);
                    break;
                case 2:
                    getLayaController().playRaw(R.raw.video_exercise_skip);
                    break;
            }

        }
    }

    private void onPracticeAgain() {
        EventTracker.track(88, "button_name", "自由练习-再练一次");
        sendRedoEvent();
    }

    /**
     * Tracks the quit choice and leaves; answered is already true here, so no confirmation is
     * shown.
     */
    private void onQuitEarly() {
        EventTracker.track(88, "button_name", "自由练习-先退出了");
        callExitPage();
    }

    /**
     * Sends {"action":"mate","args":{"origin":"native","mainType":2,"minorType":"evaRedo"}} to the
     * Laya side to restart the exercise.
     */
    private void sendRedoEvent() {
        JsonObject event = new JsonObject();
        event.addProperty("action", "mate");
        JsonObject args = new JsonObject();
        args.addProperty("origin", "native");
        args.addProperty("mainType", 2);
        args.addProperty("minorType", "evaRedo");
        event.add("args", args);
        sendToLaya(event);
    }
}
