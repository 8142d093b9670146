/*
 * Runs the app's startup screen: it fades in the logo, gets privacy consent once, and zips the end
 * of that animation with the app_config request so configuration is applied only after both
 * arrive. A failed request falls back to the cached config, then to the bundled
 * release_app_config.json, and shows a retry dialog only when neither parses. Applying the config
 * sets up CDN, analytics, logging and the ad preload, then compares the required H5 resource
 * versions with the zips bundled in assets. Missing or outdated ones are downloaded, behind a size
 * dialog when needed. Finally it routes to an ad, home, a notify page or the root page and
 * finishes.
 */
package com.fendadex.think.mainpage.splash;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import io.reactivex.subjects.BehaviorSubject;

import io.reactivex.Observable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.XXPermissions;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.base.CommonActivity;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.download.DownloadAction;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.download.manager.DownloadManager;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.rx.rxpermissions.RxPermissions;
import com.fendadex.obberen.pad.helper2.ClickThrottle;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.auth.AuthRefresher;
import com.fendadex.think.mainpage.device.DeviceTipDialog;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.cdn.host.CdnManager;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.BaseLayaActivity;
import com.fendadex.obberen.pad.bean.ADBean;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.EnvironmentBeanDoKV;
import com.fendadex.obberen.pad.bean.H5DiskDataBean;
import com.fendadex.obberen.pad.bean.H5DiskDataBeanDoKV;
import com.fendadex.obberen.pad.bean.LocalResourceBean;
import com.fendadex.obberen.pad.bean.LocalResourceBeanDoKV;
import com.fendadex.obberen.pad.bean.ResourceBean;
import com.fendadex.obberen.pad.bean.ResourceBeanDoKV;
import com.fendadex.obberen.pad.bean.UserBeanDoKV;
import com.fendadex.obberen.pad.bean.request.RequestAppConfig;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.config.VersionHelper;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.analytics.event.PreviewBridge;
import com.fendadex.obberen.pad.core.analytics.mta.MTABridge;
import com.fendadex.obberen.pad.enums.ResourceStatus;
import com.fendadex.obberen.pad.function.log.LogManager;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.AppConfigReader;
import com.fendadex.obberen.pad.helper.ClassReminder;
import com.fendadex.obberen.pad.helper.FloatingTool;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.course.CourseManager;
import com.fendadex.obberen.pad.recording.RecordCleaner;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog2.EnvironmentDialog;
import com.fendadex.obberen.pad.ui.popwin.FloatToast;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.FileTypeUtils;
import com.fendadex.obberen.pad.helper2.NullableValue;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.util.app.AppExit;
import com.fendadex.obberen.pad.bugly.BuglyUtils;
import com.fendadex.obberen.pad.exception.AutoSizeFailedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import layaair.game.LayaInstance;

import me.jessyan.autosize.utils.AutoSizeUtils;

@Route(path = "/mainpage/splash")
public class SplashActivity extends CommonActivity {

    /**
     * Set once the ad has been shown or has failed, so that startHomeOrAd's retry after an ad
     * error goes straight to gotoMain instead of waiting for the ad again.
     */
    private boolean adShown = false;
    /**
     * Assigned in observeLocalResources, which initData calls before startSplash, so it exists
     * before startDown can use it.
     */
    private UpDateResourcesModel updateModel;
    /**
     * Lazily loaded H5 disk data, filled at most once by getH5DiskData; volatile so the
     * double-checked read in that method sees a fully assigned reference.
     */
    private volatile H5DiskDataBean h5DiskDataCache;
    protected boolean resourceUpdating;
    /**
     * Built in startSplash from a BehaviorSubject, so a subscriber that arrives after the fade-in
     * has ended still gets the replayed true; stays null until startSplash runs, and the zip then
     * uses Observable.just(true) instead.
     */
    private Observable<Boolean> startupSubscription;
    /**
     * Created at most once, so later calls to showDownloadSizeDialog do not stack a second dialog;
     * onActivityResult dismisses it when the resource page returns.
     */
    private BaseDialog updateDialog;
    /**
     * Non-null once loadSplashAd has started; it emits the ad only after the ad image has been
     * preloaded, and as a BehaviorSubject it replays that ad to a late subscriber in
     * startHomeOrAd.
     */
    private BehaviorSubject<ADBean> adSubject;
    /**
     * Blocks a second downH5Source run within one second, so the resource comparison and its
     * download flow are not started twice.
     */
    private ClickThrottle downH5Throttle = new ClickThrottle(1000);
    // 保留短时间双击退出程序的功能
    private ClickThrottle exitConfirmTimer = new ClickThrottle(2000);
    protected RxPermissions rxPermissions;

    /**
     * Startup entry point: it logs the start event, then runs layout, views and data in that
     * order, because initData needs the views that initView looks up.
     */
    @Override
    protected void initActivity() {
        // 非任务栈根且由桌面启动时直接关闭当前页面
        if (!isTaskRoot()) {
            // When the task already has an activity below this one and the launcher started it
            // again with MAIN, the page closes at once, so the existing task comes back instead of
            // a second startup.
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        PreviewBridge.endTrack(18, "spent_Time", "0", "Isitsuccessful", "成功", "reason", "");
        SlsEventLogger.createEvent("startup_start")
                .state(1)
                .send();
        initLayout();
        initView();
        initData();
        EventTracker.track(56);
    }

    /**
     * Clears yesterday's crash count before any config is applied, so applyModuleConfig's check of
     * today's count only sees this day's crashes.
     */
    @Override
    @SuppressLint("AutoDispose")
    protected void initData() {
        AppPrefs.clearYesterdayCrashCount();
        rxPermissions = new RxPermissions(this);
        rxPermissions.setLogging(KLConfigs.isDebug());
        // Defaults to true, so the fade-in plays unless getStartIntent asked for no animation.
        boolean isNeedStartAnim = getIntent().getBooleanExtra("params_is_need_start_anim", true);
        ClassReminder.getInstance().suppressed = false;
        // Must run before startSplash, because the config flow can reach startDown, which needs
        // updateModel and the local-resource subscription.
        observeLocalResources();
        startSplash(isNeedStartAnim);
    }

    /**
     * Shows the full version name; in debug builds only, a long press on the logo resets the
     * environment and restarts, and a long press on the elves image opens the environment picker.
     */
    @Override
    protected void initView() {
        TextView tvTitle = findViewById(R.id.tv_versionTitle);
        tvTitle.setText(VersionHelper.getFullVersionName());
        if (KLConfigs.isDebug()) {
            FloatingTool.show();
            View header = findViewById(R.id.iv_wdsw_logo);
            header.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    EnvironmentBeanDoKV.newInstance().remove();// 清除环境
                    ToastHelper.showInfo("已重置环境");
                    EnvironmentDialog.logoutAndRestart();
                    return false;
                }
            });

            // 显示环境选择框----------------------------
            View env = findViewById(R.id.iv_elves);
            env.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new EnvironmentDialog(SplashActivity.this, getSupportFragmentManager()).show();
                    return false;
                }
            });
        }
    }

    /**
     * Requests app_config, and the zip holds the response until the startup animation has emitted
     * as well. Each retry re-subscribes to startupSubscription, which replays true, so its
     * doOnNext steps (cache check, showLogo) run again without waiting for a new animation.
     */
    @LogTag
    private void onGetAppConfigAndPermission() {
        PreviewBridge.startTrack(20, "spent_Time");
        SlsEventLogger.start("start_appconfig_Isitsuccessful");
        LogUtil.logInfo("OkHttp", "app_config获取");
        final RequestAppConfig request = new RequestAppConfig();
        request.setType(2);
        // Tells the server whether the Laya 2.x engine is in use (1) or not (0), along with the
        // current H5 version.
        request.setLayaResList(LayaInstance.isLaya2xVersion() ? 1 : 0);
        request.setH5Version(LayaInstance.getH5UeVersion());
        // 启动动画结束且app_config返回后再处理配置
        Observable.zip(startupSubscription == null ?
                        Observable.just(true) : startupSubscription,
                ApiService.getInstance()
                        .getAicApi()
                        .getAppConfig(request), (aBoolean, jsonObject) -> jsonObject)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose())
                .subscribe(new HttpObserver<JsonObject>() {

                    // Handles a network failure, and also a response without data, which onNext
                    // routes here.
                    @Override
                    public void onError(Throwable e) {
                        LogUtil.logError("OkHttp", "app_config获取失败！！！");
                        SlsEventLogger.stop("start_appconfig_Isitsuccessful")
                                .state(0)
                                .errorType("E2")
                                .errorCode("E20000")
                                .errorMsg(e.getMessage())
                                .send();
                        // 请求失败时使用缓存的配置, 没有缓存则读取内置配置
                        String releaseAppConfig = AppPrefs.getAppConfigRelease();
                        // With no cached config, the bundled asset is read and cached, so the next
                        // failure parses the same text without reading the asset again.
                        if (TextUtils.isEmpty(releaseAppConfig)) {
                            releaseAppConfig = FileTypeUtils.readAsset(
                                    SplashActivity.this, "release_app_config.json");
                            AppPrefs.setAppConfigRelease(releaseAppConfig);
                        }
                        final AppConfigBean config = ((HttpResponse<AppConfigBean>) GsonUtils.fromJson(
                                releaseAppConfig, new TypeToken<
                                        HttpResponse<AppConfigBean>>() {
                                        }.getType()))
                                .getData();
                        // Only when neither the cache nor the asset gives config data does the
                        // user see the retry dialog; retry sends a fresh request through the same
                        // zip.
                        if (config != null) {
                            applyAppConfig(config);
                            return;
                        }
                        showRequestErrorDialog(() -> retry());
                    }

                    private void retry() {
                        onGetAppConfigAndPermission();
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        PreviewBridge.endTrack(20,
                                "spent_Time",
                                "0"
                                , "Isitsuccessful"
                                , "成功"
                                , "reason"
                                , "");
                        SlsEventLogger.stop("start_appconfig_Isitsuccessful")
                                .state(1).send();
                        // The raw response is cached only when it carries data, so the next failed
                        // request falls back to the last good copy.
                        final AppConfigBean appConfigBean = ((HttpResponse<AppConfigBean>) GsonUtils.fromJson(
                                jsonObject.toString(),
                                new TypeToken<HttpResponse<AppConfigBean>>() {
                                }.getType())).getData();
                        // A response that parses but has no data is treated as a failure, so it
                        // never overwrites the last good cached copy.
                        if (appConfigBean == null) {
                            onError(new IllegalStateException("app_config data is null"));
                            return;
                        }
                        AppPrefs.setAppConfigRelease(jsonObject.toString());
                        applyAppConfig(appConfigBean);
                    }
                })
        ;
    }

    private void startGetAppConfig() {
        onGetAppConfigAndPermission();
    }

    /**
     * Records the privacy-policy flag in the H5 disk data before showing the dialog, then waits
     * for the agree_privacy event; only that event stores the consent and starts the config
     * request. onDestroy unregisters this listener.
     */
    private void showPrivacyDialog() {
        savePrivacyPolicyFlag();
        DeviceTipDialog.DialogConfig dialogConfig = new DeviceTipDialog.DialogConfig(
                DeviceUtils2.isPad() ?
                        DeviceTipDialog.PRIVACY_DIALOG : DeviceTipDialog.PRIVACY_PHONE_DIALOG);
        new DeviceTipDialog(getSupportFragmentManager(), this, dialogConfig).show();
        EventBus.getInstance().subscribe(this, "agree_privacy", new EventBus.EventListener<String>() {
            @Override
            public void onEvent(String data) {
                AppPrefs.setAgreePrivacy(true);
                startGetAppConfig();
            }
        });
    }

    /**
     * 提示请求服务器失败弹窗
     */
    private void showRequestErrorDialog(Runnable runnable) {
        new MessageDialog(this)
                .setTitle("请求服务器失败")
                .setMessage("您的网络存在连接异常，是否重试？")
                .setCancelable(false)
                .setAutoDismiss(false)
                .setCloseButtonVisible(true)
                .setCancelText("取消")
                .setConfirmText("重试")
                .setOnClickListener(R.id.iv_dialog_ui_close, (dialog, view) -> closeAndExit(dialog, view))
                .setOnClickListener(R.id.tv_message_cancel, (dialog, view) -> cancelAndExit(dialog, view))
                .setOnClickListener(R.id.tv_message_confirm, (dialog, view) -> {
                    dialog.dismiss();
                    if (runnable != null) {
                        runnable.run();
                    }
                }).show();
    }

    /**
     * Order matters here: GlobalState must hold the config before applyModuleConfig and
     * cleanCourseCache run, because checkAlertDownH5 and cleanCourseCache read the config back
     * from GlobalState rather than from the parameter.
     */
    private void applyAppConfig(AppConfigBean appConfig) {
        CdnManager.init(appConfig);
        AuthRefresher.refreshAuth(null);
        GlobalState.setAppConfig(appConfig);
        appConfig.getUrl_data();
        // Starts the ad request early, so the image can preload while the H5 resources are
        // checked; later calls do nothing once adSubject exists.
        loadSplashAd();
        applyModuleConfig(appConfig);
        cleanCourseCache();
        AppConfigBean.ModuleConfigBean moduleConfig = appConfig.getModule_config();
        if (moduleConfig != null) {
            LogUtil.logNativeInfo("open okDownLoad is is :" + moduleConfig.getOpenOkDownload().getValue());
            DownloadManager.getInstance().setType(moduleConfig.getOpenOkDownload().getValue());
            // The log type falls back to 0 when the module config has no android_log_type entry or
            // no value.
            LogManager.init(NullableValue.of(moduleConfig)
                    .map(AppConfigBean.ModuleConfigBean::getAndroid_log_type)
                    .map(AppConfigBean.IntValueConfig::getValue)
                    .orElseGet(() -> 0));
        } else {
            LogUtil.logNativeWarn("is_support_native_socket getModule_config is null");
        }
    }

    /**
     * Makes both logo views fully opaque; called on the main thread after the startup signal, so
     * the logos show even when no fade-in ran.
     */
    private void showLogo(Boolean aBoolean) {
        try {
            findViewById(R.id.iv_wdsw_logo).setAlpha(1.0f);
            findViewById(R.id.iv_elves).setAlpha(1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the module config into runtime switches and then always goes on to checkAlertDownH5,
     * even when there is no module config.
     */
    private void applyModuleConfig(AppConfigBean appConfig) {
        LogUtil.logNativeInfo("#enter()");
        AppConfigBean.ModuleConfigBean config = appConfig.getModule_config();
        if (config == null) {
            checkAlertDownH5(appConfig);
            return;
        }
        AppConfigBean.IntValueConfig h1024 = config.getHuawei_1024_enable();
        if (h1024 != null) {
            RxSchedulers.setHuawei1024Enabled(h1024.getValue() == 1);
        }
        // Packs the three analytics switches into bit flags: MTA gives 1, BI gives 2, Sensors
        // gives 4. With MTA and Sensors on and BI off, the flags are 1 | 4 = 5.
        int api = config.getMTABuriedPoint_Switch().getValue() == 1 ? 1 : 0;
        api |= config.getBIBuriedPoint_Switch().getValue() == 1 ? 2 : 0;
        api |= config.getSennors_Switch().getValue() == 1 ? 4 : 0;
        MTABridge.setFlags(api);
        final int recordingChannel = config.getRecordingChannel().getValue();
        int path = recordingChannel;
        // After two or more crashes today, the upload bucket is forced to 0 whatever
        // recordingChannel the config gives.
        if (AppPrefs.getTodayCrashCount() >= 2) {
            path = 0;
        }
        RecordCleaner.setUploadBucket(path);
        checkAlertDownH5(appConfig);
    }

    /**
     * 检查是否弹提示框提示用户需要下载h5
     */
    @LogTag
    protected void checkAlertDownH5(AppConfigBean config) {
        PreviewBridge.startTrack(21, "spent_Time");
        SlsEventLogger.start("start_h5_resource_head");
        final AppConfigBean.ModuleConfigBean moduleConfig = config.getModule_config();
        final AppConfigBean.IntValueConfig androidDownloadH5Alert = moduleConfig == null ? null : moduleConfig.getAndroid_downloadH5_alert();
        // A present alert setting other than 1 skips the download check and hands the work
        // straight to LocalResourceViewModel with the first flag true; its result comes back
        // through observeLocalResources.
        if (androidDownloadH5Alert != null &&
                androidDownloadH5Alert.getValue() != 1) {
            getViewModel(LocalResourceViewModel.class).applyLocalResources(true, null, null, null);
        } else {
            if (moduleConfig == null) {
                downH5Source();
                return;
            }
            GlobalState.getAppConfig().getModule_config().getOpen_h5().setValue(1);
            if (GlobalState.getAppConfig().getModule_config().getOpen_h5().getValue() == 1) {
                downH5Source();
                return;
            }
            GlobalState.setLoading(false);
            startHomeOrAd(false);
        }
    }

    @LogTag
    private void downH5Source() {
        // Besides the one-second throttle, this marks the global loading state before anything is
        // compared.
        if (!downH5Throttle.canClick()) {
            return;
        }
        // 如果H5目录不存在或者为空（存在空目录），则认为h5资源被清理掉
        File h5File = new File(StorageUtils.getH5Dir());
        // An H5 directory that is missing, or holds only dot-prefixed entries, counts as wiped, so
        // the stored H5 records are cleared and later status checks do not treat those resources
        // as present.
        if (!h5File.exists() || (h5File.exists() && h5File.listFiles((dir, name) ->
                !name.startsWith(".")).length == 0)) {
            ResourceBean resourceBean = ResourceBeanDoKV.newInstance().getResourceBean();
            if (resourceBean == null) {
                resourceBean = new ResourceBean();
            }
            resourceBean.cleanH5();
            ResourceBeanDoKV.newInstance().setResourceBean(resourceBean);
        }
        GlobalState.setLoading(true);
        if (GlobalState.getAppConfig() == null) {
            return;
        }
        ArrayList<ResourceConfigBean> resourceConfigList = GlobalState.getAppConfig().getResourceConfigLists();
        // With no resources required by the config, startup goes straight to the forced home path.
        if (resourceConfigList == null ||
                resourceConfigList.size() == 0) {
            startHomeOrAd(true);
            return;
        }
        LocalResourceBean localResourceBean = LocalResourceBeanDoKV.newInstance().getLocalResourceBean();
        if (localResourceBean == null) {
            localResourceBean = new LocalResourceBean();
            LocalResourceBeanDoKV.newInstance().setLocalResourceBean(localResourceBean);
        }
        ArrayList<ResourceConfigBean> remainResConfigList = new ArrayList<>();
        ArrayList<String> fileList = null;
        // Takes the first four underscore-separated segments of a version. For example, version
        // a_b_c_d_e matches a_b_c_d, and the code then looks for a_b_c_d.zip among the bundled
        // h5_resource assets.
        Pattern pattern = Pattern.compile("([^_]+_){3}[^_]+");
        String[] filenames;
        try {
            filenames = getAssets().list("h5_resource");
            final List<String> asList = Arrays.asList(filenames);
            LogUtil.logInfo("h5_resource", "---" + asList.toString());
            Log.i("h5_resource", "---" + asList.toString());
            for (ResourceConfigBean resourceConfig : resourceConfigList) {
                final String version = resourceConfig.getVersion();
                final Matcher matcher = pattern.matcher(version);
                // Versions with a bundled zip are collected for local unpacking; every other
                // version stays in remainResConfigList for download.
                if (matcher.find() && asList.contains(matcher.group(0) + ".zip")) {
                    // 内置资源中存在对应版本的压缩包
                    if (fileList == null) {
                        fileList = new ArrayList<>();
                    }
                    fileList.add(matcher.group(0) + ".zip");
                } else {
                    remainResConfigList.add(resourceConfig);
                }
            }
            // With no bundled match, remainResConfigList holds every config, so the whole list is
            // downloaded. Otherwise LocalResourceViewModel unpacks the zips and gets a flag that
            // is true when all versions were bundled.
            if (fileList == null || fileList.isEmpty()) {
                startDown(remainResConfigList);
            } else {
                getViewModel(LocalResourceViewModel.class).applyLocalResources(
                        remainResConfigList.size() == 0, fileList,
                        remainResConfigList, resourceConfigList);
            }
        } catch (IOException e) {
            LogUtil.logNativeError("资源对比出错", e);
            startDown(resourceConfigList);
        }
    }

    @LogTag
    private void startDown(List<ResourceConfigBean> resourceConfigBeanList) {
        // Clears the stored local resource list before the statuses are checked against the H5
        // directory.
        LocalResourceBeanDoKV.newInstance().getLocalResourceBean().getLocalResourceList().clear();
        List<AppConfigBean.ResList> downListEntity = null;
        if (resourceConfigBeanList != null) {
            downListEntity = new ArrayList<>();
            for (ResourceConfigBean resourceConfigBean : resourceConfigBeanList) {
                DownloadAction downAction = CourseManager.getInstance().toResource(StorageUtils.getH5Dir(),
                        resourceConfigBean);
                downAction.setConfig(resourceConfigBean);
                if (CourseManager.getInstance().getResourceStatus(downAction)
                        != ResourceStatus.NEWEST) {
                    final AppConfigBean.ResList item = new AppConfigBean.ResList();
                    item.setName(resourceConfigBean.getDownloadKey());
                    item.setMd5(resourceConfigBean.getMd5());
                    item.setRes_url(resourceConfigBean.getUrl());
                    item.setVersion(resourceConfigBean.getVersion());
                    item.setRes_type(1);
                    downListEntity.add(item);
                }
            }
        }
        if (downListEntity == null || downListEntity.size() == 0) {
            startHomeOrAd(true);
            return;
        }
        resourceUpdating = false;
        List<AppConfigBean.ResList> finalDownListEntity = downListEntity;
        updateModel.startResourceUpdate(downListEntity)
                .result()
                .observe(this,
                        result -> showDownloadSizeDialog(finalDownListEntity, result));
    }

    /**
     * The result is treated as a byte count and the limit as megabytes, both compared in whole
     * megabytes. With a 50 MB limit, 52,428,800 bytes (50 MB) and even 52,953,088 bytes (50.5 MB,
     * truncated to 50) download without asking. A negative limit always shows the dialog.
     */
    private void showDownloadSizeDialog(List<AppConfigBean.ResList> downListEntity,
                                        Long result) {
        int sizeLimit = AppConfigReader.getH5UpdateAlertSizeLimit();// 单位为MB
        // 不超过配置的限制值直接下载
        if (sizeLimit >= 0 && result / 1024 / 1024 <= sizeLimit) {
            KlzzNavigator.getInstance(SplashActivity.this)
                    .toMainPageResources(
                            new ArrayList<>(downListEntity),
                            result, -1,
                            11);
            return;
        }
        // 提示弹窗逻辑
        String size = StorageUtils.formatFileSize(result);
        SpannableStringBuilder tempagrameTitle = new SpannableStringBuilder(StringUtils.getString(R.string.download_check_update_tips));
        tempagrameTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, tempagrameTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        String tempagram_update_message = StringUtils.getString(R.string.download_check_update_msg, size);
        SpannableStringBuilder tempagramUpdateMessage = new SpannableStringBuilder(tempagram_update_message);
        AbsoluteSizeSpan fontSize = new AbsoluteSizeSpan(AutoSizeUtils.dp2px(this, 20));
        // The colour and the 20dp size both apply from the first line break of the message to its
        // end, which sets the formatted size apart from the opening text.
        tempagramUpdateMessage.setSpan(new ForegroundColorSpan(ColorUtils.getColor(R.color.text_necessity)),
                tempagram_update_message.indexOf("\n"),
                tempagram_update_message.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tempagramUpdateMessage.setSpan(fontSize, tempagram_update_message.indexOf("\n"),
                tempagram_update_message.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        if (updateDialog == null) {
            updateDialog = new MessageDialog(SplashActivity.this)
                    .setTitle(tempagrameTitle)
                    .setMessage(tempagramUpdateMessage)
                    .setCancelText(null)
                    .setCancelable(false)
                    .setAutoDismiss(false)
                    .setCloseButtonVisible(true)
                    .setConfirmText(StringUtils.getString(R.string.download_update_res))
                    .setOnClickListener(R.id.iv_dialog_ui_close, (dialog,
                                                                    view) -> onUpdateDialogCancel(dialog, view))
                    .setOnClickListener(R.id.tv_message_confirm, (dialog,
                                                                    view) -> startDownloadOnConfirm(downListEntity, result, dialog, view))
                    .show();
        }
    }

    /**
     * Closing the update dialog only finishes this page; unlike the retry dialog's buttons, it
     * does not exit the app.
     */
    private void onUpdateDialogCancel(BaseDialog dialog, View view) {
        dialog.dismiss();
        finish();
    }

    private void closeAndExit(BaseDialog dialog, View view) {
        dialog.dismiss();
        finish();
        AppExit.exitApp();
    }

    private void cancelAndExit(BaseDialog dialog, View view) {
        dialog.dismiss();
        finish();
        AppExit.exitApp();
    }

    /**
     * Confirming opens the resource download page with the same arguments as the under-limit path
     * in showDownloadSizeDialog.
     */
    private void startDownloadOnConfirm(List<AppConfigBean.ResList> downListEntity,
                                        Long result,
                                        BaseDialog dialog, View view) {
        dialog.dismiss();
        KlzzNavigator.getInstance(SplashActivity.this)
                .toMainPageResources(
                        new ArrayList<>(downListEntity),
                        result, -1,
                        11
                );
    }

    /**
     * Marks the app ready, then waits up to eight seconds for the preloaded ad. Whether the ad
     * request or its image fails, or no ad arrives in time (for example, an ad with an empty image
     * URL never emits), onError sets adShown and calls this method again, which then takes
     * gotoMain.
     */
    protected void startHomeOrAd(boolean isForceHome) {
        GlobalState.ready = true;
        PreviewBridge.startTrack(23, "spent_Time");
        SlsEventLogger.start("startup_h5_loadurl");
        ClassReminder.getInstance().cancelCountdown(true);
        if (adSubject != null && !adShown) {
            adSubject.observeOn(RxSchedulers.mainThread())
                    .timeout(8, TimeUnit.SECONDS)
                    .as(autoDispose())
                    .subscribe(new HttpResponseObserver<ADBean>() {
                        @Override
                        public void onNext(ADBean adBean) {
                            // Opens the ad page and does not finish this page; onActivityResult
                            // goes on to home when the ad page returns.
                            adShown = true;
                            KlzzNavigator.getInstance(SplashActivity.this).toMainPageData(adBean.getBootAd().getUrl(),
                                    adBean.getBootAd().getOpenUrl(), StringUtils.null2Length0(adBean.getBootAd().getTitle()), adBean.getBootAd().getDuration(), 12);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            LogUtil.logNativeError("广告Banner", e);
                            if (!adShown) {
                                adShown = true;
                                startHomeOrAd(isForceHome);
                            }
                        }
                    });
        } else {
            gotoMain(isForceHome);
        }
    }

    /**
     * A forced call always opens the home container. Otherwise a logged-in user with sex 3 goes to
     * the notify page and other logged-in users go home, while a user who is not logged in goes to
     * the root page. Each path finishes this page.
     */
    protected void gotoMain(boolean isForceHome) {
        if (isForceHome) {
            ClassReminder.getInstance().cancelCountdown(true);
            KlzzNavigator.getInstance(this).toContainerHome();
            finish();
            return;
        }
        if (RouterServices.getLoginService().isLoggedIn()) {//已经登录
            boolean isBinding46 = UserBeanDoKV.newInstance().getData().getSex() == 3;
            if (isBinding46) {
                KlzzNavigator.getInstance(this).toMainPageNotify(0);
            } else {
                KlzzNavigator.getInstance(this).toContainerHome();
            }
        } else {
            KlzzNavigator.getInstance(this).toMainPageRoot();
        }
        finish();
    }

    @SuppressLint("AutoDispose")
    private void startSplash(boolean isNeedStartAnim) {
        BehaviorSubject<Boolean> startObserver = BehaviorSubject.create();
        startupSubscription = startObserver
                .observeOn(RxSchedulers.io())
                .doOnNext(b1 -> {// 当前版本第一次启动，清除图片磁盘缓存
                    if (AppPrefs.isFirstStartOfVersion()) {
                        Glide.get(Utils.getApp()).clearDiskCache();
                    }
                })
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .doOnNext(this::showLogo);
        if (isNeedStartAnim) {
            fadeInView(R.id.iv_elves, null);
            fadeInView(R.id.iv_wdsw_logo, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the logo's fade-in emits the startup signal; the elves fade-in passes
                    // no listener.
                    startObserver.onNext(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            // Without animation, the signal is emitted at once, and the BehaviorSubject keeps it
            // for the zip that subscribes later.
            startObserver.onNext(true);
        }
        // 只要选择护眼, 设置开启悬浮框
        if (AppPrefs.isEyeshield()) {
            if (XXPermissions.isGranted(this, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                LogUtil.logCourse("进入护眼模式");
                FloatToast.getInstance(getApplication()).setBackgroundIndex(AppPrefs.getEyeshieldLevel()).show();
            }
        }
        if (RouterServices.getLoginService().isLoggedIn()) {
            PageEvent.trackEventLast(1);
        }
        if (AppPrefs.isAgreePrivacy()) {//已经同意隐私协议
            startGetAppConfig();
        } else {//未同意则弹出隐私弹框
            showPrivacyDialog();
        }
    }

    /**
     * Writes is_privacy_policy = 1 only if no value is stored yet, so an existing value is never
     * overwritten.
     */
    private void savePrivacyPolicyFlag() {
        H5DiskDataBean h5DiskDataBean = getH5DiskData();
        if (h5DiskDataBean == null) {
            h5DiskDataBean = new H5DiskDataBean();
        }
        if (h5DiskDataBean.getH5Value("is_privacy_policy") == null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("is_privacy_policy", 1);
            h5DiskDataBean.saveValue("is_privacy_policy", jsonObject);
            H5DiskDataBeanDoKV.newInstance().setH5DiskDataBean(h5DiskDataBean);
        }
    }

    /**
     * Double-checked lazy load: only the first call reads from storage, under a lock on
     * BaseLayaActivity.class, and later calls return the cached object.
     */
    private H5DiskDataBean getH5DiskData() {
        if (h5DiskDataCache == null)
            synchronized (BaseLayaActivity.class) {
                if (h5DiskDataCache == null) {
                    h5DiskDataCache = H5DiskDataBeanDoKV.newInstance().getH5DiskDataBean();
                }
            }
        return h5DiskDataCache;
    }

    /**
     * Requests ad data and preloads the ad image with Glide. The ad goes to adSubject only when
     * the image is ready, and a failed request or image load is passed on as an error.
     */
    protected void loadSplashAd() {
        // 如果已经加载过, 那么return
        if (adSubject != null) {
            return;
        }
        adSubject = BehaviorSubject.create();
        ApiService.getInstance().getBaseApi()
                .getAdData(getScreenRatioType())
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.io())
                .as(autoDispose())
                .subscribe(new HttpResponseObserver<HttpResponse<ADBean>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        adSubject.onError(e);
                    }

                    @Override
                    public void onNext(HttpResponse<ADBean> response) {
                        // 拉取广告成功，预加载广告图片
                        final ADBean adB = response.getData();
                        // When the boot ad has an empty image URL, adSubject never emits, and
                        // startHomeOrAd gives up after its eight-second timeout.
                        if (!TextUtils.isEmpty(adB.getBootAd().getUrl())) {
                            Glide.with(SplashActivity.this)
                                    .load(adB.getBootAd().getUrl())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            adSubject.onNext(adB);
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            if (e != null) {
                                                adSubject.onError(e);
                                            } else {
                                                adSubject.onError(
                                                        new Throwable("图片读取错误!"));
                                            }
                                            return false;
                                        }
                                    })
                                    .preload();
                        }
                    }
                });
    }

    /**
     * 监听本地资源检查结果并开始资源更新
     */
    protected void observeLocalResources() {
        updateModel = getViewModel(UpDateResourcesModel.class);
        getViewModel(LocalResourceViewModel.class)
                .getResultSubject()
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose())
                .subscribe(new HttpObserver<List<ResourceConfigBean>>() {
                    @Override
                    public void onNext(List<ResourceConfigBean> resourceConfigBeans) {
                        startDown(resourceConfigBeans);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back press is consumed here. The first press the timer allows shows the toast, and
        // a press the timer rejects exits the app, so two presses within two seconds exit.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (exitConfirmTimer.canClick()) {
                Toast.makeText(this,
                        "再按一次退出程序", Toast.LENGTH_SHORT).show();
            } else {
                AppExit.exitApp();
            }
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FloatingTool.show();
        // Code 11 comes back from the resource download page: the update dialog is dismissed,
        // success goes to the forced home path, cancel finishes this page, and other result codes
        // do nothing. Code 12 comes back from the ad page and always goes home.
        if (requestCode == 11) {
            BaseDialog dialog = updateDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            if (resultCode == RESULT_OK) {
                startHomeOrAd(true);
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == 12) {
            startHomeOrAd(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the agree_privacy listener registered by showPrivacyDialog.
        EventBus.getInstance().unregister(this);
    }

    @SuppressLint({"AutoDispose", "CheckResult"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports an AutoSize adaptation failure through Bugly; the callback is set before
        // super.onCreate runs.
        setOnAutoSizeCompatFailCallback(() -> {
            BuglyUtils.postException(AutoSizeFailedException.createAutoSizeFailed());
        });
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the intent for relaunching this page; initData reads the extra, and when it is
     * missing the animation plays.
     */
    public static Intent getStartIntent(boolean isNeedStartAnim) {
        Intent intent = new Intent(Utils.getApp(), SplashActivity.class);
        intent.putExtra("params_is_need_start_anim", isNeedStartAnim);
        return intent;
    }

    /**
     * 清理课程数据
     */
    private void cleanCourseCache() {
        // Runs only when the config's cleanCourseCache value is 1 and the current version has not
        // done the clear yet. If no ResourceBean is stored, the flag stays unset and the check
        // repeats on the next start.
        if (GlobalState.getAppConfig().getModule_config() != null
                && GlobalState.getAppConfig().getModule_config().getCleanCourseCache().getValue() == 1
                && !AppPrefs.isOneClearResourceVersionCurrent()) {
            ResourceBean resourceBean = ResourceBeanDoKV.newInstance().getResourceBean();
            if (resourceBean != null) {
                // All five record and live config maps are cleared and saved before the flag is
                // set, so the clear happens at most once per version.
                resourceBean.getPublicRecordConfigMap().clear();
                resourceBean.getCourseRecordConfigMap().clear();
                resourceBean.getCourseRecordLibsConfigMap().clear();
                resourceBean.getPublicLiveConfigMap().clear();
                resourceBean.getCourseLiveConfigMap().clear();
                ResourceBeanDoKV.newInstance().setResourceBean(resourceBean);
                AppPrefs.setOneClearResourceVersion();
            }
        }
    }

    private int getScreenRatioType() {
        int result = 0;
        Point screenSize = DeviceUtils2.getScreenSize();
        // Without a screen size, the ad request is sent with type 0.
        if (screenSize == null) {
            return result;
        }
        float dmRatio = (float) Math.max(screenSize.x, screenSize.y) / (float) Math.min(screenSize.x,
                screenSize.y);
        float diff16To9 = Math.abs(1 - dmRatio / (16.0f / 9));
        float diff4To3 = Math.abs(1 - dmRatio / (4.0f / 3));
        int compare = diff16To9 > diff4To3 ? 1 : diff16To9 == diff4To3 ? 0 : -1;
        result = 2;
        return result;
    }

    /**
     * Fades a view from transparent to opaque over 500 ms. When the view is missing, the
     * listener's end callback runs at once with null, so the startup signal that depends on it is
     * still sent.
     */
    private void fadeInView(int resId, Animator.AnimatorListener listener) {
        View view = findViewById(resId);
        if (view == null) {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }
        view.setAlpha(0f);
        ViewPropertyAnimator animator = this.findViewById(resId)
                .animate()
                .alpha(1f)
                .setDuration(500);
        if (listener != null) {
            animator.setListener(listener);
        }
        animator.start();
    }
}
