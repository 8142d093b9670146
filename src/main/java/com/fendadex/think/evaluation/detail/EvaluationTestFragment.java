/*
 * Runs an evaluation test inside a Laya container. initData2 parses the JSON passed through
 * newInstance, picks the evaluation type from categoryId and the mode (normal, free practice or
 * correction) from the caller flag, then plays the enter animation that ends in showLaya. Laya
 * reports each answered question with a screenshot through getLayaCallback. In normal and
 * correction modes addCapture submits it through EvaluationAnswerViewModel, while free practice
 * only shows a result dialog. The view model replies through one LiveData handled by
 * onAnswerEvent, which tells Laya the upload result or, when the test is finished, opens the
 * matching report screen. captureList, the mode flags and lastPage/lastAnswerCorrect are shared by
 * the Laya callback, the dialogs and onStop.
 */
package com.fendadex.think.evaluation.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.util.NetworkTypes;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.think.evaluation.R;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.bean.BusWrapListBean;
import com.fendadex.obberen.pad.bean.CaptureScreenBean;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.EvaluationDetailBean;
import com.fendadex.obberen.pad.bean.ReportTopicDataBean;
import com.fendadex.obberen.pad.bean.request.RequestChineseEvaluationDetail;
import com.fendadex.obberen.pad.bean.request.RequestGradeEvaluationLogList;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.launch.CourseInfo;
import com.fendadex.obberen.pad.launch.CourseStageParams;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.upload.CaptureUploadManager;
import com.fendadex.obberen.pad.enums.ActionType;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.enums.SortType;
import com.fendadex.obberen.pad.function.event.TopicCorrectExitEvent;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;
import com.fendadex.obberen.pad.helper2.CourseResourceDownloader;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.NullableValue;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a router destination under this path; it also acts as the CacheClearCallback for
 * resource downloads, so onClearStart and onClearFinished show and hide a loading view while the
 * downloader clears its cache.
 */
@Route(path = "/evaluation/test")
public class EvaluationTestFragment extends KlzzBaseLayaFragment implements View.OnClickListener, CourseResourceDownloader.CacheClearCallback {

    //退出弹框
    BaseDialog exitDialog;
    //退出按钮
    ImageView backView;
    //试题标题
    TextView titleView;
    //header中间提示
    TextView tipsView;
    /**
     * Bound in initView2 and returned by getLayaContainer, so the base fragment places the Laya
     * view inside it.
     */
    FrameLayout layaContainer;
    //试题信息json
    private JSONObject evaluationJson;

    //截屏列表
    private List<CaptureScreenBean> captureList;
    //答题逻辑处理VM
    private EvaluationAnswerViewModel answerViewModel;
    //laya回调
    private LayaEventAdapter layaCallback;
    //当前试题名称，是否提交状态
    private String courseName;
    /**
     * Set to true as soon as sendEvaluationRequest starts routing to a report.
     */
    private boolean submitting;
    //用户进入考试的时间
    private long startTime;
    /**
     * Starts false and is set to true by trackEvaluationExit; its value is passed to correctAnswer
     * on every correction submit and retry.
     */
    private boolean redoFlag;

    /**
     * 试题相关参数
     **/
    public int evaluationId;
    /**
     * Read from the evaluation JSON; it picks evaluationType in initData2 and also changes report
     * routing, exit handling and completion tracking.
     */
    int categoryId;
    public String evaluationCode;
    //试题总数
    private int allCount;
    /**
     * Set when the view model signals the test is finished (key 2); while true in normal mode,
     * onCanExit does not call the base exit.
     */
    private boolean reportPending;
    /**
     * Sent with tracking events and reportExperienceClass; sendEvaluationRequest reads its own
     * local copy from the JSON instead.
     */
    private String courseStep;
    //记录是否是专项试题
    private boolean proSubjectMode = false;
    //记录是否为订正试题，自由训练或普通测评的状态
    private boolean topicCorrecting = false;
    /**
     * True only when opened from "AnswerViewFragment"; answers are then judged in a dialog and
     * never submitted.
     */
    private boolean freePractice = false;
    /**
     * Set by the exit dialog buttons in correction and free-practice modes and read and reset by
     * onExitDialogDismissed, which reports it as the "isQuit" value.
     */
    private boolean quitFromRedo = false;
    /**
     * Holds the last answer result and the button id Laya sent with it; showCutScreenResult uses
     * both to choose the correction dialog text.
     */
    private boolean lastAnswerCorrect = false;
    //最后作答的页码
    private int lastPage = 0;
    /**
     * Created only when a key 4 event opens the Chinese evaluation dialog; onHiddenChanged then
     * sets it to true when this fragment becomes visible again as the top fragment.
     */
    MutableLiveData<Boolean> chineseImpLiveData;
    //试题类型
    private LessonType evaluationType;
    //评估类型
    private int subjectType;
    /**
     * First taken from gameUrl in initData2 and replaced by the downloaded course id in
     * onCourseAdapterReady; getLayaUrl builds the course URL from it.
     */
    private String courseResourceId;
    /**
     * Only used for RANK tests: 1 opens the rate report, any other value opens the examination
     * report.
     */
    int gradeType;
    /**
     * Taken from the JSON "count" and passed to CourseStageParams as the question count.
     */
    int questionCount = 0;
    /**
     * Only used for NEW_STAGE tests: 2 opens the stage report with the game URL, any other value
     * opens the examination report.
     */
    private int stage;
    //是否开启截屏（上传拍照作业）
    private boolean snapStatusOn;

    //新建Fragment
    public static EvaluationTestFragment newInstance(String evaluationJsonString, String from, int allCount) {
        // initData2 reads back the three argument keys set below, so their names must stay in step
        // with it.
        EvaluationTestFragment evaluationAnswerViewFragment = new EvaluationTestFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data", evaluationJsonString);
        bundle.putInt("all_count", allCount);
        bundle.putString("from_page_flag", from);
        evaluationAnswerViewFragment.setArguments(bundle);
        return evaluationAnswerViewFragment;
    }

    /**
     * 处理答案上传结果
     */
    private void showCutScreenResult(LiveDataKey keys) {
        // The data value is the upload result: 1 counts as success and any other value as failure;
        // the value carries the CaptureScreenBean that was uploaded.
        int key = (int) keys.getData();
        CaptureScreenBean bean = (CaptureScreenBean) keys.getValue();
        //上传成功
        if (key == 1) {
            // Only correction mode shows a verdict dialog after a successful upload. Other modes
            // tell Laya right away so that it can move on.
            if (topicCorrecting) {
                final boolean isCorrect = lastAnswerCorrect;
                // The last page is reached only when allCount is known; for example, with allCount
                // 5 and lastPage 5 the dialog offers "查看报告", but with allCount 0 it never does.
                final boolean isLastPage = allCount != 0 && lastPage == allCount;
                final String dialogTitle = isCorrect ? "答对啦！" : "答案错误";
                String cancelText = null;
                // A correct answer leaves cancelText null, giving a single confirm button. A wrong
                // answer keeps "重新练习" on confirm and puts the way forward on the cancel button.
                String confirmText = "重新练习";

                String message = "恭喜你，订正正确，你真是太棒了！";
                if (isLastPage) {
                    if (!isCorrect) {
                        message = "您的答案不正确哦，已经订正到最后一题了，坚持就是胜利哟！";
                        cancelText = "查看报告";
                    } else {
                        confirmText = "查看报告";
                    }
                } else {
                    if (!isCorrect) {
                        message = "您的答案不正确哦，再尝试一下别的解决方法吧！";
                        cancelText = "订正下一题";
                    } else {
                        confirmText = "订正下一题";
                    }
                }
                // Three sound cues: correct, wrong on the last page, and wrong on any other page.
                if (isCorrect) {
                    getLayaController().playRaw(R.raw.evaluate_correct_right);
                } else {
                    if (isLastPage) {
                        getLayaController().playRaw(R.raw.evaluate_correct_error_last);
                    } else {
                        getLayaController().playRaw(R.raw.evaluate_correct_error);
                    }
                }
                // The dialog cannot be dismissed by touching outside it, so the user must pick a
                // button. Its dismiss listener stops the audio started above.
                new MessageDialog(this).setTitle(dialogTitle)
                        .setMessage(message)
                        .setConfirmText(confirmText)
                        .setCancelText(cancelText)
                        .setCancelable(false)
                        .setIconResource(isCorrect ? DialogDrawables.bgDialogLedi : DialogDrawables.dialogErrorIcon)
                        .setDismissListener(dialog1 -> onDialogDismissed(dialog1))
                        .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        // On a correct answer confirm moves Laya on; on a wrong one confirm asks
                        // Laya to redo the question, and only cancel moves on.
                        if (isCorrect) {
                            //保存答案成功，截屏完成转交页面
                            notifyLayaCutScreenDone(1);
                        } else {
                            sendRedoToLaya();
                        }
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        notifyLayaCutScreenDone(1);
                    }
                }).show();
            } else {
                PageEvent.trackEventLast(82);
                //保存答案成功，截屏完成转交页面
                notifyLayaCutScreenDone(1);
            }
        } else {
            //保存答案失败，截屏结束
            notifyLayaCutScreenDone(2);
            // On failure Laya is told the capture ended with state 2 before the dialog appears;
            // choosing "放弃提交" sends state 2 once more.
            new MessageDialog(this)
                    .setTitle("答案上传失败")
                    .setMessage("您提交的答案上传失败，是否重新提交？")
                    .setCancelText("放弃提交")
                    .setConfirmText("重新提交")
                    .setCancelable(false)
                    .setButtonListener(new DialogButtonListener() {
                // Repeats the same submit that addCapture made, choosing correctAnswer or
                // submitAnswer by the same rules.
                private void retrySubmit(CaptureScreenBean bean) {
                    if (topicCorrecting) {
                        answerViewModel.correctAnswer(bean, redoFlag);
                    } else {
                        answerViewModel.submitAnswer(bean, subjectType == 101);
                    }
                }

                @Override
                public void onConfirm(Dialog dialog) {
                    if (keys.getValue() instanceof CaptureScreenBean) {
                        // The retry runs one second later on the main thread, using titleView only
                        // as a handler to post the delayed call.
                        titleView.postDelayed(() -> retrySubmit(bean), 1000);
                    }
                }

                @Override
                public void onCancel(Dialog dialog) {
                    notifyLayaCutScreenDone(2);
                }
            }).show();
        }
    }

    /**
     * 按试题类型跳转对应页面
     */
    private void sendEvaluationRequest() {
        // Routes by evaluationType and then by a JSON field: RANK by gradeType, NEW_STAGE by
        // stage, SPECIAL by subjectTypePro and subjectType, and BATTALION by categoryId and
        // newRole.
        submitting = true;
        if (evaluationType == LessonType.RANK) {
            if (gradeType == 1) {
                String courseStep = evaluationJson.optString("courseStep");
                KlzzNavigator.fromFragment(this)
                        .toRateReport(evaluationId, courseStep, evaluationCode);
            } else {
                KlzzNavigator.fromFragment(this)
                        .toExaminationReport(evaluationId, false);
            }
        } else if (evaluationType == LessonType.NEW_STAGE) {
            String gameUrl = evaluationJson.optString("gameUrl");
            if (stage == 2) {
                KlzzNavigator.fromFragment(this)
                        .toStageReport(evaluationId, gameUrl, evaluationJson.toString());
            } else {
                KlzzNavigator.fromFragment(this)
                        .toExaminationReport(evaluationId, true);
            }
        } else if (evaluationType == LessonType.SPECIAL) {
            if (evaluationJson.optInt("subjectTypePro") == 1) {
                // When subjectTypePro is 1, no report screen is opened here. The fragment enters
                // pro-subject mode, which lets onCanExit and confirmExit close without a dialog,
                // and asks the view model for the report topic.
                proSubjectMode = true;
                answerViewModel.fetchReportTopic(evaluationId);
            } else {
                if (evaluationJson.optInt("subjectType") == 11) {
                    KlzzNavigator.fromFragment(this)
                            .toTopicStateReport(evaluationId, evaluationJson.toString());
                } else {
                    KlzzNavigator.fromFragment(this)
                            .toTopicReport(evaluationId);
                }
            }
        } else if (evaluationType == LessonType.BATTALION) {
            // BATTALION covers categoryId 3 and 6. Only 3 opens a course report, picking the new
            // or old variant from "newRole" and passing campId and recordCid; 6 opens the camp
            // report.
            if (categoryId == 3) {
                if (evaluationJson.optInt("newRole") == 1) {
                    KlzzNavigator.fromFragment(this)
                            .toCourseReportNew(evaluationId, evaluationJson.optInt("campId"), evaluationJson.optInt("recordCid"), true);
                } else {
                    KlzzNavigator.fromFragment(this)
                            .toCourseReport(evaluationId, evaluationJson.optInt("campId"), evaluationJson.optInt("recordCid"));
                }
            } else {
                KlzzNavigator.fromFragment(this)
                        .toCampReport(evaluationId);
            }
        }
    }


    /**
     * 处理答题ViewModel发出的事件
     *
     * @param keys
     */
    private void onAnswerEvent(@Nullable LiveDataKey keys) {
        // The LiveData may deliver null, which is ignored.
        if (keys == null) {
            return;
        }
        switch (keys.getKey()) {
            case 1:
                showCutScreenResult(keys);
                break;
            case 2:
                // reportPending is set before routing so that a later onCanExit in normal mode
                // keeps the page instead of exiting.
                reportPending = true;
                sendEvaluationRequest();
                break;
            case 3:
                int code = (int) keys.getData();
                CaptureScreenBean bean = (CaptureScreenBean) keys.getValue();
                // Code 2 and an empty list both leave captureList unchanged.
                if (code == 2) {
                    return;
                }
                if (captureList.size() == 0) {
                    return;
                }
                //移除相同路径的截屏
                Iterator iterator = captureList.iterator();

                // Removes every recorded capture whose file path matches the event's bean,
                // treating a null path as "". This case only leaves through the returns, so it
                // never falls through to case 4.
                while (true) {
                    CaptureScreenBean item;
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }
                        item = (CaptureScreenBean) iterator.next();
                    }
                    while (!StringUtils.null2Length0(bean.getFilePath()).equals(item.getFilePath()));

                    iterator.remove();
                }
            case 4:
                // A fresh LiveData is made for each dialog; onHiddenChanged sets it to true when
                // this fragment returns to view.
                chineseImpLiveData = new MutableLiveData<>();
                ((RouterService.IEvaluation) ARouter.getInstance().build("/evaluation/chineseimp").navigation())
                        .createEvaluationDialog(getActivity(), this, chineseImpLiveData, (ReportTopicDataBean) keys.getData()).show();
        }
    }


    /**
     * 课程资源准备就绪的回调
     *
     * @param bean 就绪的课程，从中取课程资源id
     */
    private void onCourseAdapterReady(CourseAdapterClassBean bean) {
        // The downloaded course id replaces the one parsed from gameUrl before initLaya builds the
        // page URL.
        courseResourceId = bean.getCourseResourceId();
        //改状态，显示laya容器
        initLaya();
    }

    /**
     * 退出弹窗消失时上报埋点并停止音频
     *
     * @param dialog 退出弹窗
     */
    private void onExitDialogDismissed(Dialog dialog) {
        // The exit is reported only in correction and free-practice modes, and quitFromRedo is
        // reset so that the next dialog starts from false.
        if (topicCorrecting || freePractice) {
            trackEvaluationExit(quitFromRedo);
            quitFromRedo = false;
        }

        getLayaController().stop();
    }


    /**
     * 显示Laya界面,并下载资源
     */
    private void loadCourseFromJson(String data) {
        // Parses one entry of the grade log list into a course, adds the global live items and its
        // chapter configs to the asset list, and downloads them. onCourseAdapterReady runs once
        // the resources are ready, and this fragment receives the cache-clear callbacks.
        EvaluationDetailBean detailBean = GsonUtils.fromJson(data, EvaluationDetailBean.class);
        detailBean.reBuildCourseConfig(true);
        detailBean.setParams(data);
        CourseAdapterClassBean bean = detailBean.createCourseAdapterBean();
        ArrayList assets = new ArrayList<>();
        assets.addAll(GlobalState.getLiveItems());
        assets.addAll(bean.getBuildLiveChapterConfigs());
        //判断是否下载资源，显示laya页面
        CourseResourceDownloader.downloadCourseWithType(getBaseActivity(), ActionType.evaluation_lesson, ResourceType.COURSES, "" + bean.getId(), bean.getResourceMsg(), assets, () ->
                this.onCourseAdapterReady(bean), this);
    }

    //向Laya发数据，让Laya重做本题
    private void sendRedoToLaya() {
        AppLog.debug("-------js.laya.------sendLayaDataToRedo");
        // Builds {"action":"mate","args":{"origin":"native","mainType":2,"minorType":"evaRedo"}},
        // which asks Laya to reset the current question.
        JsonObject data = new JsonObject();
        data.addProperty("action", "mate");
        JsonObject args = new JsonObject();
        args.addProperty("origin", "native");
        args.addProperty("mainType", 2);
        args.addProperty("minorType", "evaRedo");
        data.add("args", args);
        this.sendToLaya(data);
    }


    //通知Laya截屏处理结果
    private void notifyLayaCutScreenDone(int result) {
        // The "type" field names the current evaluation kind through getEvaluationName; "state" is
        // 1 after a successful upload and 2 after a failed or abandoned one.
        JsonObject param = new JsonObject();
        param.addProperty("cmd", "noticeLaya");
        JsonObject args = new JsonObject();
        args.addProperty("act", "cutScreenDone");
        args.addProperty("type", getEvaluationName());
        args.addProperty("state", result);
        param.add("args", args);
        sendToLaya(param);
    }


    //上报是否退出的埋点
    private void trackEvaluationExit(boolean quit) {
        // Marks every later correction submit as a redo. Event 68 is sent in correction mode and
        // 70 otherwise, with "是" or "否" for whether the user quit.
        redoFlag = true;
        EventTracker.track(topicCorrecting ? 68 : 70, "evaStep", GlobalState.currentEvaStep, "evaName", GlobalState.currentEvaName, "isQuit", quit ? "是" : "否");
    }

    //用户退出试题，根据试题:专项/订正/自由,发出不同弹窗要求用户确认
    private void confirmExit() {
        // Pro-subject mode exits without asking. Every other mode plays or stops audio and shows a
        // mode-specific confirmation whose dismissal is handled by onExitDialogDismissed.
        if (proSubjectMode) {
            callExitPage();
        } else {
            String title;
            String msg;
            if (topicCorrecting) {
                getLayaController().playRaw(R.raw.evaluate_correct_exit);
                title = "中途退出提醒";
                msg = "错题还未订正完哦，确定退出吗？";
            } else if (freePractice) {
                getLayaController().stop();
                title = "中途退出练习";
                msg = "巩固还未完成，你确定退出？下次进入要重头开始做题哦！";
            } else {
                getLayaController().playRaw(R.raw.math_eva_exit);
                title = "是否确认退出";
                msg = "小朋友，题目还没有完成哦，你确定要退出吗？下次进入可以从本题继续哦！";
            }
            // Stored in exitDialog so that onCanExit can dismiss it if Laya allows the exit while
            // it is still showing.
            exitDialog = new MessageDialog(this).setTitle(title)
                    .setMessage(msg)
                    .addOnDismissListener(dialog -> onExitDialogDismissed(dialog))
                    .setButtonListener(new DialogButtonListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    PageEvent.trackEventLast(81);
                    callExitPage();
                    //阶段测评且开启了拍照上传时请求结果
                    if (categoryId == 5 && snapStatusOn) {
                        answerViewModel.fetchStageResult(evaluationId);
                    }
                    if (topicCorrecting || freePractice) {
                        quitFromRedo = true;
                    }
                }

                @Override
                public void onCancel(Dialog dialog) {
                    if (topicCorrecting || freePractice) {
                        quitFromRedo = false;
                    }
                }
            }).show();
        }

    }

    private void addCapture(CaptureScreenBean bean) {
        // Every answer is both sent as an answer (a correction or a submission) and uploaded as a
        // screenshot; subjectType 101 turns on the flag passed to submitAnswer and
        // uploadScreenshot.
        if (topicCorrecting) {
            answerViewModel.correctAnswer(bean, redoFlag);
        } else {
            answerViewModel.submitAnswer(bean, this.subjectType == 101);
        }
        answerViewModel.uploadScreenshot(bean, subjectType == 101);
        //同一路径的截屏只记录一次
        Iterator iterator = captureList.iterator();
        CaptureScreenBean item;
        do {
            if (!iterator.hasNext()) {
                captureList.add(bean);
                break;
            }
            item = (CaptureScreenBean) iterator.next();
        } while (!StringUtils.null2Length0(bean.getFilePath()).equals(item.getFilePath()));
    }

    //是否给通知Laya可退出
    @Override
    public void onCanExit() {
        // Called when Laya allows leaving. Pro-subject mode leaves at once, and correction mode
        // first posts TopicCorrectExitEvent on the event bus.
        if (proSubjectMode) {
            //专项可退出
            super.onCanExit();
            return;
        }
        if (topicCorrecting) {
            EventBus.getInstance().post(new TopicCorrectExitEvent());
        }

        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        // In normal mode, once the test has been reported finished, the base exit is skipped;
        // correction and free practice always exit.
        if (reportPending && !topicCorrecting && !freePractice) {
            return;
        }

        super.onCanExit();
    }

    //Laya页面URL
    @Override
    public String getLayaUrl() {
        return "file://" +
                StorageUtils.getCommonCourseDir() +
                File.separator + "index.js?course=" +
                courseResourceId + "&loadResMode=1";
    }

    @Override
    public FrameLayout getLayaContainer() {
        return layaContainer;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_evaluation_answer;
    }

    @Override
    public void callExitPage() {
        super.callExitPage();
    }

    @Override
    protected void initData2() {
        // 分析记录进入测评的时间戳
        startTime = System.currentTimeMillis() / 1000;
        // 解析试题数据
        try {
            // String.replace swaps every "evaId" in the raw text, including inside longer keys or
            // values, so that the evaluation id is always read from "id". Unparsable JSON closes
            // the page.
            evaluationJson = new JSONObject(getArguments().getString("data").replace("evaId", "id"));
        } catch (JSONException e) {
            e.printStackTrace();
            callExitPage();
            return;
        }
        //判断本页面从哪发起
        String from = getArguments().getString("from_page_flag");
        // The caller flag picks the mode: "AnswerViewFragment" means free practice and
        // "TopicStateReportFragment" means correction, each with its own banner text and colour.
        // Any other value keeps normal mode.
        if (!TextUtils.isEmpty(from)) {
            if (from.equals("AnswerViewFragment")) {
                freePractice = true;
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText("自由练习中…");
                tipsView.setTextColor(ColorUtils.getColor(R.color.color_FDFF60));
            }
            if (from.equals("TopicStateReportFragment")) {
                topicCorrecting = true;
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText("题目订正中…");
                tipsView.setTextColor(ColorUtils.getColor(R.color.color_A2FF00));
            }
        }

        //试题总数，评估编码，答题次数，阶段
        allCount = getArguments().getInt("all_count", 0);
        questionCount = evaluationJson.optInt("count");
        gradeType = evaluationJson.optInt("gradeType");
        evaluationCode = evaluationJson.optString("code");
        evaluationId = evaluationJson.optInt("id");
        stage = evaluationJson.optInt("stage");
        //是否开启上传拍照作业
        snapStatusOn = evaluationJson.optInt("snapStatus") == 1;
        courseName = evaluationJson.optString("name");
        // Falls back to "courseNames" when "name" is missing or empty.
        if (StringUtils.isEmpty(courseName)) {
            courseName = evaluationJson.optString("courseNames");
        }
        titleView.setText(courseName);
        categoryId = evaluationJson.optInt("categoryId");
        courseStep = evaluationJson.optString("courseStep");
        subjectType = evaluationJson.optInt("subjectType");

        String gameUrl = evaluationJson.optString("gameUrl");
        // The game entry is switched from index.html to index.js. The course id is then whatever
        // follows the first "=": "game/index.html?id=42" becomes "42". A URL with no "=" is kept
        // whole because indexOf returns -1.
        if (!StringUtils.isEmpty(gameUrl)) {
            gameUrl = gameUrl.replace("index.html", "index.js");
        }
        courseResourceId = StringUtils.null2Length0(gameUrl);
        if (!StringUtils.isEmpty(courseResourceId) && courseResourceId.length() > 2) {
            courseResourceId = courseResourceId.substring(courseResourceId.indexOf("=") + 1);
        }
        //根据试题分类得出试题种类
        evaluationType = LessonType.SPECIAL;
        // Maps categoryId 2 to SPECIAL, 4 to RANK, 5 to NEW_STAGE, and 3 or 6 to BATTALION,
        // sending each one's entry tracking. Any other category closes the page before the view
        // model and captureList are created.
        if (categoryId == 2) {
            evaluationType = LessonType.SPECIAL;
            EventTracker.track(9, "evaStep", courseStep, "evaName", courseName);
        } else if (categoryId == 4) {
            evaluationType = LessonType.RANK;
            EventTracker.track(8);
        } else if (categoryId == 5) {
            evaluationType = LessonType.NEW_STAGE;
            // The user-info tracking event is sent only when login info is already loaded.
            NullableValue.ofNullable(RouterServices.getLoginService().getMyInfoLiveData().getValue()).ifPresent(user -> PageEvent.trackEventLastWith(79, "attendClass", "" + user.getAttendClass()));
            ExtraEvent.trackAll(35, "evaluationID", evaluationId);
            EventTracker.track(10);
        } else if (categoryId == 3 || categoryId == 6) {
            evaluationType = LessonType.BATTALION;
        } else {
            disperseCloudAnim();
            callExitPage();
            return;
        }
        enterProgressCloudAnim(this::onEnterAnimFinished);
        // Created only past the category check; onStop guards captureList for null because an
        // early exit leaves it unset.
        this.captureList = new ArrayList<>();
        this.answerViewModel = new BaseViewModelProvider(this).get(EvaluationAnswerViewModel.class);
        // Every view model result goes through onAnswerEvent, bound to this fragment's lifecycle.
        answerViewModel.getLiveData().observe(this, key -> this.onAnswerEvent(key));
        //如果是升级
        if (GlobalState.sortType == SortType.NEW_STAGE) {
            ExtraEvent.trackAll(35, "evaluationID", evaluationId);
        }
    }

    //当前试题类型对应的Laya类型名
    private String getEvaluationName() {
        // Gives the type name that notifyLayaCutScreenDone sends to Laya, one per stage type.
        switch (getStageParams().getStageType()) {
            case RANK: {
                return "gdEvaluation";
            }
            case NEW_STAGE: {
                return "stageEvaluation";
            }
            case SPECIAL: {
                return "sEvaluation";
            }
            case BATTALION: {
                return "graduation";
            }
            default:
                return "";
        }

    }

    @Override
    public void onClearStart() {
        showLoading();
    }

    /**
     * 入场动画播放结束
     */
    private void onEnterAnimFinished() {
        // Clears the cloud animation and shows Laya once the enter animation finishes.
        disperseCloudAnim();
        LayaBoxWrapper.postShowEvent();
        showLaya();
    }

    @Override
    public void onClearFinished() {
        dismissLoading();
    }

    @Override
    protected void initView2() {
        // initData2 writes into titleView and tipsView, so it relies on these views having been
        // bound here first.
        titleView = (TextView) findView(R.id.iv_evaluation_answer_title);
        layaContainer = (FrameLayout) findView(R.id.iv_evaluation_answer_laya);
        backView = (ImageView) findView(R.id.iv_evaluation_answer_back);
        tipsView = (TextView) findView(R.id.tv_tips);
        backView.setOnClickListener(this);
    }

    @Override
    public LayaEventAdapter getLayaCallback() {
        // Created once and reused, so every Laya event reaches the same adapter and the fields it
        // reads.
        if (layaCallback == null) {
            layaCallback = new LayaEventAdapter() {
                @Override
                public void onLayaLoaded() {
                    // The loading overlay is hidden once Laya reports that it has loaded.
                    LayaBoxWrapper.postHideEvent();
                }

                private void openReport(JsonObject data) {
                    if (data != null) {
                        String reportUrl = JsonUtils.getString(data, "reportUrl");
                        if (!TextUtils.isEmpty(reportUrl)) {
                            // Adds the URL-encoded avatar (null becomes "") and token to the
                            // report URL, which is expected to already hold a query string.
                            reportUrl = reportUrl + "&avatar=" + Uri.encode(StringUtils.null2Length0(RouterServices.getLoginService().getAvatar()))
                                    + "&token=" + Uri.encode(RouterServices.getLoginService().getToken());
                            KlzzNavigator.fromFragment(EvaluationTestFragment.this)
                                    .toMainPageByState(reportUrl, true);
                        }
                    }
                }

                private void handleStatusArray(int id, JsonArray array) {
                    // Only the first entry of the list is looked at. Status -1 or 2 fetches the
                    // Chinese evaluation detail and opens its report URL; any other status loads
                    // that entry as a course.
                    if (array != null && array.size() > 0) {
                        JsonObject jsonObject = array.get(0).getAsJsonObject();
                        if (jsonObject != null) {
                            final int status = JsonUtils.getInt(jsonObject, "status");
                            if (status == -1 || status == 2) {
                                answerViewModel.fetchChineseDetail(new RequestChineseEvaluationDetail(evaluationId, id)).observe(EvaluationTestFragment.this, data -> openReport(data));
                            } else {
                                loadCourseFromJson(jsonObject.toString());
                            }
                        }
                    }
                }

                @Override
                public void onReceiveEvent(String fullPath, int btnId, JsonObject json) {
                    AppLog.debug("测评 page is " + btnId);
                    LogUtil.logNativeWarn("测评的课件截图完成,path is " + fullPath + "; " + new File(StringUtils.null2Length0(fullPath)).exists());
                    CaptureScreenBean bean = GsonUtils.getGson().fromJson(json, CaptureScreenBean.class);
                    // The bean itself is parsed from the same JSON; "answer", page, ids, title and
                    // capture time are then set over it.
                    String answer = json.get("answer").getAsString();
                    // A numeric answer counts as correct only when its int value is 1. Any other text
                    // goes through Boolean.parseBoolean, so only "true", in any letter case, is
                    // correct.
                    if (RegexUtils.isMatch("-?\\d+(\\.\\d+)?", answer)) {
                        bean.setAnswerValue(json.get("answer").getAsNumber().intValue() == 1);
                    } else {
                        bean.setAnswerValue(Boolean.parseBoolean(answer));
                    }
                    bean.setEvaId(evaluationId);
                    bean.setOnlineWorkId(evaluationId);
                    bean.setTitle(StringUtils.null2Length0(titleView.getText().toString()));
                    bean.setCutTime(System.currentTimeMillis() / 1000);
                    //根据已完成题号换算页码
                    List<Integer> doneIds = GlobalState.doneIds;
                    // In correction and free-practice modes btnId is a 1-based index into
                    // GlobalState.doneIds, and the page is the stored value plus one. For example,
                    // doneIds [3, 7] and btnId 2 give page 8. Page 0 is used when the list is
                    // missing or empty, or btnId is past its end.
                    int toPage;
                    if (doneIds != null && doneIds.size() > 0 && btnId <= doneIds.size()) {
                        toPage = doneIds.get(btnId - 1) + 1;
                    } else {
                        toPage = 0;
                    }
                    bean.setPage(!topicCorrecting && !freePractice ? btnId : toPage);
                    // The screenshot is attached and copied only when the file exists; otherwise
                    // the bean is submitted without a file path.
                    if (!TextUtils.isEmpty(fullPath) && FileUtils.isFileExists(fullPath)) {
                        try {
                            bean.setFilePath(fullPath);
                            CaptureUploadManager.getInstance().copyCaptureFile(bean, startTime);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Saved for showCutScreenResult, which runs after the upload result comes
                    // back.
                    lastAnswerCorrect = bean.getAnswerValue();
                    lastPage = btnId;
                    // Free practice never submits: it shows a correct or wrong dialog, confirming
                    // it stops audio and leaves with pop2, and event 71 records the result.
                    if (freePractice) {
                        String title = bean.getAnswerValue() ? "你真棒，这道练习答对了！" : "很遗憾，这道练习答错了！";
                        String msg = bean.getAnswerValue() ? "祝贺你完成了本道题目的练习，你答对了，真的很棒哦！" : "千万不要气馁，重新巩固一次，相信你一定能做到的！";
                        new MessageDialog(EvaluationTestFragment.this)
                                .setTitle(title)
                                .setMessage(msg)
                                .setConfirmText("确定")
                                .setCancelText(null)
                                .setCancelable(false)
                                .setIconResource(bean.getAnswerValue() ? DialogDrawables.bgDialogLedi : DialogDrawables.dialogErrorIcon)
                                .setButtonListener(new DialogButtonListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                EvaluationTestFragment.this.getLayaController().stop();
                                EvaluationTestFragment.this.pop2();
                            }

                            @Override
                            public void onCancel(Dialog dialog) {

                            }
                        }).show();
                        EventTracker.track(71, "evaStep", GlobalState.currentEvaStep, "evaName", GlobalState.currentEvaName, "answers_situation", bean.getAnswerValue() ? "正确" : "错误");
                    } else {
                        addCapture(bean);
                    }
                }

                /**
                 * Laya 准备完成
                 */
                @Override
                public void onEvaluationComplete(JsonObject data) {
                    // subjectType 101 loads the user's grade log list instead of sending
                    // completion tracking; the uid string is turned into an int for the request.
                    if (subjectType == 101) {
                        int id = NetworkTypes.parseInt(RouterServices.getLoginService().getUid());
                        answerViewModel.fetchGradeLogList(new RequestGradeEvaluationLogList(id)).observe(EvaluationTestFragment.this, array -> handleStatusArray(id, array));
                    } else {
                        // Each category sends its own tracking event; "firstTime" and the
                        // experience-class value both come from the JSON "status" value.
                        final int status = evaluationJson.optInt("status");
                        if (categoryId == 2) {
                            EventTracker.track(12, "evaStep", courseStep, "evaName", courseName, "firstTime", status == 2 ? "否" : "是");
                        } else if (categoryId == 4) {
                            answerViewModel.reportExperienceClass(evaluationId, courseStep, courseName, status == 0 ? "是" : "否");
                        } else if (categoryId == 5) {
                            EventTracker.track(13);
                        }
                        answerViewModel.triggerDelayedPost(categoryId);
                    }
                }
            };
        }
        return layaCallback;
    }

    @Override
    protected StageParams createLayaHelper() {
        // Builds the stage parameters from evaluationType, questionCount and the evaluation id and
        // code; every other course field is null, and the quest id is -1.
        return new CourseStageParams(evaluationType, null, questionCount, new CourseInfo() {
            @Override
            public int getId() {
                return evaluationId;
            }

            @Override
            public String getCode() {
                return evaluationCode;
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
            public String getDifficulty() {
                return null;
            }

            @Override
            public String getSubmitAnswerApi() {
                return null;
            }

            @Override
            public int getQuestId() {
                return -1;
            }
        }) {
            @Override
            public JsonObject getExtraData() {
                try {
                    // JSONObject.get throws when the key is absent, so a missing "studyInfoData"
                    // ends in the catch and also returns null.
                    if (evaluationJson.get("studyInfoData") != null) {
                        return JsonUtils.getNestedJsonObject(evaluationJson, "studyInfoData");
                    }

                    return null;
                } catch (Exception e) {
                    return null;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK goes through the back-press path, which opens the exit confirmation; result
        // codes 188 and 189 reload Laya or close the page.
        if (resultCode == Activity.RESULT_OK) {
            this.onBackPressedSupport();
        } else if (resultCode == 188) {
            this.refreshLaya();
        } else if (resultCode == 189) {
            this.callExitPage();
        }

    }

    @Override
    public boolean onBackPressedSupport() {
        // Back is always consumed, so leaving always goes through confirmExit.
        confirmExit();
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_evaluation_answer_back) {
            confirmExit();
        }
        // The click is passed to the analytics helper after the fragment handles it.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (this.chineseImpLiveData != null) {
            // Fires only if the Chinese evaluation dialog was opened and this fragment is again
            // the visible top fragment.
            if (getTopFragment() == this && !hidden) {
                this.chineseImpLiveData.setValue(true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Captures still recorded when the fragment stops are posted with key 5 on the
        // "photo_homework_action_key" channel; an empty or unset list posts nothing.
        if (captureList != null && captureList.size() > 0) {
            BusWrapListBean<CaptureScreenBean> bean = new BusWrapListBean<>();
            bean.setData(captureList);
            bean.setKey(5);
            EventBus.getInstance().post(bean, "photo_homework_action_key");
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void onDialogDismissed(Dialog dialog) {
        // Used as the dismiss listener of the correction verdict dialog so that its sound stops
        // when it closes.
        getLayaController().stop();
    }
}
