/*
 * Receives JSON messages from the Laya/H5 page over EventBus, answers protocol requests itself,
 * and turns open-view requests into resource downloads followed by native navigation.
 * handleH5Message replies to initH5 and requestData directly. It passes other modules through
 * sendShutdownToH5 to H5ActionHandler.handleAction, whose branches feed CourseResourceDownloader
 * and navigate in its completion lambda. Returning pages reach handleActivityResult, which posts a
 * reply at once or sets paired flags that onPagePrepared turns into messages once the page is
 * ready again. Messages arriving while the page is inactive wait in historyStack.
 * startProgressAnim registers the bridge listeners and defers initLaya to the end of the cloud
 * animation.
 */
package com.fendadex.obberen.pad.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Build;
import android.text.TextUtils;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.Manifest;
import android.view.View;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Lifecycle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import io.reactivex.Observable;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.download.ErrorStage;
import com.fendadex.common.download.callback.DownloadListener;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.rxpermissions.Permission;
import com.fendadex.common.rx.rxpermissions.RxPermissions;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.viewmodel.ErrorObserver;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.util.NetworkTypes;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.event2.StatusEvent;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.aop.LogAspect;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.exception.ApiErrors;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.base.ChannelHelper;
import com.fendadex.obberen.pad.base.LayaManageActivity;
import com.fendadex.obberen.pad.bean.BoutiqueConfigBean;
import com.fendadex.obberen.pad.bean.BusWrapListBean;
import com.fendadex.obberen.pad.bean.CaptureScreenBean;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.CourseBoutiqueRecordBean;
import com.fendadex.obberen.pad.bean.CourseMainBean;
import com.fendadex.obberen.pad.bean.GoClassBean;
import com.fendadex.obberen.pad.bean.VipCourseConfigBean;
import com.fendadex.obberen.pad.bean.EvaluationDetailBean;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.H5VersionBean;
import com.fendadex.obberen.pad.bean.NewAIRecordBean;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.bean.h5_event_data.SynMyInfoDataBean;
import com.fendadex.obberen.pad.bean.h5_event_data.ReqAgreementDataBean;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.CheckDeviceStatusBean;
import com.fendadex.obberen.pad.bean.HomeworkCarnieResultBean;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.CourseAiLessonBean;
import com.fendadex.obberen.pad.bean.CourseAiRecordBean;
import com.fendadex.obberen.pad.bean.H5UrlBeanDoKV;
import com.fendadex.obberen.pad.bean.ChapterLevelBean;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.bean.HomeworkResultBean;
import com.fendadex.obberen.pad.bean.PlayBackInfo;
import com.fendadex.obberen.pad.bean.PlayBean;
import com.fendadex.obberen.pad.bean.WXLoginBean;
import com.fendadex.obberen.pad.bean.course.CourseConfigBean;
import com.fendadex.obberen.pad.bean.h5_page_params.H5GoOverDataBean;
import com.fendadex.obberen.pad.bean.h5_page_params.H5GoHomeworkDetailDataBean;
import com.fendadex.obberen.pad.bean.pagedata.GoOverStage2InfoBean;
import com.fendadex.obberen.pad.bean.AnswerViewBean;
import com.fendadex.obberen.pad.bean.FeedbackAndSuggestBean;
import com.fendadex.obberen.pad.bean.PlayBackStatusBean;
import com.fendadex.obberen.pad.bean.ReportTopicDataBean;
import com.fendadex.obberen.pad.bean.ResourceBean;
import com.fendadex.obberen.pad.bean.ResourceBeanDoKV;
import com.fendadex.obberen.pad.cloud.oss.CosServiceFactory;
import com.fendadex.obberen.pad.cloud.oss.OssConfig;
import com.fendadex.obberen.pad.upload.CoursewareUploader;
import com.fendadex.obberen.pad.upload.CaptureUploadManager;
import com.fendadex.obberen.pad.helper.ClassReminder;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper.EnvironmentHelper;
import com.fendadex.obberen.pad.helper.FeatureGate;
import com.fendadex.obberen.pad.helper2.ClickThrottle;
import com.fendadex.obberen.pad.helper2.CourseResourceDownloader;
import com.fendadex.obberen.pad.helper2.DeviceIdUtil;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.ImageShareHelper;
import com.fendadex.obberen.pad.helper2.bridge.SensitiveDataFilter;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.CpuAbiUtil;
import com.fendadex.obberen.pad.helper2.NullableValue;
import com.fendadex.obberen.pad.enums.ActionType;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.enums.ResultCallback;
import com.fendadex.obberen.pad.enums.CourseAdapterType;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.enums.PlayMode;
import com.fendadex.obberen.pad.enums.SortType;
import com.fendadex.obberen.pad.function.h5.H5EventHandler;
import com.fendadex.obberen.pad.function.h5.H5ViewHandler;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.function.network.NetworkInfoHolder;
import com.fendadex.obberen.pad.pagebean.CourseReviewData;
import com.fendadex.obberen.pad.pagebean.PreviewPageData;
import com.fendadex.obberen.pad.pagebean.PlaybackPageData;
import com.fendadex.obberen.pad.pagebean.CourseSummaryData;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.fendadex.obberen.pad.ui.activity.PortraitActivity;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog.BackHomeDialog;
import com.fendadex.obberen.pad.ui.dialog.UpdateDialog;
import com.fendadex.obberen.pad.ui.dialog.DownloadProgressDialog;
import com.fendadex.obberen.pad.ui.dialog.AppUpdateHelper;
import com.fendadex.obberen.pad.ui.dialog.CourseProgressDialog;
import com.fendadex.obberen.pad.ui.popwin.ChatWindow;
import com.fendadex.obberen.pad.ui.popwin.FloatToast;
import com.fendadex.obberen.pad.ui.laya2.LayaState;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.dialog2.EnvironmentDialog;
import com.fendadex.obberen.pad.ui.dialog2.score.CourseScoreDialog;
import com.fendadex.obberen.pad.ui.dialog2.score.CourseScoreDialog2;
import com.fendadex.obberen.pad.ui.dialog2.CancelListener;
import com.fendadex.obberen.pad.ui.dialog2.ParentVerifyDialog;
import com.fendadex.obberen.pad.ui.dialog2.PlaybackUploadDialog;
import com.fendadex.obberen.pad.ui.dialog2.PointVerifyDialog;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;
import com.fendadex.obberen.pad.view_model.H5ViewModel;
import com.fendadex.obberen.pad.view_model.H5ConnectViewModel;
import com.fendadex.obberen.pad.http.tool.speed.SpeedTestManager;
import com.fendadex.obberen.pad.alilog.SLSLog;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.analytics.event.PreviewBridge;
import com.fendadex.obberen.pad.analytics.event.EventTracker3;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.config.RtcConfigProvider;
import com.fendadex.obberen.pad.crypto.ParamCipher;
import com.fendadex.obberen.pad.util.app.AppExit;
import com.fendadex.obberen.pad.util.app.CpuLevel;
import com.fendadex.obberen.pad.wxshare.WeChatShare;
import com.fendadex.obberen.pad.wxshare.WeChatShareBean;
import com.fendadex.obberen.pad.app.course.CourseEntryUtils;
import com.fendadex.obberen.pad.request.SignedRequestHelper;
import com.fendadex.obberen.pad.course.RecordPaths;
import com.fendadex.obberen.pad.course.CourseManager;
import com.fendadex.obberen.pad.core.event.DeviceStats;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.recording.RecordCleaner;
import com.fendadex.common.report.CrashReporter;
import com.fendadex.obberen.pad.exception.X86DeviceException;
import com.fendadex.obberen.core.spans.ChannelAttribution;
import com.fendadex.obberen.core.base.BaseActivity;
import com.fendadex.obberen.core.base.BaseFragment;
import com.fendadex.js.JSInterface;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.net.ConnectException;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.obberen.lib.NativeSocketController;
import layaair.game.LayaInstance;
import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * h5和laya主Fragment
 * Laya 中心
 * Fragment hosting the Laya/H5 page. It relays messages between native code and the JS side. It is
 * passed as the cache-clear callback to CourseResourceDownloader.downloadCourseWithType in
 * downloadAiRecordResources.
 */

public class H5Fragment extends KlzzBaseLayaFragment implements CourseResourceDownloader.CacheClearCallback {

    private static org.aspectj.lang.JoinPoint.StaticPart staticPart0;
    private static Annotation annotation0;
    private static org.aspectj.lang.JoinPoint.StaticPart staticPart1;
    private static Annotation annotation1;
    private static org.aspectj.lang.JoinPoint.StaticPart staticPart2;
    private static Annotation annotation2;

    /**
     * Container that getLayaContainer hands to the base class for the Laya view. It is assigned in
     * initView2, so it is null before the view is created.
     */
    FrameLayout layaLayout;
    /**
     * Looked up from R.id.iv_refresh in initView2.
     */
    ImageView logoView;

    /**
     * Set from H5 parameters. It becomes true when online_homework carries onlineWorkStatus 0 or a
     * course review's data carries prepareStatus 0, and false for other values. It is left
     * untouched when the key is absent. Together with hasStarted it decides whether onPagePrepared
     * sends playStarAni, and result code 1209 raises hasStarted only while this is true.
     */
    public boolean awaitingLayaResult = false;
    /**
     * Set by result code 1209 (only while awaitingLayaResult holds) and by the
     * enterHomePage_action permission handler. onPagePrepared clears it when it sees both flags.
     */
    public boolean hasStarted = false;
    /**
     * Set by startCourseChapter once a review chapter opens, and not cleared afterwards. While it
     * is true, result code 2019 stores the returned extras and raises isDownloading.
     */
    public boolean awaitingStarResult = false;
    /**
     * Second half of the review-return pair. Result code 2019 raises it together with
     * resultBundle, and onPagePrepared clears it before deciding whether to send
     * open_ReviweCourseGetOutClass.
     */
    public boolean isDownloading = false;
    /**
     * Set after requestCameraAndOpenRecord navigates to the course page. While it is true, result
     * code 403 stores the extras and raises classEndPending.
     */
    public boolean awaitingExerciseResult = false;
    /**
     * Raised by result code 403. onPagePrepared clears it and sends recordClassEnd with this
     * fragment's relationId argument.
     */
    public boolean classEndPending = false;
    /**
     * Copy of the reboot argument of the latest downloadLiveCourse call. The download completion
     * refreshes ClassReminder when it is true and then clears it.
     */
    private boolean needsRefresh = false;

    /**
     * Single handler instance created with the fragment. It reads and writes the outer fields
     * directly, so it shares all of this fragment's state.
     */
    private H5ActionHandler actionHandler = new H5ActionHandler();

    /**
     * Starts true and becomes false in initLaya. The delayed reload posts reload_laya_call_key
     * only when it is false, so no automatic reload happens before Laya has been initialized once.
     */
    private boolean allowRefresh = true;
    /**
     * Arms onFirstPageReady. onPagePrepared calls that method only while this is true and then
     * clears it. onPageReset re-arms it when H5 reports action_shutdown_h5_ui_success.
     */
    private boolean isEnabled = true;
    /**
     * Receives bridge messages whose courseCateType is 2.
     */
    private final H5EventHandler courseHandler = new H5EventHandler(this);
    private final H5ViewHandler bridgeHelper = new H5ViewHandler(this);
    /**
     * Byte size of the pending H5 resource download, stored by showDownloadConfirm. The statistics
     * divide it by 1024 to report kilobytes, so 3145728 is reported as 3072.
     */
    long downloadSize = 0L;
    /**
     * True while startup track 29 is open. getLayaUrl sets it when GlobalState.ready is false, and
     * onPagePrepared ends the track only if it is set, then clears it.
     */
    boolean isSynced = false;
    private boolean animationShown = false;
    /**
     * Recomputed by updatePreclassWhitelist and true when the distinct tail-number list has ten or
     * more entries. While it is true, startLiveDownload skips viewModel.preloadDemo even when it
     * adds the demo resources.
     */
    private boolean cloudAnimPlaying = false;
    /**
     * If this is non-null when onPagePrepared runs, it is sent to JS when the fragment is active
     * and dropped either way.
     */
    private JsonObject cachedParams;

    /**
     * Each window is created on first use and then reused, and further requests toggle it.
     * chatWindow keeps the serviceType of the message that created it; chatWindow2 is built with
     * service type 10.
     */
    private ChatWindow chatWindow, chatWindow2;
    /**
     * Extras delivered with result code 2019 or 403. onPagePrepared reads finishCount, subjectId,
     * userReviewLogId and courseType from it, each defaulting to 0.
     */
    private Bundle resultBundle;
    /**
     * The download-confirm dialog while it is open, otherwise null. Its dismiss listener resets
     * it, and showDownloadConfirm shows nothing new while it is set.
     */
    private BaseDialog currentDialog;

    /**
     * Set by onFirstPageReady and cleared by callExitPage. isReadyAndVisible combines it with
     * support visibility.
     */
    private boolean isRefreshing;
    /**
     * Obtained in initData2. Every handler that calls it relies on initData2 having run first.
     */
    private H5ViewModel viewModel;
    /**
     * Created in initData2, then released and nulled in onDestroy.
     */
    private CoursewareUploader presenter;
    public boolean pageVisible = false;
    private boolean firstShow = true;
    private boolean firstLoad = true;
    private boolean isReleased = false;

    static {
        // Fills the static AspectJ join-point parts when the class loads, before onRequestError
        // can build a join point from requestErrorJoinPoint.
        initJoinPoints();
    }

    public static H5Fragment newInstance() {
        return new H5Fragment();
    }

    /**
     * Asks for the camera, downloads the repair-record resources, and opens the course page in the
     * completion callback. A denied permission only logs and toasts; the download still runs.
     */
    @SuppressLint("AutoDispose")
    private void downloadRepairRecord(CourseAdapterClassBean bean) {
        new RxPermissions(getBaseActivity()).requestEachCombined("android.permission.CAMERA").observeOn(RxSchedulers.mainThread())
                .subscribe(new HttpObserver<Permission>() {
                    @Override
                    public void onNext(Permission permission) {

                        if (!permission.granted) {
                            LogUtil.logError("ai lesson download", "用户没有开启摄像！！");
                            ToastUtils.showLong("需要开启摄像头权限，才能使用完整功能！！！");
                        }

                        // The download id is the bean id as text, so id 42 gives "42".
                        String download = "" + bean.getId();

                        // The bean's own record chapter configs come first, followed by the shared
                        // record items from GlobalState.
                        ArrayList list = new ArrayList<>();
                        list.addAll(bean.getBuildRecordChapterConfigs());
                        list.addAll(GlobalState.getRecordItems());

                        CourseResourceDownloader.downloadCourseWithType(
                                getBaseActivity(),
                                ActionType.ai_lesson_view,
                                ResourceType.REPAIR_RECORD,
                                download, bean.getResourceMsg(),
                                list,
                                () -> openRepairRecordPage(bean),
                                H5Fragment.this);

                    }

                    // Builds a repair course configuration from the bean. setRepair(true)
                    // separates it from the AI record flows, which pass false.
                    private void openRepairRecordPage(CourseAdapterClassBean bean) {
                        VipCourseConfigBean configBean = new VipCourseConfigBean();
                        configBean.setCampId(String.valueOf(bean.getLiveId()));
                        configBean.setLiveId(String.valueOf(bean.getLiveId()));
                        configBean.setRelationId(String.valueOf(bean.getRelationId()));
                        configBean.setSort(bean.getSort());
                        // Chooses the resource id. When recordPathDirs contains remedialGameUrl
                        // the remedial URL is used, otherwise courseResourceId. With
                        // recordPathDirs "/r/rem7/2" and remedialGameUrl "rem7" the result is
                        // "rem7".
                        boolean thisTest = bean.getRecordPathDirs().contains(bean.getRemedialGameUrl());
                        configBean.setCourseResourceId(thisTest ? bean.getRemedialGameUrl() : bean.getCourseResourceId());
                        configBean.setName(bean.getChapterName());
                        configBean.setVersion(bean.getPublicVersion());
                        configBean.setPath(bean.getRecordPathDirs());
                        configBean.setRepair(true);
                        configBean.setType(bean.getWorkType());
                        configBean.setCourseStep(bean.getCourseStep());
                        configBean.setAlls(bean.getAlls());

                        KlzzNavigator.getInstance(getBaseActivity()).toCourseFragment(configBean);
                    }
                });
    }

    /**
     * Turns the bean's boutique chapter list into a BoutiqueConfigBean on the IO scheduler and
     * opens the parents class page on the main thread. Unlike the handler's loadBoutiqueConfig, it
     * also copies campChapterId and runs without a prior download. Any error ends in
     * printStackTrace and no page opens.
     */
    private void openParentVideoCourse(CourseAdapterClassBean bean) {
        Observable.just(bean)
                .map(bean1 -> {
                    BoutiqueConfigBean bean2 = new BoutiqueConfigBean();
                    bean2.setIsEvaluateDimension(bean1.getIsEvaluateDimension());
                    bean2.setIndex(bean1.getBoutiqueIndex());
                    ArrayList<CourseBoutiqueRecordBean.ChapterListBean> boutiqueList = bean1.getBoutiqueList();
                    ArrayList<BoutiqueConfigBean.BoutiqueListBean> list = new ArrayList<>(boutiqueList.size());
                    for (int i = 0; i < boutiqueList.size(); i++) {
                        CourseBoutiqueRecordBean.ChapterListBean chapterListBean = boutiqueList.get(i);

                        BoutiqueConfigBean.BoutiqueListBean bean3 = new BoutiqueConfigBean.BoutiqueListBean();
                        JsonElement thisConfig = chapterListBean.getCourseConfig().getRecordChapterConfig().getThisConfig();
                        // Only an object config supplies path, download config and version. A null
                        // config, JSON null or an array leaves those three fields unset on the
                        // item.
                        if (thisConfig != null
                                && !thisConfig.isJsonNull()
                                && !thisConfig.isJsonArray()) {
                            JsonObject object = thisConfig.getAsJsonObject();
                            // Both keys must be present. A missing key makes getAsString fail
                            // inside map, which routes to the error consumer.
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
     * Reply type for requestOpenViewResult. record$ai_view and h5 give "H5"; every other value
     * gives "Native", including null, since both comparisons then fail.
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

    /**
     * Opens a live class. It throttles taps, suppresses class reminders, asks for camera and
     * microphone, fetches the class info, and downloads the resources before navigating.
     */
    private void downloadLiveCourse(CourseAdapterClassBean bean2, boolean reboot, int requestCode) {
        // Returns before any state changes when ClickThrottle.isNotFastClick(1500) is false, so a
        // rejected tap leaves the reminders untouched.
        if (!ClickThrottle.isNotFastClick(1500)) {
            return;
        }
        // Class reminders stay suppressed while entering the class. They are cleared again only on
        // download completion, on a class info error and on an error from the permission stream.
        ClassReminder.getInstance().suppressed = true;

        // Bound to this fragment, whereas the other permission requests here use the activity.
        RxPermissions rxPermissions3 = new RxPermissions(this);
        requestCameraPermission(rxPermissions3)
                .as(autoDispose2())
                .subscribe(new HttpObserver<Permission>() {

                    // Unpacks the view-model pair into the download step.
                    private void downloadAfterDetail(int requestCode, H5ViewModel.GoClassPair pair) {
                        startLiveDownload(pair.getGoClassBean(), pair.getCourseAdapterClassBean(), requestCode);
                    }

                    // Shared live items go first, then the course's live chapter configs. Demo
                    // configs are appended last when the course qualifies for a preclass demo.
                    private void startLiveDownload(GoClassBean goClassBean, CourseAdapterClassBean courseAdapterClassBean, int requestCode) {
                        ArrayList list = new ArrayList<>();
                        list.addAll(GlobalState.getLiveItems());
                        list.addAll(courseAdapterClassBean.getBuildLiveChapterConfigs());

                        // All four conditions must hold: demo configs present and non-empty,
                        // status 0, and preclass support, which comes from the isLoading whitelist
                        // result. A course with status 1 gets no demo resources even when
                        // whitelisted.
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

                        // The timed variant also receives requestCode, which the completion passes
                        // on to toLiveAIClass.
                        CourseResourceDownloader.downloadCourseTimed(
                                getBaseActivity(),
                                ActionType.live_course,
                                ResourceType.COURSES,
                                "" + courseAdapterClassBean.getId(),
                                courseAdapterClassBean.getResourceMsg(),
                                list,
                                () -> {
                                    // Completion releases the reminders first. It then opens the
                                    // live page unless courseType is 10, and finally refreshes the
                                    // reminder list when this entry came with reboot set.
                                    ClassReminder.getInstance().suppressed = false;
                                    // course type 10 does not open the live class page
                                    if (courseAdapterClassBean.getCourseType() != 10) {
                                        KlzzNavigator.fromFragment(H5Fragment.this)
                                                .toLiveAIClass(courseAdapterClassBean, goClassBean, requestCode);
                                    }
                                    // Reads the field rather than the reboot argument, so it holds
                                    // whatever the most recent onNext stored.
                                    if (H5Fragment.this.needsRefresh) {
                                        ClassReminder.getInstance().refresh();
                                    }
                                    H5Fragment.this.needsRefresh = false;
                                },
                                H5Fragment.this,
                                requestCode);
                    }

                    // Handles CourseException codes and returns true so ErrorObserver treats the
                    // error as consumed; any other throwable returns false. Code 1 shows a leave
                    // dialog when the message contains "请假", otherwise a toast. Code 3 releases
                    // the reminders and asks for an app update, and other codes toast. Only code 3
                    // clears the suppression here.
                    private boolean handleCourseError(Throwable e) {
                        if (e instanceof H5ViewModel.CourseException) {
                            H5ViewModel.CourseException msg = (H5ViewModel.CourseException) e;
                            int status = msg.getCode();
                            if (1 == status) {
                                if (e.getMessage().contains("请假")) {
                                    // Dialog with both buttons removed and cancelable set, so it
                                    // closes by back press or outside touch; the listener has
                                    // nothing to do.
                                    new MessageDialog(getBaseActivity())
                                            .setIconResource(DialogDrawables.bgDialogLedi)
                                            .setMessage(e.getMessage())
                                            .setTitle(R.string.dialog_cancel_class_title)
                                            .setMessage(R.string.dialog_cancel_class_notice)
                                            .setCancelText(null)
                                            .setConfirmText(null)
                                            .setCancelable(true)
                                            .setButtonListener(new DialogButtonListener() {
                                                @Override
                                                public void onConfirm(Dialog dialog) {

                                                }

                                                @Override
                                                public void onCancel(Dialog dialog) {

                                                }
                                            }).show();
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
                        // Denied permissions only log and toast; the class flow still continues.
                        if (!permission.granted) {
                            LogUtil.logError("live: ", "用户没有开启摄像头或话筒权限！！");
                            ToastUtils.showLong("需要开启摄像头和话筒权限，才能使用完整功能！！！");
                        }
                        // Stored before the request so the download completion can read it.
                        needsRefresh = reboot;
                        // The 0 argument and requestCode go to the view model. Failures go to
                        // handleCourseError and successes to downloadAfterDetail, both observed
                        // with this fragment as lifecycle owner.
                        viewModel.getGoClassInfo(bean2.getLiveId(),
                                bean2.getLiveStudentId(),
                                bean2.getLiveCnListId(), bean2, 0, requestCode)
                                .result().observeErrors(H5Fragment.this, new ErrorObserver() {
                            @Override
                            protected boolean handleError(Throwable e) {
                                return handleCourseError(e);
                            }
                        }).observe(H5Fragment.this, pair -> downloadAfterDetail(requestCode, pair));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ClassReminder.getInstance().suppressed = false;
                    }
                });


    }

    /**
     * Builds the little-teacher course from an H5 payload and opens it through openCourseWare;
     * live-data keys 4 and 5 call it. publicConfig is parsed only for its initPublicResourceConfig
     * side effect. The bean becomes GlobalState.courseAdapter before the download starts.
     */
    private void handleLittleTeacher(String level, String courseType, JsonObject json) {
        CourseMainBean.ListBean listBean = com.blankj.utilcode.util.GsonUtils.getGson()
                .fromJson(json.get("data").getAsJsonObject(), CourseMainBean.ListBean.class);
        CourseMainBean.PublicConfigBean publicConfigBean = com.blankj.utilcode.util.GsonUtils.getGson()
                .fromJson(json.get("publicConfig"), CourseMainBean.PublicConfigBean.class);
        if (publicConfigBean != null) publicConfigBean.initPublicResourceConfig();
        CourseAdapterClassBean bean = listBean.getCourseAdapterClassBean();
        // The level is kept only for course type "13": ("L2", "13") stores "L2", while ("L2",
        // "12") stores an empty level.
        bean.setLevel("13".equals(courseType) ? level : "");
        bean.setLittleTeacher(true);
        bean.setStudyInfoData(JsonUtils.getJsonObject(json, "studyInfoData").toString());
        GlobalState.courseAdapter = bean;
        openCourseWare(ActionType.little_teacher, bean);
    }

    /**
     * Starts the speed test and the cloud animation. When the animation ends, the laya_root
     * background is made transparent and Laya is initialized. registerEventListeners runs right
     * away, not in the callback, so the bridge listeners are registered before initLaya.
     */
    private void startProgressAnim() {
        SpeedTestManager.startSpeedTest();
        enterProgressCloudAnim(new LottieAnimationActivity.AnimationEndListener() {

            @Override
            public void endAnimation() {
                H5Fragment.this.findView(R.id.laya_root).setBackgroundColor(Color.TRANSPARENT);
                H5Fragment.this.initLaya();
            }
        });
        registerEventListeners();
    }

    /**
     * Sends a request through the WeChat SDK after registering the app id. Type 3 opens
     * PortraitActivity and then requests user-info authorization, type 4 launches a mini program,
     * and other types send nothing.
     */
    private void launchWechat(int type, String userName, String path, int miniType) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(getBaseActivity(), AppConfigHolder.getConfig().getWeChatAppId(), true);
        iwxapi.registerApp(AppConfigHolder.getConfig().getWeChatAppId());
        String deviceId;
        switch (type) {
            case 3:
                Intent intent = new Intent(getBaseActivity(), PortraitActivity.class);
                com.blankj.utilcode.util.ActivityUtils.startActivity(intent);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                deviceId = DeviceIdUtil.getDeviceId(Utils.getApp());
                // The state string carries the device id after the "wechat_sdk_" prefix.
                req.state = "wechat_sdk_" + deviceId;
                iwxapi.sendReq(req);
                break;

            case 4:
                // An empty userName sends nothing and gives no feedback.
                if (!TextUtils.isEmpty(userName)) {
                    WXLaunchMiniProgram.Req req3 = new WXLaunchMiniProgram.Req();
                    req3.userName = userName;
                    req3.path = path;
                    // miniType 1 selects the test build, 2 the preview build, and any other value
                    // (including the -1 passed for login) the release build.
                    switch (miniType) {
                        case 1:
                            req3.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
                            break;
                        case 2:
                            req3.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
                            break;
                        default:
                            req3.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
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
    private void parseCourseJson(String json) {
        // The page state switches to TESTING before parsing, so it changes even when the JSON is
        // invalid and the rest is skipped.
        GlobalState.pageState = LessonType.TESTING;
        try {
            // The rename is a text replacement over the whole JSON, so every occurrence of "evaId"
            // becomes "id". {"evaId":7,"status":2,"count":3} yields id 7.
            JSONObject object = new JSONObject(json.replace("evaId", "id"));
            int status = object.optInt("status");
            // Status 2 or 0 forces the count to 0, so the example above ends with count 0 instead
            // of 3.
            if (status == 2 || status == 0) {
                object.put("count", 0);
            }
            int categoryId = object.optInt("categoryId");
            // A fresh object replaces the previous testing info. Keys missing from the input
            // become "" for strings and 0 for id and count.
            GlobalState.testingInfo = new JsonObject();
            GlobalState.testingInfo.addProperty("title", object.optString("title"));
            GlobalState.testingInfo.addProperty("gameUrl", object.optString("gameUrl"));
            GlobalState.testingInfo.addProperty("code", object.optString("code"));
            GlobalState.testingInfo.addProperty("id", Integer.valueOf(object.optInt("id")));
            GlobalState.testingInfo.addProperty("count", Integer.valueOf(object.optInt("count")));
            // Only ids 2 to 6 assign a category. Any other id, including a missing one (read as
            // 0), leaves the previous sortType in place.
            if (categoryId == 2) {
                GlobalState.sortType = SortType.SPECIAL;
            } else if (categoryId == 4) {
                GlobalState.sortType = SortType.RANK;
            } else if (categoryId == 5) {
                GlobalState.sortType = SortType.NEW_STAGE;
            } else if (categoryId == 3 || categoryId == 6) {
                GlobalState.sortType = SortType.BATTALION;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the capture upload manager and subscribes to photo homework events. Key 5 adds
     * captures, key 10 updates them with the event status, key 20 clears them, and other keys only
     * clear the COS service cache.
     */
    private void registerPhotoHomeworkListener() {
        CaptureUploadManager.getInstance().clear();
        EventBus.getInstance()
                .subscribe(this, "photo_homework_action_key",
                        new EventBus.EventListener<BusWrapListBean<CaptureScreenBean>>() {
                            @Override
                            public void onEvent(BusWrapListBean<CaptureScreenBean> bean) {
                                // The COS service cache is cleared on every event, before the key is
                                // examined.
                                CosServiceFactory.clearCache();
                                int key = bean.getKey();
                                if (key == 5) {
                                    List<CaptureScreenBean> data = bean.getData();
                                    CaptureUploadManager.getInstance().addCaptures(data);
                                } else if (key == 10) {
                                    List<CaptureScreenBean> data = bean.getData();
                                    CaptureUploadManager.getInstance().updateCaptures(data, bean.getStatus());
                                } else if (key == 20) {
                                    CaptureUploadManager.getInstance().clear();
                                }
                            }
                        });
    }

    /**
     * Opens the page matching the action after the courseware download. record_preview goes to the
     * preview page, course_review and lecture_data to the review page, and little_teacher to the
     * homework review. Any other action opens nothing.
     */
    private void openReviewPage(ActionType s, CourseAdapterClassBean bean) {
        if (s == ActionType.record_preview) {
            // The preview id falls back to campChapterId when liveId is not positive: liveId 0
            // with campChapterId 55 gives "55", and liveId 12 gives "12". The mode argument is 1
            // here and 0 in openPreviewPage.
            PreviewPageData data = new PreviewPageData(
                    bean.getTitle(),
                    bean.getLiveId() <= 0 ? "" + bean.getCampChapterId() : "" + bean.getLiveId(),
                    bean.getCourseCategory(),
                    bean.getCourseStep(),
                    bean.getChapterId() + "", "" + bean.getCampChapterId(),
                    bean.getPrepareLessons(), 1, "" + bean.getLiveId()
                    , bean.getParamsData());
            data.setRemark(bean.getChapterName());
            data.setCourseStep(bean.getCourseStep());

            data.setNote(bean.getCourseResourceId());
            data.setStudyInfoData(bean.getStudyInfoData());

            KlzzNavigator.fromFragment(this).toCoursePreview(data);
        } else if (s == ActionType.course_review || s == ActionType.lecture_data) {
            CourseReviewData courseReviewData = new CourseReviewData(
                    bean.getTitle(),
                    bean.getLiveId() + "",
                    bean.getCourseCategory(),
                    bean.getCourseStep(),
                    bean.getCourseResourceId()
            );
            courseReviewData.setLittleTeacher(bean.isLittleTeacher());
            // lecture_data and course_review share the page; only this flag tells them apart.
            courseReviewData.setLecture(s == ActionType.lecture_data);
            courseReviewData.setStudyInfoData(bean.getStudyInfoData());
            KlzzNavigator.fromFragment(this).toCourseReview(courseReviewData);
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
            // Navigates from the top activity instead of this fragment.
            KlzzNavigator.getInstance(com.blankj.utilcode.util.ActivityUtils.getTopActivity()).toHomeworkReview(courseReviewData);
        }
    }

    long timestamp = 0L;
    private boolean pendingFlag = false;


    /**
     * Builds a non-repair VipCourseConfigBean from the review bean and opens the AI record course.
     * studyInfoData is the string form of the H5 payload's studyInfoData object.
     */
    private void startCourseChapter(CourseAdapterClassBean beanAdapter, JsonObject data) {
        VipCourseConfigBean config = new VipCourseConfigBean();
        config.setCampId(String.valueOf(beanAdapter.getCampId()));
        config.setCampChapterId(String.valueOf(beanAdapter.getCampChapterId()));
        config.setRelationId(String.valueOf(beanAdapter.getRelationId()));
        config.setSort(beanAdapter.getSort());
        config.setCourseResourceId(beanAdapter.getCourseResourceId());
        config.setName(beanAdapter.getChapterName());
        config.setVersion(beanAdapter.getPublicVersion());
        config.setPath(beanAdapter.getRecordPathDirs());
        config.setRepair(false);
        config.setSubjectId(beanAdapter.getSubjectId());
        config.setReviewType(beanAdapter.getReviewType());
        config.setCourseType(beanAdapter.getCourseType());
        config.setFinishCount(beanAdapter.getFinishCount());
        config.setCourseCategory(beanAdapter.getCourseCategory());
        config.setUnitID(beanAdapter.getUnitID());
        config.setUnitName(beanAdapter.getUnitName());
        config.setStudyInfoData(JsonUtils.getJsonObject(data, "studyInfoData").toString());

        KlzzNavigator.fromFragment(this).toAiRecordCourse(config);
        // Arms the capture of result code 2019, so onPagePrepared can report the review outcome
        // when the page comes back.
        awaitingStarResult = true;
    }



    /**
     * Opens the parents class page; the throws clause lets it serve as an Rx consumer.
     */
    private void openBoutiqueCourse(CourseAdapterClassBean beanAdapter, BoutiqueConfigBean config) throws Exception {
        KlzzNavigator.fromFragment(this).toParentsClass(beanAdapter.getTitle(), beanAdapter.getCourseResourceId(), config);
    }

    /**
     * The bean's flag must hold an EvaluationDetailBean; a null flag opens nothing.
     */
    private void openEvaluationDetail(CourseAdapterClassBean beanAdapter) {
        EvaluationDetailBean detail = (EvaluationDetailBean) beanAdapter.getFlag();
        if (detail != null) {
            KlzzNavigator.fromFragment(this).toEvaluationPage(detail.getParams());
        }
    }

    /**
     * 跳转到AI记录页面
     */
    private void openAiRecord(NewAIRecordBean record) {
        KlzzNavigator.fromFragment(this).toAiRecordPage(record);
    }

    private void showEvaluationLesson(String str) {
        // Parses the evaluation JSON, rebuilds its course config, and keeps the raw string as
        // params, which openEvaluationDetail later hands to the evaluation page.
        EvaluationDetailBean detailBean = com.blankj.utilcode.util.GsonUtils.fromJson(str, EvaluationDetailBean.class);
        detailBean.reBuildCourseConfig(true);
        detailBean.setParams(str);
        CourseAdapterClassBean classBean = detailBean.createCourseAdapterBean();
        // Shared live items go first, then the bean's live chapter configs.
        ArrayList liveChapterConfigs = new ArrayList<>();
        liveChapterConfigs.addAll(GlobalState.getLiveItems());
        liveChapterConfigs.addAll(classBean.getBuildLiveChapterConfigs());
        CourseResourceDownloader.downloadCourseWithType(getBaseActivity(), ActionType.evaluation_lesson, ResourceType.COURSES, "" + classBean.getId(), classBean.getResourceMsg(), liveChapterConfigs, () -> {
            openEvaluationDetail(classBean);
        }, this);
    }

    /**
     * Parses one bridge message and acts on its action, compared case-insensitively. initH5,
     * requestOpenView and requestData are handled only when a msgid is present, since their
     * replies carry it back. Empty bodies and messages without an action are ignored.
     */
    private void handleH5Message(String messageBody) {
        if (StringUtils.isEmpty(messageBody)) return;
        JsonObject json = JsonUtils.parseJsonObject(messageBody);

        String action = JsonUtils.getString(json, "action");
        String msgId = JsonUtils.getString(json, "msgid");
        JsonObject data = JsonUtils.getJsonObject(json, "data");

        if (StringUtils.isEmpty(action)) return;


        // 申请/请求 监听
        switch (action) {
            case "switch_main_view":
                JsonUtils.getInt(data, "curPageName");
                break;
            default:
                // Stores the H5 version when data is non-empty, then answers with initNative
                // describing the app, screen, device, channel and environment.
                if (action.equalsIgnoreCase("initH5") && !StringUtils.isEmpty(msgId)) {//请求初始化 native 信息
                    if (data != null && data.size() > 0) {
                        GlobalState.h5Version = new Gson().fromJson(data, H5VersionBean.class);
                    }

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("action", "initNative");

                    JsonObject dataProperty = new JsonObject();
                    // Letters are stripped from the version name, so "v3.2.1" becomes "3.2.1".
                    dataProperty.addProperty("version", KLConfigs.versionName().replaceAll("[a-zA-Z]", ""));
                    dataProperty.addProperty("performance", CpuLevel.getPerformanceLevel());
                    dataProperty.addProperty("xregion", 10);
                    dataProperty.addProperty("release", "dev");
                    dataProperty.addProperty("appWidth", ScreenUtils.getScreenWidth());
                    dataProperty.addProperty("appHeight", ScreenUtils.getScreenHeight());
                    dataProperty.addProperty("device", com.blankj.utilcode.util.DeviceUtils.getModel());
                    dataProperty.addProperty("channel", ChannelHelper.getChannelId(Utils.getApp()));
                    dataProperty.addProperty("platform", "Android");
                    dataProperty.addProperty("authorization", RouterServices.getLoginService().getPhoneNumber());
                    // Environment mapping: 0 becomes 4, 1 becomes 0, 2 becomes 1, 3 stays 3, and
                    // any other value is sent as -1.
                    int environment2 = EnvironmentHelper.getEnvironment2();
                    int envValue = -1;
                    switch (environment2) {
                        case 0:
                            envValue = 4;
                            break;
                        case 1:
                            envValue = 0;
                            break;
                        case 2:
                            envValue = 1;
                            break;
                        case 3:
                            envValue = 3;
                            break;
                    }

                    dataProperty.addProperty("environmentType", envValue);

                    boolean isPhone = DeviceUtils2.isNotchScreen(getBaseActivity());

                    // Pads are checked first. A notched phone reports AphoneXStudent and any other
                    // phone AphoneStudent.
                    String deviceType = DeviceUtils2.isPad() ? "ApadStudent" : (isPhone ? "AphoneXStudent" : "AphoneStudent");
                    dataProperty.addProperty("device_type", deviceType);

                    jsonObject.addProperty("msgid", msgId);
                    jsonObject.add("data", dataProperty);

                    // Startup statistics are recorded only while GlobalState.ready is set.
                    if (GlobalState.ready) {
                        PreviewBridge.endTrack(24, "spent_Time", "0", "Isitsuccessful", "成功", "reason", "");
                        SlsEventLogger.createEvent("startup_h5_initH5").state(1).send();
                    }
                    JSInterface.nativeCallJSB64(jsonObject.toString());
                } else if (action.equalsIgnoreCase("requestOpenView") && !StringUtils.isEmpty(msgId)) {
                    // The reply is sent before the page opens. It carries type "H5" or "Native"
                    // from getTypeName and echoes the request's module, subModule and param.
                    String module = JsonUtils.getString(data, "module");
                    ActionType actionType = ActionType.getEnum(module, JsonUtils.getString(data, "subModule"));

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("action", "requestOpenViewResult");

                    JsonObject dataObj = new JsonObject();
                    dataObj.addProperty("returnCode", 0);
                    dataObj.addProperty("type", getTypeName(actionType));
                    dataObj.addProperty("module", JsonUtils.getString(data, "module"));
                    dataObj.addProperty("subModule", JsonUtils.getString(data, "subModule"));
                    dataObj.add("param", JsonUtils.getJsonObject(data, "param"));

                    jsonObject.addProperty("msgid", msgId);
                    jsonObject.add("data", dataObj);
                    JSInterface.nativeCallJSB64(jsonObject.toString());

                    //开始打开页面
                    if (actionType != ActionType.h5) {
                        // Reached only for non-h5 types: the H5 UI is shut down and the action
                        // goes on to handleAction.
                        sendShutdownToH5(actionType, msgId, module, JsonUtils.getJsonObject(data, "param"));
                    }

                    // Opening main_ui also refreshes the stored OssConfig from the base API;
                    // errors are only printed.
                    if ("main_ui".equals(JsonUtils.getString(data, "module"))) {
                        ApiService.getInstance().getBaseApi().getOssConfig("tencent_oss")
                                .subscribeOn(RxSchedulers.io())
                                .observeOn(RxSchedulers.mainThread())
                                .as(autoDispose2())
                                .subscribe(response -> {
                                    OssConfig.getInstance().saveConfig(response.getData());
                                }, Throwable::printStackTrace);
                    }
                } else if (action.equalsIgnoreCase("requestData") && !StringUtils.isEmpty(msgId)) {
                    // Relays an HTTP request for the page. The responseData answer carries the
                    // same msgid and comes from the cache, from the response, or from
                    // onRequestError.
                    String domain = JsonUtils.getString(data, "domain");
                    String path = JsonUtils.getString(data, "path");
                    JsonObject param = JsonUtils.getJsonObject(data, "param");
                    String arkKey = JsonUtils.getString(param, "arkKey");
                    JsonObject headers = JsonUtils.getJsonObject(data, "headers");

                    if (KLConfigs.isDebug() && !SensitiveDataFilter.isReleaseBuild()) {
                        LogUtil.logH5(String.format("h5.requestData: %s", com.blankj.utilcode.util.GsonUtils.getGson().toJson(data)));
                    }
                    // An appConfig request is answered from the stored release config when one
                    // exists, without any network call.
                    if (!TextUtils.isEmpty(arkKey) && "appConfig".equals(arkKey)) {
                        String appConfigRelease = AppPrefs.getAppConfigRelease();
                        if (!TextUtils.isEmpty(appConfigRelease)) {
                            JsonObject asJsonObject = com.blankj.utilcode.util.GsonUtils.fromJson(appConfigRelease, JsonObject.class);
                            H5Message.create("responseData").setMsgid(msgId).addDataProperty("param", asJsonObject).send();
                            return;
                        }
                    }

                    // Login requests gain a channelAttribution parameter when a track id is found.
                    if (!TextUtils.isEmpty(arkKey) && "login".equals(arkKey)) {
                        //获取归因信息并加入请求参数
                        String TrackId = ChannelAttribution.queryTrackId(Utils.getApp().getApplicationContext(), Utils.getApp().getApplicationInfo().processName);
                        if (!TextUtils.isEmpty(TrackId)) {
                            LogUtil.logNativeInfo("获取的归因信息：(channel:" + ChannelHelper.getChannelId(requireContext()) + ") " + TrackId);
                            param.addProperty("channelAttribution", TrackId);
                        }
                    }

                    // 加密参数项处理
                    JsonArray paramsName = JsonUtils.getJsonArray(param, "cipherParams");
                    // cipherParams names the parameters to encrypt. An absent array parses to
                    // null, and an empty one leaves param as it is.
                    List<String> paramList = new Gson().fromJson(paramsName, new TypeToken<ArrayList<String>>() {
                    }.getType());
                    if (paramList != null && paramList.size() > 0) {
                        param = ParamCipher.encrypt(param, paramList);
                    }

                    // Domain and path are concatenated, so "api.host" + "/v1/a" gives
                    // "api.host/v1/a". An empty domain leaves the path alone.
                    String url = domain;
                    if (!TextUtils.isEmpty(url)) {
                        url += path;
                    } else {
                        url = path;
                    }

                    // A detached fragment sends neither the request nor a reply.
                    if (!isAdded()) return;

                    getViewModel(H5ConnectViewModel.class).requestData(url, param, headers, null)
                            .subscribeOn(RxSchedulers.io())
                            .as(autoDispose2())
                            .subscribe(new HttpObserver<JsonObject>() {
                                @Override
                                public void onNext(@NonNull JsonObject o) {
                                    // The response can arrive after the fragment is detached; in
                                    // that case it is dropped.
                                    if (!H5Fragment.this.isAdded()) return;
                                    H5Fragment.this.dispatchResponse(o, arkKey, path, msgId);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Only connection failures show a toast. Every failure still
                                    // passes through ApiException.from and is answered through
                                    // onRequestError, so the page gets a reply for its msgid.
                                    if (e instanceof ConnectException) {
                                        ApiException.from(e).showToast();//显示toast弹窗
                                    } else {
                                        ApiException.from(e);
                                    }
                                    H5Fragment.this.onRequestError(e, msgId);
                                }
                            });
                } else if (action.equalsIgnoreCase("action_failed")) {
                    // 失败时不做处理
                } else if (action.equalsIgnoreCase("action_shutdown_h5_ui_success")) {
                    // The base class handles the shutdown first, then the handler re-arms
                    // onFirstPageReady.
                    onShutDownSucceed();
                    if (null != actionHandler) {
                        actionHandler.onPageReset();
                    }
                } else if (action.equalsIgnoreCase("action_page_prepared")) {
                    if (null != actionHandler) {
                        actionHandler.onPagePrepared();
                    }
                } else if (action.equalsIgnoreCase("remove_trans_anmation")) {
                    if (null != actionHandler) {
                        actionHandler.dismissCloudAnim();
                    }
                } else if (action.equalsIgnoreCase("action_flush_top_ui_success")) {
                    if (null != actionHandler) {
                        actionHandler.onFlushTopUiSuccess();
                    }
                } else if (action.equalsIgnoreCase("action_open_view_success")) {
                    if (null != actionHandler) {
                        actionHandler.onOpenViewSuccess();
                    }
                } else if (action.equalsIgnoreCase("data_statistics")) {
                    String eventKey = JsonUtils.getString(data, "eventKey");
                    String eventValue = JsonUtils.getString(data, "eventValue");
                    JsonObject param = JsonUtils.getJsonObject(data, "param");

                    // The param object is recorded as its JSON string.
                    PageEvent event = new PageEvent(0, eventKey, eventValue);
                    event.recordJsonEvent(param.toString());
                } else if (action.equalsIgnoreCase("sensorsdata_statistics")) {
                    String eventKey = JsonUtils.getString(data, "eventKey");
                    JsonObject param = JsonUtils.getJsonObject(data, "param");

                    // eventKey is passed as both key and value.
                    EventTracker event = new EventTracker(0, eventKey, eventKey);
                    event.recordJsonEvent(param.toString());
                } else if (action.equalsIgnoreCase("class_time_off")) {
                    // 课前倒计时
                    long time = JsonUtils.getLong(data, "time");
                    CourseMainBean.ListBean classBrief = new Gson().fromJson(JsonUtils.getJsonObject(data, "cardData"), CourseMainBean.ListBean.class);
                    CourseMainBean.PublicConfigBean publicConfig = new Gson().fromJson(JsonUtils.getJsonObject(data, "publicConfig"), CourseMainBean.PublicConfigBean.class);
                    // The study info is stored before the countdown starts with the remaining
                    // time, the card and its public config.
                    ClassReminder.getInstance().setStudyInfo(JsonUtils.getJsonObject(data, "studyInfoData").toString());
                    ClassReminder.getInstance().startCountdown(time, classBrief, publicConfig);
                } else if (action.equalsIgnoreCase("error_loginOut")) {
                    LogUtil.logNativeVerbose("异常登录退出");
                    StatusEvent.report(1003);
                } else if (action.equalsIgnoreCase("close_app")) {
                    EnvironmentDialog.restartAppDelayed();
                } else if (action.equalsIgnoreCase("event_exit_app")) {
                    AppExit.exitApp();
                } else if (action.equalsIgnoreCase("syn_myinfo_data")) {//H5魔力token更新
                    // The user info is saved first. The stored UserBean is then read back, given
                    // the new cookies, and saved again.
                    SynMyInfoDataBean dataPropertya = com.blankj.utilcode.util.GsonUtils.fromJson(data.toString(), SynMyInfoDataBean.class);
                    RouterService.ILogin loginService = RouterServices.getLoginService();
                    loginService.saveMyInfo(dataPropertya.getUser_info());
                    UserBean userBean = loginService.getUserBean();
                    userBean.setMmears_cookie(dataPropertya.getMmears_cookie());
                    userBean.setCookie(dataPropertya.getCookie_info());
                    loginService.saveUserBean(userBean);
                    LogFacade.infoNative("已更新魔力token");
                } else if (action.equalsIgnoreCase("alilogdata_statistics")) {
                    // Each param value is read as a string. A non-primitive value throws, the
                    // catch logs it, and nothing is sent for that message.
                    try {
                        JsonObject param = JsonUtils.getJsonObject(data, "param");
                        SLSLog slsLog = new SLSLog();
                        Set<Map.Entry<String, JsonElement>> entries = param.entrySet();
                        for (Map.Entry<String, JsonElement> entry : entries) {
                            slsLog.putContent(entry.getKey(), entry.getValue().getAsString());
                        }
                        SlsEventLogger.logNormal(slsLog);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.logNativeVerbose("slsLog--- H5日志埋点:" + e.getMessage());
                    }
                } else if (action.equalsIgnoreCase("save_and_share_by_base64")) {
                    // Needs both storage permissions. Mode 1 saves the image, mode 2 shares it to
                    // a WeChat friend, and mode 3 to the timeline. Any other mode does nothing,
                    // and a denied permission only shows a notice.
                    new RxPermissions(getBaseActivity())
                            .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .observeOn(RxSchedulers.mainThread())
                            .as(getBaseActivity().autoDispose())
                            .subscribe(new HttpObserver<Permission>() {
                                @Override
                                public void onNext(Permission p) {
                                    if (p.granted) {
                                        String string = JsonUtils.getString(data, "base64");
                                        int mode = JsonUtils.getInt(data, "mode");
                                        JsonUtils.getString(data, "sub");
                                        String button_name = JsonUtils.getString(data, "button_name");
                                        boolean firstTime = JsonUtils.getBoolean(data, "firstTime");
                                        //  保存到相册
                                        if (mode == 1) {
                                            ImageShareHelper.saveBase64Image(H5Fragment.this.getScopeProvider(), string, new ResultCallback<Boolean>() {
                                                @Override
                                                public void onResult(Boolean bool) {
                                                    if (bool) {
                                                        LogUtil.logNativeInfo("保存或分享图片:(保存图片)保存成功");
                                                        ToastHelper.showInfo("已保存图片至相册");

                                                    } else {
                                                        LogUtil.logNativeVerbose("保存或分享图片:(保存图片)保存失败");
                                                        ToastHelper.showInfo("保存图片失败");
                                                    }
                                                    // Loading is dismissed after the save result,
                                                    // whatever it is.
                                                    H5Fragment.this.dismissLoading();
                                                }
                                            });

                                            EventTracker.track(101, "button_name", button_name);
                                        } else if (mode == 2 || mode == 3) {
                                            // 分享图片到微信，如果未安装弹提示
                                            String shareResult = "";
                                            // Without WeChat the share is skipped, and the
                                            // statistics record the reminder instead of the jump.
                                            if (WeChatShare.isWeChatInstalled(H5Fragment.this.getBaseActivity())) {
                                                WeChatShareBean weChatShareBean = new WeChatShareBean();
                                                weChatShareBean.setImgShare(true);
                                                weChatShareBean.setTimeLineCb(mode == 3);
                                                ImageShareHelper.shareBase64Image(H5Fragment.this.getBaseActivity(), H5Fragment.this.getScopeProvider(), string, weChatShareBean, new ResultCallback<Boolean>() {
                                                    @Override
                                                    public void onResult(Boolean bool) {
                                                        H5Fragment.this.dismissLoading();
                                                    }
                                                });
                                                shareResult = "跳转至微信";
                                            } else {
                                                ToastHelper.showInfo("未安装微信");
                                                shareResult = "提醒未安装微信";
                                            }
                                            LogUtil.logNativeInfo("保存或分享图片:(分享图片)" + "button_name" + button_name + "firstTime" + (firstTime ? "是" : "否") + "shareType" + (mode == 2 ? "微信好友" : "朋友圈") + "sharingResults" + shareResult);
                                            EventTracker.track(101, "button_name", button_name, "firstTime", (!firstTime ? "否" : "是"), "shareType", mode != 2 ? "朋友圈" : "微信好友", "sharingResults", shareResult);
                                        }
                                    } else {
                                        LogUtil.logNativeInfo("保存或分享图片没有存储权限");
                                        ToastHelper.showInfo("为保障你正常使用，请允许“示例应用”访问存储权限");
                                    }
                                }
                            });
                } else if (action.equalsIgnoreCase("backToHomePage_action")) {
                    // Shows the back-home dialog over the activity.
                    BackHomeDialog.show(getBaseActivity(), true);
                }
                break;
        }

    }

    /**
     * Filled by initJoinPoints. requestErrorAnnotation is instead filled lazily on the first onRequestError
     * call and reused afterwards.
     */
    private static JoinPoint.StaticPart aiLessonViewPoint;
    private static JoinPoint.StaticPart exitJoinPoint;
    private static JoinPoint.StaticPart requestErrorJoinPoint;
    private static Annotation requestErrorAnnotation;




    long lastClickTime = 0L;

    /**
     * Maps a returning page's request and result codes to a bridge reply or to pending flags. The
     * branches are exclusive and tested in order. For example, requestCode 456 with resultCode
     * 1209 enters the 456 branch, sends action_flush_top_ui, and leaves hasStarted unchanged.
     */
    private void handleActivityResult(int requestCode, int resultCode, Bundle data) {
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) { // 刷新H5顶部UI
            H5Message.create("action_flush_top_ui").send();
        } else if ((requestCode == 136 || requestCode == 137) && resultCode == Activity.RESULT_OK) {
            // 获取返回值
            callback = new JsonObject();
            // Park returns fill the field so the common posting step at the end sends it. Request
            // code 137 is the daily exercise and 136 the class exercise.
            if (requestCode == 137) { //课外练习返回回调
                callback.addProperty("action", "daily_exercise_returnH5_park");
            } else { // 课前练习返回回调
                callback.addProperty("action", "class_exercise_returnH5_park");
            }
            // These replies use the fixed msgid "8".
            callback.addProperty("msgid", "8");

            JsonObject resultObj = new JsonObject();
            resultObj.addProperty("returnCode", 0);
            resultObj.addProperty("type", "Android");

            // backCode defaults to 0. It becomes 1 when the extras contain a statusResult bean,
            // which also supplies tId, currStar, star and logId.
            resultObj.addProperty("backCode", 0);
            if (data != null) {

                HomeworkCarnieResultBean bean = (HomeworkCarnieResultBean)
                        data.getSerializable("statusResult");
                if (bean != null) {
                    resultObj.addProperty("backCode", 1);
                    resultObj.addProperty("tId", bean.gettId());
                    resultObj.addProperty("currStar", bean.getCurrStar());
                    resultObj.addProperty("star", bean.getStar());
                    resultObj.addProperty("logId", bean.getLogId());
                }
            }
            callback.add("data", resultObj);
        } else if (requestCode == 135 && resultCode == Activity.RESULT_OK) {
            // 获取返回值
            callback = new JsonObject();
            callback.addProperty("action", "upgrade_return");
            callback.addProperty("msgid", "8");

            JsonObject resultObj = new JsonObject();
            resultObj.addProperty("returnCode", 0);
            resultObj.addProperty("type", "Android");
            // backCode is 1 when the page returned no extras and 0 otherwise.
            resultObj.addProperty("backCode", data == null ? 1 : 0);
            callback.add("data", resultObj);
        } else if (requestCode == 456) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A local JSONObject named callback shadows the field. This reply is therefore
                // sent directly, and the posting step at the end finds the field null.
                JSONObject callback = null;
                try {
                    // index, starNum and value default to 0 when absent from the extras.
                    String callbackStr = "{\n" +
                            "    \"action\": \"playStarAni\",\n" +
                            "    \"data\": {\n" +
                            "        \"module\": \"boutique_video_record_course\",\n" +
                            "        \"page\": \"assessment_center\",\n" +
                            "        \"index\": " + data.getInt("index", 0) + ",\n" +
                            "        \"starNum\": " + data.getInt("starNum", 0) + ",\n" +
                            "        \"value\": " + data.getInt("value", 0) + ",\n" +
                            "        \"type\": \"H5\"\n" +
                            "    },\n" +
                            "    \"msgid\": \"msgid1\"\n" +
                            "}";
                    callback = new JSONObject(callbackStr);
                    // Sent only when Laya is ready; otherwise this reply is not kept.
                    if (isReady())
                        JSInterface.nativeCallJSB64(callback.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                H5Message.create("action_flush_top_ui").send();
            }
        } else if (resultCode == 1024) {
            // Reopens the assessment center when Laya is ready; otherwise nothing is sent.
            if (isReady()) {
                String s = "{\n" +
                        "    \"action\": \"action_open_view\",\n" +
                        "    \"data\": {\n" +
                        "        \"module\": \"check_and_evaluate\",\n" +
                        "        \"page\": \"assessment_center\",\n" +
                        "        \"param\": \"\",\n" +
                        "        \"returnCode\": 0,\n" +
                        "        \"type\": \"H5\"\n" +
                        "    },\n" +
                        "    \"msgid\": \"msgid1\"\n" +
                        "}";
                JSInterface.nativeCallJSB64(s);
            }
        } else if (resultCode == 1209) {
            // Counted only when a star reply is expected; onPagePrepared then sends playStarAni.
            if (awaitingLayaResult) {
                hasStarted = true;
            }
        } else if (resultCode == 2019) {
            if (awaitingStarResult) {
                resultBundle = data;
                isDownloading = true;
            }
        } else if (resultCode == 403) {
            if (awaitingExerciseResult) {
                resultBundle = data;
                classEndPending = true;
            }
        }
        // The reply built above (a park's or a challenge's return) is handed to the page, held until it is ready again.
        if (callback != null) {
            EventBus.getInstance().post(callback.toString(), "laya_js_h5message");
            // Cleared so a later call without a new reply does not resend it.
            callback = null;
        }
    }

    /**
     * Requests camera and microphone together. The combined Permission is granted only when both
     * are granted, and it is observed on the main thread.
     */
    private Observable<Permission> requestCameraPermission(RxPermissions rxPermissions) {
        return rxPermissions.requestEachCombined(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .observeOn(RxSchedulers.mainThread());
    }



    /**
     * Registers the bridge listeners and the delayed reload stream; startProgressAnim calls it
     * once per view creation.
     */
    private void registerEventListeners() {
        EventBus.getInstance()
                .subscribe(this, "reload_laya_call_key",
                        RxSchedulers.mainThread(),
                        new EventBus.EventListener<String>() {
                            @Override
                            public void onEvent(String webtoken) {
                                // A reload is armed only while Laya is not ready and no reload is
                                // pending. The observer waits for STATE_RELEASED, then restarts
                                // the cloud animation and initLaya. When Laya is ready the event
                                // does nothing.
                                if (!isReady() && !pendingReload) {
                                    pendingReload = true;
                                    LayaInstance.getLiveData().observe(H5Fragment.this, new Observer<LayaState>() {
                                        @Override
                                        public void onChanged(LayaState layaState) {
                                            if (layaState == LayaState.STATE_RELEASED) {
                                                // Removing the observer first keeps later state
                                                // changes from starting Laya again.
                                                LayaInstance.getLiveData().removeObserver(this);
                                                pendingReload = false;
                                                findView(R.id.laya_root).setBackgroundColor(Color.TRANSPARENT); // 无论有没有都再清空一遍背景
                                                enterProgressCloudAnim(() -> initLaya());
                                            }
                                        }
                                    });
                                }
                            }
                        });
        EventBus.getInstance()
                .subscribe(this, "notice_class_call_key",
                        RxSchedulers.mainThread(),
                        new EventBus.EventListener<CourseAdapterClassBean>() {
                            @Override
                            public void onEvent(CourseAdapterClassBean courseAdapterClassBean) {
                                // Closes the H5 UI with an empty module before the class download
                                // starts.
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("action", "action_shutdown_h5_ui");
                                jsonObject.addProperty("msgid", "msgid1");
                                JsonObject resp = new JsonObject();
                                resp.addProperty("module", "");
                                resp.addProperty("returnCode", 0);
                                resp.addProperty("type", "H5");
                                jsonObject.add("data", resp);
                                H5Fragment.this.onManageEvent(new LayaManageActivity.ShutDownMessage(jsonObject));
                                // Preclass support comes from the last whitelist result.
                                courseAdapterClassBean.setSupportPreclass(isLoading);
                                int entryType = CourseEntryUtils.getEntryType(courseAdapterClassBean);
                                // reboot is true here, so the reminder list is refreshed after the
                                // download.
                                downloadLiveCourse(courseAdapterClassBean, true, entryType);
                            }
                        });
        // 转发来自laya的消息
        EventBus.getInstance()
                .subscribe(this, "laya_js_subject_call_key",
                        RxSchedulers.mainThread(),
                        new EventBus.EventListener<JSONObject>() {
                            @Override
                            public void onEvent(JSONObject message) {
                                try {
                                    // Messages are logged and dropped unless Laya is ready or in
                                    // STATE_QUEST_RELOAD.
                                    if (!isReady()
                                            && getLayaState() != LayaState.STATE_QUEST_RELOAD) {
                                        LogUtil.logNativeWarnRecord("ignore event:" + message.toString(2),
                                                false);
                                        return;
                                    }
                                    // 课程分发
                                    if (message.has("courseCateType")) {
                                        // courseCateType 2 goes to the course handler, 3 is
                                        // dropped, and any other value goes to handleH5Message.
                                        int courseCateType = message.getInt("courseCateType");
                                        switch (courseCateType) {
                                            case 2:
                                                courseHandler.handleCourseMessage(message);
                                                break;
                                            case 3:
                                                break;
                                            default: // 其他课程的业务
                                                handleH5Message(message.toString());
                                                break;
                                        }
                                    } else {
                                        // 其他消息统一转发
                                        handleH5Message(message.toString());
                                    }
                                } catch (Exception e) {
                                    // Any exception, from JSON access or from the handlers, is
                                    // handled here and goes no further.
                                    ApiException.handleException(e);
                                }
                            }
                        });
        // 转发来自laya的消息
        EventBus.getInstance()
                .subscribe(this, "laya_js_h5message",
                        new EventBus.EventListener<String>() {
                            @Override
                            public void onEvent(String message) {
                                // While the fragment is inactive or Laya is not ready, the message
                                // is queued in a list created on first use. onPagePrepared sends
                                // the queue in arrival order.
                                if (!isActive() || !isReady()) {
                                    if (historyStack == null) historyStack = new LinkedList<>();
                                    historyStack.add(message);
                                    return;
                                }
                                H5Message.send(message);
                            }
                        });

        // Visibility changes feed this subject: true when the fragment becomes visible, false when
        // it becomes invisible.
        delayedReloadSubject = io.reactivex.subjects.PublishSubject.create();
        // throttleFirst lets one value through per three seconds, whatever that value is. The
        // reload also needs true, an initialized Laya (allowRefresh false) and this fragment on
        // top. So invisible at 0 s followed by visible at 2 s gives no reload, because the false
        // value took the window.
        delayedReloadSubject.observeOn(RxSchedulers.mainThread())
                .throttleFirst(3, TimeUnit.SECONDS)
                .as(autoDispose2())
                .subscribe(new HttpObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean && !allowRefresh && getBaseActivity().getTopFragment() == H5Fragment.this) {
                            LogUtil.logNativeInfo("自动重加载H5页面");
                            EventBus.getInstance().post("", "reload_laya_call_key");
                        }
                    }
                });
    }


    /**
     * Reply built by handleActivityResult, then posted and cleared in the same call.
     */
    private JsonObject callback;

    //预课体验
    private boolean isLoading;



    // 页面未激活时暂存的消息
	/**
	 * 页面准备好之后需要发送给laya的消息
	 */
    private LinkedList<String> historyStack;
    /**
     * Created in registerEventListeners. The visibility callbacks check for null because it stays
     * null until then.
     */
    private io.reactivex.subjects.PublishSubject<Boolean> delayedReloadSubject;

    /**
     * Decides whether this user gets the preclass experience. It is a hit when uid % 10 appears in
     * the tail-number list or, failing that, when the uid is in the whitelist. uid 1234567 with
     * tails ["7","3"] hits on "7". The result goes to isLoading.
     */
    private void updatePreclassWhitelist() {
        int uid = NetworkTypes.parseInt(RouterServices.getLoginService().getUid());
        List<String> tail = null;
        List<String> uidlist = null;
        AppConfigBean config = GlobalState.getAppConfig();
        AppConfigBean.ModuleConfigBean bean = config == null ?
                null : config.getModule_config();
        if (bean != null) {
            tail = bean.getPreclass_experience_tailnums().getValue();
            uidlist = bean.getPreclass_experience_whitelist().getValue();
        }

        // Reset before recomputing, so a config without tail numbers turns it off.
        cloudAnimPlaying = false;
        boolean hit = false;
        if (tail != null || uidlist != null) {
            if (tail != null && tail.size() > 0) {
                // Duplicates are removed only on Android N and later. On older versions ten copies
                // of "1" count as ten entries and set cloudAnimPlaying; on newer ones they shrink
                // to a single entry.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tail = tail.stream().distinct().collect(Collectors.toList());
                }
                if (tail.size() >= 10) {
                    cloudAnimPlaying = true;
                }
                hit = tail.contains(String.valueOf(uid % 10));
            }
            // The whitelist is consulted only when the tail check missed.
            if (!hit && uidlist != null && uidlist.size() > 0) {
                hit = uidlist.contains(String.valueOf(uid));
            }
        }
        isLoading = hit;

    }

    /**
     * Asks for an update with a single confirm button that starts the upgrade; the cancel callback
     * does nothing.
     */
    private void showUpdateDialog() {
        new MessageDialog(this)
                .setTitle("请更新应用版本")
                .setMessage("当前客户端不支持新版课堂，请升级！")
                .setConfirmText("立即更新")
                .setCancelText(null)
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        AppConfigHolder.getConfig().startUpgrade(getBaseActivity());
                    }

                    @Override
                    public void onCancel(Dialog dialog) {

                    }
                })
                .show();
    }

    /**
     * Downloads the AI record resources under the live id, with the chapter name as message, and
     * opens the AI record page when done.
     */
    private void downloadAiRecordResources(NewAIRecordBean bean, List<ResourceConfigBean> list) {
        CourseResourceDownloader.downloadCourseWithType(getBaseActivity(), ActionType.ai_lesson_view, ResourceType.REPAIR_RECORD,
                "" + bean.getLiveId(), bean.getChapterName(), list, () -> openAiRecord(bean), this);
    }

    /**
     * Checks this device against the server. The device dialog appears only when isForce is 1 and
     * no forced update dialog is already showing.
     */
    private void checkDeviceStatus() {
        ApiService.getInstance()
                .getCheckDeviceApi()
                .checkDeviceStatus(DeviceIdUtil.getDeviceId(Utils.getApp()))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose2())
                .subscribe(new io.reactivex.functions.Consumer<HttpResponse<CheckDeviceStatusBean>>() {
                    @Override
                    public void accept(HttpResponse<CheckDeviceStatusBean> t) {
                        if (UpdateDialog.isForceShowing()) { // 更新弹窗只能点击取消，因此屏蔽设备检查弹窗
                            LogUtil.logNativeWarn("更新窗口已经展示且为强制更新，不再上层展示检测弹窗");
                            return;
                        }
                        if (t != null && t.getData() != null && t.getData().getIsForce() == 1) {
                            RouterService.IDevice dev = (RouterService.IDevice)
                                    ARouter.getInstance().build("/mainpage/deviceimpl").navigation();
                            dev.showDeviceDialog(getBaseActivity(), getScopeProvider(), KLConfigs.isDebug());
                        }
                    }
                });
    }

    /**
     * Looks up the parent-setting service by route and resets it; the home-page entry calls it.
     */
    private static void navigateToNotifyConfig() {
        RouterService.IParentSetting load2Setting = (RouterService.IParentSetting)
                ARouter.getInstance().build("/mainpage/notifyconfig").navigation();
        load2Setting.resetParentSetting(); //家长设置
    }

    /**
     * The name, parameter-type and parameter-name strings describe methods of this class. The
     * requestErrorJoinPoint part is the one used by onRequestError's join point.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("H5Fragment.java", H5Fragment.class);
        aiLessonViewPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "aiLessonViewAction", "com.fendadex.obberen.pad.ui.fragment.H5Fragment", "com.google.gson.JsonObject", "params", "", "void"), 905);
        exitJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "sendActionShutdownH5Ui", "com.fendadex.obberen.pad.ui.fragment.H5Fragment", "com.fendadex.obberen.pad.enums.H5OpenViewEnum:java.lang.String:java.lang.String:com.google.gson.JsonObject", "openViewEnum:msgId:module:params", "", "void"), 2013);
        requestErrorJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onRequestError", "com.fendadex.obberen.pad.ui.fragment.H5Fragment", "java.lang.Throwable:java.lang.String", "throwable:msgid", "", "void"), 2107);
    }

    /**
     * Logs through LogAspect by hand, then answers the page with responseData under the same
     * msgid. An ApiErrors.ApiException sends its parsed error body, a retrofit HttpException sends
     * its code and message, and anything else sends the message text.
     */
    @LogTag(tag = "  h5  ")
    private void onRequestError(Throwable throwable, String msgid) {
        try {
            // The join point needs requestErrorJoinPoint, which the static initializer fills.
            JoinPoint joinPoint = Factory.makeJP(requestErrorJoinPoint, this, this, throwable, msgid);
            LogAspect aspect = LogAspect.getInstance();
            Annotation annotation = requestErrorAnnotation;
            if (annotation == null) {
                // 按方法名查找注解，方法名须与此处一致
                annotation = H5Fragment.class.getDeclaredMethod("onRequestError", Throwable.class, String.class)
                        .getAnnotation(LogTag.class);
                requestErrorAnnotation = annotation;
            }
            aspect.logMethod(joinPoint, (LogTag) annotation);
            if (throwable instanceof ApiErrors.ApiException) {
                String msg = ((ApiErrors.ApiException) throwable).errorBody;
                AppLog.debug("laya.h5.http.error:" + msg);
                JsonObject callback = new JsonObject();
                callback.addProperty("action", "responseData");
                JsonObject params = new JsonObject();
                params.add("param", JsonUtils.parseJsonObject(msg));
                callback.addProperty("msgid", msgid);
                callback.add("data", params);
                JSInterface.nativeCallJSB64(callback.toString());
                if (KLConfigs.isDebug()) {
                    LogUtil.debugLog("  h5  ", String.format("h5.onRequestError: %s", callback.toString()));
                }
            } else if (throwable instanceof retrofit2.HttpException) {
                retrofit2.HttpException exception = (retrofit2.HttpException) throwable;

                AppLog.debug("laya.h5.http.error:" + exception.getMessage());
                JsonObject callback = new JsonObject();
                callback.addProperty("action", "responseData");
                JsonObject params = new JsonObject();

                JsonObject sub = new JsonObject();
                // An HTTP 404 gives param {"code":404,"msg":<exception message>}.
                sub.addProperty("code", exception.code());
                sub.addProperty("msg", exception.getMessage());

                params.add("param", sub);
                callback.addProperty("msgid", msgid);
                callback.add("data", params);
                JSInterface.nativeCallJSB64(callback.toString());
                if (KLConfigs.isDebug()) {
                    LogUtil.debugLog("  h5  ", String.format("h5.onRequestError: %s", callback.toString()));
                }
            } else {
                JsonObject sub = new JsonObject();
                sub.addProperty("msg", throwable.getMessage());
                H5Message.create("responseData")
                        .addDataProperty("param", throwable.getMessage())
                        .setMsgid(msgid)
                        .send();
            }
        } catch (Throwable undeclared) {
            // Anything thrown above leaves the method as it is, without wrapping.
            throw rethrowUnchecked(undeclared);
        }
    }

    // Rethrows a checked throwable unchanged, without wrapping; never returns normally.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * 响应消息统一处理
     */
    private void dispatchResponse(JsonObject callback, String action, String path, String msgId) {
        // Syncs selected responses into local state, then passes the whole response to the page as
        // param. Path checks come first, so at most one branch syncs a response, and the appConfig
        // arkKey is checked only when no path matched. The reply is sent in every case.
        Gson gson = new Gson();
        // 本地接口先同步数据
        if ("/api/aic-student/client-api/user/info".equals(path)) { // 个人信息
            // The same JSON is read twice: as MyInfoBean to save the profile, and as
            // UserBean.DataBean to update the stored user.
            HttpResponse<MyInfoBean> resp = gson.fromJson(callback,
                    new TypeToken<HttpResponse<MyInfoBean>>() {
                    }.getType());
            RouterServices.getLoginService().saveMyInfo(resp.getData());

            //  老用户信息同步
            HttpResponse<UserBean.DataBean> resultResponse2 = gson.fromJson(callback,
                    new TypeToken<HttpResponse<UserBean.DataBean>>() {
                    }.getType());
            if (resultResponse2 != null) {
                UserBean user = RouterServices.getLoginService().getUserBean();
                user.setData(resultResponse2.getData());
                RouterServices.getLoginService().saveUserBean(user);
            }

        } else if ("/api/aic-student/client-api/login/wechatBind".equals(path)) { // 用户信息
            HttpResponse<UserBean> resp = gson.fromJson(callback,
                    new TypeToken<HttpResponse<UserBean>>() {
                    }.getType());
            RouterServices.getLoginService().saveUserBean(resp.getData());

        } else if (SignedRequestHelper.isLoginPath(path)) {
            HttpResponse<UserBean> resp = gson.fromJson(callback,
                    new TypeToken<HttpResponse<UserBean>>() {
                    }.getType());
            // A login response without data is only logged; the page still gets the reply.
            if (resp != null && resp.getData() != null) {
                RouterServices.getLoginService().saveUserBean(resp.getData());
            } else {
                LogUtil.logNativeWarn("H5用户登录信息相关异常");
            }
        } else if ("appConfig".equals(action)) { // 应用配置
            HttpResponse<AppConfigBean> resp = gson.fromJson(callback,
                    new TypeToken<HttpResponse<AppConfigBean>>() {
                    }.getType());
            GlobalState.setAppConfig(resp.getData());
        }
        H5Message.create("responseData")
                .setMsgid(msgId)
                .addDataProperty("param", callback)
                .send();
    }

    /**
     * Prepares a remedial record course from live-data key 15. It registers the shared courseSdk,
     * courseShare and courseVersion items under "/" plus publicVersion, computes the record path,
     * appends the courseware config, and starts downloadRepairRecord. Any exception passes through
     * ApiException.from, and no download starts.
     */
    private void prepareRecordCourse(JsonElement thisConfig, CourseAiLessonBean.ListBean courseReview) {
        AppLog.verbose("ai_lesson_view thisConfig is " + thisConfig);

        try {
            CourseAdapterClassBean classBean = courseReview.getCourseAdapterClassBean();

            JsonObject thisConfigObj = thisConfig.getAsJsonObject().getAsJsonObject("recordChapterConfig").getAsJsonObject("thisConfig");
            String publicVersion = "";
            // The check searches the serialized object text for the key.
            if (thisConfigObj.toString().contains("publicVersion")) {
                publicVersion = thisConfigObj.get("publicVersion").getAsString();
            }

            {
                // Each shared item is added only when its key appears and its value is not JSON
                // null.
                if (thisConfigObj.toString().contains("courseSdk") && !thisConfigObj.get("courseSdk").isJsonNull()) {
                    JsonObject liveRecordIdea = thisConfigObj.getAsJsonObject("courseSdk");
                    String url = liveRecordIdea.get("url").getAsString();
                    String md5 = liveRecordIdea.get("md5").getAsString();
                    String version = liveRecordIdea.get("version").getAsString();
                    GlobalState.addItemWithExtra(
                        false,
                        "courseSdk",
                        url,
                        md5,
                        version,
                        File.separator + publicVersion
                    );
                }

                if (thisConfigObj.toString().contains("courseShare") && !thisConfigObj.get("courseShare").isJsonNull()) {
                    JsonObject liveRecordIdea = thisConfigObj.getAsJsonObject("courseShare");
                    String url = liveRecordIdea.get("url").getAsString();
                    String md5 = liveRecordIdea.get("md5").getAsString();
                    String version = liveRecordIdea.get("version").getAsString();
                    GlobalState.addItemWithExtra(
                        false,
                        "courseShare",
                        url,
                        md5,
                        version,
                        File.separator + publicVersion
                    );
                }

                if (thisConfigObj.toString().contains("courseVersion") && !thisConfigObj.get("courseVersion").isJsonNull()) {
                    JsonObject liveRecordIdea = thisConfigObj.getAsJsonObject("courseVersion");
                    String url = liveRecordIdea.get("url").getAsString();
                    String md5 = liveRecordIdea.get("md5").getAsString();
                    String version = liveRecordIdea.get("version").getAsString();
                    GlobalState.addItemWithExtra(
                        false,
                        "courseVersion",
                        url,
                        md5,
                        version,
                        File.separator + publicVersion
                    );
                }
            }

            String url = thisConfigObj.get("url").getAsString();
            String version = thisConfigObj.get("version").getAsString();

            String recordPathDirs = RecordPaths.buildFilePath(url, version);
            AppLog.verbose("recordPathDirs is " + recordPathDirs);
            classBean.setRecordPathDirs(recordPathDirs);
            classBean.setRelationId(courseReview.getRemedialTeachChapterId());
            classBean.setChapterName(courseReview.getChapterName());
            // publicVersion falls back to version. With version "1.4" and no publicVersion it
            // becomes "1.4", while the target dirs still use the empty publicVersion.
            classBean.setPublicVersion(
                thisConfigObj.toString().contains("publicVersion")
                    ? thisConfigObj.get("publicVersion").getAsString()
                    : version
            );

            {
                //组成录屏配置
                ArrayList<ResourceConfigBean> recordChapterConfigs = classBean.getBuildRecordChapterConfigs();

                ResourceConfigBean resourceConfigBean = new ResourceConfigBean();
                resourceConfigBean.setResourceType("courseResource");
                resourceConfigBean.setUrl(url);
                resourceConfigBean.setMd5(thisConfigObj.get("md5").getAsString());
                resourceConfigBean.setVersion(version);
                resourceConfigBean.setDownloadKey(classBean.getRemedialGameUrl());
                resourceConfigBean.setResourceKey(classBean.getRemedialGameUrl());
                resourceConfigBean.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD);
                // The target dir is "/" + publicVersion + the record dir of the URL, so
                // publicVersion "2.0" makes it start with "/2.0".
                resourceConfigBean.setTargetDir(File.separator + publicVersion + RecordPaths.getRecordDirPath(url));

                recordChapterConfigs.add(resourceConfigBean);
                classBean.setChapterConfigs(false, recordChapterConfigs);
            }

            // Continues with the camera request and the download.
            downloadRepairRecord(classBean);
        } catch (Exception e) {
            ApiException.from(e);
        }
    }

    @LogTag
    private void handleAiRecordData(JsonObject jsonObject) {
        // A null or JSON-null payload, or a missing data object, shows the not-found toast and
        // stops.
        if (jsonObject == null || jsonObject.isJsonNull()) {
            ToastHelper.showResId(R.string.common_not_found_resource);
            return;
        }
        JsonElement aiRecordJson = jsonObject.getAsJsonObject("data");
        if (aiRecordJson == null || aiRecordJson.isJsonNull()) {
            ToastHelper.showResId(R.string.common_not_found_resource);
            return;
        }

        NewAIRecordBean data = com.blankj.utilcode.util.GsonUtils.getGson().fromJson(aiRecordJson, NewAIRecordBean.class);
        // Record resource configs are created for the courseResourceId and downloaded under the
        // live id.
        List<ResourceConfigBean> aiLessonViewConfigs = data.getCourseConfig().getRecordChapterConfig().createRecordRecourseConfigs(
            data.getCourseResourceId()
        );

        downloadAiRecordResources(data, aiLessonViewConfigs);
    }

    private void registerFinishVideoListener() {
        // Tells the page to finish playback whenever finish_h5_video_key is posted. The posted
        // string is ignored and data is sent as an empty object.
        EventBus.getInstance()
            .subscribe(this, "finish_h5_video_key", RxSchedulers.mainThread(), new EventBus.EventListener<String>() {
                @Override
                public void onEvent(String data) {
                    JsonObject object = new JsonObject();
                    object.addProperty("action", "finish_play");
                    object.addProperty("msgid", "msgid1");
                    JsonObject payload = new JsonObject();
                    object.add("data", payload);

                    JSInterface.nativeCallJSB64(object.toString());
                }
            });
    }

    /**
     * Asks for the camera, then downloads and opens an AI record course. Work type 5 uses shared
     * live items plus live configs, with ActionType.ai_record_course_video and
     * ResourceType.COURSES. Other types use the record configs alone with REPAIR_RECORD.
     */
    @SuppressLint("AutoDispose")
    public void requestCameraAndOpenRecord(CourseAdapterClassBean courseReview) {
        RxPermissions rxPermissions = new RxPermissions(getBaseActivity());
        rxPermissions.requestEachCombined(Manifest.permission.CAMERA)
            .observeOn(RxSchedulers.mainThread())
            .subscribe(new HttpObserver<Permission>() {

                @Override
                public void onNext(Permission permission) {
                    if (!permission.granted) {//没有开摄像
                        LogUtil.logError("ai record download", "用户没有开启摄像！！");
                        ToastUtils.showLong("需要开启摄像头权限，才能使用完整功能！！！");
                    }

                    ArrayList<ResourceConfigBean> list = new ArrayList<>();
                    if (courseReview.getWorkType() == 5) {
                        list.addAll(GlobalState.getLiveItems());
                    }
                    list.addAll(
                        courseReview.getWorkType() == 5
                        ? courseReview.getBuildLiveChapterConfigs()
                        : courseReview.getBuildRecordChapterConfigs()
                    );

                    CourseResourceDownloader.downloadCourseWithType(
                        getBaseActivity(),
                        courseReview.getWorkType() == 5 ? ActionType.ai_record_course_video : ActionType.ai_record_course,
                        courseReview.getWorkType() == 5? ResourceType.COURSES:ResourceType.REPAIR_RECORD,
                        "" + courseReview.getId(),
                        courseReview.getResourceMsg(),
                        list,
                        () -> {
                            VipCourseConfigBean courseReviewBean = new VipCourseConfigBean();
                            courseReviewBean.setCampId(String.valueOf(courseReview.getCampId()));
                            courseReviewBean.setCampChapterId(String.valueOf(courseReview.getCampChapterId()));
                            courseReviewBean.setLiveId(String.valueOf(courseReview.getLiveId()));
                            courseReviewBean.setRelationId(String.valueOf(courseReview.getRelationId()));
                            courseReviewBean.setSort(courseReview.getSort());
                            courseReviewBean.setCourseResourceId(courseReview.getCourseResourceId());
                            courseReviewBean.setName(courseReview.getChapterName());
                            courseReviewBean.setVersion(courseReview.getPublicVersion());
                            courseReviewBean.setPath(courseReview.getRecordPathDirs());
                            courseReviewBean.setRepair(false);
                            courseReviewBean.setType(courseReview.getWorkType());
                            courseReviewBean.setCourseStep(courseReview.getCourseStep());
                            courseReviewBean.setStudyInfoData(courseReview.getStudyInfoData());
                            KlzzNavigator.fromFragment(H5Fragment.this).toCourseFragment(courseReviewBean);
                            // Arms the capture of result code 403, so onPagePrepared can send
                            // recordClassEnd.
                            awaitingExerciseResult = true;
                        },
                        H5Fragment.this
                    );

                }
            });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // Null until registerEventListeners has run.
        if (delayedReloadSubject != null) {
            delayedReloadSubject.onNext(true);
        }
    }

    public void openCourseWare(ActionType action, CourseAdapterClassBean review) {
        // Downloads shared live items plus the course's live configs, then opens the page for the
        // action through openReviewPage.
        ArrayList<ResourceConfigBean> list = new ArrayList<>();
        list.addAll(GlobalState.getLiveItems());
        list.addAll(
            review.getBuildLiveChapterConfigs()
        );

        CourseResourceDownloader.downloadCourseWithType(
            getBaseActivity(),
            action,
            ResourceType.COURSES,
            "" + review.getId(),
            review.getResourceMsg(),
            list,
            () -> openReviewPage(action, review),
            this
        );
    }

    public void openReviewCourseWare(ActionType action, JsonObject object) {
        // Opens the first chapter of a review payload. An empty chapter list or an empty first
        // gameUrl shows the not-found toast. Otherwise it builds the course, downloads it, and
        // then calls startCourseChapter.
        JsonObject objectData = object.getAsJsonObject("data");
        JsonArray chapterList = objectData.get("chapterList").getAsJsonArray();
        if (chapterList.isJsonNull() || chapterList.size() <= 0) {
            ToastHelper.showResId(R.string.common_not_found_resource);
            return;
        }
        JsonObject chapterConfig = chapterList.get(0).getAsJsonObject();
        String courseResourceId = JsonUtils.getString(chapterConfig, "gameUrl");
        if (TextUtils.isEmpty(courseResourceId)) {
            ToastHelper.showResId(R.string.common_not_found_resource);
            return;
        }

        CourseAiRecordBean tempRecord = com.blankj.utilcode.util.GsonUtils.getGson().fromJson(objectData, CourseAiRecordBean.class);
        CourseAiRecordBean.ChapterListBean aiRecord = tempRecord.getChapterList().get(0);
        CourseAdapterClassBean courseReview = aiRecord.getCourseAdapterClassBean(courseResourceId);
        courseReview.setCourseResourceId(courseResourceId);
        courseReview.setChapterName(JsonUtils.getString(chapterConfig, "chapterName"));
        courseReview.setUnitID(JsonUtils.getInt(chapterConfig, "UnitID"));
        courseReview.setUnitName(JsonUtils.getString(chapterConfig, "UnitName"));
        courseReview.setCourseCategory(JsonUtils.getString(chapterConfig, "courseCategory"));
        courseReview.setCampId(tempRecord.getCampId());
        courseReview.setRelationId(aiRecord.getRelationId());

        // reviewType 1 and 2 are live reviews. Any other value, such as 0, becomes 3 and uses the
        // record resources.
        int reviewType = JsonUtils.getInt(chapterConfig, "reviewType");
        //类型异常时默认使用录屏参数
        if (reviewType != 1 && reviewType != 2) {
            reviewType = 3;
        }
        courseReview.setReviewType(reviewType);
        courseReview.setCourseType(aiRecord.getCourseType());
        courseReview.setFinishCount(JsonUtils.getInt(chapterConfig, "finishCount"));

        //直播
        if (reviewType == 1 || reviewType == 2) {
            JsonObject publicConfigJsonObj = JsonUtils.getJsonObject(object, "publicConfig");
            CourseMainBean.PublicConfigBean publicConfig = com.blankj.utilcode.util.GsonUtils.getGson().fromJson(publicConfigJsonObj, CourseMainBean.PublicConfigBean.class);
            // publicConfig is parsed for its initPublicResourceConfig side effect.
            publicConfig.initPublicResourceConfig();
            String publicVersion = JsonUtils.getString((JsonObject) aiRecord.getCourseConfig().getLiveChapterConfig().getThisConfig(), "version");
            // The version set here is replaced a few lines below by the version of the first live
            // chapter config.
            courseReview.setPublicVersion(publicVersion);

            String url = courseReview.getBuildLiveChapterConfigs().get(0).getUrl();
            String version = courseReview.getBuildLiveChapterConfigs().get(0).getVersion();
            String recordPathDirs = RecordPaths.buildFilePath(url, version);

            AppLog.verbose("recordPathDirs is " + recordPathDirs);
            courseReview.setPublicVersion(version);
            courseReview.setRecordPathDirs(recordPathDirs);
        } else {
            // 录屏 || 补录
            //选择公共资源包，默认选择录屏资源包的版本
            String publicVersion = aiRecord.getCourseConfig().getRecordChapterConfig().getPublicVersion();
            courseReview.setPublicVersion(publicVersion);

            JsonElement thisConfig = aiRecord.getCourseConfig().getRecordChapterConfig().getThisConfig();
            String url = thisConfig.getAsJsonObject().get("url").getAsString();
            String version = thisConfig.getAsJsonObject().get("version").getAsString();

            String recordPathDirs = RecordPaths.buildFilePath(url, version);
            AppLog.verbose("recordPathDirs is " + recordPathDirs);
            courseReview.setRecordPathDirs(recordPathDirs);
        }

        // Live reviews combine shared live items with the live configs; record reviews use the
        // record configs alone.
        ArrayList<ResourceConfigBean> list = new ArrayList<>();
        ResourceType resourceType;
        if (courseReview.getReviewType() == 1 || courseReview.getReviewType() == 2) {
            resourceType = ResourceType.COURSES;
            list.addAll(GlobalState.getLiveItems());
            list.addAll(courseReview.getBuildLiveChapterConfigs());
        } else {
            resourceType = ResourceType.REPAIR_RECORD;
            list.addAll(courseReview.getBuildRecordChapterConfigs());
        }

        CourseResourceDownloader.downloadCourseWithType(
            getBaseActivity(),
            ActionType.open_ReviweCourseWare,
            resourceType,
            "" + courseReview.getId(),
            courseReview.getResourceMsg(),
            list,
            () -> startCourseChapter(courseReview, object),
            this
        );

    }

    @Override
    public String getLayaUrl() {
        //调试用，有自定义ip时读取该ip
        if (KLConfigs.isDebug()) {
            String ip = H5UrlBeanDoKV.newInstance().getSelectUrl();
            if (!com.blankj.utilcode.util.StringUtils.isEmpty(ip)) {//自定义ip
                return "http://" + ip + "/bin/index.js";
            }
        }
        if (GlobalState.ready) {
            PreviewBridge.endTrack(23,
                "spent_Time", "0",
                "Isitsuccessful", "成功",
                "reason", "");

            SlsEventLogger.createEvent("startup_h5_loadurl")
                .state(1)
                .send();
        } else {
            // Marks track 29 as open so onPagePrepared closes it.
            isSynced = true;

            PreviewBridge.startTrack(29,
                "spent_Time");
        }
        String path = StorageUtils.getH5Dir() + File.separator + "index.js";
        return "file://" + path;
    }

    @Override
    public FrameLayout getLayaContainer() {
        return layaLayout;
    }

    /**
     * True only after the first page-ready and while the fragment is visible.
     */
    public boolean isReadyAndVisible() {
        return isSupportVisible() && isRefreshing;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // Fragment results reach the same handler as activity results.
        super.onFragmentResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_h5;
    }

    /**
     * Asks the page to shut its UI, then runs the native action with the original data. An empty
     * msgid is replaced with "msgid1".
     */
    @LogTag(tag = "  h5  ")
    public void sendShutdownToH5(ActionType actionType, String msgid, String module, JsonObject data) {
        JsonObject object = new JsonObject();
        object.addProperty("action", "action_shutdown_h5_ui");
        object.addProperty("msgid", com.blankj.utilcode.util.StringUtils.isEmpty(msgid) ? "msgid1" : msgid);

        JsonObject object2 = new JsonObject();
        object2.addProperty("module", module);
        object2.add("param", data);
        // evaluation_lesson sends the assessment center instead. param "" replaces the data object
        // in the message only; handleAction still receives the original object.
        if (actionType == ActionType.evaluation_lesson) {//测评课改为打开测评中心
            object2.addProperty("module", "check_and_evaluate");
            object2.addProperty("page", "assessment_center");
            object2.addProperty("param", "");
        }
        object2.addProperty("returnCode", 0);
        object2.addProperty("type", "H5");
        object.add("data", object2);

        LayaManageActivity.ShutDownMessage shutDownMessage = new LayaManageActivity.ShutDownMessage(object);

        onManageEvent(shutDownMessage);
        if (actionHandler != null) {
            actionHandler.handleAction(actionType, data);
        }
    }

    /**
     * Created for each Chinese evaluation dialog. onHiddenChanged sets it to true when this
     * fragment is shown again on top.
     */
    MutableLiveData<Boolean> loadingLiveData;
    private boolean pendingRefresh = false;
    /**
     * Keeps the reload listener from adding a second LiveData observer while one is waiting.
     */
    private boolean pendingReload = false;


    /**
     * Fetches playback info, then opens the playback page directly when the student playback file
     * is on disk, or first downloads the course with a progress dialog. The local directory is
     * playback dir / uid / courseResourceId / roomId / version, and it becomes the storage root.
     */
    public void startPlayback(final CourseAdapterClassBean courseAdapterClassBean) {
        PlayBackInfo playBackInfo = new PlayBackInfo();
        playBackInfo.setUid(RouterServices.getLoginService().getUid());
        playBackInfo.setCid(courseAdapterClassBean.getRoomId());
        ApiService.getInstance().getRecordApi().getPlaybackInfo(playBackInfo)
                .subscribeOn(RxSchedulers.io()).observeOn(RxSchedulers.mainThread()).as(H5Fragment.this.autoDispose2()).subscribe(new HttpObserver<HttpResponse<PlayBean>>() {
            @Override
            public void onNext(final HttpResponse<PlayBean> hResponse) {

                // CDN info from the response feeds the speed test manager.
                SpeedTestManager.updateCdnInfos(hResponse.getData().getCdn());

                File file = new File(StorageUtils.getPlaybackDir()
                        + File.separator + RouterServices.getLoginService().getUid()
                        + File.separator + courseAdapterClassBean.getCourseResourceId()
                        + File.separator + courseAdapterClassBean.getRoomId()
                        + File.separator + hResponse.getData().getVersion());
                StorageUtils.setCustomRootPath(file.getPath());
                String courseUrl = hResponse.getData().getUrlCourse();
                if (!StorageUtils.isEmptyString(courseUrl)) {
                    // Keeps only the part after "/video/class/", so "cdn/x/video/class/a/b/c.zip"
                    // becomes "a/b/c.zip". A match at position 0 is not stripped, since the check
                    // is > 0.
                    if (courseUrl.indexOf("/video/class/") > 0) {
                        courseUrl = courseUrl.substring(courseUrl.indexOf("/video/class/") + "/video/class/".length(), courseUrl.length());
                    }
                }
                String path = courseUrl.substring(0, courseUrl.lastIndexOf(File.separator)) + File.separator;
                // With room 900, the URL above gives "a/b/playback_900/playback_student.json",
                // which is kept in GlobalState.currentUrl.
                GlobalState.currentUrl = path + "playback_" + courseAdapterClassBean.getRoomId() + File.separator + "playback_student.json";
                File playbackFile = new File(file, GlobalState.currentUrl);
                if (playbackFile.exists() && playbackFile.isFile()) {
                    PlaybackPageData playBackPageData = new PlaybackPageData(courseAdapterClassBean.getTitle(),
                            courseAdapterClassBean.getLiveId() + "",
                            courseAdapterClassBean.getCourseCategory(),
                            courseAdapterClassBean.getCourseStep(), courseAdapterClassBean.getCourseResourceId());

                    playBackPageData.setPlayBean(hResponse.getData());
                    // switch_playback_online 1 opens the online playback page; any other value
                    // opens the replay page.
                    boolean playbackOnline = GlobalState.getAppConfig().getModule_config().getSwitch_playback_online().getValue() == 1;

                    playBackPageData.setStudyInfoData(courseAdapterClassBean.getStudyInfoData());
                    if (playbackOnline) {
                        KlzzNavigator.fromFragment(H5Fragment.this).toPlaybackPage(playBackPageData);
                    } else {
                        KlzzNavigator.fromFragment(H5Fragment.this).toReplayPage(playBackPageData);
                    }
                } else {
                    DownloadProgressDialog downloadProgressDialog = new DownloadProgressDialog(H5Fragment.this.getBaseActivity(), null)
                            .setTitle(R.string.download_course_title)
                            .setMessage(R.string.download_course_notice);

                    CourseManager.getInstance().downloadCourse(courseAdapterClassBean.getCourseResourceId(),
                            courseAdapterClassBean.getRoomId(),
                            hResponse.getData().getVersion(),
                            hResponse.getData().getUrlCourse(),
                            hResponse.getData().getUrlCourseSdk(),
                            hResponse.getData().getUrlCourseShare(),
                            hResponse.getData().getUrlCourseVersion(),
                            hResponse.getData().getUserFile(),
                            hResponse.getData().getUserMD5(),
                            hResponse.getData().getStudentUrlAv(),
                            hResponse.getData().getTeacherUrlAv(),
                            new DownloadListener() {

                                @Override
                                public void onProgress(ResourceType resourceType, String progressId, int progress) {
                                    downloadProgressDialog.getListener().onProgress(progress);
                                }

                                @Override
                                public void afterCheckResources(ResourceType resourceType, Boolean result,
                                                                List<DownloadAction> downloadActionList) {
                                    // The dialog appears only once the resource check has run.
                                    downloadProgressDialog.show();
                                }

                                @Override
                                public void onSuccess(ResourceType resourceType) {
                                    PlaybackPageData playBackPageData = new PlaybackPageData(courseAdapterClassBean.getTitle(),
                                            courseAdapterClassBean.getLiveId() + "",
                                            courseAdapterClassBean.getCourseCategory(),
                                            courseAdapterClassBean.getCourseStep(), courseAdapterClassBean.getCourseResourceId());
                                    playBackPageData.setPlayBean(hResponse.getData());
                                    boolean playbackOnline = GlobalState.getAppConfig().getModule_config().getSwitch_playback_online().getValue() == 1;

                                    playBackPageData.setStudyInfoData(courseAdapterClassBean.getStudyInfoData());
                                    if (playbackOnline) {
                                        KlzzNavigator.fromFragment(H5Fragment.this).toPlaybackPage(playBackPageData);
                                    } else {
                                        KlzzNavigator.fromFragment(H5Fragment.this).toReplayPage(playBackPageData);
                                    }

                                    downloadProgressDialog.dismiss();

                                }

                                @Override
                                public void onCancel() {
                                    downloadProgressDialog.dismiss();
                                }

                                @Override
                                public void onFailed(ResourceType resourceType, ErrorStage errorStage, Throwable e) {
                                    // Checks the network asynchronously to pick the message. The
                                    // retry button restarts the whole flow, including the info
                                    // request.
                                    com.blankj.utilcode.util.NetworkUtils.isAvailableAsync(b -> ThreadUtils.runOnUiThread(() -> new MessageDialog(H5Fragment.this.getBaseActivity())
                                            .setTitle(StringUtils.getString(R.string.windows_loading_res_fails))
                                            .setMessage(StringUtils.getString(b ? R.string.windows_loading_res_fails_tips : R.string.windows_loading_res_fails_by_net))
                                            .setConfirmText(StringUtils.getString(R.string.common_load_again))
                                            .setOnClickListener(R.id.tv_message_confirm, (dialog, view) -> {
                                                dialog.dismiss();
                                                H5Fragment.this.startPlayback(courseAdapterClassBean);
                                            }).show()));
                                    downloadProgressDialog.dismiss();
                                }
                            });
                }


            }
        });
    }


    /**
     * Per-fragment handler for the page's native requests, its lifecycle notifications and the H5
     * resource download dialog. It reads and writes the outer fragment's fields directly.
     */
    private class H5ActionHandler {

        private void onDownloadEvent(ActionType actionType) {
            // Download completion tells the page that the matching download ended. The
            // optional-resource case also closes the timing and download statistics, reporting
            // downloadSize in kilobytes.
            if (actionType == ActionType.downloadNotNecessaryResource) {
                //下载非必要资源
                H5Message.create("downloadNotNecessaryResourceEnd").send();
                PreviewBridge.endTrack(26, "spent_Time", "0", "Isitsuccessful", "成功", "reason", "", "size", downloadSize / 1024);//下载耗时成功统计
                SlsEventLogger.stop("updates_download").state(1).send();
            } else if (actionType == ActionType.downloadSubpackage) {
                //下载分包
                H5Message.create("downloadSubpackageEnd").send();
            }
        }

        private void startResourceDownload(final List list, final ActionType actionType, BaseDialog dialog, View view) {
            // Confirm click: closes the dialog, whose listener nulls currentDialog, and converts
            // the entries to resource configs, skipping any without URL, MD5 or version.
            // Subpackages become H5_JS_EXTEND and everything else H5_JS.
            currentDialog.dismiss();
            ArrayList<ResourceConfigBean> resourceConfigs = new ArrayList<>(list.size());
            for (Object obj : list) {
                AppConfigBean.ResList bean = (AppConfigBean.ResList) obj;
                String resName = bean.getName(); // 资源名称
                String resUrl = bean.getRes_url(); // 资源地址
                String resMd5 = bean.getMd5(); // 资源md5
                String resVersion = bean.getVersion(); // 资源版本
                if (StringUtils.isEmpty(resUrl) || StringUtils.isEmpty(resMd5) || StringUtils.isEmpty(resVersion)) {
                    continue;
                }
                ResourceConfigBean h5ResourceConfig = new ResourceConfigBean();
                h5ResourceConfig.setDownloadKey(bean.getName());
                h5ResourceConfig.setResourceKey(bean.getName());
                h5ResourceConfig.setUrl(resUrl);
                h5ResourceConfig.setMd5(resMd5);
                if (actionType == ActionType.downloadSubpackage) {
                    h5ResourceConfig.setChapterConfigEnum(ChapterConfigEnum.H5_JS_EXTEND);
                    // Only a path with at least two segments sets a target dir, with every "h5/"
                    // removed. "h5/game/sub" gives "/game/sub"; "h5" alone gives none.
                    if (!StringUtils.isEmpty(bean.getUn_zip_path()) && bean.getUn_zip_path().split("/").length > 1) {
                        // 去掉路径中的（h5/）
                        String targetPath = bean.getUn_zip_path().replace("h5/", "");
                        h5ResourceConfig.setTargetDir(File.separator + targetPath);
                    }
                } else {
                    h5ResourceConfig.setChapterConfigEnum(ChapterConfigEnum.H5_JS);
                }
                h5ResourceConfig.setVersion(resVersion);
                resourceConfigs.add(h5ResourceConfig);
            }

            // An EMPTY course adapter wraps the configs so the common downloader can be used.
            CourseAdapterClassBean courseAdapter = new CourseAdapterClassBean(CourseAdapterType.EMPTY);
            courseAdapter.setH5ResourceConfigs(resourceConfigs);
            courseAdapter.setResourceMsg("游乐园");

            List items = new ArrayList<>();
            items.addAll(courseAdapter.getH5ResourceConfigs());

            // Starts the download statistic with the size in kilobytes before the download runs.
            SlsEventLogger.start("updates_download").put("size", String.valueOf(downloadSize / 1024));//添加日志统计：下载大小！
            CourseResourceDownloader.downloadCourseWithType(getBaseActivity(), actionType, ResourceType.H5, courseAdapter.getId() + "", courseAdapter.getResourceMsg(),
                    items, () -> onDownloadEvent(actionType), H5Fragment.this);
        }

		/**
		 * 显示下载laya资源的确认dialog
		 */
		private void showDownloadConfirm(final List resource, final ActionType actionType, final Long aLong) {
			// Stores the size, then builds a bold title and a message whose part from the first
			// line break onward is colored and 20 dp. A request arriving while the dialog is open
			// shows nothing new but still replaces downloadSize.
			downloadSize = aLong;
			String gbString = StorageUtils.formatFileSize(aLong);
			SpannableStringBuilder spb = new SpannableStringBuilder(StringUtils.getString(R.string.download_check_update_tips));
			spb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			String mistMessage = StringUtils.getString(R.string.download_check_update_msg, gbString);
			SpannableStringBuilder spbmsg = new SpannableStringBuilder(mistMessage);
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ColorUtils.getColor(R.color.text_necessity));
			AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(AutoSizeUtils.dp2px(H5Fragment.this.getBaseActivity(), 20f));
			spbmsg.setSpan(foregroundColorSpan, mistMessage.indexOf("\n"), mistMessage.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			spbmsg.setSpan(absoluteSizeSpan, mistMessage.indexOf("\n"), mistMessage.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			if (currentDialog == null) {
				// autoDismiss is off, so the buttons do not close the dialog by themselves;
				// startResourceDownload and onCloseClicked dismiss it explicitly.
				currentDialog = new MessageDialog(H5Fragment.this.getBaseActivity())
						.setTitle(spb)
						.setMessage(spbmsg)
						.setCancelText(null)
						.setCancelable(false)
						.setAutoDismiss(false)
						.setConfirmText(StringUtils.getString(R.string.download_update_res))
						.addOnDismissListener((dialog -> onDialogDismissed(dialog)))
						.setCloseButtonVisible(true)
						.setOnClickListener(R.id.iv_dialog_ui_close, (dialog, view) -> onCloseClicked(dialog, view))
						.setOnClickListener(R.id.tv_message_confirm, (dialog, view) -> startResourceDownload(resource, actionType, dialog, view))
						.show();
			}
		}

		/**
		 * dialog消失的回调
		 */
		private void onDialogDismissed(BaseDialog dialog) {
			// Lets the next download request show a new dialog.
			currentDialog = null;
		}

		private void onCloseClicked(BaseDialog dialog, View view) {
			// Closing drops the request: no download starts and the page gets no end message.
			currentDialog.dismiss();
		}

		/**
		 * 资源下载完成后打开复习课第二阶段
		 */
		private void navigateToGoOverStage2(H5GoOverDataBean.DataBean.ChapterListBean chapterListBean,
				CourseConfigBean.ThisChapterConfigWrapper recordChapterConfig, JsonObject jsonObject) {
			// Opens stage 2 of the review with request code 124; the version comes from the
			// chapter config passed in.
			GoOverStage2InfoBean dto = new GoOverStage2InfoBean(chapterListBean.getChapterName(), chapterListBean.getGameUrl(),
					chapterListBean.getUnitID(), chapterListBean.getUnitName(), chapterListBean.getCourseCategory(),
					chapterListBean.getSubjectId(), chapterListBean.getFinishCount(), chapterListBean.getReviewType(),
					recordChapterConfig.getVersion(), chapterListBean.getRelationId(), chapterListBean.getGetScore(),
					chapterListBean.getTotalScore());
			dto.setStudyInfoData(JsonUtils.getJsonObject(jsonObject, "studyInfoData").toString());
			KlzzNavigator.fromFragment(H5Fragment.this).toGoOverStage2(dto, 124);
		}

		/**
		 * 下载复习课的公共资源和课件，完成后打开复习课
		 */
		private void promptLiveResources(H5GoOverDataBean getDataBean, H5GoOverDataBean.DataBean.ChapterListBean chapterListBean,
				ActionType actionType, JsonObject jsonObject, CourseConfigBean.ThisChapterConfigWrapper recordChapterConfig) {
			// Public live resources come first, then courseware configs created for the chapter's
			// gameUrl; the download id and message are empty.
			List assetList = new ArrayList<>(getDataBean.getPublicLiveResourceConfig());
			List classWareList = recordChapterConfig.createLiveRecourseConfigs(chapterListBean.getGameUrl());
			assetList.addAll(classWareList);
			CourseResourceDownloader.downloadCourseWithType(H5Fragment.this.getBaseActivity(), actionType,
				ResourceType.COURSES, "",
				"", assetList, () -> navigateToGoOverStage2(chapterListBean, recordChapterConfig, jsonObject),
				H5Fragment.this);

		}

		/**
		 * H5页面准备好之后：上报启动事件，向laya发送待发送的消息，结束云朵动画
		 */
		public void onPagePrepared() {
			// GlobalState.ready is cleared after its first report, so later page-ready events take
			// the else branch. That branch closes track 29 only when getLayaUrl opened it.
			if (GlobalState.ready) {
				PreviewBridge.endTrack(25, "spent_Time", "0", "Isitsuccessful", "成功", "reason", "");

				SlsEventLogger.createEvent("startup_h5_page_prepared")
						.state(1)
						.send();
			} else {
				if (isSynced) {
					PreviewBridge.endTrack(29, "spent_Time", "0", "Isitsuccessful", "成功", "reason", "");
				}
				isSynced = false;
			}
			GlobalState.ready = false;
			// Runs onFirstPageReady once, until onPageReset re-arms it.
			if (isEnabled) {
				isEnabled = false;

				onFirstPageReady();
			}

			endCloudAnim(null);

			LayaBoxWrapper.postHideEvent();

			RouterServices.getLoginService().onH5PageReady();

			// 是否已经向laya发送了消息
			boolean hasResult = false;
			// Pending replies follow the UI steps, and hasResult records whether any went out.
			// hasStarted is cleared even when the fragment is inactive; in that case the star
			// reply is not sent.
			if (awaitingLayaResult && hasStarted) {
				hasStarted = false;
				hasResult = isActive();
				if (hasResult) {
					String evaluateBack = "{\n" +
							"    \"action\": \"playStarAni\",\n" +
							"    \"msgid\": \"msgid1\",\n" +
							"    \"data\": {\n" +
							"        \"returnCode\": 0,\n" +
							"        \"type\": \"Android\",\n" +
							"        \"value\": 3\n" +
							"    }\n" +
							"}";
					JSInterface.nativeCallJSB64(evaluateBack);
				}
			}

			/**
			 * 发送下课结束通知
			 */
			if (awaitingExerciseResult && classEndPending) {
				// relationId comes from the fragment arguments, 0 when absent. hasResult is set
				// here whether or not the page is active.
				classEndPending = false;
				hasResult = true;
				String msg = "{\n" +
						"  \"action\":\"recordClassEnd\",\n" +
						"  \"msgid\":\"msgid1\",\n" +
						"  \"data\":{\n" +
						"    \"relationId\" : " + getArguments().getInt("relationId", 0) + "\n" +
						"  }\n" +
						"}";
				JSInterface.nativeCallJSB64(msg);

			}
			/**
			 * 复习课后
			 */
			if (H5Fragment.this.awaitingStarResult && isDownloading) {
				// Cleared before the checks, so the stored result is used at most once, even when
				// nothing is sent.
				isDownloading = false;
				if (H5Fragment.this.isActive() && null != resultBundle) {
					hasResult = true;
					String goOverBack = "{\n" +
							"    \"action\": \"open_ReviweCourseGetOutClass\",\n" +
							"    \"data\": {\n" +
							"        \"module\": \"check_and_evaluate\",\n" +
							"        \"page\": \"assessment_center\",\n" +
							"        \"param\": {\n" +
							"            \"finishCount\": " + resultBundle.getInt("finishCount", 0) + ",\n" +
							"            \"subjectId\": " + resultBundle.getInt("subjectId", 0) + ",\n" +
							"            \"userReviewLogId\": " + resultBundle.getInt("userReviewLogId", 0) + ",\n" +
							"            \"courseType\": " + resultBundle.getInt("courseType", 0) + "\n" +
							"        },\n" +
							"        \"returnCode\": 0,\n" +
							"        \"type\": \"H5\"\n" +
							"    },\n" +
							"    \"msgid\": \"msgid1\"\n" +
							"}";
					JSInterface.nativeCallJSB64(goOverBack);
				}
			}

			if (null != cachedParams) {
				if (isActive()) {
					JSInterface.nativeCallJSB64(cachedParams.toString());
					hasResult = true;
				}
				// Dropped whether or not it was sent.
				cachedParams = null;
			}

			// Queued messages are sent in arrival order and the queue is emptied.
			if (null != historyStack && historyStack.size() > 0) {
				hasResult = true;
				for (String event : historyStack) {
					H5Message.send(event);
				}
				historyStack.clear();
			}

			// 没有向laya发送消息且推送服务可用时，10s后再结束动画
			if (hasResult) {
				endCloudAnim(null);
			} else if (!((RouterService.IPush) ARouter.getInstance().build("/mainpage/pushimpl").navigation())
					.isPushEnabled()) {
				endCloudAnim(null);
			} else {
				// The timer is tied to the fragment lifecycle. When it fires, onDelayElapsed
				// reports status 122 and ends the animation.
				Observable.timer(10L, TimeUnit.SECONDS)
						.observeOn(RxSchedulers.mainThread())
						.as(H5Fragment.this.autoDispose2())
						.subscribe(this::onDelayElapsed);
			}
		}

		public void onPageReset() {
			// Re-arms onFirstPageReady for the next page-ready event.
			isEnabled = true;
		}

		private void onDelayElapsed(Long aLong) throws Exception {
			StatusEvent.report(122);
			endCloudAnim(null);
		}

		/**
		 * 练考营错题本
		 */
		private void openWrongPark(CourseAdapterClassBean courseAdapterClassBean, ActionType screenPageTypeEnum) {
			// Opens the wrong-question book once its resources are downloaded. Daily practice sets
			// PRACTICE with request code 137, and class exercise sets EXERCISE with 136. The
			// challenge variant keeps its mode and uses 136. handleActivityResult answers 137 with
			// daily_exercise_returnH5_park and 136 with class_exercise_returnH5_park.
			HomeWorkDetailBean detailBean = (HomeWorkDetailBean) courseAdapterClassBean.getFlag();
			if (null != detailBean) {
				if (screenPageTypeEnum == ActionType.class_exercise_wrong_park) {
					detailBean.setPartHomeEnum(PlayMode.EXERCISE);
				} else if (screenPageTypeEnum == ActionType.class_dailyPractice_wrong_park) {
					detailBean.setPartHomeEnum(PlayMode.PRACTICE);
				}
				if (screenPageTypeEnum == ActionType.class_dailyPractice_wrong_park) {
					KlzzNavigator.fromFragment(H5Fragment.this).toHomeworkDetailFragment(detailBean, false, 137);
				} else {
					KlzzNavigator.fromFragment(H5Fragment.this).toHomeworkDetailFragment(detailBean, false, 136);
				}
			}
		}

		/**
		 * 练考营作业
		 */
		private void openExercisePark(CourseAdapterClassBean courseAdapterClassBean, ActionType screenPageTypeEnum) {
			// Same routing as openWrongPark for the exercise parks: daily practice uses 137 with
			// PRACTICE, class exercise 136 with EXERCISE, and the challenge 136 with its mode
			// unchanged.
			HomeWorkDetailBean detailBean = (HomeWorkDetailBean) courseAdapterClassBean.getFlag();
			if (null != detailBean) {
				if (screenPageTypeEnum == ActionType.open_class_exercise_park) {
					detailBean.setPartHomeEnum(PlayMode.EXERCISE);
				} else if (screenPageTypeEnum == ActionType.open_dailyPractice_park) {
					detailBean.setPartHomeEnum(PlayMode.PRACTICE);
				}
				if (screenPageTypeEnum == ActionType.open_dailyPractice_park) {
					KlzzNavigator.fromFragment(H5Fragment.this).toHomeworkDetailFragment(detailBean, false, 137);
				} else {
					KlzzNavigator.fromFragment(H5Fragment.this).toHomeworkDetailFragment(detailBean, false, 136);
				}
			}
		}

		/**
		 * 界面跳转，预习准备页
		 */
		private void openPreviewPage(CourseAdapterClassBean courseAdapterClassBean, JsonObject jsonObject) {
			// The mode argument is 0 here, whereas openReviewPage passes 1 for record_preview.
			PreviewPageData dataDto = new PreviewPageData(courseAdapterClassBean.getTitle(), "" + courseAdapterClassBean.getLiveId(),
					courseAdapterClassBean.getCourseCategory(), courseAdapterClassBean.getCourseStep()
					, "" + courseAdapterClassBean.getChapterId(),
					"" + courseAdapterClassBean.getCampChapterId(), courseAdapterClassBean.getPrepareLessons(), 0,
					"" + courseAdapterClassBean.getLiveId(), courseAdapterClassBean.getParamsData());
			dataDto.setRemark(courseAdapterClassBean.getChapterName());
			dataDto.setCourseStep(courseAdapterClassBean.getCourseStep());
			dataDto.setNote(courseAdapterClassBean.getCourseResourceId());
			String params = JsonUtils.getJsonObject(jsonObject, "studyInfoData").toString();
			dataDto.setStudyInfoData(params);
			KlzzNavigator.fromFragment(H5Fragment.this).toCoursePreview(dataDto);
		}

		private void openBoutiqueCourse(CourseAdapterClassBean courseAdapterClassBean, BoutiqueConfigBean config) throws
				Exception {
			// Opens the boutique video page, whereas the outer method of the same name opens the
			// parents class page.
			KlzzNavigator.fromFragment(H5Fragment.this).toBoutiqueVideo(courseAdapterClassBean.getTitle(),
					courseAdapterClassBean.getCourseResourceId(),
					config);
		}

		/**
		 * 在后台线程生成课件精品配置，然后打开课件精品
		 */
		private void loadBoutiqueConfig(CourseAdapterClassBean courseAdapterClassBean) {
			// Same conversion as openParentVideoCourse but without campChapterId, and it runs
			// after the boutique resources are downloaded. Errors are only printed.
			Observable.just(courseAdapterClassBean)
					.map(boutiqueData -> {
						BoutiqueConfigBean config = new BoutiqueConfigBean();
						config.setIndex(boutiqueData.getBoutiqueIndex());
						config.setIsEvaluateDimension(boutiqueData.getIsEvaluateDimension());
						ArrayList<CourseBoutiqueRecordBean.ChapterListBean> chapterList = boutiqueData.getBoutiqueList();
						ArrayList<BoutiqueConfigBean.BoutiqueListBean> boutiqueList = new ArrayList<>(chapterList.size());
						for (int i = 0; i < chapterList.size(); i++) {
							CourseBoutiqueRecordBean.ChapterListBean bean = chapterList.get(i);
							BoutiqueConfigBean.BoutiqueListBean item = new BoutiqueConfigBean.BoutiqueListBean();
							JsonElement jsonElement = bean.getCourseConfig().getRecordChapterConfig().getThisConfig();
							if (null != jsonElement && !jsonElement.isJsonNull() && !jsonElement.isJsonArray()) {
								JsonObject objectBean = jsonElement.getAsJsonObject();
								String videoUrl = objectBean.get("videoUrl").getAsString();
								String version = objectBean.get("publicVersion").getAsString();
								item.setPath(videoUrl);
								item.setDownConfig(jsonElement.toString());
								item.setVersion(version);
							}
							item.setTitle(bean.getChapterName());
							item.setId(String.valueOf(bean.getLiveId()));
							item.setCourseResourceId(bean.getGameUrl());
							item.setCampId(String.valueOf(boutiqueData.getCampId()));
							item.setRelationId(String.valueOf(bean.getRelationId()));
							item.setImgUrl(bean.getCoverUrl());
							item.setTimeLog(bean.getUnlockTime());
							item.setPlayNum(bean.getPlayNum());
							item.setVideoUrl(bean.getVideoUrl());
							item.setStudyStatus(bean.getStudyStatus());
							item.setLockStatus(bean.getLockStatus());
							boutiqueList.add(item);
						}
						config.setList(boutiqueList);

						return config;
					})
					.subscribeOn(RxSchedulers.io())
					.observeOn(RxSchedulers.mainThread())
					.as(H5Fragment.this.autoDispose2())
					.subscribe((config -> openBoutiqueCourse(courseAdapterClassBean, config)), Throwable::printStackTrace);
		}

		/**
		 * 打开课程总结页
		 */
		private void openCourseSummary(CourseAdapterClassBean courseAdapterClassBean, JsonObject jsonObject) {
			// Opens the summary with studyInfoData taken from the original H5 payload.
			CourseSummaryData data = new CourseSummaryData(courseAdapterClassBean.getTitle(), "" + courseAdapterClassBean.getLiveId(),
					courseAdapterClassBean.getCourseCategory(), courseAdapterClassBean.getCourseStep(), courseAdapterClassBean
					.getCourseResourceId());
			String params = JsonUtils.getJsonObject(jsonObject, "studyInfoData").toString();
			data.setStudyInfoData(params);
			KlzzNavigator.fromFragment(H5Fragment.this).toCourseSummary(data);
		}

		/**
		 * 复习课的课件复习打开
		 * 根据复习课的类型打开对应的课件
		 */
		private void handleReviewCourse(H5GoOverDataBean getDataBean, ActionType actionType, JsonObject jsonObject, H5GoOverDataBean
				.DataBean.ChapterListBean chapterListBean) {
			// Card type 3 chooses by review type. Types 1 and 2 download live resources and open
			// stage 2, type 3 opens the record courseware, and other types only log. Any other
			// card type opens the record courseware.
			if (chapterListBean.getCardType() == 3) {
				int reviewType = chapterListBean.getReviewType();
				switch (reviewType) {
					case 1:
					case 2:
						H5GoOverDataBean.DataBean.ChapterListBean chapterList = NullableValue.ofNullable(getDataBean.getData()).map
								(H5GoOverDataBean.DataBean::getChapterList)
								.map(chapters -> chapters.get(0)).get();  //得到当前课程
						// Without a live chapter config, a warning is logged and nothing opens.
						NullableValue.of(chapterList.getCourseConfig())//得到课程的配置
								.map(CourseConfigBean::getLiveChapterConfig)
								.orElseRun(() -> LogUtil.logNativeWarn("缺少复习课课件资源"))
								.ifPresent(recordChapterConfig -> promptLiveResources(getDataBean, chapterList,
										actionType, jsonObject, recordChapterConfig));
						break;
					case 3:
						H5Fragment.this.openReviewCourseWare(actionType, jsonObject);
						break;
					default:
						LogUtil.logNativeWarn("未知的复习课类型:" + reviewType);
				}
			} else {
				H5Fragment.this.openReviewCourseWare(actionType, jsonObject);
			}
		}

		/**
		 * 本地已有资源时通知laya，否则计算下载大小并弹出确认dialog
		 */
		private void startDownload(ActionType actionType, final List series)
				throws Exception {
			if (series.size() == 0) {     //当前本地已经有相关资源包了,主动通知laya当前资源已经下载好了
				if (actionType == ActionType.downloadNotNecessaryResource) {
					LogUtil.logCourse("downloadNotNecessaryResource:本地已经有相关的资源包了,通知laya");
					H5Message.create("downloadNotNecessaryResourceEnd").send();
				} else if (actionType == ActionType.downloadSubpackage) {
					LogUtil.logCourse("downloadSubpackage:本地已经有相关的资源包了,通知laya");
					H5Message.create("downloadSubpackageEnd").send();
				}
				return;
			}
			LogUtil.logCourse(("downloadResource[" + actionType.toString() + "]:启动下载"));
			// The view model totals the download size, and the dialog shows when that value
			// arrives while the view lifecycle is active.
			H5Fragment.this.viewModel.updateResources(series).result().observe(H5Fragment.this.getViewLifecycleOwner(),
					total -> showDownloadConfirm(series, actionType, (Long) total));
		}

    // 处理 H5 请求打开的原生页面

        public void handleAction(ActionType action, JsonObject params) {
            // Dispatches one native action requested by the page. Most cases validate params,
            // build a course bean, and download its resources through CourseResourceDownloader
            // with this fragment as callback, navigating in the completion. In the cases that
            // check, missing or JSON-null params are rejected with a toast.
            LogUtil.logNativeInfo("actionOpenNativeView(" + (action == null ? "null" : action) + ", " + (params == null ? "null" : params.toString()));

            switch (action) {
                case downloadNotNecessaryResource:
                case downloadSubpackage:
                    AppLog.verbose("downloadResource[" + action.toString() + "]　param is " + params);
                    // res_list is filtered on the IO scheduler against the stored H5 map (optional
                    // resources) or the H5 extend map (subpackages). The entries that pass go to
                    // startDownload on the main thread.
                    if (params != null && params.isJsonNull() == false) {
                        Observable.just(params.getAsJsonArray("res_list"))
                                .flatMap(resJsonArray -> {
                                    // An empty res_list ends the stream without items, but toList
                                    // still emits an empty list, so startDownload tells the page
                                    // at once that the download ended.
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
                                .toList()
                                .subscribeOn(RxSchedulers.io())
                                .observeOn(RxSchedulers.mainThread())
                                .as(autoDispose2())
                                .subscribe(resList -> startDownload(action, resList), Throwable::printStackTrace);
                        break;
                    } else {

                        // Missing or JSON-null params give a toast and no reply to the page.
                        ToastHelper.showError("H5 数据异常");
                        return;
                    }
                case req_user_agreement://协议
                    RouterService.IRegister iRegister = (RouterService.IRegister) ARouter.getInstance().build("/mainpage/registerimpl").navigation();
                    iRegister.showRegisterPage(getBaseActivity(), H5Fragment.this, getViewModelProvider(), "用户协议", true);
                    break;
                case req_agreement_list://协议列表
                    // Empty or "{}" params open the section with no text and show set to true;
                    // otherwise show is true only when isChina is 1.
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
                    // Challenge type 1 here; the wrong-question cases use 2.
                    HomeWorkDetailBean homeWorkDetail = new HomeWorkDetailBean();
                    homeWorkDetail.setPlayId(JsonUtils.getInt(params, "playId"));
                    homeWorkDetail.setTestId(JsonUtils.getInt(params, "testId"));
                    homeWorkDetail.setTestSort(JsonUtils.getInt(params, "testSort"));
                    homeWorkDetail.setName(JsonUtils.getString(params, "testName"));
                    homeWorkDetail.setGameUrl(JsonUtils.getString(params, "gameUrl"));
                    homeWorkDetail.setCourseCategory(JsonUtils.getString(params, "courseCategory"));
                    homeWorkDetail.setCourseStep(JsonUtils.getString(params, "courseStep"));
                    homeWorkDetail.setChallengeType(1);
                    // The park actions also carry ids, step, grade, stage, difficulty and questId.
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
                    // The full params are parsed a second time only to take their course config.
                    homeWorkDetail.setCourseConfig(GsonUtils.fromJson(params.toString(), HomeWorkDetailBean.class).getCourseConfig());
                    homeWorkDetail.setCourseResourceId(JsonUtils.getString(params, "courseKey"));

                    homeWorkDetail.reBuildCourseConfig(true);
                    CourseAdapterClassBean courseAdapterBean2 = homeWorkDetail.createCourseAdapterBean(true);
                    courseAdapterBean2.setFlag(homeWorkDetail);
                    ArrayList<ResourceConfigBean> dps2 = new ArrayList<>();
                    dps2.addAll(GlobalState.getLiveItems());
                    dps2.addAll(courseAdapterBean2.getBuildLiveChapterConfigs());

                    // The completion opens the park page, and its request code routes the return
                    // through handleActivityResult.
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
                    // Topics become AnswerViewBeans on the IO scheduler. Each one shows retry,
                    // counts as correct when status is 1, and gets the play mode of the action.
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
                            .toObservable()
                            .subscribeOn(RxSchedulers.io())
                            .observeOn(RxSchedulers.mainThread())
                            .subscribe(new HttpObserver<List<AnswerViewBean>>() {
                                @Override
                                public void onNext(List<AnswerViewBean> list) {
                                    // Resources for the results page come from a fresh parse of
                                    // params with the course key applied, and navigation uses the
                                    // top activity.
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
                        // onlineWorkStatus 0 arms the star reply, any other value disarms it, and
                        // an absent key leaves it unchanged.
                        awaitingLayaResult = params.get("onlineWorkStatus").getAsInt() == 0 ? true : false;
                    }
                    int liveId = params.get("liveId").getAsInt();
                    int onlineWorkId = params.get("onlineWorkId").getAsInt();
                    String courseResourceId = params.get("courseResourceId").getAsString();
                    int rType = params.get("type").getAsInt();
                    // campChapterId is read only for type 2 and is 0 when null, so type 1 sends 0.
                    // The view model answers through live-data key 2.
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

                    // The selected ids are replaced by wrongIndex, so [2,5] leaves {2,5}.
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
                    // When the device skips WeChat login or WeChat is missing, login goes to the
                    // school main page (menu 798). Otherwise an authorization request is sent.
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
                    // Three points with Chinese labels and shake. A wrong answer closes the dialog
                    // and explains the parent-only rule; a correct one opens the home main page.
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
                            KlzzNavigator.fromFragment(H5Fragment.this).toMainPageHome();
                        }
                    }).show();
                    break;
                case open_parent_verify://展示家长验证框
                    if (params == null || params.isJsonNull()) {
                        ToastHelper.showError("数据异常!");
                        return;
                    }
                    AppLog.verbose("open_parent_verify is " + params);
                    // One message is reused. Each wrong answer sends result 0, and the third wrong
                    // answer closes the dialog and resets the count. A correct answer sends result
                    // 1.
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
                    // A new LiveData is created per dialog, so onHiddenChanged signals only the
                    // latest one.
                    loadingLiveData = new MutableLiveData<>();
                    // params are round-tripped through JSON text into the report bean.
                    ReportTopicDataBean reportTopicDataBean = GsonUtils.getGson().fromJson(GsonUtils.toJson(params), ReportTopicDataBean.class);
                    if (reportTopicDataBean != null) {
                        RouterService.IEvaluation evaluation = (RouterService.IEvaluation) ARouter.getInstance().build("/evaluation/chineseimp").navigation();
                        evaluation.createEvaluationDialog((FragmentActivity) com.blankj.utilcode.util.ActivityUtils.getTopActivity(), H5Fragment.this, loadingLiveData, reportTopicDataBean).show();

                    }
                    break;
                case open_evaluation_report://评测报告
                    // evaType 1 opens the report URL with avatar, token and isApp=1 appended, each
                    // encoded. The logged URL stops before "&token=".
                    if (JsonUtils.getInt(params, "evaType") == 1) {
                        String reportUrl = JsonUtils.getString(params, "reportUrl");
                        if (!TextUtils.isEmpty(reportUrl)) {
                            reportUrl += "&avatar=" + Uri.encode(StringUtils.null2Length0(RouterServices.getLoginService().getAvatar()))
                                    + "&token=" + Uri.encode(RouterServices.getLoginService().getToken()) + "&isApp=1";
                            // 不把 token 写进日志
                            LogFacade.infoNative("fullReportUrl:" + reportUrl.substring(0, reportUrl.lastIndexOf("&token=")));
                            boolean show2 = JsonUtils.getInt(params, "isPortrait") == 1;
                            KlzzNavigator.fromFragment(H5Fragment.this).toMainPageByState(reportUrl, show2);
                        }
                    } else {
                        // evaId stands in for a missing id.
                        if (!params.has("id") && params.has("evaId")) {
                            params.addProperty("id", params.get("evaId").getAsInt());
                        }
                        int evaluationID = params.get("id").getAsInt();
                        int category = params.get("categoryId").getAsInt();
                        // categoryId picks the report family; any other value returns without
                        // opening anything and keeps the previous sortType. categoryId 5 with
                        // stage 1 ends at toExaminationReport(id, true), and with stage 2 at
                        // toStageReport.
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
                                    KlzzNavigator.fromFragment(H5Fragment.this).toStageReport(evaluationID, gameUrl, params.toString());
                                    return;
                                }
                            }
                            // Daily evaluations with gradeType 1 go to the rate report.
                            if (GlobalState.sortType == SortType.RANK && params.get("gradeType").getAsInt() == 1) { //日常评测-进阶
                                String courseStep = JsonUtils.getString(params, "courseStep");
                                KlzzNavigator.fromFragment(H5Fragment.this).toRateReport(evaluationID, courseStep, code);
                                return;
                            }
                            KlzzNavigator.fromFragment(H5Fragment.this).toExaminationReport(evaluationID, GlobalState.sortType == SortType.NEW_STAGE);
                        } else if (GlobalState.sortType == SortType.SPECIAL) {
                            int subjectType = JsonUtils.getInt(params, "subjectType");
                            // subjectType 11 opens the topic state report; other subjects open the
                            // topic report.
                            if (subjectType == 11) {
                                KlzzNavigator.fromFragment(H5Fragment.this).toTopicStateReport(evaluationID, params.toString());
                            } else {
                                KlzzNavigator.fromFragment(H5Fragment.this).toTopicReport(evaluationID);
                            }
                        } else if (GlobalState.sortType == SortType.BATTALION) {
                            KlzzNavigator.fromFragment(H5Fragment.this).toCampReport(evaluationID);
                        }
                    }
                    break;
                case evaluation_lesson://评测列表
                    // Runs only after ClassReminder's countdown reminder lets it continue.
                    ClassReminder.getInstance().remindForCountdown(new ClassReminder.ReminderContinueAction() {
                        @Override
                        public void onContinue() {
                            // status is required. parseCourseJson runs first; then status 2 opens
                            // the courseware through the view model, and other values download and
                            // open the lesson.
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
                                // Missing data is toasted, logged, and reported with status 200.
                                StatusEvent.report(200, "msg", "h5测评列表跳转遇到了数据异常！");
                            }
                        }
                    });
                    break;
                case course_introduction_list://课程介绍列表页

                    KlzzNavigator.fromFragment(H5Fragment.this).toMainPageFirstTab();
                    break;
                case course_preview://预习
                    // data is required. publicConfig is parsed for its initPublicResourceConfig
                    // side effect before the course bean is built.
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
                    // The summary course becomes GlobalState.courseAdapter before its download.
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
                    // Preclass support comes from the whitelist and study info from the payload.
                    // reboot is false, so no reminder refresh follows.
                    liveCourseBean.setSupportPreclass(isLoading);
                    liveCourseBean.setStudyInfoData(JsonUtils.getJsonObject(params, "studyInfoData").toString());
                    GlobalState.courseAdapter = liveCourseBean;
                    int entryType = CourseEntryUtils.getEntryType(liveCourseBean);
                    downloadLiveCourse(liveCourseBean, false, entryType);
                    break;
                case ai_record_course: //AI录课
                case ai_record_course_video: //AI录课视频状态
                    AppLog.verbose("ai_view$online_work params is " + params);
                    JsonObject data3 = params.getAsJsonObject("data");
                    JsonArray chapterList = data3.get("chapterList").getAsJsonArray();
                    // The first chapter must exist and have a gameUrl; otherwise the not-found
                    // toast is shown.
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
                    // The video state of work type 5 uses the live config and publicConfig's
                    // liveVersion. Every other case uses the record config and its public version.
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
                    // liveId is set to the chapter's campChapterId.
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
                    KlzzNavigator.fromFragment(H5Fragment.this).toMainPageDefault(800);
                    break;
                case enterHomePage_action://进入h5
                    // Home entry. Once the storage request answers, granted or not, it runs the
                    // device check, update check, parent setting reset, login refresh and push
                    // registration. It then marks hasStarted and recomputes the preclass
                    // whitelist.
                    new RxPermissions(getBaseActivity())
                            .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .observeOn(RxSchedulers.mainThread())
                            .subscribe(new HttpObserver<Permission>() {
                                @Override
                                public void onNext(Permission perm) {
                                    checkDeviceStatus();
                                    AppUpdateHelper.checkUpdate(getBaseActivity(), false);
                                    H5Fragment.navigateToNotifyConfig();
                                    RouterServices.getLoginService().refreshLoginState();
                                    ((RouterService.IPush) ARouter.getInstance().build("/mainpage/pushimpl").navigation()).registerPush();
                                    H5Fragment.this.hasStarted = true;//h5 启动了。
                                    if (AppPrefs.isEyeshield() && com.hjq.permissions.XXPermissions.isGranted(H5Fragment.this.getBaseActivity(), Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                                        ExtraEvent.trackAll(28);
                                    }
                                    // open_txcloud_rtc 1 reports the cloud RTC config; other
                                    // values report the default one.
                                    boolean cloudOpened = (GlobalState.getAppConfig().getModule_config().getOpen_txcloud_rtc().getValue() == 1);
                                    H5Fragment.this.viewModel.reportStudyState(cloudOpened ? RtcConfigProvider.getInstance().getCloudConfig() : RtcConfigProvider.getInstance().getDefaultConfig());

                                    H5Fragment.this.updatePreclassWhitelist();


                                }
                            });

                    break;
                case open_video:
                case en_open_video:

                    // More than one key selects the full option set; a lone videoUrl opens with
                    // fixed flags.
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
                        KlzzNavigator.fromFragment(H5Fragment.this).toCommonVideoAll(qnVideoUrl, hasFull, false, hasClose, needskip, needcontrol, isqnCloudUrl, autoPlay, autoCloseOfFinished, startSecond, true);
                    } else {
                        String qnVideoUrl = JsonUtils.getString(params, "videoUrl");
                        KlzzNavigator.fromFragment(H5Fragment.this).toCommonVideoWithFlags(qnVideoUrl, null, 0, true, true);
                    }
                    break;
                case open_applet:
                    // Launching a mini program needs WeChat; otherwise a toast is shown.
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
                    // A null or JSON-null payload returns; otherwise the first chapter goes to
                    // handleReviewCourse.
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
                    // The service type matters only when the window is first created.
                    int service = params.get("serviceType").getAsInt();
                    EventTracker3.track(37);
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
                    // The percentage uses integer division: speed 45 of 60 gives 75, and 2 of 3
                    // gives 66.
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
                    // prepareStatus 0 arms the star reply, another value disarms it, and an absent
                    // key leaves it unchanged.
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
                    // The text check finds an object-valued playback key in the compact JSON
                    // before the typed parse.
                    if (params.toString().contains("\"playback\":{")) {
                        JsonElement playback = params.get("playback");
                        if (playback != null && !playback.isJsonNull() && playback.isJsonObject()) {
                            JsonObject asJsonObject = playback.getAsJsonObject();

                            PlayBackStatusBean playBackStatusBean = GsonUtils.getGson().fromJson(asJsonObject, PlayBackStatusBean.class);
                            if (playBackStatusBean.getData() != null) {
                                // userFileId 0 or a status below 4 shows the upload dialog instead
                                // of playing. Status 2 shows it, while status 5 with userFileId 8
                                // continues to playback. Cancel sends recordResourceUploadSuccess
                                // to the page.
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

                    // When no upload dialog is shown, the data object becomes the playback course.
                    JsonObject dataJson = params.get("data").getAsJsonObject();
                    CourseAdapterClassBean courseAdapterClassBean1 = GsonUtils.fromJson(dataJson.toString(), CourseAdapterClassBean.class);
                    courseAdapterClassBean1.setStudyInfoData(JsonUtils.getJsonObject(params, "studyInfoData").toString()); //补充h5 需要的 StudyInfoData
                    startPlayback(courseAdapterClassBean1);
                    break;
                case recordCourse_campEnd_evaluation://录播测评
                    JsonObject evaData = params.get("evaData").getAsJsonObject();
                    // newRole, campId and recordCid are copied into evaData before it is used.
                    evaData.addProperty("newRole", JsonUtils.getInt(params, "newRole"));
                    evaData.addProperty("campId", params.get("campId").getAsInt());
                    evaData.addProperty("recordCid", params.get("recordCid").getAsInt());
                    // status 2 opens the courseware through the view model; other values parse and
                    // open the lesson.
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
                    KlzzNavigator.fromFragment(H5Fragment.this).toCourseReport(JsonUtils.getInt(params, "evaluationID"), JsonUtils.getInt(params, "campId"), JsonUtils.getInt(params, "recordCid"));
                    break;
                case recordCourse_campEnd_openReportNew://录播测评全班报告new
                    KlzzNavigator.fromFragment(H5Fragment.this).toCourseReportNew(JsonUtils.getInt(params, "evaluationID"), JsonUtils.getInt(params, "campId"), JsonUtils.getInt(params, "recordCid"), true);
                    break;
                case recordCourse_achievement_center://获奖
                    // newRole 1 opens the new report with the flag set to false; other roles open
                    // the medal report.
                    if (JsonUtils.getInt(params, "newRole") == 1) {
                        KlzzNavigator.fromFragment(H5Fragment.this).toCourseReportNew(JsonUtils.getInt(params, "evaluationID"), JsonUtils.getInt(params, "campId"), JsonUtils.getInt(params, "recordCid"), false);
                    } else {
                        KlzzNavigator.fromFragment(H5Fragment.this).toMedalReport(JsonUtils.getInt(params, "campId"), JsonUtils.getInt(params, "recordCid"));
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
                    showLoading();
                    break;
                case dismiss_loading_animation:
                    dismissLoading();
                    break;
                case feedback_suggestions://打开反馈建议页面
                    // Shows loading, fetches the feedback data for pageKey, and opens the feedback
                    // page. The subscription ends at the activity's ON_DESTROY.
                    showLoading();
                    int haveReply = JsonUtils.getInt(params, "haveReply");
                    String uniqueKey = JsonUtils.getString(params, "pageKey");
                    ApiService.getInstance().getBaseApi()
                            .getFeedback(uniqueKey)
                            .take(1L)
                            .map(HttpResponse::getData)
                            .subscribeOn(RxSchedulers.io())
                            .observeOn(RxSchedulers.mainThread())
                            .take(1L)
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getBaseActivity(), Lifecycle.Event.ON_DESTROY)))
                            .subscribe(new HttpObserver<FeedbackAndSuggestBean>() {
                                @Override
                                public void onNext(FeedbackAndSuggestBean feedbackAndSuggestBean) {
                                    KlzzNavigator.getInstance(getBaseActivity()).toFeedback(feedbackAndSuggestBean, uniqueKey, haveReply == 1);
                                }
                            });

                    break;
                case record_course_report://h5录播课报告
                    JsonObject reportData = JsonUtils.getJsonObject(params, "reportData");
                    int pos = JsonUtils.getInt(params, "position");
                    // reportID is passed on as text.
                    int id = JsonUtils.getInt(params, "reportID");
                    String idString = String.valueOf(id);

                    ((RouterService.IVipCourse) ARouter.getInstance().build("/airecord/courseimpl").navigation()).openH5Page(getBaseActivity(), H5Fragment.this, viewModel, reportData, pos, idString);
                    break;
                case parent_video_course://家长视频课程
                case boutique_video_record_course:

                    JsonArray chapterList1 = JsonUtils.getJsonArray(JsonUtils.getJsonObject(params, "data"), "chapterList");
                    int courseIndexInitialValue = JsonUtils.getInt(params, "courseIndex");
                    // courseIndex must address a chapter. Index 3 with three chapters, or -1, ends
                    // the case silently.
                    if (courseIndexInitialValue < 0 || courseIndexInitialValue >= chapterList1.size()) {
                        break;
                    }
                    // A chapter without a video URL in courseConfig.recordChapterConfig.thisConfig
                    // shows the course loading error dialog.
                    if (com.blankj.utilcode.util.StringUtils.isEmpty(JsonUtils.getString(
                            JsonUtils.getJsonObject(JsonUtils.getJsonObject(JsonUtils.getJsonObject(chapterList1.get(courseIndexInitialValue).getAsJsonObject(), "courseConfig"),
                                    "recordChapterConfig"), "thisConfig"), "videoUrl"))) {
                        new MessageDialog(H5Fragment.this)
                                .setIconResource(DialogDrawables.dialogErrorIcon)
                                .setTitle(R.string.error_course_loading_title)
                                .setMessage(R.string.error_course_loading_message)
                                .setErrorIcon()
                                .setCancelText(null)
                                .setConfirmText(null)
                                .setCancelable(true)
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
                    // Parent video courses open at once without a download; boutique courses
                    // download BOUTIQUE_RECORD first.
                    if (action == ActionType.parent_video_course) {
                        openParentVideoCourse(courseAdapterClassBean2);
                        break;
                    }

                    ArrayList<ResourceConfigBean> dps4 = new ArrayList<>();
                    dps4.addAll(courseAdapterClassBean2.getBuildRecordChapterConfigs());
                    CourseResourceDownloader.downloadCourseWithType(getBaseActivity(), ActionType.boutique_video_record_course, ResourceType.BOUTIQUE_RECORD, courseAdapterClassBean2.getId() + "", courseAdapterClassBean2.getResourceMsg(), dps4, () -> loadBoutiqueConfig(courseAdapterClassBean2), H5Fragment.this);
                    break;
                case eye_protect://护眼ACTION
                case en_eye_protect://护眼ACTION
                    // Devices on certain channels are told the eye protection feature is
                    // unsupported.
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
                    // Without the overlay permission, a dialog leads to the permission request.
                    // When it is granted and eye shield is on, the floating filter shows at the
                    // saved level.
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
                                                permission(Manifest.permission.SYSTEM_ALERT_WINDOW).request(new com.hjq.permissions.OnPermission() {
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
                    // With the permission in place, the parent setting opens.
                    RouterService.IParentSetting notifyConfigService = (RouterService.IParentSetting) ARouter.getInstance().build("/mainpage/notifyconfig").navigation();
                    notifyConfigService.showParentSetting(getBaseActivity());
                    break;
                case device_testing://设备检测
                case en_device_testing:
                    // The speed test is reset before the device speed test starts.
                    SpeedTestManager.reset();
                    SpeedTestManager.startDeviceSpeedTest();
                    ((RouterService.IDevice) ARouter.getInstance().build("/mainpage/deviceimpl").navigation()).openDeviceTest(getBaseActivity());
                    break;
                case homePage_userInfo://完善资料
                    ((RouterService.IUserInfo) ARouter.getInstance().build("/mainpage/filldataimpl").navigation()).openFillData(getBaseActivity(), H5Fragment.this);
                    break;
                case open_classroomAppraise:
                    if (params == null) {
                        LogUtil.logNativeWarn("open_classroomAppraise params == null!");
                        return;
                    }
                    // Three paths. Type present, no liveId, classType 1 and subjectId present
                    // rates by subject, with courseType falling back to type. Any classType other
                    // than 2 rates by liveId. classType 2 or no classType opens CourseScoreDialog.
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
                    // teacherVideoStatus must render as non-empty text, and chapterId -1 is
                    // rejected. loadChapterLevel answers through live-data keys 4 and 5, which end
                    // in handleLittleTeacher.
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
                    // Needs an activity and a connection; otherwise nothing happens.
                    if (context == null || !com.blankj.utilcode.util.NetworkUtils.isConnected()) {
                        break;
                    }
                    // 云朵动画结束后释放 Laya，释放完成再跳转课程页
                    enterCloudAnim(new LottieAnimationActivity.AnimationEndListener() {
                        @Override
                        public void endAnimation() {
                            // Laya is released at the end of the animation. The course route opens
                            // only in the release callback, which first unsubscribes itself.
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
                                            // An interrupted or lost route ends the cloud
                                            // animation; arrival leaves it running.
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

        public void onFlushTopUiSuccess() {

        }

        public void onOpenViewSuccess() {

        }

        public void dismissCloudAnim() {
            // Ends the cloud animation when the page asks for it.
            endCloudAnim(null);
        }
    }

    /**
     * The home page is ready for the first time: from now on isReadyAndVisible() holds while the
     * page is shown (callExitPage clears it again).
     */
    private void onFirstPageReady() {
        isRefreshing = true;
    }

    @Override
    public void callExitPage() {
        // Cleared before the base class exits the page, so isReadyAndVisible turns false.
        isRefreshing = false;
        super.callExitPage();
    }


    @Override
    @SuppressLint("AutoDispose")
    protected void initData2() {
        // Registers the fragment's remaining bus listeners, the login observer and the view-model
        // stream. viewModel is assigned here, so the handlers that use it depend on this having
        // run.
        registerPhotoHomeworkListener();
        EventBus.getInstance()
                .subscribe(this, new EventBus.EventListener<NetworkInfoHolder>() {
                    @Override
                    public void onEvent(NetworkInfoHolder networkInfoHolder) {
                        // Missing network info counts as disconnected.
                        boolean isConnected = false;
                        if (networkInfoHolder.networkInfo != null && networkInfoHolder.networkInfo.isConnected()) {
                            isConnected = true;
                        }
                        NativeSocketController.getInstance().setNetworkStatus(isConnected);
                    }
                });

        EventBus.getInstance()
                .subscribe(this, "wechat_login_key", new EventBus.EventListener<WXLoginBean>() {
                    @Override
                    public void onEvent(WXLoginBean wxLoginBean) {
                        if (wxLoginBean != null && wxLoginBean.getErrCode() == 0) {
                            // Only errCode 0 continues, opening the school page with the code one
                            // second later.
                            ThreadUtils.runOnUiThreadDelayed(() -> KlzzNavigator.fromFragment(H5Fragment.this).toMainPageBySchool(wxLoginBean.getCode()), 1000);
                        }
                    }
                });
        ((RouterService.IApp) ARouter.getInstance().build("/app/mainImpl").navigation()).playCloud(this, new EventBus.EventListener<Boolean>() {
            @Override
            public void onEvent(Boolean isStartCloudAnim) {
                // true starts the cloud animation; false disperses it.
                if (isStartCloudAnim) {
                    enterCloudAnim(null);
                } else {
                    disperseCloudAnimFromEnter();
                }
            }
        });
        registerFinishVideoListener();
        RouterServices.getLoginService().getMyInfoLiveData().observe(this, new Observer<MyInfoBean>() {
            // Starts false, so the first non-null profile uploads local records, and a null after
            // that stops the cleaner. The sequence null, A, A, null uploads once and stops once.
            private boolean loggedIn = false;

            @Override
            public void onChanged(MyInfoBean users) {
                if (loggedIn && users == null) {
                    loggedIn = false;
                    RecordCleaner.stopAll();
                } else if (!loggedIn && users != null) {
                    loggedIn = true;
                    RecordCleaner.uploadLocalRecords();
                }
            }
        });
        presenter = new CoursewareUploader(getBaseActivity());
        viewModel = getViewModel(H5ViewModel.class);
        viewModel.getLiveDataSubject().subscribe(new HttpObserver<LiveDataKey>() {
            @Override
            public void onNext(@NonNull LiveDataKey entity) {
                // Keys 4 and 5 carry little-teacher data, where an optional chapter level supplies
                // level and link type. Key 15 prepares a record course, 12 opens an evaluation
                // lesson, and 2 opens homework or its result. Other keys are ignored.
                if (entity.getKey() == 4 || entity.getKey() == 5) {
                    final JsonObject dataJson = (JsonObject) entity.getValue();
                    if (entity.getData() == null) {
                        handleLittleTeacher("", "", dataJson);
                    } else {
                        final ChapterLevelBean.ListBean dataBean = (ChapterLevelBean.ListBean) entity.getData();
                        String level = dataBean.getLevel();
                        String linkType = dataBean.getLinkType();
                        handleLittleTeacher(level, linkType, dataJson);
                    }
                } else {
                    if (entity.getKey() == 15) {
                        JsonElement originalJson = (JsonElement) entity.getData();
                        CourseAiLessonBean.ListBean currentCourseItem = (CourseAiLessonBean.ListBean) entity.getValue();
                        prepareRecordCourse(originalJson, currentCourseItem);
                    } else if (entity.getKey() == 12) {
                        JsonObject lessonPayload = (JsonObject) entity.getData();
                        int courseType = lessonPayload.get("categoryId").getAsInt();
                        // categoryId 2 skips parseCourseJson, so it leaves the testing state
                        // alone.
                        if (courseType != 2) {
                            parseCourseJson(lessonPayload.toString());
                            showEvaluationLesson(lessonPayload.toString());
                        } else {
                            showEvaluationLesson(lessonPayload.toString());
                        }
                    } else if (entity.getKey() == 2) {
                        HomeWorkDetailBean prev = (HomeWorkDetailBean) entity.getData();
                        prev.reBuildCourseConfig(true);
                        // Without a result value, the homework is downloaded and opened. With one,
                        // the result page opens with the detail's gameUrl copied into it.
                        if (entity.getValue() == null) {
                            final CourseAdapterClassBean adapter = prev.createCourseAdapterBean(true);
                            final List resList = new ArrayList<>();
                            resList.addAll(GlobalState.getLiveItems());
                            resList.addAll(adapter.getBuildLiveChapterConfigs());
                            CourseResourceDownloader.downloadCourseWithType(getBaseActivity(), ActionType.online_homework, ResourceType.COURSES, adapter.getId() + "", adapter.getResourceMsg(),
                                    resList, () -> openHomework(adapter), H5Fragment.this);
                        } else {
                            HomeWorkDetailBean detailBean = (HomeWorkDetailBean) entity.getData();
                            HomeworkResultBean bean = (HomeworkResultBean) entity.getValue();
                            bean.setGameUrl(detailBean.getGameUrl());
                            KlzzNavigator.fromFragment(H5Fragment.this).toHomeworkResult(bean, detailBean);
                        }
                    }
                }
            }

            // Opens the homework detail kept as the adapter's flag; a null flag opens nothing.
            private void openHomework(CourseAdapterClassBean adapter) {
                HomeWorkDetailBean prev = (HomeWorkDetailBean) adapter.getFlag();
                if (prev != null) {
                    KlzzNavigator.fromFragment(H5Fragment.this).toHomeworkDetail(prev, prev.isCleanIndices());
                }
            }

        });
    }

    @Override
    public void onClearStart() {
        showLoading();
    }

    @Override
    protected void initView2() {
        // Binds the views, reports a non-ARM device on each view creation, initializes the feature
        // gate, and starts the cloud animation that leads to initLaya.
        layaLayout = (FrameLayout) findView(R.id.laya_layout);
        logoView = (ImageView) findView(R.id.iv_refresh);
        if (!CpuAbiUtil.isArm()) {
            DeviceStats.setCpuFlag(1);
            StatusEvent.report(3000);//统计非ARM架构的设备
            CrashReporter.report(X86DeviceException.createX86DeviceException("this device cpu is X86 kenel。"));
            LogUtil.logWarn("dev_user", "-----------这是X86的设备");
        }
        FeatureGate.init();
        startProgressAnim();
    }

    @Override
    public ViewModelProvider createModelProvider() {
        return new BaseViewModelProvider(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results hand over their extras as a Bundle, or null when the intent is null.
        handleActivityResult(requestCode, resultCode, data == null ? null : data.getExtras());
    }

    /**
     * Two-second window for the double back press.
     */
    private ClickThrottle backPressGuard = new ClickThrottle(2000);

    @Override
    public boolean onBackPressedSupport() {
        // When backPressGuard.canClick() is true the hint is shown; when it is false the app
        // exits. Both paths return true, so the press is consumed here.
        if (backPressGuard.canClick()) {
            Toast.makeText(getBaseActivity(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            return true;
        }
        AppExit.exitApp();
        return true;
    }

    @Override
    public LayaEventAdapter getLayaCallback() {
        return null;
    }

    @Override
    public void onDestroy() {
        // Releases the uploader and clears pending captures after the base teardown.
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        CaptureUploadManager.getInstance().clear();
    }

    @Override
    protected StageParams createLayaHelper() {
        return null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a reveal of this fragment as top fragment, with a dialog signal present, sets it to
        // true.
        if (loadingLiveData != null && getTopFragment() == this && !hidden) {
            loadingLiveData.setValue(Boolean.TRUE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Interaction is re-enabled on every resume.
        setInteractive(true);
    }

    @Override
    public void onCanExit() {
    }

    @Override
    public void handleBack() {
    }

    @Override
    public void onClearFinished() {
        dismissLoading();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        if (delayedReloadSubject != null) {
            // false is throttled like the visible signal and never triggers a reload.
            delayedReloadSubject.onNext(false);
        }
    }

    @Override
    public void initLaya() {
        super.initLaya();
        // From here on, the delayed reload may post reload requests.
        allowRefresh = false;
    }


}
