/*
 * Runs one homework redo question inside a Laya view and turns the Laya side's answer event into a
 * result dialog. The factory's bundle is the only input: initView2 binds the views and reads the
 * play mode, and initData2 records the position in GlobalState.selectedIds, plays the cloud
 * animation and starts Laya 500 ms after it ends. getLayaUrl builds the script URL and parses the
 * analytics JSON that the CourseInfo getters in createLayaHelper read later. Until an answer
 * arrives, leaving asks for confirmation; afterwards callExitPage exits directly, and onCanExit
 * empties the shared selection set.
 */
package com.fendadex.think.homework.redo;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.JsonObject;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.homework.HomeworkViewModel;
import com.fendadex.think.homework.R;
import com.fendadex.obberen.pad.launch.CourseInfo;
import com.fendadex.obberen.pad.launch.HomeworkChallengeParams;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.CaptureScreenBean;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.enums.PlayMode;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

@Route(path = "/homework/redo")
public class CurrentHomeWorkFragment extends KlzzBaseLayaFragment {

    /**
     * Question index from the bundle, or -1 when absent; it is also sent with the result report
     * and to the stage params.
     */
    int position;
    private HomeworkViewModel viewModel;
    private TextView titleView;
    private FrameLayout container;
    /**
     * Becomes true once a result dialog is shown, which lets callExitPage skip the confirmation
     * dialog.
     */
    private boolean answered;
    private int targetRequestCode;

    /**
     * Set from the bundle inside getLayaUrl; it chooses between the remote URL and the local file
     * URL.
     */
    private boolean isLocal = false;

    /**
     * Stays NORMAL until initView2 reads the bundle; EXERCISE and PRACTICE modes skip the result
     * report.
     */
    private PlayMode partHome = PlayMode.NORMAL;
    /**
     * Created once by getLayaCallback and returned on every later call.
     */
    private LayaEventAdapter lottieListener;

    /**
     * Parsed from the "sensors" string inside getLayaUrl; the CourseInfo getters read grade,
     * stage, difficulty and questId from it each time they are called.
     */
    private JsonObject sensorsJson;

    /**
     * Stores every value under a "CurrentHomeWorkActivity." key that initView2, initData2 and
     * getLayaUrl read back; partHome must not be null because getType is called on it.
     */
    public static CurrentHomeWorkFragment newInstance(int position, int evdId, String title, String url, boolean isLocal,
                                                      PlayMode partHome, String sensors) {
        CurrentHomeWorkFragment d = new CurrentHomeWorkFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("CurrentHomeWorkActivity.position", position);
        bundle.putInt("CurrentHomeWorkActivity.evdId", evdId);
        bundle.putString("CurrentHomeWorkActivity.title", title);
        bundle.putString("CurrentHomeWorkActivity.url", url);
        bundle.putBoolean("CurrentHomeWorkActivity.local", isLocal);
        bundle.putInt("CurrentHomeWorkActivity.partHome", partHome.getType());
        bundle.putString("CurrentHomeWorkActivity.sensors", sensors);
        d.setArguments(bundle);
        return d;
    }


    @Override
    protected int getLayoutId2() {
        return R.layout.activity_evaluation_answer;
    }


    @SensorsDataInstrumented
    private void onBackClick(View view) {
        callExitPage();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Once answered is true, this exits at once; otherwise a confirm dialog decides, and cancel
     * leaves the page open.
     */
    @Override
    public void callExitPage() {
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
                            // Calls the superclass directly, because calling this override again
                            // while answered is false would reopen the same dialog.
                            CurrentHomeWorkFragment.super.callExitPage();
                        }

                        @Override
                        public void onCancel(Dialog dialog) {

                        }
                    })
                    .buildAndShow();
        }
    }

    /**
     * 显示成功或者错误界面
     */
    private void showResultDialog(boolean success) {
        // Set first so that the dialog buttons below reach callExitPage with answered already true
        // and exit without asking.
        answered = true;
        String uid = RouterServices.getLoginService().getUid();
        // The report uses the bundle's evdId, with 0 when it is missing, and the position read in
        // initData2.
        if (partHome != PlayMode.EXERCISE && partHome != PlayMode.PRACTICE) {
            viewModel.reportResult(getArguments().getInt("CurrentHomeWorkActivity.evdId", 0), uid, position);
        }
        new MessageDialog(this)
                .setIconResource(success ? DialogDrawables.dialogSuccessIcon : DialogDrawables.dialogErrorIcon)
                .setTitle(success ? R.string.homework_answer_success_title : R.string.homework_answer_error_title)
                .setMessage(success ? R.string.homework_answer_success_notice : R.string.homework_answer_error_notice)
                .setIconResource(success ? R.drawable.ic_success : R.drawable.ic_error)
                .setCancelText(null)
                .setConfirmText(R.string.common_confirm)
                .setCancelable(false)
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        callExitPage();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        callExitPage();
                    }
                }).buildAndShow();
    }

    @Override
    public void onCanExit() {
        // Empties the shared set that initData2 added this question's position to.
        GlobalState.selectedIds.clear();
        super.onCanExit();
    }

    @Override
    public String getLayaUrl() {
        String url = getArguments().getString("CurrentHomeWorkActivity.url");
        sensorsJson = JsonUtils.parseJsonObject(getArguments().getString("CurrentHomeWorkActivity.sensors"));
        url = !TextUtils.isEmpty(url) ? url.replace("index.html", "index.js") : "";
        isLocal = getArguments().getBoolean("CurrentHomeWorkActivity.local", false);
        if (!isLocal) { // 使用 普通模式
            url = url + "&loadResMode=0";
        } else {
            // If the URL has no "=", indexOf gives -1 and substring(0) keeps the whole string.
            if (!StringUtils.isEmpty(url) && url.length() > 2) { // 剪裁 course 参数
                url = url.substring(url.indexOf("=") + 1);
            }
            url = "file://" + StorageUtils.getCommonCourseDir() + File.separator + "index.js?course=" + url + "&loadResMode=1";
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
        Bundle bundle = getArguments();
        // Added before the -1 check, so a missing position still puts -1 into the shared set.
        GlobalState.selectedIds.add(bundle.getInt("CurrentHomeWorkActivity.position", -1));
        position = bundle.getInt("CurrentHomeWorkActivity.position", -1);
        if (position == -1) {
            callExitPage();
        } else {
            titleView.setText(StringUtils.null2Length0(bundle.getString("CurrentHomeWorkActivity.title")));
            // 云动画
            enterProgressCloudAnim(new LottieAnimationActivity.AnimationEndListener() {
                @Override
                public void endAnimation() {
                    disperseCloudAnim();
                    LayaBoxWrapper.postShowEvent();
                    ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initLaya();
                        }
                    }, 500L);
                }
            });
        }
    }

    @Override
    protected void initView2() {
        targetRequestCode = getTargetRequestCode();
        titleView = (TextView) findView(R.id.iv_evaluation_answer_title);
        container = (FrameLayout) findView(R.id.iv_evaluation_answer_laya);
        // A missing argument is read as type 0.
        partHome = PlayMode.getEnum(getArguments().getInt("CurrentHomeWorkActivity.partHome", 0));
        findView(R.id.iv_evaluation_answer_back).setOnClickListener(v -> onBackClick(v));
    }

    @Override
    public LayaEventAdapter getLayaCallback() {
        if (lottieListener == null) {
            lottieListener = new LayaEventAdapter() {
                // 处理作业事件
                @Override
                public void onReceiveEvent(String route, int code, JsonObject extra) {
                    // Maps the event payload onto the bean with Gson; the "answer" field is then
                    // overwritten below.
                    CaptureScreenBean captureScreenBean = GsonUtils.getGson().fromJson(extra, CaptureScreenBean.class);
                    int status = JsonUtils.getInt(extra, "status");
                    // Copies status into "answer" only when status is not -1 and extra has no
                    // "answer" key. A still missing answer reads as "", which counts as wrong.
                    if (status != -1 && !extra.has("answer")) {
                        extra.addProperty("answer", status);
                    }
                    String answerValue = extra.has("answer") ? extra.get("answer").getAsString() : "";
                    // A numeric answer is correct only when its int value is 1, so "1" is right
                    // and "0", "2" and "-1" are wrong. Other text is right only when
                    // Boolean.parseBoolean reads it as "true", in any letter case.
                    if (RegexUtils.isMatch("-?\\d+(\\.\\d+)?", answerValue)) { // 正则表达式判断如果是数字并且不等于 1 证明是错误的
                        captureScreenBean.setAnswerValue(extra.get("answer").getAsNumber().intValue() == 1);
                    } else {
                        captureScreenBean.setAnswerValue(Boolean.parseBoolean(answerValue));
                    }
                    // Either the bean's own status of 1 or a true answer value is enough to show
                    // the success dialog.
                    showResultDialog(captureScreenBean.getStatus() == 1
                            || captureScreenBean.getAnswerValue());
                }

                @Override
                public void onLayaLoaded() {
                    // Hides the loading box that initData2 posted before starting Laya.
                    LayaBoxWrapper.postHideEvent();
                }
            };
        }
        return lottieListener;
    }

    @Override
    public StageParams createLayaHelper() {
        // The CourseInfo getters read sensorsJson each time they are called rather than copying it
        // here; submit API and code are null, and the id is always -1.
        return new HomeworkChallengeParams(partHome, null, null, position, new CourseInfo() {
            @Override
            public String getSubmitAnswerApi() {
                return null;
            }

            @Override
            public String getGrade() {
                return JsonUtils.getString(sensorsJson, "grade");
            }

            @Override
            public String getStage() {
                return JsonUtils.getString(sensorsJson, "stage");
            }

            @Override
            public String getCode() {
                return null;
            }

            @Override
            public String getDifficulty() {
                return JsonUtils.getString(sensorsJson, "difficulty");
            }

            @Override
            public int getQuestId() {
                return JsonUtils.getInt(sensorsJson, "questId");
            }

            @Override
            public int getId() {
                return -1;
            }
        });
    }
}
