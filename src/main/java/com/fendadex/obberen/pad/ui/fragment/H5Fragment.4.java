package com.fendadex.obberen.pad.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.reactive.bus.AppEventBus;
import com.fendadex.common.rx.rxpermissions.Permission;
import com.fendadex.common.rx.rxpermissions.RxPermissions;
import com.fendadex.js.JSInterface;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.analytics.event.PreviewBridge;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.base.LayaManageActivity;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.CourseAiLessonBean;
import com.fendadex.obberen.pad.bean.CourseAiRecordBean;
import com.fendadex.obberen.pad.bean.CourseMainBean;
import com.fendadex.obberen.pad.bean.H5UrlBeanDoKV;
import com.fendadex.obberen.pad.bean.NewAIRecordBean;
import com.fendadex.obberen.pad.bean.VipCourseConfigBean;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.course.RecordPaths;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.helper2.CourseResourceDownloader;
import com.fendadex.obberen.pad.helper2.chapter.ChapterConfigBuilder;
import com.fendadex.obberen.pad.enums.ActionType;
import com.fendadex.obberen.pad.function.h5.H5EventHandler;
import com.fendadex.obberen.pad.function.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Laya 中心
 */
public class H5Fragment extends KlzzBaseLayaFragment implements CourseResourceDownloader.CacheClearCallback {

    FrameLayout layaLayout;
    private boolean isRefreshing;
    private H5Fragment.H5ActionHandler actionHandler = new H5Fragment.H5ActionHandler();
    public boolean awaitingStarResult = false;
    public boolean awaitingExerciseResult = false;
    private io.reactivex.subjects.PublishSubject<Boolean> delayedReloadSubject;
    private final H5EventHandler courseHandler = new H5EventHandler(this);

    boolean isSynced = false;

    /**
     * Reads recordChapterConfig.thisConfig and registers the optional shared packages. It then
     * fills the class bean's record paths and the course resource config before starting the
     * repair download.
     */
    private void prepareRecordCourse(JsonElement thisConfig, CourseAiLessonBean.ListBean courseReview) {
        AppLog.verbose("ai_lesson_view thisConfig is " + thisConfig);

        try {
            CourseAdapterClassBean classBean = courseReview.getCourseAdapterClassBean();

            JsonObject thisConfigObj = thisConfig.getAsJsonObject().getAsJsonObject("recordChapterConfig").getAsJsonObject("thisConfig");
            String publicVersion = "";
            // publicVersion stays empty when the key is absent, so the target dirs below start
            // with just the separator, e.g. "/" instead of "/2.1".
            if (thisConfigObj.toString().contains("publicVersion")) {
                publicVersion = thisConfigObj.get("publicVersion").getAsString();
            }

            {
                // Each of the three optional packages is registered in GlobalState under its own
                // fixed name, in a dir named after publicVersion. A JSON null value is skipped.
                if (thisConfigObj.toString().contains("courseSdk") && !thisConfigObj.getAsJsonObject("courseSdk").isJsonNull()) {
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

                if (thisConfigObj.toString().contains("courseShare") && !thisConfigObj.getAsJsonObject("courseShare").isJsonNull()) {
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

                if (thisConfigObj.toString().contains("courseVersion") && !thisConfigObj.getAsJsonObject("courseVersion").isJsonNull()) {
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

            // url and version are required. If either is missing, the exception is caught below,
            // reported, and downloadRepairRecord never runs.
            String url = thisConfigObj.get("url").getAsString();
            String version = thisConfigObj.get("version").getAsString();

            String recordPathDirs = RecordPaths.buildFilePath(url, version);
            AppLog.verbose("recordPathDirs is " + recordPathDirs);
            classBean.setRecordPathDirs(recordPathDirs);
            classBean.setRelationId(courseReview.getRemedialTeachChapterId());
            classBean.setChapterName(courseReview.getChapterName());
            // Falls back to the record version when no publicVersion is given, unlike the target
            // dirs, which then use an empty segment.
            classBean.setPublicVersion(
                thisConfigObj.toString().contains("publicVersion")
                    ? thisConfigObj.get("publicVersion").getAsString()
                    : version
            );

            {
                //组成录屏配置
                ArrayList<ResourceConfigBean> recordChapterConfigs = classBean.getBuildRecordChapterConfigs();

                ResourceConfigBean resourceConfigBean = new ResourceConfigBean();
                resourceConfigBean.setResourceName("courseResource");
                resourceConfigBean.setUrl(url);
                resourceConfigBean.setMd5(thisConfigObj.get("md5").getAsString());
                resourceConfigBean.setVersion(version);
                // The same remedial game url serves as both the download key and the resource key.
                resourceConfigBean.setDownloadKey(classBean.getRemedialGameUrl());
                resourceConfigBean.setResourceKey(classBean.getRemedialGameUrl());
                resourceConfigBean.setChapterConfigEnum(ChapterConfigEnum.COURSE_RECORD);
                // For example, publicVersion "2.1" gives "/2.1" followed by
                // RecordPaths.getRecordDirPath(url).
                resourceConfigBean.setTargetDir(File.separator + publicVersion + RecordPaths.getRecordDirPath(url));

                recordChapterConfigs.add(resourceConfigBean);
                classBean.setChapterConfigs(false, recordChapterConfigs);
            }

            downloadRepairRecord(classBean);
        } catch (Exception e) {
            // Every parse or lookup failure in this method ends here, so a malformed config fails
            // quietly apart from the report.
            ApiException.report(e);
        }
    }

    @LogTag
    private void handleAiRecordData(JsonObject jsonObject) {
        if (jsonObject == null || jsonObject.isJsonNull()) {
            ToastHelper.showResId(R.string.common_not_found_resource);
            return;
        }
        // A response without a "data" object shows the same not-found toast as a null response.
        JsonElement aiRecordJson = jsonObject.getAsJsonObject("data");
        if (aiRecordJson == null || aiRecordJson.isJsonNull()) {
            ToastHelper.showResId(R.string.common_not_found_resource);
            return;
        }

        NewAIRecordBean data = com.blankj.utilcode.util.GsonUtils.getGson().fromJson(aiRecordJson, NewAIRecordBean.class);
        List<ResourceConfigBean> aiLessonViewConfigs = ChapterConfigBuilder.build(
            data.getCourseResourceId(),
            data.getCourseConfig().getRecordChapterConfig()
        );

        showAiLessonView(data, aiLessonViewConfigs);
    }

    private void registerFinishVideoListener() {
        // Each finish_h5_video_key event, observed on the main scheduler, is forwarded to JS as a
        // finish_play action.
        AppEventBus.getInstance()
            .observe(this, "finish_h5_video_key", RxSchedulers.main(), new AppEventBus.EventListener<String>() {
                @Override
                public void onEvent(String data) {
                    JsonObject object = new JsonObject();
                    object.addProperty("action", "finish_play");
                    object.addProperty("msgid", "msgid1");
                    JsonObject payload = new JsonObject();
                    object.add("data", payload);

                    // The payload is always an empty object, with the fixed msgid "msgid1".
                    JSInterface.nativeCallJSB64(object.toString());
                }
            });
    }

    @SuppressLint("AutoDispose")
    public void requestCameraAndOpenRecord(CourseAdapterClassBean courseReview) {
        RxPermissions rxPermissions = new RxPermissions(getBaseActivity());
        rxPermissions.requestEachCombined(Manifest.permission.CAMERA)
            .observeOn(RxSchedulers.main())
            .subscribe(new HttpObserver<Permission>() {

                @Override
                public void onNext(Permission permission) {
                    // A denied camera permission only logs and shows a toast; the download and the
                    // course still go ahead.
                    if (!permission.granted) {//没有开摄像
                        LogUtil.logError("ai record download", "用户没有开启摄像！！");
                        ToastUtils.showLong("需要开启摄像头权限，才能使用完整功能！！！");
                    }

                    ArrayList<ResourceConfigBean> list = new ArrayList<>();
                    // Work type 5 takes the live path: the shared live items go first, then the
                    // chapter's live configs. Any other type uses the record configs alone. The
                    // action and resource types below follow the same test.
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
                            KlzzNavigator.fromFragment(H5Fragment.this).openRecordCourse(courseReviewBean);
                            // Set only after navigation is requested from the download callback.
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

        // Each return to visibility pushes true into the subject, but only once it has been
        // created.
        if (delayedReloadSubject != null) {
            delayedReloadSubject.onNext(true);
        }
    }

    /**
     * Downloads the shared live items plus the review's live configs, then opens the review page.
     */
    public void openCourseWare(ActionType action, CourseAdapterClassBean review) {
        ArrayList<ResourceConfigBean> list = new ArrayList<>();
        // Shared live items are queued before the chapter's own live configs, the same order used
        // for work type 5.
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

    /**
     * Requires object.data.chapterList. The review type decides between the live resources (1 or
     * 2) and the record resources before the chapter starts.
     */
    public void openReviewCourseWare(ActionType action, JsonObject object) {
        JsonObject objectData = object.getAsJsonObject("data");
        JsonArray chapterList = objectData.get("chapterList").getAsJsonArray();
        // An empty chapter list stops here with a toast, before any bean is built.
        if (chapterList.isJsonNull() || chapterList.size() <= 0) {
            ToastHelper.showResId(R.string.common_not_found_resource);
            return;
        }
        JsonObject chapterConfig = chapterList.get(0).getAsJsonObject();
        String courseResourceId = JsonUtils.getString(chapterConfig, "gameUrl");
        // The first chapter's gameUrl serves as the course resource id. Without it nothing is
        // downloaded.
        if (TextUtils.isEmpty(courseResourceId)) {
            ToastHelper.showResId(R.string.common_not_found_resource);
            return;
        }

        CourseAiRecordBean tempRecord = com.blankj.utilcode.util.GsonUtils.getGson().fromJson(objectData, CourseAiRecordBean.class);
        // Only the first chapter is used; any further entries are ignored.
        CourseAiRecordBean.ChapterListBean aiRecord = tempRecord.getChapterList().get(0);
        CourseAdapterClassBean courseReview = aiRecord.getCourseAdapterClassBean(courseResourceId);
        courseReview.setCourseResourceId(courseResourceId);
        courseReview.setChapterName(JsonUtils.getString(chapterConfig, "chapterName"));
        courseReview.setUnitID(JsonUtils.getInt(chapterConfig, "UnitID"));
        courseReview.setUnitName(JsonUtils.getString(chapterConfig, "UnitName"));
        courseReview.setCourseCategory(JsonUtils.getString(chapterConfig, "courseCategory"));
        courseReview.setCampId(tempRecord.getCampId());
        courseReview.setRelationId(aiRecord.getRelationId());

        int reviewType = JsonUtils.getInt(chapterConfig, "reviewType");
        //类型异常时默认使用录屏参数
        if (reviewType != 1 && reviewType != 2) {
            // Any reviewType other than 1 or 2, including a missing one, is forced to 3 so it
            // takes the record branch and the REPAIR_RECORD resource type below.
            reviewType = 3;
        }
        courseReview.setReviewType(reviewType);
        courseReview.setCourseType(aiRecord.getCourseType());
        courseReview.setFinishCount(JsonUtils.getInt(chapterConfig, "finishCount"));

        //直播
        if (reviewType == 1 || reviewType == 2) {
            JsonObject publicConfigJsonObj = JsonUtils.getJsonObject(object, "publicConfig");
            CourseMainBean.PublicConfigBean publicConfig = com.blankj.utilcode.util.GsonUtils.getGson().fromJson(publicConfigJsonObj, CourseMainBean.PublicConfigBean.class);
            publicConfig.initPublicResourceConfig();
            // The live branch takes the version from the live thisConfig. The record branch below
            // uses the record config's publicVersion.
            String publicVersion = JsonUtils.getString((JsonObject) aiRecord.getCourseConfig().getLiveChapterConfig().getThisConfig(), "version");
            courseReview.setPublicVersion(publicVersion);

            String url = courseReview.getBuildLiveChapterConfigs().get(0).getUrl();
            String version = courseReview.getBuildLiveChapterConfigs().get(0).getVersion();
            String recordPathDirs = RecordPaths.buildFilePath(url, version);

            AppLog.verbose("recordPathDirs is " + recordPathDirs);
            // This replaces the publicVersion set a few lines up, so the course keeps the version
            // of the first live chapter config rather than the one read from thisConfig.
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

        ArrayList<ResourceConfigBean> list = new ArrayList<>();
        ResourceType resourceType;
        // This reads the normalised reviewType, so the list matches the branch taken above.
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
        // When GlobalState is ready, load success is reported at once. Otherwise isSynced is set
        // and a timed event starts instead.
        if (GlobalState.ready) {
            PreviewBridge.report(23,
                "spent_Time", "0",
                "Isitsuccessful", "成功",
                "reason", "");

            SlsEventLogger.event("startup_h5_loadurl")
                .result(1)
                .send();
        } else {
            // Marks that the H5 bundle was not ready when the url was chosen.
            isSynced = true;

            PreviewBridge.startTimedEvent(29,
                "spent_Time");
        }
        String path = StorageUtils.getH5Dir() + File.separator + "index.js";
        return "file://" + path;
    }

    @Override
    public FrameLayout getLayaContainer() {
        return layaLayout;
    }

    public boolean isReadyAndVisible() {
        return isSupportVisible() && isRefreshing;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        handleFragmentResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_h5;
    }

    @LogTag(tag = "  h5  ")
    public void sendShutdownToH5(ActionType actionType, String msgid, String module, JsonObject data) {
        JsonObject object = new JsonObject();
        object.addProperty("action", "action_shutdown_h5_ui");
        object.addProperty("msgid", com.blankj.utilcode.util.StringUtils.isEmpty(msgid) ? "msgid1" : msgid);

        JsonObject object2 = new JsonObject();
        object2.addProperty("module", module);
        object2.add("param", data);
        // For an evaluation lesson, module and param are overwritten after being set above: param
        // becomes an empty string and a page is added.
        if (actionType == ActionType.evaluation_lesson) {//测评课改为打开测评中心
            object2.addProperty("module", "check_and_evaluate");
            object2.addProperty("page", "assessment_center");
            object2.addProperty("param", "");
        }
        // These two fields are added for every action type, including the evaluation override.
        object2.addProperty("returnCode", 0);
        object2.addProperty("type", "H5");
        object.add("data", object2);

        LayaManageActivity.ShutDownMessage shutDownMessage = new LayaManageActivity.ShutDownMessage(object);

        // The shutdown message is posted before the local handler runs. The handler gets the
        // original data even when param was replaced above.
        postLayaMessage(shutDownMessage);
        if (actionHandler != null) {
            actionHandler.handleAction(actionType, data);
        }
    }
}
