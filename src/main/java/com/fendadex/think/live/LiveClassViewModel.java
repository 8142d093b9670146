/*
 * Drives a live class session for the signed-in student: it negotiates recording permission with
 * the server, appends JSON frames to a per-room playback file while mirroring them to a recording
 * channel, and relays screenshot uploads and chapter configuration back to observers.
 * startPlayback opens the playback file, recovering the frame state of one left unfinished.
 * writeFrame then appends frames under the object's lock, and receiveStarsAndStopRecord writes the
 * closing braces, closes the writer and posts the room on the event bus, so those three run in
 * that order. Results reach observers through dataLiveData and keyLiveData, and the screenshot
 * metadata fields are shared between an upload and its later report. Methods tagged with LogTag
 * hand a join point and their cached annotation to LogAspect before doing their work.
 */
package com.fendadex.think.live;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.hjq.toast.ToastUtils;
import com.fendadex.common.aop.LogAspect;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.exception.ApiErrors;
import com.fendadex.common.event2.StatusEvent;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.rx.BaseObserver;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.util.DateUtils;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.util.FileMd5;
import com.fendadex.common.util.NetworkTypes;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.common.viewmodel.SingleDataBinder;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.analytics.event.ExerciseTipsBridge;
import com.fendadex.obberen.pad.analytics.event.NewStageBridge;
import com.fendadex.obberen.pad.analytics.event.PreviewBridge;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.cloud.oss.CosServiceFactory;
import com.fendadex.obberen.pad.cloud.oss.CosUploader;
import com.fendadex.obberen.pad.cloud.oss.OssConfig;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.ChapterLevelBean;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.CourseTimeBean;
import com.fendadex.obberen.pad.bean.OssConfigBean;
import com.fendadex.obberen.pad.bean.OssConfigBeanDoKV;
import com.fendadex.obberen.pad.bean.OssNotifySaveBean;
import com.fendadex.obberen.pad.bean.OssSignatureBean;
import com.fendadex.obberen.pad.bean.ScreenshotBean;
import com.fendadex.obberen.pad.bean.StartRecordBean;
import com.fendadex.obberen.pad.bean.TeamDetailBean;
import com.fendadex.obberen.pad.broadcast.TickListener;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.enums.ResultCallback;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.recording.RecordCleaner;
import com.fendadex.obberen.pad.recording.RecordingChannel;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.StorageUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.annotation.Annotation;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Registered at /live/liveclassimpl. Holds the playback writer and frame state for one room at a
 * time; startPlayback and startRecord both replace roomId.
 */
@Route(path = "/live/liveclassimpl")
public class LiveClassViewModel extends LoadingViewModel implements RouterService.ILive {

    /**
     * Join point descriptors, filled once by initJoinPoints from the static block. Each ajc$anno
     * field caches the LogTag annotation that its method looks up by reflection on its first call.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static Annotation ajc$anno$0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static Annotation ajc$anno$1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static Annotation ajc$anno$2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static Annotation ajc$anno$3;
    /**
     * Set by both startRecord and startPlayback, so it holds whichever room was started last.
     * receiveStarsAndStopRecord posts it on the event bus.
     */
    private String roomId;
    /**
     * These paths are filled by startPlayback as each directory level is created and confirmed.
     * playbackJsonPath is the file that frameWriter appends to.
     */
    private String zipDir = "";
    private String playbackDir = "";
    private String playbackJsonPath = "";
    private String playbackZipName = "";
    /**
     * True while the next checked frame must be written without a leading comma. startPlayback,
     * repairPlaybackFile and receiveStarsAndStopRecord set it. Writing a checked frame or a successful repair clears it.
     */
    private boolean firstFrame = true;
    /**
     * The last frame accepted by a checked write, or the frame recovered by repairPlaybackFile. It
     * lets writeFrame skip a frame identical to the previous one, including across a restart that
     * reopens the same file.
     */
    private String lastFrameData = "";
    /**
     * Null until startPlayback opens the file in append mode, and null again after closeWriter.
     * writeFrame and closeWriter share this object's monitor, so a write cannot interleave with
     * closing.
     */
    BufferedWriter frameWriter = null;
    /**
     * Carries bridge messages whose action is mate, built by reportPhotoResult and
     * postScreenshotResult. They are sent with postValue because those methods can run on the io
     * thread.
     */
    public MutableLiveData<JsonObject> dataLiveData = new MutableLiveData<>();
    /**
     * Set on the main thread by loadChapterLevel: key 4 carries the chosen chapter level and
     * liveConfig, key 5 signals failure.
     */
    public MutableLiveData<LiveDataKey> keyLiveData = new MutableLiveData<>();
    /**
     * Built by buildChapterConfigs on the io thread and read later by loadChapterLevel's success
     * handler; each successful fetch replaces it.
     */
    JsonObject liveConfig;
    /**
     * Obtained and started by startPlayback for the current user and room. writeFrame mirrors
     * non-upload frames into it, and closeWriter stops it.
     */
    private RecordingChannel courseRecorder;
    /**
     * These screenshot fields are set by uploadScreenshotWithConfig and read by reportPhotoResult.
     * A second upload started before the first one reports overwrites the values the first report
     * will use.
     */
    private int photoWidth;
    private int photoHeight;
    private String zbjRoomId;
    private String coursewareId;
    private int courseCategoryId;
    private String coursewareCode;

    static {
        // Runs when the class loads, so the descriptors exist before any logged method builds its
        // join point.
        LiveClassViewModel.initJoinPoints();
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void showLiveDialog(ScopeProvider lifecycleOwner, int second) {
        // The request is bound to the caller's scope rather than this view model's. There is no
        // observeOn, so both handlers run on the io scheduler. The server message is logged
        // whatever its content.
        ApiService.getInstance().getBaseApi().reportLiveDialog(NetworkTypes.parseInt(RouterServices.getLoginService().getUid()), second).subscribeOn(RxSchedulers.io()).as(AutoDispose.autoDisposable(lifecycleOwner)).subscribe(jsonObjectHttpResponse -> {
                    AppLog.error(StringUtils.null2Length0(jsonObjectHttpResponse.getMsg()));
                },
                error -> {
                    if (KLConfigs.isDebug()) {
                        error.printStackTrace();
                    }
                });
    }

    @LogTag(tag = " net  ")
    public void preClassTips(ResultCallback resultCallback) {
        try {
            // Logging pattern shared by the LogTag methods: build the join point and look up the
            // annotation by reflection once, caching it in the static field. Then pass both to
            // LogAspect before the real work. Reflection failures and anything else thrown land in
            // the catch and are rethrown unchanged.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, resultCallback);
            LogAspect aspect = LogAspect.getInstance();
            Annotation annotation = LiveClassViewModel.ajc$anno$2;
            if (annotation == null) {
                annotation = LiveClassViewModel.class.getDeclaredMethod("preClassTips", ResultCallback.class).getAnnotation(LogTag.class);
                LiveClassViewModel.ajc$anno$2 = annotation;
            }
            aspect.logMethod(joinPoint, (LogTag) annotation);

            ApiService.getInstance().getBaseApi().preClassTips().map(HttpResponse::getData).subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.mainThread()).as(AutoDispose.autoDisposable(this)).subscribe(new HttpResponseObserver<JsonObject>(this) {
                @Override
                public boolean onFailure(Throwable throwable) {
                    // For a server-side error the callback receives the server's error message;
                    // for any other failure it receives an empty string. A null callback is simply
                    // skipped.
                    if (resultCallback != null) {
                        if (throwable instanceof ApiErrors.ResponseException) {
                            resultCallback.onResult(((ApiErrors.ResponseException) throwable).getErrorMessage());
                        } else {
                            resultCallback.onResult("");
                        }
                    }
                    return true;
                }

                @Override
                public void onSuccess(JsonObject jsonObject) {
                    if (resultCallback != null) {
                        // On success the callback gets the whole data object serialised as JSON
                        // text, so the caller parses it again.
                        resultCallback.onResult(jsonObject.toString());
                    }
                }
            });
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @LogTag(tag = "course")
    public void receiveStarsAndStopRecord() {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this);
            LogAspect aspect = LogAspect.getInstance();
            Annotation annotation = LiveClassViewModel.ajc$anno$1;
            if (annotation == null) {
                annotation = LiveClassViewModel.class.getDeclaredMethod("receiveStarsAndStopRecord").getAnnotation(LogTag.class);
                LiveClassViewModel.ajc$anno$1 = annotation;
            }
            aspect.logMethod(joinPoint, (LogTag) annotation);
            // Starts timers for the upload stages before checking the writer, so they are started
            // even when nothing is written.
            StatusEvent.report(1001, "msg", "启动压缩");
            PreviewBridge.startTrack(3, "spent_Time");
            SlsEventLogger.start("start_upload_recorded_resources");
            PreviewBridge.startTrack(7, "spent_Time");
            SlsEventLogger.start("recorded_resources_upload_success");

            if (null != frameWriter) {
                // Setting firstFrame first keeps the closing braces from being preceded by a
                // comma. A last frame ending in }] thus leaves the file ending in ]}}, the tail
                // repairPlaybackFile recognises as finished. upload=true keeps the braces out of
                // the recording channel.
                firstFrame = true;
                writeFrame("}}", false, true);
                closeWriter();
                LogUtil.logNativeVerbose("课件上传-bus事件发送");
                // Posted only after the writer is closed, so the file is complete when subscribers
                // react to the room id under this key.
                EventBus.getInstance().post(roomId, "courseware_upload_key");
                PreviewBridge.endTrack(3, "spent_Time", "0", "Isitsuccessful", "成功", "reason", "");
                SlsEventLogger.stop("start_upload_recorded_resources").state(1).send();
            } else {
                // Reached when startPlayback never opened a writer or closeWriter already ran;
                // only a status report is made.
                StatusEvent.report(1001, "msg", "压缩失败");
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public void reportScreenshot(ScreenshotBean bean, String action) {
        ApiService.getInstance().getBaseApi().saveScreenshot(bean).map(HttpResponse::getData).subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread()).as(AutoDispose.autoDisposable(this)).subscribe(new HttpResponseObserver<Object>(this) {
            @Override
            public boolean onFailure(Throwable throwable) {
                // Failure reports result code 2 with error code 40003, which is distinct from the
                // 40002 used for signature and storage upload failures.
                reportPhotoResult(bean.getStudentId().intValue(), action, 2, "40003", throwable.getMessage());
                return true;
            }

            @Override
            public void onSuccess(Object data) {
                reportPhotoResult(bean.getStudentId().intValue(), action, 1, null, null);
            }
        });
    }

    public void reportPhotoResult(long uid, String action, int ret, String errMsg, String err) {
        // Maps the action to the tracked photo_way. An empty action or any unknown one gives auto,
        // getHandAllPhoto gives all, and getHandPerson gives single.
        String zmyyPhotoWay = TextUtils.isEmpty(action) ? "auto" :
                (action.equals("getHandAllPhoto") ? "all" : (action.equals("getHandPerson") ? "single" : "auto"));
        // Uses the metadata saved by uploadScreenshotWithConfig. After the plain uploadScreenshot
        // entry point, photo_resolution is -1*-1 and the ids are null or -1.
        NewStageBridge.track(3,
                "studentId", RouterServices.getLoginService().getUid(),
                "zbjRoomId", zbjRoomId,
                "coursewareId", coursewareId,
                "courseCategoryId", courseCategoryId,
                "coursewareCode", coursewareCode,
                "photo_success", ret == 1 ? "yes" : "no",
                "photo_way", zmyyPhotoWay,
                "photo_resolution", photoWidth + "*" + photoHeight,
                "error_code", errMsg, "reason", err);
        // The bridge message is only sent when there is an action to answer. For example, uid 42
        // with ret 1 and action getHandPerson posts args.minorType getHandPerson with data {uid
        // 42, code 1}.
        if (!TextUtils.isEmpty(action)) {
            JsonObject asJsonObject = new JsonObject();
            asJsonObject.addProperty("action", "mate");
            JsonObject asJsonObject2 = new JsonObject();
            asJsonObject2.addProperty("brocast", "1");
            asJsonObject2.addProperty("mainType", "1");
            asJsonObject2.addProperty("origin", "native");
            asJsonObject2.addProperty("minorType", action);
            JsonObject asJsonObject3 = new JsonObject();
            asJsonObject3.addProperty("uid", uid);
            asJsonObject3.addProperty("code", ret);
            asJsonObject2.add("data", asJsonObject3);
            asJsonObject.add("args", asJsonObject2);
            dataLiveData.postValue(asJsonObject);
        }
    }


    @LogTag(tag = " net  ")
    public void startRecord(Context context, String roomId, int isRetry, int isBigLive, int is2v2, int cptUse, TickListener eventCallBack) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, new Object[]{context, roomId,
                    org.aspectj.runtime.internal.Conversions.intObject(isRetry), org.aspectj.runtime.internal.Conversions.intObject(isBigLive), org.aspectj.runtime.internal.Conversions.intObject(is2v2), org.aspectj.runtime.internal.Conversions.intObject(cptUse),
                    eventCallBack});
            LogAspect aspect = LogAspect.getInstance();
            Annotation annotation = LiveClassViewModel.ajc$anno$0;
            if (annotation == null) {
                annotation = LiveClassViewModel.class.getDeclaredMethod("startRecord", Context.class, String.class,
                        Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, TickListener.class)
                        .getAnnotation(LogTag.class);
                LiveClassViewModel.ajc$anno$0 = annotation;
            }
            aspect.logMethod(joinPoint, (LogTag) annotation);

            // Set before the request so the success handler's status report, which reads the
            // field, sees this room.
            this.roomId = roomId;

            StartRecordBean bean = new StartRecordBean();
            //cts_req
            bean.setCts_req(DateUtils.now().getTime());
            //cid
            bean.setCid(roomId);
            //uid
            bean.setUid(NetworkTypes.parseInt(RouterServices.getLoginService().getUid()));
            List<ResourceConfigBean> cacheList = GlobalState.getLiveItems();

            // Only the three known resource keys are copied. If a key appears more than once, the
            // last entry wins; absent keys leave those URLs unset on the bean.
            for (ResourceConfigBean config : cacheList) {
                if ("courseVersion".equals(config.getResourceKey())) {
                    LogUtil.logNativeInfo("setUrl_course_version:" + config.getUrl());
                    bean.setUrl_course_version(config.getUrl());
                } else if ("courseSdk".equals(config.getResourceKey())) {
                    LogUtil.logNativeInfo("setUrl_course_sdk:" + config.getUrl());
                    bean.setUrl_course_sdk(config.getUrl());
                } else if ("courseShare".equals(config.getResourceKey())) {
                    LogUtil.logNativeInfo("setUrl_course_share:" + config.getUrl());
                    bean.setUrl_course_share(config.getUrl());
                }
            }

            // The cast assumes GlobalState.courseAdapter currently holds a CourseAdapterClassBean.
            // Any other type throws ClassCastException, which the catch rethrows.
            CourseAdapterClassBean classBean = (CourseAdapterClassBean) GlobalState.courseAdapter;
            List<ResourceConfigBean> configBeans = classBean.getBuildLiveChapterConfigs();

            // Every COURSE_LIVE config overwrites the URL, so the last one in the list is sent.
            for (ResourceConfigBean configBean : configBeans) {
                if (configBean.getChapterConfigEnum() == ChapterConfigEnum.COURSE_LIVE) {
                    LogUtil.logNativeInfo("startRecord:" + configBean.getUrl());
                    bean.setUrl_course(configBean.getUrl());
                }
            }
            //courseResourceId
            bean.setCourse_code(classBean.getCourseResourceId());

            //client_info
            bean.setClient_info(DeviceUtils2.getDeviceInfo() + ";" + DeviceUtils2.getAppInfo(context) + ";" + DeviceUtils2.getScreenInfo(context));
            // Only an isBigLive of 2 marks a big live class: 2 sends 1, while 0, 1 or any other
            // value sends 0.
            bean.setIs_big_live(isBigLive == 2 ? 1 : 0);
            bean.setCpb_use(is2v2);
            bean.setCourse_type(cptUse);

            // Each handshake round re-enters this method, so the timers and the saved
            // StartRecordBean are restarted or replaced for every round.
            PreviewBridge.startTrack(2, "spent_Time");
            SlsEventLogger.start("start_record_success");
            CourseTimeBean.setStartRecordBean(roomId, bean);
            ApiService.getInstance().getRecordApi().startRecord(bean).subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.mainThread()).as(AutoDispose.autoDisposable(this)).subscribe(new HttpResponseObserver<JsonObject>(this) {
                @Override
                public boolean onFailure(Throwable throwable) {
                    LogUtil.logNativeError("onErrorFun", throwable);
                    PreviewBridge.endTrack(2, "spent_Time", "0", "Isitsuccessful", "失败", "reason", throwable.getMessage());
                    SlsEventLogger.stop("start_record_success").state(0).errorType("E1").errorCode("E100000001").errorMsg(throwable.getMessage()).send();

                    if (null != eventCallBack) {
                        // A failed request reports tick 0, the same value as a refused handshake,
                        // so the callback cannot tell them apart.
                        eventCallBack.onTick(0);
                    }
                    return true;
                }

                @Override
                public void onSuccess(JsonObject jsonObject) {
                    LogUtil.logInfo("pb.start->", null == jsonObject ? "null" : jsonObject.toString());

                    // The tick stays 0 unless the second round answers canRecord 1 with shake 2.
                    // Example: round one returns canRecord 1, shake 1, so a retry runs with
                    // isRetry 1. If it then returns canRecord 1, shake 2, timeOffset 1500, onTick
                    // receives 1500.
                    long tick = 0;
                    if (JsonUtils.getInt(jsonObject, "code") == 200) {
                        JsonObject data = JsonUtils.getJsonObject(jsonObject, "data");
                        int shake = JsonUtils.getInt(data, "shake");
                        int canRecord = JsonUtils.getInt(data, "canRecord");
                        int timeOffset = JsonUtils.getInt(data, "timeOffset");
                        // A first round with canRecord 1 runs startRecord again with the same arguments. A
                        // shake above 1 passes isRetry 0, so the first round repeats; a shake of 1
                        // or less moves to the second round. eventCallBack is not called for this
                        // round.
                        if (isRetry == 0 && canRecord == 1) {
                            LogUtil.logNativeInfo("第一次握手成功");
                            startRecord(context, roomId, shake > 1 ? 0 : 1, isBigLive, is2v2, cptUse, eventCallBack);
                            return;
                        } else if (isRetry == 1 && canRecord == 1) {
                            if (shake == 2) {
                                LogUtil.logNativeWarn("第二次握手成功");
                                PreviewBridge.endTrack(2, "spent_Time", "0", "Isitsuccessful", "成功", "reason", "");
                                SlsEventLogger.stop("start_record_success").state(1).send();

                                StatusEvent.report(2016, "roomId is", StringUtils.null2Length0(LiveClassViewModel.this.roomId), "userId is", RouterServices.getLoginService().getUid(), "result is ", "第二次握手成功");
                                if (KLConfigs.isDebug()) {
                                    ToastUtils.show("第二次握手成功,这是可以录制的");
                                }
                                tick = timeOffset;
                            }
                        }
                    }
                    if (null != eventCallBack) {
                        eventCallBack.onTick(tick);
                    }
                }
            });
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public void uploadScreenshot(long studentId, String action, String filePath, int uploadWay) {
        // Passes no ScreenshotBean, so a successful upload with uploadWay other than 1 leads to no
        // screenshot report.
        uploadScreenshotWithConfig(studentId, action, filePath, uploadWay, null,
                -1, -1, null,
                null, -1, null);

    }

    public void uploadScreenshotWithConfig(long studentId, String action, String filePath, int uploadWay, ScreenshotBean bean,
                                           int photoWidth, int photoHeight, String zbjRoomId,
                                           String coursewareId, int courseCategoryId,
                                           String coursewareCode) {
        this.photoWidth = photoWidth;
        this.photoHeight = photoHeight;
        this.zbjRoomId = zbjRoomId;
        this.coursewareId = coursewareId;
        this.courseCategoryId = courseCategoryId;
        this.coursewareCode = coursewareCode;
        LogUtil.logNativeInfo("工单截图-启动上传腾讯云,获取腾讯云的cos签名");
        // Chain: describe the local file to the server, receive a storage signature, then start
        // the upload. Errors from any step, including a non-200 signature response, end in
        // onUploadSignatureError. Without observeOn the steps and handlers run on the io
        // scheduler.
        Observable.just(filePath)
                .flatMap(s -> {
                    File file = new File(s);
                    long fileSize = com.blankj.utilcode.util.FileUtils.getLength(file);
                    OssNotifySaveBean ossNotifySaveBean = new OssNotifySaveBean();
                    // A negative length is sent as size 0. uploadWay 1 selects the liveWorker
                    // folder for both dir and path; any other value selects livePhoto.
                    ossNotifySaveBean.setSize(fileSize < 0 ? 0 : fileSize);
                    ossNotifySaveBean.setMd5(FileMd5.getFileMd5(file));
                    ossNotifySaveBean.setDir(uploadWay == 1 ? "app/student/liveWorker" : "app/student/livePhoto");
                    ossNotifySaveBean.setPath(uploadWay == 1 ? "app/student/liveWorker" : "app/student/livePhoto");
                    ossNotifySaveBean.setName(file.getName());
                    ossNotifySaveBean.setDriver("tencent_oss");
                    return ApiService.getInstance().getBaseApi().notifySaveAttachment(ossNotifySaveBean);
                })
                .flatMap(httpResponse -> uploadWithSignature(studentId, action, filePath, uploadWay, bean, httpResponse))
                .subscribeOn(RxSchedulers.io())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(s -> {
                    // Only the signature step is reported here; the storage upload's result
                    // arrives later through the CosUploader callback.
                    LogUtil.logNativeDebug("result is :" + s);
                }, throwable -> onUploadSignatureError(uploadWay, studentId, action, throwable));
    }

    public void submitRecord(String keyA, String keyB, int valueA, int valueB) {
        // Fire-and-forget: the server message is logged and errors are printed only in debug
        // builds.
        ApiService.getInstance().getRecordApi().submitRecord(keyA, keyB, valueA, valueB)
                .subscribeOn(RxSchedulers.io())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(jsonObjectHttpResponse -> {
                    AppLog.error(StringUtils.null2Length0(jsonObjectHttpResponse.getMsg()));
                }, error -> {
                    if (KLConfigs.isDebug()) {
                        error.printStackTrace();
                    }
                });
    }


    @LogTag(tag = " net  ")
    public void ascendReward(int liveId, int status, int course) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, new Object[]{org.aspectj.runtime.internal.Conversions.intObject(liveId), org.aspectj.runtime.internal.Conversions.intObject(status), org.aspectj.runtime.internal.Conversions.intObject(course)});
            LogAspect aspect = LogAspect.getInstance();
            Annotation annotation = LiveClassViewModel.ajc$anno$3;
            if (annotation == null) {
                Class<LiveClassViewModel> cls = LiveClassViewModel.class;
                annotation = cls.getDeclaredMethod("ascendReward", Integer.TYPE, Integer.TYPE, Integer.TYPE).getAnnotation(LogTag.class);
                LiveClassViewModel.ajc$anno$3 = annotation;
            }
            aspect.logMethod(joinPoint, (LogTag) annotation);
            // Both the request and its observer run on the io scheduler, and the empty handlers
            // discard the response and any error.
            ApiService.getInstance().getBaseApi().ascendReward(liveId, status, course)
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.io())
                    .as(AutoDispose.autoDisposable(this))
                    .subscribe(new BaseObserver<HttpResponse<JsonObject>>() {
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(HttpResponse<JsonObject> jsonObjectHttpResponse) {

                        }
                    });
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Restores the frame state (first frame flag and last frame) from an existing playback file
    public void repairPlaybackFile(File playbackFile, Charset charset) throws IOException {
        // A null charset is replaced by the platform default, though the single-frame fallback
        // below decodes as UTF-8 regardless.
        if (null == charset) {
            charset = Charset.defaultCharset();
        }
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(playbackFile, "r");
            // The header is the 14-character frame opener that startPlayback writes, plus the
            // quote that begins the first frame, 15 bytes in all. A file of 15 bytes or fewer, or
            // one with any other start, is treated as holding no frames.
            byte[] frameBytes = "{\"frameData\":{\"".getBytes();
            byte[] bytes = new byte[frameBytes.length];
            if (randomAccessFile.length() > frameBytes.length) {
                randomAccessFile.seek(0L);
                int readLength = randomAccessFile.read(bytes);
                if (readLength != -1 && new String(bytes, 0, readLength).equals("{\"frameData\":{\"")) {
                    byte[] tailBytes = "]}}".getBytes();
                    byte[] tailBuf = new byte[tailBytes.length];
                    randomAccessFile.seek(randomAccessFile.length() - tailBytes.length);
                    int readLength2 = randomAccessFile.read(tailBuf);
                    // A finished file ends with ]}} because receiveStarsAndStopRecord writes }} right after a last frame
                    // ending in }]. Any other tail means writing stopped before receiveStarsAndStopRecord ran, so the
                    // last frame is recovered and appending can continue.
                    if (readLength2 != -1 && !new String(tailBuf, 0, readLength2).equals("]}}")) {
                        byte[] sentenceBytes = "}],\"".getBytes();
                        byte[] sentenceBuf = new byte[sentenceBytes.length];
                        // Scan backwards for the last frame separator
                        for (long ptr = randomAccessFile.length() - sentenceBytes.length; ptr >= 0 && ptr != 0; ptr--) {
                            randomAccessFile.seek(ptr);
                            int readLength3 = randomAccessFile.read(sentenceBuf);
                            if (readLength3 != -1 && new String(sentenceBuf, 0, readLength3).equals("}],\"")) {
                                // Seeks to ptr + 3, the quote after the comma, so the recovered
                                // frame starts with its key. Example: a file ending in
                                // }],"b":[{...}] yields lastFrameData "b":[{...}]. The buffer is
                                // one byte longer than needed, and the read stops at end of file.
                                randomAccessFile.seek((ptr - 1) + sentenceBytes.length);
                                byte[] eofBytes = new byte[(int) (randomAccessFile.length() - ptr) + 1];
                                int readLength4 = randomAccessFile.read(eofBytes);
                                String jsonEofStr = new String(eofBytes, 0, readLength4);
                                // A recovered last frame means later frames need a leading comma
                                // and an identical repeat of it is skipped by writeFrame.
                                firstFrame = false;
                                lastFrameData = jsonEofStr;
                                LogUtil.logNativeWarnRecord("最后-帧:" + lastFrameData, false);
                                break;
                            }
                        }
                    }
                    // Handles a file with no separator, such as one holding a single frame. The
                    // text after the header is accepted only if it ends in }"}] and that sequence
                    // occurs exactly once, checked by comparing lengths before and after removing
                    // every occurrence.
                    if (firstFrame) {
                        randomAccessFile.seek("{\"frameData\":{\"".getBytes().length);
                        byte[] bytes2 = new byte[((int) randomAccessFile.length()) - "{\"frameData\":{\"".getBytes().length];
                        int read = randomAccessFile.read(bytes2);
                        if (read != -1) {
                            String eofJsonString = new String(bytes2, "utf-8");
                            if (!StringUtils.isEmpty(eofJsonString) && eofJsonString.endsWith("}\"}]") && eofJsonString.length() - 4 ==
                                    eofJsonString.replaceAll("\\}\"\\}]", "").length()) {
                                firstFrame = false;
                                lastFrameData = eofJsonString;
                            }
                        }
                    }
                } else {
                    firstFrame = true;
                }
            } else {
                firstFrame = true;
            }
            // Any exception skips this close and is ignored. firstFrame and lastFrameData then
            // keep whatever was set before it, and startPlayback goes on to open the writer.
            randomAccessFile.close();
        } catch (Exception e) {
        }
    }

    public void flushRecorder() {
        if (null != courseRecorder) {
            // Only calls enable on the recording channel; nothing is flushed to the playback file
            // here.
            courseRecorder.enable();
        }
    }

    public void uploadLiveStatus(int liveId, int studentId, int zbjRoomId, String keyA, String keyB, String keyC, int status) {
        // Same fire-and-forget handling as submitRecord: the message is logged and errors surface
        // only in debug builds.
        ApiService.getInstance().getBaseApi().uploadLiveStatus(liveId, studentId, zbjRoomId, keyA, keyB, keyC, status)
                .subscribeOn(RxSchedulers.io())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(jsonObjectHttpResponse -> {
                    AppLog.error(StringUtils.null2Length0(jsonObjectHttpResponse.getMsg()));
                }, error -> {
                    if (KLConfigs.isDebug()) {
                        error.printStackTrace();
                    }
                });
    }


    public synchronized void closeWriter() {
        try {
            // The channel is stopped along with the file, so frames written after this reach
            // neither of them until startPlayback runs again.
            if (frameWriter != null)
                frameWriter.close();
            if (courseRecorder != null) {
                courseRecorder.stop();
            }
            // Cleared only after a successful close. If close throws, the field keeps the old
            // writer.
            frameWriter = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadChapterLevel(int chapterId, int type) {
        // The level request runs only after buildChapterConfigs has accepted the course
        // configuration and filled liveConfig. Any failure of either step, including a missing
        // courseConfig entry, becomes key 5.
        ApiService.getInstance().getBaseApi()
                .fetchChapterLevel(chapterId)
                .flatMap(httpResponse -> buildChapterConfigs(type, httpResponse))
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new HttpResponseObserver<HttpResponse<ChapterLevelBean>>(this) {
                    @Override
                    public boolean onFailure(Throwable throwable) {
                        LiveDataKey key = new LiveDataKey();
                        key.setKey(5);
                        keyLiveData.setValue(key);
                        return true;
                    }

                    @Override
                    public void onSuccess(HttpResponse<ChapterLevelBean> chapterLevelBeanHttpResponse) {
                        LiveDataKey key = new LiveDataKey();
                        if (null != chapterLevelBeanHttpResponse.getData() &&
                                null != chapterLevelBeanHttpResponse.getData().getList() &&
                                chapterLevelBeanHttpResponse.getData().getList().size() != 0) {
                            // Prefers the first level whose linkType is 13 and falls back to the
                            // first entry. An empty or missing list still sends key 4, with null
                            // data but the built liveConfig.
                            ChapterLevelBean.ListBean defaultBean = chapterLevelBeanHttpResponse.getData().getList().get(0);
                            for (ChapterLevelBean.ListBean listBean : chapterLevelBeanHttpResponse.getData().getList()) {
                                if ("13".equals(listBean.getLinkType())) {
                                    defaultBean = listBean;
                                    break;
                                }
                            }
                            key.setKey(4).setData(defaultBean).setValue(liveConfig);
                            keyLiveData.setValue(key);
                        } else {
                            key.setKey(4).setData(null).setValue(liveConfig);
                            keyLiveData.setValue(key);
                        }
                    }
                });
    }

    private ObservableSource<HttpResponse<ChapterLevelBean>> buildChapterConfigs(int type, HttpResponse httpResponse) throws Exception {
        // A non-200 response turns into an error so the chain skips the level request. Gson
        // returns null for an absent member, so a missing courseConfig or chapter config throws a
        // NullPointerException here, which also ends the chain with an error.
        if (httpResponse.getCode() == 200) {
            liveConfig = new JsonObject();
            JsonObject data = (JsonObject) httpResponse.getData();
            liveConfig.add("data", data);
            JsonObject publicConfig = new JsonObject();
            // publicConfig pairs the live and record chapter public configs under fixed names,
            // while data keeps the full response alongside it.
            publicConfig.add("liveChapterConfig", data.get("courseConfig").getAsJsonObject().get("liveChapterConfig").getAsJsonObject().get("publicConfig"));
            publicConfig.add("recordChapterConfig", data.get("courseConfig").getAsJsonObject().get("recordChapterConfig").getAsJsonObject().get("publicConfig"));
            liveConfig.add("publicConfig", publicConfig);
            return ApiService.getInstance().getBaseApi().getChapterLevels(type);
        } else {
            return Observable.error(new IllegalAccessException("http 请求失败"));
        }
    }

    public SingleDataBinder<TeamDetailBean> queryTeamDetail(int teamId, int rankId, int examId) {
        // Timing starts before the request. doOnError and doOnNext each report through a fresh
        // builder for the same event name and exam id, marking failure or completion.
        new ExerciseTipsBridge.EventBuilder("checkpoint_live_info", examId).build().startTiming("spent_Time");
        return ApiService.getInstance().getBaseApi().getTeamDetail(teamId, rankId).compose(RxUtils.transformer())
                .doOnError(throwable -> new ExerciseTipsBridge.EventBuilder("checkpoint_live_info", examId).error(throwable.getMessage()).build().report())
                .doOnNext(teamDetailBeanHttpResponse -> new ExerciseTipsBridge.EventBuilder("checkpoint_live_info", examId).build().report()).as(toSingleDataObserver());
    }


    public boolean startPlayback(String roomId) {
        this.roomId = roomId;
        boolean success = true;
        String uid = RouterServices.getLoginService().getUid();
        // The channel is started before the directories are checked, so it is running even when
        // this method returns false.
        courseRecorder = RecordCleaner.getChannel(uid + "", roomId);
        courseRecorder.start();
        playbackZipName = "playback_student_" + roomId + "_" + uid + ".zip";
        LogUtil.logNativeWarn("房间号是 " + roomId);
        // Each level is created and then verified before the next. For uid u9 and room r1 the file
        // is liveCourseDir/u9/playback_r1/playback_student.json and the zip name is
        // playback_student_r1_u9.zip. Any missing level returns false without opening a writer.
        String liveCourseDir = StorageUtils.getResourceDir().getAbsolutePath() + File.separator + "liveCourseDir";
        StorageUtils.createDirectories(StorageUtils.getResourceDir().getAbsolutePath(), "/" + "liveCourseDir");
        File sFilePlayBack = new File(liveCourseDir);
        if (sFilePlayBack.exists() && sFilePlayBack.isDirectory()) {
            zipDir = liveCourseDir + File.separator + "zip";
            StorageUtils.createDirectories(liveCourseDir, "/" + "zip");
            File sFileZip = new File(zipDir);
            if (sFileZip.exists() && sFileZip.isDirectory()) {
                String userDir = liveCourseDir + File.separator + uid;
                StorageUtils.createDirectories(liveCourseDir, "/" + uid);
                sFilePlayBack = new File(userDir);
                if (sFilePlayBack.exists() && sFilePlayBack.isDirectory()) {
                    String playbackName = "playback_" + roomId;
                    playbackDir = userDir + File.separator + playbackName;
                    StorageUtils.createDirectories(userDir, "/" + playbackName);
                    sFilePlayBack = new File(playbackDir);
                    if (sFilePlayBack.exists() && sFilePlayBack.isDirectory()) {
                        playbackJsonPath = playbackDir + File.separator + "playback_student.json";
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
            } else {
                success = false;
            }
        } else {
            success = false;
        }
        if (success) {
            File playbackFile = new File(playbackJsonPath);
            // Tracks whether the file already existed: an existing file is reopened for appending
            // without a new opener, and only a new file gets the opening text.
            boolean exited = true;
            try {
                if (playbackFile.exists()) {
                    repairPlaybackFile(playbackFile, StandardCharsets.UTF_8);
                } else {
                    firstFrame = true;
                    exited = false;
                }
                frameWriter = new BufferedWriter(new FileWriter(playbackFile, true));
                if (!exited) {
                    // Written with checkSame false and upload true, so firstFrame stays true and
                    // the first real frame follows without a comma. The opener never reaches the
                    // recording channel.
                    writeFrame("{\"frameData\":{", false, true);
                }
            } catch (IOException e) {
                // A failure to open or write leaves the method returning false, though the
                // recording channel started above keeps running.
                success = false;
            }
        }
        return success;
    }

    public synchronized void writeFrame(String frameData, boolean checkSame, boolean upload) {
        try {
            if (null != frameWriter) {
                // Checked frames update lastFrameData before writing. An empty last frame never
                // matches, so the first checked frame is always written.
                if (checkSame) {
                    if (!StringUtils.isEmpty(lastFrameData) && lastFrameData.equals(frameData)) {
                        LogUtil.logNativeVerbose("相同帧:" + frameData);
                        return;
                    } else {
                        //记录上一帧内容
                        lastFrameData = frameData;
                    }
                }
                // The comma is decided by firstFrame. Only checked writes clear it, so unchecked
                // text such as the opener and the closing braces never moves later frames onto the
                // comma path.
                frameWriter.write((firstFrame ? "" : ",") + frameData);
                frameWriter.flush();
                if (checkSame) {
                    firstFrame = false;
                }
            }

            // Runs even without an open file. Every non-upload frame goes to the channel with a
            // trailing comma whatever its position, so the channel gets no opener or closing
            // braces.
            if (null != courseRecorder && !upload) {
                courseRecorder.write(frameData + ",");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private ObservableSource<String> uploadWithSignature(long uid, String actionWx, String filePath, int uploadWay, ScreenshotBean bean, HttpResponse httpResponse) throws Exception {

        // The signature is cast before the code check, so a response whose data is not an
        // OssSignatureBean throws and goes to onUploadSignatureError.
        OssSignatureBean data = (OssSignatureBean) httpResponse.getData();
        if (httpResponse.getCode() == 200 && null != data) {
            // The storage upload is started synchronously inside the stream, and this stream then
            // emits success as soon as it has been handed off.
            uploadScreenshotToCos(uid, actionWx, filePath, data, uploadWay, bean);
            return Observable.just("获取腾讯云的cos签名成功");
        } else {
            return Observable.error(new IllegalArgumentException("网络请求失败"));
        }
    }

    private void onUploadSignatureError(int uploadWay, long uid, String actionWx, Throwable throwable) throws Exception {
        LogUtil.logNativeError("工单截图", throwable);
        // uploadWay 1 answers through a sendStudentLiveScreenshots message carrying the reason and
        // an empty URL. Other ways report a failed photo with code 40002.
        if (uploadWay == 1) {
            postScreenshotResult(uid, actionWx, "获取腾讯云签名失败了:" + throwable.getMessage(), "");
        } else {
            reportPhotoResult(uid, actionWx, 2, "40002", "获取腾讯云签名失败了:" + throwable.getMessage());
        }
    }

    private void postScreenshotResult(long uid, String action, String reason, String url) {
        // Builds the mate message for worker screenshots; status is 1 in every case, and success
        // or failure is carried only in reason and url.
        JsonObject object = new JsonObject();
        object.addProperty("action", "mate");
        JsonObject json = new JsonObject();
        json.addProperty("brocast", "1");
        json.addProperty("mainType", "1");
        json.addProperty("origin", "native");
        json.addProperty("minorType", "sendStudentLiveScreenshots");
        JsonObject data = new JsonObject();
        data.addProperty("status", 1);
        data.addProperty("studentId", uid);
        data.addProperty("act", action);
        data.addProperty("reason", reason);
        data.addProperty("url", url);
        json.add("data", data);
        object.add("args", json);
        dataLiveData.postValue(object);
    }

    private void uploadScreenshotToCos(long uid, String action, String filePath, OssSignatureBean data, int uploadWay, ScreenshotBean bean) {
        // The credentials are stored on the shared OssConfig instance rather than passed to
        // CosUploader. Any cached service is cleared first, and everything is set before
        // uploadFile runs, so this upload uses the token from this signature.
        CosServiceFactory.clearCache();
        OssConfigBean config = new OssConfigBean();
        config.setBucketKey(OssConfigBeanDoKV.newInstance().getBucketKey());
        config.setRegionKey(OssConfigBeanDoKV.newInstance().getRegionKey());
        config.setDomainKey(data.getOssDomain());
        OssConfig.getInstance().saveConfig(config);
        OssSignatureBean.OssTokenBean tokenBean = data.getOssToken();
        OssConfig.getInstance().setExpiredTime(tokenBean.getExpiredTime());
        OssConfig.getInstance().setStartTime(tokenBean.getStartTime());
        OssConfig.getInstance().setTmpSecretId(tokenBean.getCredentials().getTmpSecretId());
        OssConfig.getInstance().setTmpSecretKey(tokenBean.getCredentials().getTmpSecretKey());
        OssConfig.getInstance().setSessionToken(tokenBean.getCredentials().getSessionToken());
        CosUploader cosUploader = new CosUploader();
        LogUtil.logNativeInfo("工单截图-腾讯云sdk上传参数[cosPath: " + data.getPath() + "] ");
        LogUtil.logNativeInfo("工单截图-腾讯云sdk上传参数[filePath: " + filePath + "] ");
        cosUploader.uploadFile(data.getPath(), filePath, new CosUploader.ErrorCallback() {
            @Override
            public void onResult(boolean success, String url) {
                // uploadWay 1 posts the outcome, with the URL only on success. For other ways only
                // a success with a bean continues to reportScreenshot, after attaching the stored
                // file's id and URL.
                if (uploadWay == 1) {
                    postScreenshotResult(uid, action, success ? "上传成功了" : "腾讯云上传失败了", success ? url : "");
                } else {
                    if (success) {
                        if (null != bean) {
                            bean.setAttachId(data.getId());
                            bean.setAttachUrl(url);
                            bean.setType(1);
                            reportScreenshot(bean, action);
                        }
                    }
                }
            }

            @Override
            public void onProgress(float px) {

            }

            @Override
            public void onError(String message) {
                // Error-path reporting matches onUploadSignatureError, with the storage message
                // appended to the reason.
                if (uploadWay == 1) {
                    postScreenshotResult(uid, action, "腾讯云上传失败了：" + message, "");
                } else {
                    reportPhotoResult(uid, action, 2, "40002", "腾讯云上传失败了：" + message);
                }
            }
        });
    }

    /**
     * Builds the descriptors the logged methods pass to LogAspect: ajc$tjp_0 for startRecord, ajc$tjp_1 for
     * receiveStarsAndStopRecord, ajc$tjp_2 for preClassTips and ajc$tjp_3 for ascendReward.
     */
    private static void initJoinPoints() {
        // The values are descriptors only; LogAspect receives them through the join point each
        // logged method builds.
        Factory makeJP = new Factory("LiveClassViewModel.java", LiveClassViewModel.class);
        ajc$tjp_0 = makeJP.makeSJP("method-execution", makeJP.makeMethodSig("1", "startRecord", "com.fendadex.think.live.LiveClassViewModel", "android.content.Context:java.lang.String:int:int:int:int:com.fendadex.obberen.pad.broadcast.EventCallBack", "context:roomId:askIndex:liveType:cpbUse:courseType:callBack", "", "void"), 450);
        ajc$tjp_1 = makeJP.makeSJP("method-execution", makeJP.makeMethodSig("1", "receiveStarsAndStopRecord", "com.fendadex.think.live.LiveClassViewModel", "", "", "", "void"), 754);
        ajc$tjp_2 = makeJP.makeSJP("method-execution", makeJP.makeMethodSig("1", "preClassTips", "com.fendadex.think.live.LiveClassViewModel", "com.fendadex.obberen.pad.enums.f", "eventListener", "", "void"), 786);
        ajc$tjp_3 = makeJP.makeSJP("method-execution", makeJP.makeMethodSig("1", "ascendReward", "com.fendadex.think.live.LiveClassViewModel", "int:int:int", "liveId:isUpgrade:rewardId", "", "void"), 950);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast unchecked, so the original throwable propagates as is. The
        // RuntimeException return type lets callers write throw sneakyThrow(t) to satisfy the
        // compiler.
        throw (T) thrown;
    }
}
