package com.fendadex.obberen.pad.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.lifecycle.MutableLiveData;

import io.reactivex.Observable;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.reactive.bus.RxBus;
import com.fendadex.common.rx.rxpermissions.Permission;
import com.fendadex.common.rx.rxpermissions.RxPermissions;
import com.fendadex.common.throttle.ClickLimiter;
import com.fendadex.common.viewmodel.ErrorObserver;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.bean.BoutiqueConfigBean;
import com.fendadex.obberen.pad.bean.BusWrapListBean;
import com.fendadex.obberen.pad.bean.CaptureScreenBean;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.CourseBoutiqueRecordBean;
import com.fendadex.obberen.pad.bean.CourseMainBean;
import com.fendadex.obberen.pad.bean.GoClassBean;
import com.fendadex.obberen.pad.bean.VipCourseConfigBean;
import com.fendadex.obberen.pad.cloud.oss.CosServiceFactory;
import com.fendadex.obberen.pad.upload.CoursewareUploader;
import com.fendadex.obberen.pad.upload.CaptureUploadManager;
import com.fendadex.obberen.pad.helper.ClassReminder;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.ClickThrottle;
import com.fendadex.obberen.pad.helper2.CourseResourceDownloader;
import com.fendadex.obberen.pad.helper2.DeviceIdUtil;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.enums.ActionType;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.enums.TestingCategory;
import com.fendadex.obberen.pad.function.h5.H5EventHandler;
import com.fendadex.obberen.pad.function.h5.H5ViewHandler;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.pagebean.CourseReviewData;
import com.fendadex.obberen.pad.pagebean.PreviewPageData;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.fendadex.obberen.pad.ui.activity.PortraitActivity;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.popwin.ChatWindow;
import com.fendadex.obberen.pad.view_model.H5ViewModel;
import com.fendadex.obberen.pad.http.tool.speed.SpeedTestManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5和laya主Fragment
 */

public class H5Fragment extends KlzzBaseLayaFragment implements CourseResourceDownloader.CacheClearCallback {

    private static org.aspectj.lang.JoinPoint.StaticPart staticPart0;
    private static Annotation annotation0;
    private static org.aspectj.lang.JoinPoint.StaticPart staticPart1;
    private static Annotation annotation1;
    private static org.aspectj.lang.JoinPoint.StaticPart staticPart2;
    private static Annotation annotation2;

    FrameLayout layaLayout;
    ImageView logoView;

    public boolean awaitingLayaResult = false;
    public boolean hasStarted = false;
    public boolean awaitingStarResult = false;
    public boolean isDownloading = false;
    public boolean awaitingExerciseResult = false;
    public boolean classEndPending = false;
    private boolean needsRefresh = false;

    private H5ActionHandler actionHandler = new H5ActionHandler();

    private boolean allowRefresh = true;
    private boolean isEnabled = true;
    private final H5EventHandler courseHandler = new H5EventHandler(this);
    private final H5ViewHandler bridgeHelper = new H5ViewHandler(this);
    long downloadSize = 0L;
    boolean isSynced = false;
    private boolean animationShown = false;
    private boolean cloudAnimPlaying = false;
    private JsonObject cachedParams;

    private ChatWindow chatWindow, chatWindow2;
    private Bundle resultBundle;
    private BaseDialog currentDialog;

    private boolean isRefreshing;
    private H5ViewModel viewModel;
    private CoursewareUploader presenter;
    private LinkedList<String> stack;
    private io.reactivex.subjects.PublishSubject<Boolean> actionDelaySubject;
    MutableLiveData<Boolean> stateLiveData;
    private ClickLimiter clickLimiter = new ClickLimiter(2000L);

    static {
        initJoinPoints();
    }

    public static H5Fragment newInstance() {
        return new H5Fragment();
    }

    @SuppressLint("AutoDispose")
    private void downloadRepairRecord(CourseAdapterClassBean bean) {
        new RxPermissions(getBaseActivity()).requestEachCombined("android.permission.CAMERA").observeOn(RxSchedulers.mainThread())
                .subscribe(new HttpObserver<Permission>() {
                    @Override
                    public void onNext(Permission permission) {

                        // A denied camera permission only logs and toasts. The record download
                        // still proceeds.
                        if (!permission.granted) {
                            LogUtil.logError("ai lesson download", "用户没有开启摄像！！");
                            ToastUtils.showLong("需要开启摄像头权限，才能使用完整功能！！！");
                        }

                        // The resource key is the bean id as text; for example, id 42 gives "42".
                        String download = "" + bean.getId();

                        // Chapter configs come first, then the common record configs.
                        ArrayList list = new ArrayList<>();
                        list.addAll(bean.getBuildRecordChapterConfigs());
                        list.addAll(GlobalState.getRecordCommonConfigs());

                        CourseResourceDownloader.downloadRecordResources(
                                getBaseActivity(),
                                ActionType.ai_lesson_view,
                                ResourceType.REPAIR_RECORD,
                                download, bean.getResourceMsg(),
                                list,
                                () -> openRepairRecordPage(bean),
                                H5Fragment.this);

                    }

                    private void openRepairRecordPage(CourseAdapterClassBean bean) {
                        VipCourseConfigBean configBean = new VipCourseConfigBean();
                        configBean.setCampId(String.valueOf(bean.getLiveId()));
                        configBean.setLiveId(String.valueOf(bean.getLiveId()));
                        configBean.setRelationId(String.valueOf(bean.getRelationId()));
                        configBean.setSort(bean.getSort());
                        // The remedial game is used as the course resource only when its URL is
                        // one of the record path dirs. Otherwise the regular course resource id is
                        // used.
                        boolean thisTest = bean.getRecordPathDirs().contains(bean.getRemedialGameUrl());
                        configBean.setCourseResourceId(thisTest ? bean.getRemedialGameUrl() : bean.getCourseResourceId());
                        configBean.setName(bean.getChapterName());
                        configBean.setVersion(bean.getPublicVersion());
                        configBean.setPath(bean.getRecordPathDirs());
                        configBean.setRepair(true);
                        configBean.setType(bean.getWorkType());
                        configBean.setCourseStep(bean.getCourseStep());
                        configBean.setAlls(bean.getAlls());

                        KlzzNavigator.getInstance(getBaseActivity()).openRepairRecord(configBean);
                    }
                });
    }

    private void loadBoutiqueConfig(CourseAdapterClassBean bean) {
        // The mapping runs on the io scheduler and the result is delivered on the main thread. Any
        // exception thrown inside the mapping ends in printStackTrace, and no course is opened.
        l.T(bean)
                .U(bean1 -> {
                    BoutiqueConfigBean bean2 = new BoutiqueConfigBean();
                    bean2.setIsEvaluateDimension(bean1.getIsEvaluateDimension());
                    bean2.setIndex(bean1.getBoutiqueIndex());
                    ArrayList<CourseBoutiqueRecordBean.ChapterListBean> boutiqueList = bean1.getBoutiqueList();
                    ArrayList<BoutiqueConfigBean.BoutiqueListBean> list = new ArrayList<>(boutiqueList.size());
                    for (int i = 0; i < boutiqueList.size(); i++) {
                        CourseBoutiqueRecordBean.ChapterListBean chapterListBean = boutiqueList.get(i);

                        BoutiqueConfigBean.BoutiqueListBean bean3 = new BoutiqueConfigBean.BoutiqueListBean();
                        JsonElement thisConfig = chapterListBean.getCourseConfig().getRecordChapterConfig().getThisConfig();
                        // thisConfig is read only when it is a JSON object. For null, JsonNull or
                        // an array, path, downConfig and version are left unset.
                        if (thisConfig != null
                                && !thisConfig.isJsonNull()
                                && !thisConfig.isJsonArray()) {
                            JsonObject object = thisConfig.getAsJsonObject();
                            // If the object lacks "videoUrl" or "publicVersion", get returns null
                            // and getAsString throws, which fails the whole mapping.
                            String path2 = object.get("videoUrl").getAsString();
                            String publicVersion = object.get("publicVersion").getAsString();
                            bean3.setPath(path2);
                            bean3.setDownConfig(thisConfig.toString());
                            bean3.setVersion(publicVersion);
                        }
                        bean3.setTitle(chapterListBean.getChapterName());
                        bean3.setId(String.valueOf(chapterListBean.getLiveId()));
                        bean3.setCourseResourceId(chapterListBean.getGameUrl());
                        bean3.setCampId(String.valueOf(bean1.getCampId()));
                        bean3.setRelationId(String.valueOf(chapterListBean.getRelationId()));
                        bean3.setImgUrl(chapterListBean.getCoverUrl());
                        bean3.setTimeLog(chapterListBean.getUnlockTime());
                        bean3.setPlayNum(chapterListBean.getPlayNum());
                        bean3.setVideoUrl(chapterListBean.getVideoUrl());
                        bean3.setLockStatus(chapterListBean.getLockStatus());
                        bean3.setStudyStatus(chapterListBean.getStudyStatus());
                        bean3.setCampChapterId(chapterListBean.getCampChapterId());
                        list.add(bean3);
                    }
                    bean2.setList(list);
                    return bean2;
                })
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose2())
                .subscribe(bean2 -> openBoutiqueCourse(bean, bean2),
                        Throwable::printStackTrace);
    }

    /**
     * record$ai_view and h5 both map to "H5". Every other value, including null, maps to "Native".
     */
    private String getTypeName(ActionType s) {
        if (s == ActionType.record$ai_view) {
            return "H5";
        } else if (s == ActionType.h5) {
            return "H5";
        } else {
            return "Native";
        }
    }

    private void downloadLiveCourse(CourseAdapterClassBean bean2, boolean reboot, int requestCode) {
        // Calls arriving less than 1500 ms after the previous one are dropped.
        if (!ClickThrottle.isNotFastClick(1500)) {
            return;
        }
        // Class reminders stay suppressed while entering the class. They are cleared again only on
        // download completion, on error code 3 and on an error from the permission stream.
        ClassReminder.getInstance().suppressed = true;

        RxPermissions rxPermissions3 = new RxPermissions(this);
        requestCameraPermission(rxPermissions3)
                .d(autoDispose2())
                .a(new HttpObserver<Permission>() {

                    private void downloadAfterDetail(int requestCode, H5ViewModel.GoClassPair pair) {
                        startLiveDownload(pair.getGoClassBean(), pair.getCourseAdapterClassBean(), requestCode);
                    }

                    private void startLiveDownload(GoClassBean goClassBean, CourseAdapterClassBean courseAdapterClassBean, int requestCode) {
                        // Common live configs go into the list before the chapter configs.
                        ArrayList list = new ArrayList<>();
                        list.addAll(GlobalState.getLiveCommonConfigs());
                        list.addAll(courseAdapterClassBean.getBuildLiveChapterConfigs());

                        // Demo chapter configs are added only when the list is non-empty, the
                        // course status is 0 and preclass is supported. The demo preload is
                        // skipped while the cloud animation is playing.
                        boolean canDownloadDemo = courseAdapterClassBean.getBuildDemoChapterConfigs() != null
                                && courseAdapterClassBean.getBuildDemoChapterConfigs().size() > 0
                                && courseAdapterClassBean.getStatus() == 0
                                && courseAdapterClassBean.isSupportPreclass();
                        if (canDownloadDemo) {
                            list.addAll(courseAdapterClassBean.getBuildDemoChapterConfigs());
                            if (!cloudAnimPlaying) {
                                viewModel.preloadDemo();
                            }
                        }

                        CourseResourceDownloader.downloadLiveResources(
                                getBaseActivity(),
                                ActionType.live_course,
                                ResourceType.COURSES,
                                "" + courseAdapterClassBean.getId(),
                                courseAdapterClassBean.getResourceMsg(),
                                list,
                                () -> {
                                    ClassReminder.getInstance().suppressed = false;
                                    // course type 10 does not open the live class page
                                    if (courseAdapterClassBean.getCourseType() != 10) {
                                        KlzzNavigator.fromFragment(H5Fragment.this)
                                                .toLiveClassAfterUnzip(courseAdapterClassBean, goClassBean, requestCode);
                                    }
                                    // The reminder refresh happens at most once per download. The
                                    // flag is reset right after, so a later download does not
                                    // refresh unless reboot is passed again.
                                    if (H5Fragment.this.needsRefresh) {
                                        ClassReminder.getInstance().refresh();
                                    }
                                    H5Fragment.this.needsRefresh = false;
                                },
                                H5Fragment.this,
                                requestCode);
                    }

                    private boolean handleCourseError(Throwable e) {
                        // Returning true marks a CourseException as handled here. Any other
                        // throwable returns false and is left to the ErrorObserver's own handling.
                        if (e instanceof H5ViewModel.CourseException) {
                            H5ViewModel.CourseException msg = (H5ViewModel.CourseException) e;
                            int status = msg.getCode();
                            // Code 1 shows a dialog with no buttons, dismissable by touching
                            // outside, when the message contains 请假. Otherwise code 1 shows a
                            // toast. Code 3 re-enables reminders and shows the update dialog.
                            // Every other code shows a toast.
                            if (1 == status) {
                                if (e.getMessage().contains("请假")) {
                                    ((MessageDialog) new MessageDialog(getBaseActivity())
                                            .setBackground(DialogDrawables.bgDialogLedi)
                                            .setMessage(e.getMessage())
                                            .setTitle(R.string.dialog_cancel_class_title)
                                            .setContent(R.string.dialog_cancel_class_notice)
                                            .setCancelText(null)
                                            .setConfirmText(null)
                                            .setOutsideCancelable(true))
                                            .setListener(new DialogButtonListener() {
                                                @Override
                                                public void onConfirm(Dialog dialog) {

                                                }

                                                @Override
                                                public void onCancel(Dialog dialog) {

                                                }
                                            }).showDialog();
                                } else {
                                    ToastHelper.showError(e.getMessage());
                                }
                            } else if (3 == status) {
                                ClassReminder.getInstance().suppressed = false;
                                showUpdateDialog();
                            } else {
                                ToastHelper.showError(e.getMessage());
                            }
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onNext(Permission permission) {
                        if (!permission.granted) {
                            LogUtil.logError("live: ", "用户没有开启摄像头或话筒权限！！");
                            ToastUtils.showLong("需要开启摄像头和话筒权限，才能使用完整功能！！！");
                        }
                        // needsRefresh is captured here, before the detail request, because the
                        // download completion callback reads it later.
                        needsRefresh = reboot;
                        viewModel.getGoClassInfo(bean2.getLiveId(),
                                bean2.getLiveStudentId(),
                                bean2.getLiveCnListId(), bean2, 0, requestCode)
                                .toResult().observeError(H5Fragment.this, new ErrorObserver() {
                            @Override
                            protected boolean handleError(Throwable e) {
                                return handleCourseError(e);
                            }
                        }).observeSuccess(H5Fragment.this, pair -> downloadAfterDetail(requestCode, pair));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ClassReminder.getInstance().suppressed = false;
                    }
                });


    }

    private void handleLittleTeacher(String level, String courseType, JsonObject json) {
        // "data" must be present and be a JSON object. "publicConfig" may be absent, which is why
        // its result is null-checked.
        CourseMainBean.ListBean listBean = com.blankj.utilcode.util.GsonUtils.getGson()
                .fromJson(json.get("data").getAsJsonObject(), CourseMainBean.ListBean.class);
        CourseMainBean.PublicConfigBean publicConfigBean = com.blankj.utilcode.util.GsonUtils.getGson()
                .fromJson(json.get("publicConfig"), CourseMainBean.PublicConfigBean.class);
        if (publicConfigBean != null) publicConfigBean.initPublicResourceConfig();
        CourseAdapterClassBean bean = listBean.getCourseAdapterClassBean();
        // Level is kept only for course type "13"; all other types get an empty string.
        bean.setLevel("13".equals(courseType) ? level : "");
        bean.setLittleTeacher(true);
        bean.setStudyInfoData(JsonUtils.getJsonObject(json, "studyInfoData").toString());
        // The bean is published globally before the courseware opens.
        GlobalState.courseAdapter = bean;
        openCourseWare(ActionType.little_teacher, bean);
    }

    private void startProgressAnim() {
        SpeedTestManager.startSpeedTest();
        // Laya is initialised only after the cloud animation ends, with the root background made
        // transparent first.
        enterProgressCloudAnim(new LottieAnimationActivity.AnimationEndListener() {

            @Override
            public void endAnimation() {
                H5Fragment.this.findView(R.id.laya_root).setBackgroundColor(Color.TRANSPARENT);
                H5Fragment.this.initLaya();
            }
        });
        // Event listeners are registered immediately and do not wait for the animation.
        registerEventListeners();
    }

    private void launchWechat(int type, String userName, String path, int miniType) {
        // The API is created and the app registered on every call, including for types that end up
        // sending nothing.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(getBaseActivity(), AppConfigHolder.getConfig().getWechatAppId(), true);
        iwxapi.registerApp(AppConfigHolder.getConfig().getWechatAppId());
        String deviceId;
        switch (type) {
            // Type 3 starts PortraitActivity and then sends an auth request. Its state is the
            // device id with a fixed prefix; for example, device "abc" gives "wechat_sdk_abc".
            case 3:
                Intent intent = new Intent(getBaseActivity(), PortraitActivity.class);
                com.blankj.utilcode.util.ActivityUtils.startActivity(intent);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                deviceId = DeviceIdUtil.getDeviceId(Utils.getApp());
                req.state = "wechat_sdk_" + deviceId;
                iwxapi.sendReq(req);
                break;

            case 4:
                // Type 4 needs a user name. When it is empty, nothing is sent.
                if (!TextUtils.isEmpty(userName)) {
                    WXLaunchMiniProgram.Req req3 = new WXLaunchMiniProgram.Req();
                    req3.userName = userName;
                    req3.path = path;
                    // miniType 1 selects test and 2 selects preview. Any other value selects
                    // release.
                    switch (miniType) {
                        case 1:
                            req3.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
                            break;
                        case 2:
                            req3.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
                            break;
                        default:
                            req3.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE;
                            break;
                    }
                    iwxapi.sendReq(req3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the testing entry described by the given JSON as the current testing data.
     */
    private void prepareTestingData(String json) {
        // pageState is set before parsing, so it stays TESTING even if the JSON is malformed and
        // testingInfo is never rebuilt.
        GlobalState.pageState = LessonType.TESTING;
        try {
            // The replace is textual over the whole JSON string, so every occurrence of "evaId" is
            // renamed, in keys and values alike. For example {"evaId":7} becomes {"id":7}, and a
            // key "evaIdx" would become "idx".
            JSONObject object = new JSONObject(json.replace("evaId", "id"));
            int status = object.optInt("status");
            // Status 0 or 2 forces count to 0. A missing status also reads as 0 through optInt, so
            // it zeroes count too.
            if (status == 2 || status == 0) {
                object.put("count", 0);
            }
            int categoryId = object.optInt("categoryId");
            GlobalState.testingInfo = new JsonObject();
            GlobalState.testingInfo.addProperty("title", object.optString("title"));
            GlobalState.testingInfo.addProperty("gameUrl", object.optString("gameUrl"));
            GlobalState.testingInfo.addProperty("code", object.optString("code"));
            GlobalState.testingInfo.addProperty("id", Integer.valueOf(object.optInt("id")));
            GlobalState.testingInfo.addProperty("count", Integer.valueOf(object.optInt("count")));
            // Only ids 2 to 6 assign a category. Any other id, including a missing one (read as
            // 0), leaves the previous testingCategory in place.
            if (categoryId == 2) {
                GlobalState.testingCategory = TestingCategory.SPECIAL;
            } else if (categoryId == 4) {
                GlobalState.testingCategory = TestingCategory.RANK;
            } else if (categoryId == 5) {
                GlobalState.testingCategory = TestingCategory.NEW_STAGE;
            } else if (categoryId == 3 || categoryId == 6) {
                GlobalState.testingCategory = TestingCategory.BATTALION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void registerPhotoHomeworkListener() {
        // Pending captures are cleared before the new subscription starts.
        CaptureUploadManager.getInstance().clear();
        RxBus.getInstance()
                .observe(this, "photo_homework_action_key",
                        new RxBus.EventListener<BusWrapListBean<CaptureScreenBean>>() {
                            @Override
                            public void onEvent(BusWrapListBean<CaptureScreenBean> bean) {
                                // The COS service is initialised on every event, before the key is
                                // examined.
                                CosServiceFactory.init();
                                int key = bean.getKey();
                                // Key 5 adds captures, 10 updates them with the event status and
                                // 20 cancels. Other keys are ignored.
                                if (key == 5) {
                                    List<CaptureScreenBean> data = bean.getData();
                                    CaptureUploadManager.getInstance().addCaptures(data);
                                } else if (key == 10) {
                                    List<CaptureScreenBean> data = bean.getData();
                                    CaptureUploadManager.getInstance().updateCaptures(data, bean.getStatus());
                                } else if (key == 20) {
                                    CaptureUploadManager.getInstance().cancel();
                                }
                            }
                        });
    }

    private void openReviewPage(ActionType s, CourseAdapterClassBean bean) {
        // Only these four action types open a page. Any other type does nothing.
        if (s == ActionType.record_preview) {
            PreviewPageData data = new PreviewPageData(
                    bean.getTitle(),
                    bean.getLiveId() <= 0 ? "" + bean.getCampChapterId() : "" + bean.getLiveId(),
                    bean.getCourseCategory(),
                    bean.getCourseStep(),
                    bean.getChapterId() + "", "" + bean.getCampChapterId(),
                    bean.getPrepareLessons(), 1, "" + bean.getLiveId()
                    , bean.getParamsData());
            data.setRemark(bean.getChapterName());
            data.setStep(bean.getCourseStep());

            data.setNote(bean.getCourseResourceId());
            data.setStudyInfoData(bean.getStudyInfoData());

            KlzzNavigator.fromFragment(this).openPreview(data);
        } else if (s == ActionType.course_review || s == ActionType.lecture_data) {
            CourseReviewData courseReviewData = new CourseReviewData(
                    bean.getTitle(),
                    bean.getLiveId() + "",
                    bean.getCourseCategory(),
                    bean.getCourseStep(),
                    bean.getCourseResourceId()
            );
            courseReviewData.setLittleTeacher(bean.isLittleTeacher());
            courseReviewData.setLecture(s == ActionType.lecture_data);
            courseReviewData.setStudyInfoData(bean.getStudyInfoData());
            KlzzNavigator.fromFragment(this).openCourseReview(courseReviewData);
        } else if (s == ActionType.little_teacher) {
            CourseReviewData courseReviewData = new CourseReviewData(
                    bean.getTitle(),
                    bean.getLiveId() + "",
                    bean.getCourseCategory(),
                    bean.getCourseStep(),
                    bean.getCourseResourceId()
            );
            courseReviewData.setLittleTeacher(true);
            courseReviewData.setLevel(bean.getLevel());
            courseReviewData.setCourseType(bean.getCourseType());
            KlzzNavigator.getInstance(com.blankj.utilcode.util.ActivityUtils.getTopActivity()).openLittleTeacherReview(courseReviewData);
        }
    }

}
