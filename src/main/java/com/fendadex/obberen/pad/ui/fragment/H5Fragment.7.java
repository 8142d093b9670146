package com.fendadex.obberen.pad.ui.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;
import io.reactivex.Observable;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.event2.StatusEvent;
import com.fendadex.common.rx.rxpermissions.Permission;
import com.fendadex.common.rx.rxpermissions.RxPermissions;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.obberen.core.base.BaseActivity;
import com.fendadex.obberen.core.base.BaseFragment;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.api.presenter.CoursePresenter;
import com.fendadex.obberen.pad.arouter.RouterService$IDevice;
import com.fendadex.obberen.pad.arouter.RouterService$IEvaluation;
import com.fendadex.obberen.pad.arouter.RouterService$IParentSetting;
import com.fendadex.obberen.pad.arouter.RouterService$IPush;
import com.fendadex.obberen.pad.arouter.RouterService$IRegister;
import com.fendadex.obberen.pad.arouter.RouterService$IUserInfo;
import com.fendadex.obberen.pad.arouter.RouterService$IVipCourse;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.ChannelHelper;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.CourseAiRecordBean;
import com.fendadex.obberen.pad.bean.CourseBoutiqueRecordBean;
import com.fendadex.obberen.pad.bean.CourseMainBean;
import com.fendadex.obberen.pad.bean.FeedbackAndSuggestBean;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.bean.PlayBackStatusBean;
import com.fendadex.obberen.pad.bean.ReportTopicDataBean;
import com.fendadex.obberen.pad.bean.ResourceBean;
import com.fendadex.obberen.pad.bean.ResourceBeanDoKV;
import com.fendadex.obberen.pad.bean.h5_event_data.ReqAgreementDataBean;
import com.fendadex.obberen.pad.bean.h5_page_params.H5GoHomeworkDetailDataBean;
import com.fendadex.obberen.pad.bean.h5_page_params.H5GoOverDataBean;
import com.fendadex.obberen.pad.config.RtcConfigProvider;
import com.fendadex.obberen.pad.enums.ActionType;
import com.fendadex.obberen.pad.enums.PlayMode;
import com.fendadex.obberen.pad.enums.SortType;
import com.fendadex.obberen.pad.function.h5.H5ViewHandler;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.ClassReminder;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.course.RecordPaths;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.CourseResourceDownloader;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.NullableValue;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.http.tool.speed.SpeedTestManager;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.EventTracker3;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.module.stats.LiveCourseHelper;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.fendadex.obberen.pad.ui.dialog.AppUpdateHelper;
import com.fendadex.obberen.pad.ui.dialog.CourseProgressDialog;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog2.score.CourseScoreDialog;
import com.fendadex.obberen.pad.ui.dialog2.score.CourseScoreDialog2;
import com.fendadex.obberen.pad.ui.dialog2.CancelListener;
import com.fendadex.obberen.pad.ui.dialog2.ParentVerifyDialog;
import com.fendadex.obberen.pad.ui.dialog2.PlaybackUploadDialog;
import com.fendadex.obberen.pad.ui.dialog2.PointVerifyDialog;
import com.fendadex.obberen.pad.ui.popwin.ChatWindow;
import com.fendadex.obberen.pad.ui.popwin.FloatToast;
import com.fendadex.obberen.pad.view_model.H5ViewModel;
import com.fendadex.obberen.pad.wxshare.WeChatShare;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import layaair.game.LayaInstance;

public class H5Fragment extends KlzzBaseLayaFragment implements CourseResourceDownloader.DownloadCallback {
    private ChatWindow chatWindow;
    MutableLiveData<Boolean> loadingLiveData;
    private JsonObject pendingParams;
    private H5ViewModel viewModel;
    private CoursePresenter coursePresenter;
    private BaseDialog currentDialog;
    private boolean hasStarted;
    private LinkedList<String> pendingMessages;
    private ChatWindow chatWindow2;
    public boolean awaitingLayaResult = false;
    public boolean needRefresh = false;
    public boolean pageVisible = false;
    private H5ActionHandler actionHandler = new H5ActionHandler();
    private boolean firstShow = true;
    private boolean firstLoad = true;
    private final H5ViewHandler viewHandler = new H5ViewHandler(this);
    long lastClickTime = 0L;
    private boolean supportPreclass = false;
    private boolean isReleased = false;

    // 处理 H5 请求打开的原生页面
    private class H5ActionHandler {

        public void handleAction(ActionType action, JsonObject params) {
            LogUtil.logNativeInfo("actionOpenNativeView(" + (action == null ? "null" : action) + ", " + (params == null ? "null" : params.toString()));

            switch (action) {
                case downloadNotNecessaryResource:
                case downloadSubpackage:
                    AppLog.verbose("downloadResource[" + action.toString() + "]　param is " + params);
                    if (params != null && params.isJsonNull() == false) {
                        Observable.just(params.getAsJsonArray("res_list"))
                                .flatMap(resJsonArray -> {
                                    if (resJsonArray.size() == 0) return Observable.empty();
                                    ResourceBean resourceBean = ResourceBeanDoKV.newInstance().getResourceBean();
                                    ArrayList<AppConfigBean.ResList> downloadList = new ArrayList<>();
                                    ArrayList<String> urls = new ArrayList<>();
                                    LogUtil.logCourse("downloadNotNecessaryResource:开始提取还没有下载的数据");
                                    for (int i = 0; i < resJsonArray.size(); i++) {
                                        JsonObject jsonObj = resJsonArray.get(i).getAsJsonObject();
                                        AppConfigBean.ResList resItem = GsonUtils.getGson().fromJson(jsonObj, AppConfigBean.ResList.class);
                                        String res_url = resItem.getRes_url();
                                        String md5 = resItem.getMd5();
                                        String version = resItem.getVersion();

                                        if (com.blankj.utilcode.util.StringUtils.isEmpty(res_url) || com.blankj.utilcode.util.StringUtils.isEmpty(md5) || com.blankj.utilcode.util.StringUtils.isEmpty(version))
                                            continue;
                                        ResourceBean.filterH5Resource(urls, downloadList, action == ActionType.downloadNotNecessaryResource ? resourceBean.getH5ResourceConfigMap() : resourceBean.getH5ExtendResourceConfigMap(), resItem);


                                    }
                                    return Observable.fromIterable(downloadList);
                                })//过滤数据
                                .U(aList -> (AppConfigBean.ResList) aList)
                                .x0()
                                .p(RxSchedulers.io())
                                .l(RxSchedulers.main())
                                .c(autoDispose2())
                                .b(resList -> startDownload(action, resList), Throwable::printStackTrace);
                        break;
                    } else {

                        ToastHelper.showError("H5 数据异常");
                        return;
                    }
                case req_user_agreement://协议
                    RouterService$IRegister iRegister = (RouterService$IRegister) ARouter.getInstance().build("/mainpage/registerimpl").navigation();
                    iRegister.showRegisterPage(getBaseActivity(), H5Fragment.this, getViewModelProvider(), "用户协议", true);
                    break;
                case req_agreement_list://协议列表
                    String protoStr = "";
                    boolean show = true;
                    if (params != null && !"{}".equals(params.toString())) {
                        ReqAgreementDataBean agreementDataBean = GsonUtils.fromJson(params.toString(), ReqAgreementDataBean.class);
                        protoStr = agreementDataBean.getProtoStr();
                        show = agreementDataBean.getIsChina() == 1;
                        agreementDataBean.getWhere();
                    }
                    KlzzNavigator.fromFragment(H5Fragment.this).toMainPageSection(protoStr, show);
                    break;
                case open_upgrade_challenge://闯关作业
                case open_class_exercise_park://h5作业公园
                case open_dailyPractice_park:
                    if (params == null || params.isJsonNull()) {
                        ToastHelper.showError("数据异常!");
                        return;
                    }
                    AppLog.verbose("open_upgrade_challenge is " + params);
                    HomeWorkDetailBean homeWorkDetail = new HomeWorkDetailBean();
                    homeWorkDetail.setPlayId(JsonUtils.getInt(params, "playId"));
                    homeWorkDetail.setTestId(JsonUtils.getInt(params, "testId"));
                    homeWorkDetail.setTestSort(JsonUtils.getInt(params, "testSort"));
                    homeWorkDetail.setName(JsonUtils.getString(params, "testName"));
                    homeWorkDetail.setGameUrl(JsonUtils.getString(params, "gameUrl"));
                    homeWorkDetail.setCourseCategory(JsonUtils.getString(params, "courseCategory"));
                    homeWorkDetail.setCourseStep(JsonUtils.getString(params, "courseStep"));
                    homeWorkDetail.setChallengeType(1);
                    if (action == ActionType.open_class_exercise_park || action == ActionType.open_dailyPractice_park) {
                        homeWorkDetail.setTid(JsonUtils.getInt(params, "tId"));
                        homeWorkDetail.setCid(JsonUtils.getInt(params, "cId"));
                        homeWorkDetail.setChapterId(JsonUtils.getInt(params, "chapterId"));
                        homeWorkDetail.setSetp(JsonUtils.getInt(params, "step"));
                        homeWorkDetail.setGrade(JsonUtils.getString(params, "grade"));
                        homeWorkDetail.setStage(JsonUtils.getString(params, "stage"));
                        homeWorkDetail.setDifficulty(JsonUtils.getString(params, "difficulty"));
                        homeWorkDetail.setQuestId(JsonUtils.getInt(params, "questId"));
                    }
                    homeWorkDetail.setCourseConfig(GsonUtils.fromJson(params.toString(), HomeWorkDetailBean.class).getCourseConfig());
                    homeWorkDetail.setCourseResourceId(JsonUtils.getString(params, "courseKey"));

                    homeWorkDetail.reBuildCourseConfig(true);
                    CourseAdapterClassBean courseAdapterBean2 = homeWorkDetail.createCourseAdapterBean(true);
                    courseAdapterBean2.setFlag(homeWorkDetail);
                    ArrayList<ResourceConfigBean> dps2 = new ArrayList<>();
                    dps2.addAll(GlobalState.getLiveItems());
                    dps2.addAll(courseAdapterBean2.getBuildLiveChapterConfigs());

                    CourseResourceDownloader.downloadCourseWithType(getBaseActivity(), action, ResourceType.COURSES, courseAdapterBean2.getId() + "", courseAdapterBean2.getResourceMsg(), dps2, () -> openExercisePark(courseAdapterBean2, action), H5Fragment.this);
                    break;
                case open_upgrade_detail://作业解析页面
                case class_exercise_analysis_park:
                case class_dailyPractice_analysis_park:
                    if (params == null || params.isJsonNull()) {
                        ToastHelper.showError("数据异常!");
                        return;
                    }
                    AppLog.verbose("open_upgrade_detail is " + params);

                    H5GoHomeworkDetailDataBean detailDataBean = GsonUtils.fromJson(params.toString(), H5GoHomeworkDetailDataBean.class);
                    Observable.fromIterable(detailDataBean.getTopicArray())

                            .map(topic -> {
                                AnswerViewBean answerViewBean = new AnswerViewBean();
                                answerViewBean.setMineUrl(topic.getAnswerImg());//我的结果
                                answerViewBean.setAnswerUrl(topic.getTrueImg());//真实结果
                                answerViewBean.setAnswerDesc(topic.getAnswerDesc());//讲解
                                answerViewBean.setPosition(topic.getLevel());
                                answerViewBean.setAnswerResult(topic.getStatus() == 1);
                                answerViewBean.setTotal(detailDataBean.getTotalCount());//总题数
                                answerViewBean.setGuideVideoPath(topic.getGuideVideoPath());
                                answerViewBean.setShowRetry(true);
                                //答案信息
                                answerViewBean.setLevel(topic.getLevel());
                                answerViewBean.setTestId(topic.getTestId());
                                answerViewBean.setGameUrl(detailDataBean.getGameUrl());
                                answerViewBean.setTitle(detailDataBean.getTestName());
                                PlayMode playMode = PlayMode.NORMAL;
                                if (action == ActionType.class_exercise_analysis_park) {
                                    playMode = PlayMode.EXERCISE;
                                } else if (action == ActionType.class_dailyPractice_analysis_park) {
                                    playMode = PlayMode.PRACTICE;
                                }
                                answerViewBean.setPartHomeEnum(playMode);
                                answerViewBean.setSensors(JsonUtils.getJsonObject(params, "sensors").toString());
                                return answerViewBean;

                            })
                            .toList()
                            .q()
                            .subscribeOn(RxSchedulers.io())
                            .observeOn(RxSchedulers.main())
                            .subscribe(new HttpObserver<List<AnswerViewBean>>() {
                                @Override
                                public void onNext(List<AnswerViewBean> list) {
                                    HomeWorkDetailBean homeWorkDetail2 = GsonUtils.fromJson(params.toString(), HomeWorkDetailBean.class);
                                    homeWorkDetail2.setCourseResourceId(detailDataBean.getCourseKey());
                                    homeWorkDetail2.reBuildCourseConfig(true);
                                    ArrayList<ResourceConfigBean> dps3 = homeWorkDetail2.getResources();
                                    KlzzNavigator.getInstance(com.blankj.utilcode.util.ActivityUtils.getTopActivity()).toHomeworkResults(new ArrayList<>(list), detailDataBean.getIndex(), dps3);
                                }
                            });
                    break;
                case online_homework:
                    if (params.has("onlineWorkStatus")) {
                        awaitingLayaResult = params.get("onlineWorkStatus").getAsInt() == 0 ? true : false;
                    }
                    int liveId = params.get("liveId").getAsInt();
                    int onlineWorkId = params.get("onlineWorkId").getAsInt();
                    String courseResourceId = params.get("courseResourceId").getAsString();
                    int rType = params.get("type").getAsInt();
                    int campChapterId = rType != 2 ? 0 :
                            (params.get("campChapterId").isJsonNull() ? 0 : params.get("campChapterId").getAsInt());
                    String studyInfo = JsonUtils.getJsonObject(params, "studyInfoData").toString();
                    viewModel.loadHomeWorkDetail(onlineWorkId, liveId,campChapterId, rType, courseResourceId, studyInfo);
                    break;
                case open_upgrade_challenge_wrong://闯关作业错题本
                case class_exercise_wrong_park:
                case class_dailyPractice_wrong_park:
                    if (params == null || params.isJsonNull()) {
                        ToastHelper.showError("数据异常!");
                        return;
                    }
                    AppLog.verbose("open_upgrade_challenge_wrong is " + params);

                    GlobalState.selectedIds.clear();
                    JsonArray wrongIndex = params.get("wrongIndex").getAsJsonArray();
                    if (wrongIndex != null && wrongIndex.size() > 0) {
                        for (int i = 0; i < wrongIndex.size(); i++) {
                            GlobalState.selectedIds.add(wrongIndex.get(i).getAsInt());
                        }
                    }
                    HomeWorkDetailBean homeWorkDetail3 = new HomeWorkDetailBean();
                    homeWorkDetail3.setPlayId(JsonUtils.getInt(params, "playId"));
                    homeWorkDetail3.setTestId(JsonUtils.getInt(params, "testId"));
                    homeWorkDetail3.setTestSort(JsonUtils.getInt(params, "testSort"));
                    homeWorkDetail3.setName(JsonUtils.getString(params, "testName"));
                    homeWorkDetail3.setGameUrl(JsonUtils.getString(params, "gameUrl"));
                    homeWorkDetail3.setLogId(JsonUtils.getInt(params, "logId"));
                    homeWorkDetail3.setPreLogId(JsonUtils.getInt(params, "preLogId"));
                    homeWorkDetail3.setSetp(JsonUtils.getInt(params, "step"));
                    homeWorkDetail3.setCourseCategory(JsonUtils.getString(params, "courseCategory"));
                    homeWorkDetail3.setCourseStep(JsonUtils.getString(params, "courseStep"));
                    homeWorkDetail3.setChallengeType(2);
                    if (action == ActionType.class_exercise_wrong_park || action == ActionType.class_dailyPractice_wrong_park) {
                        homeWorkDetail3.setTid(JsonUtils.getInt(params, "tId"));
                        homeWorkDetail3.setCid(JsonUtils.getInt(params, "cId"));
                        homeWorkDetail3.setChapterId(JsonUtils.getInt(params, "chapterId"));
                        homeWorkDetail3.setSetp(JsonUtils.getInt(params, "step"));
                        homeWorkDetail3.setGrade(JsonUtils.getString(params, "grade"));
                        homeWorkDetail3.setStage(JsonUtils.getString(params, "stage"));
                        homeWorkDetail3.setDifficulty(JsonUtils.getString(params, "difficulty"));
                        homeWorkDetail3.setQuestId(JsonUtils.getInt(params, "questId"));
                    }

                    homeWorkDetail3.setCourseConfig(GsonUtils.fromJson(params.toString(), HomeWorkDetailBean.class).getCourseConfig());
                    homeWorkDetail3.setCourseResourceId(JsonUtils.getString(params, "courseKey"));
                    homeWorkDetail3.reBuildCourseConfig(true);
                    CourseAdapterClassBean courseAdapterBean3 = homeWorkDetail3.createCourseAdapterBean(true);
                    courseAdapterBean3.setFlag(homeWorkDetail3);
                    ArrayList<ResourceConfigBean> dps5 = new ArrayList<>();
                    dps5.addAll(GlobalState.getLiveItems());
                    dps5.addAll(courseAdapterBean3.getBuildLiveChapterConfigs());

                    CourseResourceDownloader.downloadCourseWithType(getBaseActivity(), action, ResourceType.COURSES, courseAdapterBean3.getId() + "", courseAdapterBean3.getResourceMsg(), dps5, () -> openWrongPark(courseAdapterBean3, action), H5Fragment.this);

                    break;
                case weixin_login://去微信登录
                    if (!DeviceUtils2.shouldSkipWechatLogin()) {
                        if (WeChatShare.isWeChatInstalled(getBaseActivity())) {
                            launchWechat(3, null, null, -1);
                        } else {
                            KlzzNavigator.fromFragment(H5Fragment.this).toMainPageMenu(798);
                        }
                    } else {
                        KlzzNavigator.fromFragment(H5Fragment.this).toMainPageMenu(798);
                    }
                    break;
                case system_setting://去设置
                    new PointVerifyDialog(new PointVerifyDialog.DialogOptions()
                            .withCount(3)
                            .enableChinese()
                            .enableShake(), getBaseActivity(), getParentFragmentManager(), new PointVerifyDialog.PointVerifyListener() {
                         @Override
                        public void onWrong(PointVerifyDialog dialog) {
                            dialog.dismiss();
                            ParentVerifyDialog.showVerifyFailed(getBaseActivity(), "该操作仅限家长操作，通过验证进入才能进入家长设置哦！");
                        }

                        @Override
                        public void onCorrect(PointVerifyDialog dialog) {
                            dialog.dismiss();
                            KlzzNavigator.fromFragment(H5Fragment.this).toParentSetting();
                        }
                    }).show();
                    break;
                case open_parent_verify://展示家长验证框
                    if (params == null || params.isJsonNull()) {
                        ToastHelper.showError("数据异常!");
                        return;
                    }
                    AppLog.verbose("open_parent_verify is " + params);
                    H5Message message = H5Message.create("resp_verify_result").addDataProperty("moduleName", JsonUtils.getString(params, "moduleName"));
                    new PointVerifyDialog(new PointVerifyDialog.DialogOptions()
                            .withCount(3)
                            .enableChinese().enableShake(), getBaseActivity(), getParentFragmentManager(), new PointVerifyDialog.PointVerifyListener() {

                        int wrongCount = 0;

                        @Override
                        public void onWrong(PointVerifyDialog dialog) {
                            ++wrongCount;
                            if (wrongCount >= 3) {
                                wrongCount = 0;
                                dialog.dismiss();
                            }

                            message.addDataProperty("result", 0).send();
                        }

                        @Override
                        public void onCorrect(PointVerifyDialog dialog) {
                            dialog.dismiss();
                            message.addDataProperty("result", 1).send();
                        }
                    }).show();

                    break;
                case open_chinese_evaluation_result:
                    loadingLiveData = new MutableLiveData<>();
                    ReportTopicDataBean reportTopicDataBean = GsonUtils.getGson().fromJson(GsonUtils.toJson(params), ReportTopicDataBean.class);
                    if (reportTopicDataBean != null) {
                        RouterService$IEvaluation evaluation = (RouterService$IEvaluation) ARouter.getInstance().build("/evaluation/chineseimp").navigation();
                        evaluation.createEvaluationDialog((FragmentActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity(), H5Fragment.this, loadingLiveData, reportTopicDataBean).show();

                    }
                    break;
                case open_evaluation_report://评测报告
                    if (JsonUtils.getInt(params, "evaType") == 1) {
                        String reportUrl = JsonUtils.getString(params, "reportUrl");
                        if (!TextUtils.isEmpty(reportUrl)) {
                            reportUrl += "&avatar=" + RouterServices.getLoginService().getAvatar() + "&token=" + RouterServices.getLoginService().getToken() + "&isApp=1";
                            // 不把 token 写进日志
                            LogFacade.infoNative("fullReportUrl:" + reportUrl.substring(0, reportUrl.lastIndexOf("&token=")));
                            boolean show2 = JsonUtils.getInt(params, "isPortrait") == 1;
                            KlzzNavigator.fromFragment(H5Fragment.this).toMainPageByState(reportUrl, show2);
                        }
                    } else {
                        if (!params.has("id") && params.has("evaId")) {
                            params.addProperty("id", params.get("evaId").getAsInt());
                        }
                        int evaluationID = params.get("id").getAsInt();
                        int category = params.get("categoryId").getAsInt();
                        if (category == 2) {//专项
                            GlobalState.sortType = SortType.SPECIAL;
                        } else if (category == 4) {//日常
                            GlobalState.sortType = SortType.RANK;
                        } else if (category == 5) {//普通
                            GlobalState.sortType = SortType.NEW_STAGE;
                        } else if (category == 3 || category == 6) {
                            GlobalState.sortType = SortType.BATTALION;
                        } else return;
                        if (GlobalState.sortType == SortType.RANK || GlobalState.sortType == SortType.NEW_STAGE) {
                            String code = null;
                            if (params.has("code")) {
                                code = params.get("code").getAsString();
                            }
                            String gameUrl = null;
                            if (params.has("gameUrl")) {
                                gameUrl = params.get("gameUrl").getAsString();
                            }
                            if (GlobalState.sortType == SortType.NEW_STAGE) { //普通评测
                                int model = params.get("stage").getAsInt();
                                gameUrl = params.get("gameUrl").getAsString();
                                if (model == 2) {
                                    KlzzNavigator.fromFragment(H5Fragment.this).openNewStageEvaluation(evaluationID, gameUrl, params.toString());
                                    return;
                                }
                            }
                            if (GlobalState.sortType == SortType.RANK && params.get("gradeType").getAsInt() == 1) { //日常评测-进阶
                                String courseStep = JsonUtils.getString(params, "courseStep");
                                KlzzNavigator.fromFragment(H5Fragment.this).openAdvancedEvaluation(evaluationID, courseStep, code);
                                return;
                            }
                            KlzzNavigator.fromFragment(H5Fragment.this).openEvaluation(evaluationID, GlobalState.sortType == SortType.NEW_STAGE);
                        } else if (GlobalState.sortType == SortType.SPECIAL) {
                            int subjectType = JsonUtils.getInt(params, "subjectType");
                            if (subjectType == 11) {
                                KlzzNavigator.fromFragment(H5Fragment.this).openSubjectEvaluation(evaluationID, params.toString());
                            } else {
                                KlzzNavigator.fromFragment(H5Fragment.this).openSpecialEvaluation(evaluationID);
                            }
                        } else if (GlobalState.sortType == SortType.BATTALION) {
                            KlzzNavigator.fromFragment(H5Fragment.this).openBattalionEvaluation(evaluationID);
                        }
                    }
                    break;
                case evaluation_lesson://评测列表
                    ClassReminder.getInstance().remindForCountdown(new ClassReminder.Callback() {
                        @Override
                        public void onReady() {
                            if (params != null && !params.isJsonNull() && params.get("status") != null) {
                                parseCourseJson(params.toString());
                                if (params.get("status").getAsInt() == 2) {
                                    viewModel.openEvaluationCourseware(params);
                                } else {
                                    showEvaluationLesson(params.toString());
                                }
                            } else {
                                ToastHelper.showError("数据异常，无法打开页面");
                                LogUtil.logNativeVerbose("h5测评列表跳转遇到了数据异常!");
                                StatusEvent.report(200, "msg", "h5测评列表跳转遇到了数据异常！");
                            }
                        }
                    });
                    break;
                case course_introduction_list://课程介绍列表页

                    KlzzNavigator.fromFragment(H5Fragment.this).toCourseIntroductionList();
                    break;
                case course_preview://预习
                    JsonObject data = params.getAsJsonObject("data");
                    if (data == null || data.isJsonNull()) {
                        LogUtil.logH5("启动预习数据异常");
                        return;

                    }
                    CourseMainBean.ListBean listBean = GsonUtils.getGson().fromJson(data, CourseMainBean.ListBean.class);
                    GsonUtils.getGson().fromJson(params.getAsJsonObject("publicConfig"), CourseMainBean.PublicConfigBean.class).initPublicResourceConfig();
                    CourseAdapterClassBean courseAdapterBean4 = listBean.getCourseAdapterClassBean();
                    courseAdapterBean4.setParamsData(data);
                    ArrayList<ResourceConfigBean> dps6 = new ArrayList<>();
                    dps6.addAll(GlobalState.getLiveItems());
                    dps6.addAll(courseAdapterBean4.getBuildLiveChapterConfigs());
                    CourseResourceDownloader.downloadCourseWithType(getBaseActivity(), ActionType.course_preview, ResourceType.COURSES, courseAdapterBean4.getId() + "", courseAdapterBean4.getResourceMsg(), dps6, () -> openPreviewPage(courseAdapterBean4, params), H5Fragment.this);
                    break;
                case course$course_summary:
                    JsonObject data2 = params.getAsJsonObject("data");
                    JsonObject publicDataJson = params.getAsJsonObject("publicConfig");
                    CourseMainBean.ListBean listBean2 = GsonUtils.getGson().fromJson(data2, CourseMainBean.ListBean.class);
                    GsonUtils.getGson().fromJson(publicDataJson, CourseMainBean.PublicConfigBean.class).initPublicResourceConfig();
                    CourseAdapterClassBean courseAdapterBean5 = listBean2.getCourseAdapterClassBean();
                    GlobalState.courseAdapter = courseAdapterBean5;
                    ArrayList<ResourceConfigBean> dps7 = new ArrayList<>();
                    dps7.addAll(GlobalState.getLiveItems());
                    dps7.addAll(courseAdapterBean5.getBuildLiveChapterConfigs());
                    CourseResourceDownloader.downloadCourseWithType(getBaseActivity(), ActionType.course$course_summary, ResourceType.COURSES, courseAdapterBean5.getId() + "", courseAdapterBean5.getResourceMsg(), dps7, () -> openCourseSummary(courseAdapterBean5, params), H5Fragment.this);
                    break;
                case live_course://直播课
                    CourseMainBean.ListBean liveListBean = GsonUtils.getGson().fromJson(JsonUtils.getJsonObject(params, "data"), CourseMainBean.ListBean.class);
                    GsonUtils.getGson().fromJson(JsonUtils.getJsonObject(params, "publicConfig"), CourseMainBean.PublicConfigBean.class).initPublicResourceConfig();
                    CourseAdapterClassBean liveCourseBean = liveListBean.getCourseAdapterClassBean();
                    liveCourseBean.setSupportPreclass(supportPreclass);
                    liveCourseBean.setStudyInfoData(JsonUtils.getJsonObject(params, "studyInfoData").toString());
                    GlobalState.courseAdapter = liveCourseBean;
                    int entryType = LiveCourseHelper.resolveEntryType(liveCourseBean);
                    enterLiveCourse(liveCourseBean, false, entryType);
                    break;
                case ai_record_course: //AI录课
                case ai_record_course_video: //AI录课视频状态
                    AppLog.verbose("ai_view$online_work params is " + params);
                    JsonObject data3 = params.getAsJsonObject("data");
                    JsonArray chapterList = data3.get("chapterList").getAsJsonArray();
                    if (chapterList.isJsonNull() || chapterList.size() <= 0) {
                        ToastHelper.showResId(R.string.common_not_found_resource);
                        return;
                    }
                    JsonObject chapter = chapterList.get(0).getAsJsonObject();
                    String gameUrl = chapter.get("gameUrl").getAsString();
                    if (TextUtils.isEmpty(gameUrl)) {
                        ToastHelper.showResId(R.string.common_not_found_resource);
                        return;
                    }
                    CourseAiRecordBean courseAiRecordBean = GsonUtils.getGson().fromJson(data3, CourseAiRecordBean.class);
                    CourseAiRecordBean.ChapterListBean chapterListBean = courseAiRecordBean.getChapterList().get(0);
                    CourseAdapterClassBean courseAdapterClassBean = chapterListBean.getCourseAdapterClassBean(gameUrl);
                    courseAdapterClassBean.setCourseResourceId(gameUrl);
                    courseAdapterClassBean.setChapterName(chapter.get("chapterName").getAsString());
                    courseAdapterClassBean.setSort(chapter.get("sort").getAsInt());
                    JsonElement config; //初始化录课路径
                    if (courseAdapterClassBean.getWorkType() == 5 && action == ActionType.ai_record_course_video) {
                        GsonUtils.getGson().fromJson(JsonUtils.getJsonObject(params, "publicConfig"), CourseMainBean.PublicConfigBean.class).initPublicResourceConfig();
                        courseAdapterClassBean.setPublicVersion(JsonUtils.getString(JsonUtils.getJsonObject(params, "publicConfig"), "liveVersion"));//直播配置的公共版本
                        config = chapterListBean.getCourseConfig().getLiveChapterConfig().getThisConfig();
                    } else {
                        courseAdapterClassBean.setPublicVersion(chapterListBean.getCourseConfig().getRecordChapterConfig().getPublicVersion());
                        config = chapterListBean.getCourseConfig().getRecordChapterConfig().getThisConfig();
                    }
                    String basePath = RecordPaths.buildFilePath(config.getAsJsonObject().get("url").getAsString(), config.getAsJsonObject().get("version").getAsString());
                    AppLog.verbose("recordPathDirs is " + basePath);
                    courseAdapterClassBean.setRecordPathDirs(basePath);
                    courseAdapterClassBean.setCampId(courseAiRecordBean.getCampId());
                    courseAdapterClassBean.setLiveId(chapterListBean.getCampChapterId());
                    courseAdapterClassBean.setRelationId(chapterListBean.getRelationId());
                    courseAdapterClassBean.setStudyInfoData(JsonUtils.getJsonObject(params, "studyInfoData").toString());

                    requestCameraAndOpenRecord(courseAdapterClassBean);
                    break;
                case ai_lesson_view: //ai功课
                    handleAiRecordData(params);
                    break;
                case record$ai_view:
                    AppLog.verbose("ai_view params is " + params);
                    break;
                case login_newUser://邀请码 登陆/注册
                    KlzzNavigator.fromFragment(H5Fragment.this).toInviteLogin(800);
                    break;
                case enterHomePage_action://进入h5
                    new RxPermissions(getBaseActivity())
                            .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .observeOn(RxSchedulers.main())
                            .subscribe(new HttpObserver<Permission>() {
                                @Override
                                public void onNext(Permission perm) {
                                    checkDeviceStatus();
                                    AppUpdateHelper.checkUpdate(getBaseActivity(), false);
                                    H5Fragment.initGlobalReminders();
                                    RouterServices.getLoginService().refreshLoginState();
                                    ((RouterService$IPush) ARouter.getInstance().build("/mainpage/pushimpl").navigation()).registerPush();
                                    H5Fragment.this.hasStarted = true;//h5 启动了。
                                    if (AppPrefs.isEyeshield() && com.hjq.permissions.XXPermissions.isGranted(H5Fragment.this.getBaseActivity(), Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                                        ExtraEvent.trackAll(28);
                                    }
                                    boolean cloudOpened = (GlobalState.getAppConfig().getModule_config().getOpen_txcloud_rtc().getValue() == 1);
                                    H5Fragment.this.viewModel.reportStudyState(cloudOpened ? RtcConfigProvider.getInstance().getCloudConfig() : RtcConfigProvider.getInstance().getDefaultConfig());

                                    H5Fragment.this.updatePreclassWhitelist();


                                }
                            });

                    break;
                case open_video:
                case en_open_video:

                    if (params.size() > 1) {
                        String qnVideoUrl = JsonUtils.getString(params, "videoUrl");
                        boolean hasFull = JsonUtils.getInt(params, "videoFullScreen") == 1;
                        boolean hasClose = JsonUtils.getInt(params, "needCloseButton") == 1;
                        boolean needskip = JsonUtils.getInt(params, "needSkipButton") == 1;
                        boolean needcontrol = JsonUtils.getInt(params, "needControlBar") == 1;
                        boolean isqnCloudUrl = JsonUtils.getInt(params, "playType") == 1;
                        String key = JsonUtils.getString(params, "embedingPointKey");
                        String value = JsonUtils.getString(params, "embedingPointValue");
                        boolean autoPlay = JsonUtils.getInt(params, "autoPlay") == 1;
                        boolean autoCloseOfFinished = JsonUtils.getInt(params, "autoCloseOfFinished") == 1;
                        int startSecond = JsonUtils.getInt(params, "startSecond");
                        KlzzNavigator.fromFragment(H5Fragment.this).playVideo(qnVideoUrl, hasFull, false, hasClose, needskip, needcontrol, isqnCloudUrl, autoPlay, autoCloseOfFinished, startSecond, true);
                    } else {
                        String qnVideoUrl = JsonUtils.getString(params, "videoUrl");
                        KlzzNavigator.fromFragment(H5Fragment.this).playVideoUrl(qnVideoUrl, null, 0, true, true);
                    }
                    break;
                case open_applet:
                    String appletAppid = JsonUtils.getString(params, "appletAppid");
                    String appletPath = JsonUtils.getString(params, "appletPath");
                    int appletType = JsonUtils.getInt(params, "appletType");
                    if (WeChatShare.isWeChatInstalled(getBaseActivity())) {
                        launchWechat(4, appletAppid, appletPath, appletType);
                    } else {
                        ToastHelper.showError("未安装微信");
                    }
                    break;
                case open_link://打开 link

                    KlzzNavigator.fromFragment(H5Fragment.this).toMainPageByState(params.get("link").getAsString(), JsonUtils.getInt(params, "isPortrait") == 1);
                    break;
                case open_activity_link://打开活动 h5
                    KlzzNavigator.fromFragment(H5Fragment.this).toMainPageTab(JsonUtils.getString(params, "link"), JsonUtils.getInt(params, "isPortrait") == 1);
                    break;
                case open_ReviweCourseWare:
                    AppLog.verbose("ai_view$online_work params is " + params);
                    if (params == null || params.isJsonNull()) return;

                    H5GoOverDataBean h5GoOverDataBean = GsonUtils.fromJson(params.toString(), H5GoOverDataBean.class);
                    NullableValue.ofNullable(h5GoOverDataBean.getData())
                            .map(H5GoOverDataBean.DataBean::getChapterList)
                            .map(chapterBeans -> chapterBeans.get(0))
                            .ifPresent(chapter1 -> handleReviewCourse(h5GoOverDataBean, action, params, chapter1));
                    break;
                case open_NTVerifyCode_View:
                    KlzzNavigator.fromFragment(H5Fragment.this).toMainPageLesson(0, "", 2);
                    break;
                case open_payment_page://支付页面
                    KlzzNavigator.fromFragment(H5Fragment.this).toMainPageByState(JsonUtils.getString(params, "link"), JsonUtils.getInt(params, "isPortrait") == 1);
                    break;
                case open_online_service://在线客服
                    int service = params.get("serviceType").getAsInt();
                    EventTracker3.trackEvent(37);
                    if (chatWindow == null)
                        chatWindow = new ChatWindow(getBaseActivity(), service);
                    if (chatWindow.isWindowShowing()) {
                        chatWindow.cancel();
                    } else {
                        chatWindow.show();
                    }
                    break;
                case evaluation_service://测评客服
                    if (chatWindow2 == null)
                        chatWindow2 = new ChatWindow(getBaseActivity(), 10);
                    if (chatWindow2.isWindowShowing()) {
                        chatWindow2.cancel();
                    } else {
                        chatWindow2.show();
                    }
                    break;
                case look_speed_report://查看听课质量报告
                    int speedMin = JsonUtils.getInt(params, "speed");
                    int speedMax = JsonUtils.getInt(params, "numAll");
                    int speed = (speedMin * 100 / speedMax);

                    new CourseProgressDialog(getBaseActivity(), speed).buildAndShow();
                    break;
                case lecture_data:
                case record_preview:
                case course_review:
                    if (params == null) {
                        LogUtil.logNativeVerbose("课程详情页-课件回顾 json 数据为空");
                        ToastHelper.showError("数据异常");
                        return;
                    }
                    JsonObject data1 = params.getAsJsonObject("data");
                    if (data1.has("prepareStatus"))
                        awaitingLayaResult = data1.get("prepareStatus").getAsInt() == 0 ? true : false;
                    JsonObject publicDataJson1 = params.getAsJsonObject("publicConfig");
                    CourseMainBean.ListBean listBean3 = GsonUtils.getGson().fromJson(data1, CourseMainBean.ListBean.class);
                    GsonUtils.getGson().fromJson(publicDataJson1, CourseMainBean.PublicConfigBean.class).initPublicResourceConfig();
                    CourseAdapterClassBean courseAdapterBeanX = listBean3.getCourseAdapterClassBean();
                    courseAdapterBeanX.setParamsData(data1);
                    courseAdapterBeanX.setStudyInfoData(JsonUtils.getJsonObject(params, "studyInfoData").toString());
                    GlobalState.courseAdapter = courseAdapterBeanX;

                    openCourseWare(action, courseAdapterBeanX);
                    break;
                case course$online_homework:
                    AppLog.verbose("homework params is " + params);
                    break;
                case course_playback:
                    if (params == null) {
                        com.blankj.utilcode.util.ToastUtils.showShort("数据异常");
                        return;
                    }
                    if (params.toString().contains("\"playback\":{")) {
                        JsonElement playback = params.get("playback");
                        if (playback != null && !playback.isJsonNull() && playback.isJsonObject()) {
                            JsonObject asJsonObject = playback.getAsJsonObject();

                            PlayBackStatusBean playBackStatusBean = GsonUtils.getGson().fromJson(asJsonObject, PlayBackStatusBean.class);
                            if (playBackStatusBean.getData() != null) {
                                boolean hasNext = playBackStatusBean.getData().getUserFileId() == 0;
                                int code = playBackStatusBean.getData().getStatus();

                                String hintMsg = asJsonObject.get("msg").getAsString();
                                if (code < 4 || hasNext) {
                                    new PlaybackUploadDialog(getBaseActivity(), hintMsg, hasNext, playBackStatusBean.getData()).setListener(new CancelListener() {
                                        @Override
                                        public void onCancel() {
                                            H5Message.create("recordResourceUploadSuccess").send();
                                        }
                                    }).buildAndShow();
                                    return;
                                }
                            }
                        }
                    }

                    JsonObject dataJson = params.get("data").getAsJsonObject();
                    CourseAdapterClassBean courseAdapterClassBean1 = GsonUtils.fromJson(dataJson.toString(), CourseAdapterClassBean.class);
                    courseAdapterClassBean1.setStudyInfoData(JsonUtils.getJsonObject(params, "studyInfoData").toString()); //补充h5 需要的 StudyInfoData
                    startPlayback(courseAdapterClassBean1);
                    break;
                case recordCourse_campEnd_evaluation://录播测评
                    JsonObject evaData = params.get("evaData").getAsJsonObject();
                    evaData.addProperty("newRole", JsonUtils.getInt(params, "newRole"));
                    evaData.addProperty("campId", params.get("campId").getAsInt());
                    evaData.addProperty("recordCid", params.get("recordCid").getAsInt());
                    if (JsonUtils.getInt(evaData, "status") == 2) {
                        viewModel.openEvaluationCourseware(evaData);
                    } else {
                        if (!evaData.isJsonNull()) {
                            parseCourseJson(evaData.toString());
                            showEvaluationLesson(evaData.toString());
                        } else {
                            ToastHelper.showError("数据错误,无法打开页面");
                        }
                    }
                    break;
                case recordCourse_campEnd_openReport://录播测评全班报告
                    KlzzNavigator.fromFragment(H5Fragment.this).openCampClassReport(JsonUtils.getInt(params, "evaluationID"), JsonUtils.getInt(params, "campId"), JsonUtils.getInt(params, "recordCid"));
                    break;
                case recordCourse_campEnd_openReportNew://录播测评全班报告new
                    KlzzNavigator.fromFragment(H5Fragment.this).openCampEvaluationReport(JsonUtils.getInt(params, "evaluationID"), JsonUtils.getInt(params, "campId"), JsonUtils.getInt(params, "recordCid"), true);
                    break;
                case recordCourse_achievement_center://获奖
                    if (JsonUtils.getInt(params, "newRole") == 1) {
                        KlzzNavigator.fromFragment(H5Fragment.this).openCampEvaluationReport(JsonUtils.getInt(params, "evaluationID"), JsonUtils.getInt(params, "campId"), JsonUtils.getInt(params, "recordCid"), false);
                    } else {
                        KlzzNavigator.fromFragment(H5Fragment.this).openCampHonor(JsonUtils.getInt(params, "campId"), JsonUtils.getInt(params, "recordCid"));
                    }

                    break;

                case game_of_spirit://小精灵页面
                    KlzzNavigator.fromFragment(H5Fragment.this).toSpiritsPage();
                    break;
                case show_loading_cloud_animation:
                    enterCloudAnim(null);
                    break;
                case dismiss_loading_cloud_animation:
                    endCloudAnim(null);
                    break;
                case show_loading_animation:
                    showLoadingAnimation();
                    break;
                case dismiss_loading_animation:
                    dismissLoadingAnimation();
                    break;
                case feedback_suggestions://打开反馈建议页面
                    showLoading(false);
                    int haveReply = JsonUtils.getInt(params, "haveReply");
                    String uniqueKey = JsonUtils.getString(params, "pageKey");
                    ApiService.getInstance().getBaseApi()
                            .getFeedback(uniqueKey)
                            .m0(1L)
                            .U(HttpResponse::getData)
                            .subscribeOn(RxSchedulers.io())
                            .observeOn(RxSchedulers.main())
                            .take(1L)
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getBaseActivity(), Lifecycle.Event.ON_DESTROY)))
                            .subscribe(new HttpObserver<FeedbackAndSuggestBean>() {
                                @Override
                                public void onNext(FeedbackAndSuggestBean feedbackAndSuggestBean) {
                                    KlzzNavigator.getInstance(getBaseActivity()).toFeedbackPage(feedbackAndSuggestBean, uniqueKey, haveReply == 1);
                                }
                            });

                    break;
                case record_course_report://h5录播课报告
                    JsonObject reportData = JsonUtils.getJsonObject(params, "reportData");
                    int pos = JsonUtils.getInt(params, "position");
                    int id = JsonUtils.getInt(params, "reportID");
                    String idString = String.valueOf(id);

                    ((RouterService$IVipCourse) ARouter.getInstance().build("/airecord/courseimpl").navigation()).openH5Page(getBaseActivity(), H5Fragment.this, viewModel, reportData, pos, idString);
                    break;
                case parent_video_course://家长视频课程
                case boutique_video_record_course:

                    JsonArray chapterList1 = JsonUtils.getJsonArray(JsonUtils.getJsonObject(params, "data"), "chapterList");
                    int courseIndexInitialValue = JsonUtils.getInt(params, "courseIndex");
                    if (courseIndexInitialValue < 0 || courseIndexInitialValue >= chapterList1.size()) {
                        break;
                    }
                    if (com.blankj.utilcode.util.StringUtils.isEmpty(JsonUtils.getString(
                            JsonUtils.getJsonObject(JsonUtils.getJsonObject(JsonUtils.getJsonObject(chapterList1.get(courseIndexInitialValue).getAsJsonObject(), "courseConfig"),
                                    "recordChapterConfig"), "thisConfig"), "videoUrl"))) {
                        ((MessageDialog) new MessageDialog(H5Fragment.this)
                                .setIcon(DialogDrawables.dialogErrorIcon)
                                .setTitleRes(R.string.error_course_loading_title)
                                .setMessageRes(R.string.error_course_loading_message)
                                .setSingleButton()
                                .setCancelText(null)
                                .setConfirmText(null)
                                .setCancelable(true))
                                .buildAndShow();
                        break;
                    }
                    CourseBoutiqueRecordBean courseBoutiqueRecordBean = GsonUtils.getGson().fromJson(params, CourseBoutiqueRecordBean.class);
                    ArrayList<CourseBoutiqueRecordBean.ChapterListBean> list = new ArrayList<>(courseBoutiqueRecordBean.getData().getChapterList());
                    int courseIndex = courseBoutiqueRecordBean.getCourseIndex();
                    CourseAdapterClassBean courseAdapterClassBean2 = list.get(courseIndex).getCourseAdapterClassBean();
                    courseAdapterClassBean2.setCampId(courseBoutiqueRecordBean.getData().getCampId());
                    courseAdapterClassBean2.setBoutiqueIndex(courseIndex);
                    courseAdapterClassBean2.setBoutiqueList(list);
                    courseAdapterClassBean2.setIsEvaluateDimension(courseBoutiqueRecordBean.getIsEvaluateDimension());
                    if (action == ActionType.parent_video_course) {
                        openParentVideoCourse(courseAdapterClassBean2);
                        break;
                    }

                    ArrayList<ResourceConfigBean> dps4 = new ArrayList<>();
                    dps4.addAll(courseAdapterClassBean2.getBuildRecordChapterConfigs());
                    CourseResourceDownloader.downloadCourseWithType(getBaseActivity(), ActionType.boutique_video_record_course, ResourceType.BOUTIQUE_RECORD, courseAdapterClassBean2.getId() + "", courseAdapterClassBean2.getResourceMsg(), dps4, () -> startDownloadBoutique(courseAdapterClassBean2), H5Fragment.this);
                    break;
                case eye_protect://护眼ACTION
                case en_eye_protect://护眼ACTION
                    if (ChannelHelper.isCertainChannel(getBaseActivity())) {
                        new MessageDialog(H5Fragment.this)
                                .setTitle("提醒")
                                .setMessage("该设备当前不支持“护眼功能”使用，若需开启，请更换设备！")
                                .setConfirmText("确定")
                                .setCancelText(null)
                                .setButtonListener(new DialogButtonListener() {
                                    @Override
                                    public void onConfirm(Dialog dialog) {
                                    }

                                    @Override
                                    public void onCancel(Dialog dialog) {
                                    }
                                }).buildAndShow();
                        break;
                    }
                    if (!com.hjq.permissions.XXPermissions.isGranted(getBaseActivity(), Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                        new MessageDialog(H5Fragment.this)
                                .setTitle("权限开启提醒")
                                .setMessage("护眼模式需要您开启悬浮窗的相关权限，建议前往开启")
                                .setConfirmText("立即前往")
                                .setCancelText(null)
                                .setButtonListener(new DialogButtonListener() {
                                    @Override
                                    public void onConfirm(Dialog dialog) {
                                        com.hjq.permissions.XXPermissions.with(getBaseActivity()).
                                                c(Manifest.permission.SYSTEM_ALERT_WINDOW).d(new com.hjq.permissions.OnPermission() {
                                            @Override
                                            public void hasPermission(List<String> granted, boolean isAll) {
                                                if (AppPrefs.isEyeshield() && com.hjq.permissions.XXPermissions.isGranted(getBaseActivity(), Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                                                    LogUtil.logCourse("进入护眼模式");
                                                    FloatToast.getInstance(Utils.getApp())
                                                            .setBackgroundIndex(AppPrefs.getEyeshieldLevel()).show();
                                                }
                                            }

                                            @Override
                                            public void noPermission(List<String> denied, boolean quick) {
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancel(Dialog dialog) {

                                    }
                                }).buildAndShow();

                        break;
                    }
                    RouterService$IParentSetting notifyConfigService = (RouterService$IParentSetting) ARouter.getInstance().build("/mainpage/notifyconfig").navigation();
                    notifyConfigService.showParentSetting(getBaseActivity());
                    break;
                case device_testing://设备检测
                case en_device_testing:
                    SpeedTestManager.reset();
                    ((RouterService$IDevice) ARouter.getInstance().build("/mainpage/deviceimpl").navigation()).openDeviceTest(getBaseActivity());
                    break;
                case homePage_userInfo://完善资料
                    ((RouterService$IUserInfo) ARouter.getInstance().build("/mainpage/filldataimpl").navigation()).openFillData(getBaseActivity(), H5Fragment.this);
                    break;
                case open_classroomAppraise:
                    if (params == null) {
                        LogUtil.logNativeWarn("open_classroomAppraise params == null!");
                        return;
                    }
                    if (params.get("type") != null && params.get("liveId") == null && params.get("classType") != null && params.get("classType").getAsInt() == 1 && params.get("subjectId") != null) {
                        if (!params.has("courseType") && params.has("type")) {
                            params.addProperty("courseType", params.get("type").getAsInt());
                        }
                        int courseType = JsonUtils.getInt(params, "courseType");
                        int subjectId = JsonUtils.getInt(params, "subjectId");

                        CourseScoreDialog2.Launcher.show(getBaseActivity(), null, subjectId, courseType, null);
                    } else if (params.get("classType") != null && params.get("classType").getAsInt() != 2) {
                        int courseType = -1;
                        if (params.has("courseType")) {
                            courseType = JsonUtils.getInt(params, "courseType");
                        } else {
                            courseType = JsonUtils.getInt(params, "type");
                        }
                        CourseScoreDialog2.Launcher.show(getBaseActivity(), params.get("liveId").getAsInt(), null, courseType, null);
                    } else {
                        CourseScoreDialog courseScoreDialog = new CourseScoreDialog(getBaseActivity(), getParentFragmentManager(), params.get("liveId").getAsInt(), params.get("courseType").getAsInt(), false);
                        courseScoreDialog.show();
                    }
                    break;
                case little_teacher://小老师
                    JsonElement teacherVideoStatus = JsonUtils.getJsonObject(params, "teacherVideoStatus");
                    if (params != null && !TextUtils.isEmpty(teacherVideoStatus.toString())) {
                        JsonObject teacherData = JsonUtils.getJsonObject(params, "data");
                        int chapterId = JsonUtils.getInt(teacherData, "chapterId");
                        if (chapterId == -1) {
                            LogUtil.logNativeVerbose("小老师 json 数据为空");
                            ToastHelper.showError("数据异常");
                            return;
                        }
                        viewModel.loadChapterLevel(chapterId, params);
                    } else {
                        LogUtil.logNativeVerbose("小老师 json 数据为空");
                        ToastHelper.showError("数据异常");
                    }
                    break;
                case jump_to_appStore://跳转到应用商店
                    AppUpdateHelper.openAppStore(getBaseActivity());
                    break;
                case open_program_view:
                    Context context = getActivity();
                    if (context == null || !com.blankj.utilcode.util.NetworkUtils.isConnected()) {
                        break;
                    }
                    // 云朵动画结束后释放 Laya，释放完成再跳转课程页
                    enterCloudAnim(new LottieAnimationActivity.AnimationEndListener() {
                        @Override
                        public void endAnimation() {
                            releaseLaya();
                            LottieAnimationActivity.AnimationEndListener listener = this;
                            LayaInstance.subLayaLife(this, new LayaInstance.LifeCallBack() {
                                @Override
                                public void onRelease() {
                                    LayaInstance.unSubLayaLife(listener);
                                    ARouter.getInstance().build("/hm/course").withTransition(0, 0).withFlags(65536)
                                            .navigation(context, new NavigationCallback() {
                                        @Override
                                        public void onInterrupt(Postcard postcard) {
                                            endCloudAnim(null);
                                        }

                                        @Override
                                        public void onLost(Postcard postcard) {
                                            endCloudAnim(null);
                                        }

                                        @Override
                                        public void onArrival(Postcard postcard) {
                                        }

                                        @Override
                                        public void onFound(Postcard postcard) {
                                        }
                                    });
                                }

                                @Override
                                public void onStarted() {
                                }
                            });
                        }
                    });
                    break;

                default:
                    break;
            }
        }

        public void onDestroyHandler() {

        }

        public void onPauseHandler() {

        }

        public void dismissCloudAnim() {
            endCloudAnim(null);
        }
    }

}
