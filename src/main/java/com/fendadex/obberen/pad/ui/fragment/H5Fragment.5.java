package com.fendadex.obberen.pad.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.download.ErrorStage;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.download.callback.DownloadListener;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.event2.StatusEvent;
import com.fendadex.obberen.pad.helper2.ClickThrottle;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.ChapterLevelBean;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.CourseAiLessonBean;
import com.fendadex.obberen.pad.bean.H5Message;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.bean.HomeworkResultBean;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.PlayBackInfo;
import com.fendadex.obberen.pad.bean.PlayBean;
import com.fendadex.obberen.pad.bean.WXLoginBean;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.core.event.DeviceStats;
import com.fendadex.obberen.pad.analytics.event.PreviewBridge;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.enums.ActionType;
import com.fendadex.obberen.pad.enums.CourseAdapterType;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.function.h5.H5ViewHandler;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.function.network.NetworkInfoHolder;
import com.fendadex.obberen.pad.http.tool.speed.SpeedTestManager;
import com.fendadex.obberen.pad.helper.FeatureGate;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.course.CourseManager;
import com.fendadex.obberen.pad.recording.RecordCleaner;
import com.fendadex.obberen.pad.pagebean.PlaybackPageData;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.upload.CaptureUploadManager;
import com.fendadex.obberen.pad.upload.CoursewareUploader;
import com.fendadex.obberen.pad.ui.dialog.DownloadProgressDialog;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.helper2.CourseResourceDownloader;
import com.fendadex.obberen.pad.helper2.CpuAbiUtil;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.util.app.AppExit;
import com.fendadex.obberen.pad.utils.crash.CrashReporter;
import com.fendadex.obberen.pad.exception.X86DeviceException;
import com.fendadex.obberen.pad.view_model.H5ViewModel;
import org.obberen.lib.NativeSocketController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class H5Fragment extends KlzzBaseLayaFragment implements CourseResourceDownloader.CacheClearCallback {
    FrameLayout layaLayout;
    ImageView logoView;
    MutableLiveData<Boolean> loadingLiveData;
    private io.reactivex.subjects.PublishSubject<Boolean> delayedReloadSubject;
    private H5ViewModel viewModel;
    public boolean hasStarted = false;
    public boolean awaitingStarResult = false;
    private H5ActionHandler actionHandler = new H5ActionHandler();
    private CoursewareUploader presenter;
    private boolean allowRefresh = true;
    private boolean isEnabled = true;
    private final H5ViewHandler bridgeHelper = new H5ViewHandler(this);
    long downloadSize = 0L;
    private BaseDialog currentDialog;
    private boolean isRefreshing;
    private boolean pendingRefresh = false;
    private boolean pendingReload = false;


    public void startPlayback(final CourseAdapterClassBean courseAdapterClassBean) {
        PlayBackInfo playBackInfo = new PlayBackInfo();
        playBackInfo.setUid(RouterServices.getLoginService().getUid());
        playBackInfo.setCid(courseAdapterClassBean.getRoomId());
        ApiService.getInstance().getRecordApi().getPlaybackInfo(playBackInfo)
                .subscribeOn(RxSchedulers.ioScheduler()).observeOn(RxSchedulers.mainScheduler()).as(H5Fragment.this.autoDispose2()).subscribe(new HttpObserver<HttpResponse<PlayBean>>() {
            @Override
            public void onNext(final HttpResponse<PlayBean> hResponse) {

                SpeedTestManager.updateCdnInfos(hResponse.getData().getCdn());

                // Each playback version gets its own directory (playback dir / uid / course
                // resource id / room id / version), so a new version never reuses older files.
                File file = new File(StorageUtils.getPlaybackDir()
                        + File.separator + RouterServices.getLoginService().getUid()
                        + File.separator + courseAdapterClassBean.getCourseResourceId()
                        + File.separator + courseAdapterClassBean.getRoomId()
                        + File.separator + hResponse.getData().getVersion());
                // Must be set before the download starts so the downloaded files land in this
                // version directory.
                StorageUtils.setCustomRootPath(file.getPath());
                String courseUrl = hResponse.getData().getUrlCourse();
                if (!StorageUtils.isEmptyString(courseUrl)) {
                    // Only strips when the marker is found after index 0, so
                    // "cdn/video/class/a/b/c.zip" becomes "a/b/c.zip", while a URL that starts
                    // with the marker is left whole.
                    if (courseUrl.indexOf("/video/class/") > 0) {
                        courseUrl = courseUrl.substring(courseUrl.indexOf("/video/class/") + "/video/class/".length(), courseUrl.length());
                    }
                }
                // Keeps the directory part with its trailing separator, so "a/b/c.zip" gives
                // "a/b/".
                String path = courseUrl.substring(0, courseUrl.lastIndexOf(File.separator)) + File.separator;
                // Relative path such as "a/b/playback_42/playback_student.json" for room 42; it is
                // resolved against the version directory below.
                GlobalState.currentUrl = path + "playback_" + courseAdapterClassBean.getRoomId() + File.separator + "playback_student.json";
                File playbackFile = new File(file, GlobalState.currentUrl);
                // Only an existing regular file skips the download; a directory with that name
                // still triggers it.
                if (playbackFile.exists() && playbackFile.isFile()) {
                    PlaybackPageData playBackPageData = new PlaybackPageData(courseAdapterClassBean.getTitle(),
                            courseAdapterClassBean.getLiveId() + "",
                            courseAdapterClassBean.getCourseCategory(),
                            courseAdapterClassBean.getCourseStep(), courseAdapterClassBean.getCourseResourceId());

                    playBackPageData.setPlayBean(hResponse.getData());
                    // A value of 1 selects the online playback page; any other value selects the
                    // replay page.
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
                                    // The progress dialog appears only after the resource check
                                    // reports back, not when it is built.
                                    downloadProgressDialog.show();
                                }

                                @Override
                                public void onSuccess(ResourceType resourceType) {
                                    PlaybackPageData playBackPageData = new PlaybackPageData(courseAdapterClassBean.getTitle(),
                                            courseAdapterClassBean.getLiveId() + "",
                                            courseAdapterClassBean.getCourseCategory(),
                                            courseAdapterClassBean.getCourseStep(), courseAdapterClassBean.getCourseResourceId());
                                    playBackPageData.setPlayBean(hResponse.getData());
                                    // Same page choice as on the cached path; both branches must
                                    // be kept in step.
                                    boolean playbackOnline = GlobalState.getAppConfig().getModule_config().getSwitch_playback_online().getValue() == 1;

                                    playBackPageData.setStudyInfoData(courseAdapterClassBean.getStudyInfoData());
                                    if (playbackOnline) {
                                        KlzzNavigator.fromFragment(H5Fragment.this).toPlaybackPage(playBackPageData);
                                    } else {
                                        KlzzNavigator.fromFragment(H5Fragment.this).toReplayPage(playBackPageData);
                                    }

                                    // Dismissed after navigation has been requested.
                                    downloadProgressDialog.dismiss();

                                }

                                @Override
                                public void onCancel() {
                                    downloadProgressDialog.dismiss();
                                }

                                @Override
                                public void onFailed(ResourceType resourceType, ErrorStage errorStage, Throwable e) {
                                    // The failure dialog is built on the UI thread; a true flag
                                    // picks the general tip text, false the network text.
                                    com.blankj.utilcode.util.NetworkUtils.e(b -> ThreadUtils.runOnUiThread(() -> new MessageDialog(H5Fragment.this.getBaseActivity())
                                            .setTitle(StringUtils.getString(R.string.windows_loading_res_fails))
                                            .setMessage(StringUtils.getString(b ? R.string.windows_loading_res_fails_tips : R.string.windows_loading_res_fails_by_net))
                                            .setConfirmText(StringUtils.getString(R.string.common_load_again))
                                            .setOnClickListener(R.id.tv_message_confirm, (dialog, view) -> {
                                                dialog.dismiss();
                                                // Retrying restarts from the playback info request,
                                                // so the CDN list and version are fetched again.
                                                H5Fragment.this.startPlayback(courseAdapterClassBean);
                                            }).show()));
                                    // The progress dialog closes right away, without waiting for
                                    // the failure dialog.
                                    downloadProgressDialog.dismiss();
                                }
                            });
                }


            }
        });
    }


    /**
     * Turns H5 download requests into resource downloads and tells the H5 page when they end.
     */
    private class H5ActionHandler {

        private void onDownloadEvent(ActionType actionType) {
            if (actionType == ActionType.downloadNotNecessaryResource) {
                //下载非必要资源
                H5Message.create("downloadNotNecessaryResourceEnd").send();
                // Size is reported in KB with integer division, e.g. 1536000 bytes gives 1500;
                // spent time is always sent as "0".
                PreviewBridge.track(26, "spent_Time", "0", "Isitsuccessful", "成功", "reason", "", "size", downloadSize / 1024);//下载耗时成功统计
                // Closes the "updates_download" log opened in startResourceDownload; only this
                // branch closes it.
                SlsEventLogger.stop("updates_download").setStatus(1).commit();
            } else if (actionType == ActionType.downloadSubpackage) {
                //下载分包
                H5Message.create("downloadSubpackageEnd").send();
            }
        }

        /**
         * currentDialog must already be set, since it is dismissed before anything else.
         */
        private void startResourceDownload(final List list, final ActionType actionType, BaseDialog dialog, View view) {
            currentDialog.dismiss();
            ArrayList<ResourceConfigBean> resourceConfigs = new ArrayList<>(list.size());
            for (Object obj : list) {
                // Every element must be an AppConfigBean.ResList, otherwise the cast throws.
                AppConfigBean.ResList bean = (AppConfigBean.ResList) obj;
                String resName = bean.getName(); // 资源名称
                String resUrl = bean.getRes_url(); // 资源地址
                String resMd5 = bean.getMd5(); // 资源md5
                String resVersion = bean.getVersion(); // 资源版本
                // An entry that fails the check on url, md5 or version is dropped; the name is not
                // checked.
                if (StringUtils.isEmpty(resUrl) || StringUtils.isEmpty(resMd5) || StringUtils.isEmpty(resVersion)) {
                    continue;
                }
                ResourceConfigBean h5ResourceConfig = new ResourceConfigBean();
                // The name serves as both keys, so two entries with the same name share keys.
                h5ResourceConfig.setDownloadKey(bean.getName());
                h5ResourceConfig.setResourceKey(bean.getName());
                h5ResourceConfig.setUrl(resUrl);
                h5ResourceConfig.setMd5(resMd5);
                if (actionType == ActionType.downloadSubpackage) {
                    h5ResourceConfig.setChapterConfigEnum(ChapterConfigEnum.H5_JS_EXTEND);
                    // The target dir is set only when the path has at least two parts: "h5/game/x"
                    // gives "/game/x", while "h5/" splits to a single part and is left unset.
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

            CourseAdapterClassBean courseAdapter = new CourseAdapterClassBean(CourseAdapterType.EMPTY);
            courseAdapter.setH5ResourceConfigs(resourceConfigs);
            courseAdapter.setResourceMsg("游乐园");

            List items = new ArrayList<>();
            items.addAll(courseAdapter.getH5ResourceConfigs());

            // Size is logged in KB, computed the same way as in the success statistic.
            SlsEventLogger.start("updates_download").put("size", String.valueOf(downloadSize / 1024));//添加日志统计：下载大小！
            // This fragment is the cache clear callback, so onClearStart and onClearFinished show
            // and hide loading around the download.
            CourseResourceDownloader.downloadCourseWithType(getBaseActivity(), actionType, ResourceType.H5, courseAdapter.getId() + "", courseAdapter.getResourceMsg(),
                    items, () -> onDownloadEvent(actionType), H5Fragment.this);
        }

    }

    @Override
    public void callExitPage() {
        // Cleared before the parent exit runs.
        isRefreshing = false;
        super.callExitPage();
    }


    @Override
    @SuppressLint("AutoDispose")
    protected void initData2() {
        registerPhotoHomeworkListener();
        EventBus.get()
                .register(this, new EventBus.EventListener<NetworkInfoHolder>() {
                    @Override
                    public void onEvent(NetworkInfoHolder networkInfoHolder) {
                        boolean isConnected = false;
                        // A null network info counts as disconnected.
                        if (networkInfoHolder.networkInfo != null && networkInfoHolder.networkInfo.isConnected()) {
                            isConnected = true;
                        }
                        NativeSocketController.getInstance().setNetworkStatus(isConnected);
                    }
                });

        EventBus.get()
                .registerWithKey(this, "wechat_login_key", new EventBus.EventListener<WXLoginBean>() {
                    @Override
                    public void onEvent(WXLoginBean wxLoginBean) {
                        if (wxLoginBean != null && wxLoginBean.getErrCode() == 0) {
                            // Only an error code of 0 goes on; navigation waits 1000 ms.
                            ThreadUtils.runOnUiThreadDelayed(() -> KlzzNavigator.fromFragment(H5Fragment.this).toMainPageBySchool(wxLoginBean.getCode()), 1000);
                        }
                    }
                });
        ((RouterService.IApp) ARouter.getInstance().build("/app/mainImpl").navigation()).playCloud(this, new EventBus.EventListener<Boolean>() {
            @Override
            public void onEvent(Boolean isStartCloudAnim) {
                if (isStartCloudAnim) {
                    enterCloudAnim(null);
                } else {
                    disperseCloudAnimFromEnter();
                }
            }
        });
        registerFinishVideoListener();
        RouterServices.getLoginService().getUserInfoLiveData().observe(this, new Observer<MyInfoBean>() {
            // Starts false, so an initial null user does nothing; only login and logout
            // transitions act, and repeated non-null values are ignored.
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
        viewModel.getLiveDataSubject().a(new HttpObserver<LiveDataKey>() {
            @Override
            public void onNext(@NonNull LiveDataKey entity) {
                // Keys 4 and 5 carry a JsonObject in the value and an optional chapter item in the
                // data; with no data, empty level and link type are passed.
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
                        // For key 15 the roles are swapped: data is the JSON, value is the course
                        // item.
                        JsonElement originalJson = (JsonElement) entity.getData();
                        CourseAiLessonBean.ListBean currentCourseItem = (CourseAiLessonBean.ListBean) entity.getValue();
                        prepareRecordCourse(originalJson, currentCourseItem);
                    } else if (entity.getKey() == 12) {
                        JsonObject lessonPayload = (JsonObject) entity.getData();
                        // categoryId must be present; category 2 skips parseCourseJson, while the
                        // others parse before showing.
                        int courseType = lessonPayload.get("categoryId").getAsInt();
                        if (courseType != 2) {
                            parseCourseJson(lessonPayload.toString());
                            showEvaluationLesson(lessonPayload.toString());
                        } else {
                            showEvaluationLesson(lessonPayload.toString());
                        }
                    } else if (entity.getKey() == 2) {
                        HomeWorkDetailBean prev = (HomeWorkDetailBean) entity.getData();
                        prev.reBuildCourseConfig(true);
                        // With no result value, resources are downloaded and the detail opens
                        // afterwards; with a value, the result page opens directly.
                        if (entity.getValue() == null) {
                            final CourseAdapterClassBean adapter = prev.createCourseAdapterBean(true);
                            final List resList = new ArrayList<>();
                            // Live items come first, then the chapter configs built for this
                            // homework.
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

            private void openHomework(CourseAdapterClassBean adapter) {
                // The adapter flag is expected to hold the homework detail; a null flag opens
                // nothing.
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
        layaLayout = (FrameLayout) findView(R.id.laya_layout);
        logoView = (ImageView) findView(R.id.iv_refresh);
        // Non-ARM devices are reported and logged, but startup continues.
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
        // Passes the extras, or null when no intent came back.
        handleActivityResult(requestCode, resultCode, data == null ? null : data.getExtras());
    }

    /**
     * Two back presses within 2000 ms are needed to exit.
     */
    private ClickThrottle backPressGuard = new ClickThrottle(2000);

    @Override
    public boolean onBackPressedSupport() {
        // Always returns true, so the back press never reaches the default handling.
        if (backPressGuard.isFirstPress()) {
            Toast.makeText(getBaseActivity(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            return true;
        }
        AppExit.exitApp();
        return true;
    }

    @Override
    public LayaEventAdapter getLayaView3() {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        // Runs after the presenter is released, even if no presenter was created.
        CaptureUploadManager.getInstance().clear();
    }

    @Override
    protected StageParams createLayaHelper() {
        return null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only when this fragment is on top, being shown, and the LiveData has been set.
        if (loadingLiveData != null && getTopFragment() == this && !hidden) {
            loadingLiveData.setValue(Boolean.TRUE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        hideLoading();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        if (delayedReloadSubject != null) {
            // Emits false whenever the fragment becomes invisible, if the subject exists.
            delayedReloadSubject.onNext(false);
        }
    }

    @Override
    public void initLaya() {
        super.initLaya();
        // Refresh is turned off once Laya has been initialized.
        allowRefresh = false;
    }

}
