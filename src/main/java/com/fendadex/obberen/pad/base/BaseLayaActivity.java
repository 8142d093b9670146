/*
 * Routes messages from the embedded Laya page to native code and sends replies back, as a shared
 * base for Laya-hosting activities. A subscriber registered in onCreate receives each LayaReceive
 * from the event bus on the main thread and switches on its call type. It parses the JSON params
 * and hands the result to the LayaEventAdapter and PageHandler that initLaya takes from a
 * LayaVase, or to the shared audio and course-video players. Mate messages go through mateMessage,
 * which looks at mainType and minorType; one of its branches makes a network request and writes a
 * rebuilt socket message back through sendToLaya. releaseLaya and callExitPage clear the listener,
 * parsers and players, so events that come later fall through the null checks.
 */
package com.fendadex.obberen.pad.base;

import android.app.Dialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.laya.LayaCallDispatcher;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.util.DateUtils;
import com.fendadex.common.util.NetworkTypes;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.js.LayaReceive;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.analytics.event.PreviewBridge;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.AppConfigBeanDoKV;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.bean.OnAirBean;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.enums.PageState;
import com.fendadex.obberen.pad.function.audio.AudioController;
import com.fendadex.obberen.pad.function.audio.SoundPlayer;
import com.fendadex.obberen.pad.function.log.LogManager;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.course.CourseManager;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.NullableValue;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.util.audio.SoundMediaPlayer;
import com.fendadex.obberen.pad.bugly.BuglyUtils;
import com.fendadex.obberen.pad.coursevideo.CourseVideoViewInstance;
import com.fendadex.obberen.pad.helper2.bridge.command.LayaBridge;
import com.fendadex.obberen.pad.helper2.bridge.parser.laya.LayaActionCallback;
import com.fendadex.obberen.pad.helper2.bridge.parser.laya.LayaActionParser;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.fendadex.obberen.pad.ui.activity.live.VoiceWaveManager;
import com.fendadex.obberen.pad.ui.dialog.DialogButtonListener;
import com.fendadex.obberen.pad.ui.dialog.DialogDrawables;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog.WaitDialog;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.laya2.LayaState;
import com.fendadex.obberen.pad.ui.laya2.LayaVase;
import com.fendadex.obberen.pad.ui.laya2.PageHandler;
import com.fendadex.obberen.pad.utils.command.bean.UpdateLessonStatusBean;
import com.fendadex.obberen.pad.utils.command.receive.communication.CommandParser;
import com.fendadex.obberen.pad.utils.command.receive.communication.CommandReceiver;
import com.fendadex.obberen.pad.utils.command.receive.mate.MateCallback;
import com.fendadex.obberen.pad.utils.command.receive.mate.MateParser;
import com.fendadex.obberen.pad.view_model.H5ConnectViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础的laya拉起界面
 */
public abstract class BaseLayaActivity extends LayaManageActivityWrapper {

    /**
     * Callback target for almost every decoded event. It is set in initLaya and set to null in
     * releaseLaya. The bus subscription lasts from onCreate whether or not a page is attached, so
     * the handlers below mostly check it for null before each call.
     */
    private LayaEventAdapter layaListener;
    /**
     * Receives the page-level mate events (AI spirit, page status, lock status, page reset). Like
     * layaListener, it is present only between initLaya and releaseLaya.
     */
    private PageHandler pageHandler;

    /**
     * Last course state reported by the page through sendCourseStateToNative, converted with
     * PageState.getType. It holds PREPARED until the first such report.
     */
    public PageState courseState = PageState.PREPARED;
    /**
     * Guards the courseware socket request in mateMessage so that only one is in flight at a time.
     * It is reset on error, on a reply without data, or when the delayed rebuild task runs.
     */
    boolean socketRequesting = false;

    /**
     * Subscribes this activity to the "laya_js_call_key" bus channel with main-thread delivery, so
     * every handler below runs on the UI thread. Each case reads its own fields from params.
     * Several cases end with return rather than break; because nothing follows the switch in
     * onEvent, both end the handling today, but any code later added after the switch would be
     * skipped on those return paths.
     */
    private void registerSubscriber() {
        LogUtil.logNativeInfo("registerSubscriber:" + getClass().getSimpleName());
        EventBus.getInstance().subscribe(this, "laya_js_call_key", RxSchedulers.mainThread(), new EventBus.EventListener<LayaReceive>() {
            @Override
            public void onEvent(LayaReceive layaReceive) {
                // Events are dropped unless the Laya page is enabled, with one exception: the
                // STATE_QUEST_RELOAD state, which lets messages through while the page is
                // reloading.
                if (!isLayaEnable2() && getLayaState() != LayaState.STATE_QUEST_RELOAD) {
                    LogUtil.logNativeWarnRecord("ignore event:" + layaReceive.toString(), false);
                    return;
                }
                String params = layaReceive.getParams();
                LessonType lessonType = getEnterType();
                // Every case below recomputes lessonType-dependent routing at the time of the
                // event, because getEnterType is read once per event just above.
                switch (layaReceive.getCallEnum()) {
                    case launchInit://Laya允许传递数据
                        if (layaListener != null) {
                            layaListener.onLaunchInit();
                        }
                        break;
                    case mate://mate协议
                        mateMessage(params);
                        break;
                    case dismissLoadingView://隐藏LayaLoading
                        if (layaListener != null) {
                            layaListener.onLayaLoaded();
                        }
                        break;
                    case netStatus://通知网络变化
                        JsonObject jsonObject = JsonUtils.parseJsonObject(params == null ? "" : params);
                        String status = JsonUtils.getString(jsonObject, "status");
                        // Only the exact status "statusRelogin" triggers a relogin callback. Other
                        // status values, or a missing one, are ignored.
                        if (!StringUtils.isEmpty(status) && status.equals("statusRelogin")) {
                            if (layaListener != null) {
                                layaListener.onRelogin();
                            }
                        }
                        break;
                    case sendPlaybackDataToNative://回放录制的数据
                        JsonObject jsonObject1 = JsonUtils.parseJsonObject(params == null ? "" : params);
                        JsonObject args = JsonUtils.getJsonObject(jsonObject1, "args");
                        String type = JsonUtils.getString(args, "type");
                        // Playback recording messages carry args.type "playbackRecord" and an
                        // action. "ready" signals that recording can start, and "sendData" carries
                        // one frame.
                        if (!StringUtils.isEmpty(type) && type.equals("playbackRecord")) {
                            String action = JsonUtils.getString(args, "action");
                            if (!StringUtils.isEmpty(action)) {
                                if (action.equals("ready")) {
                                    LogUtil.logInfo("  h5  ", "startRecord：-1");
                                    if (layaListener != null) {
                                        layaListener.onRecordReady();
                                    }

                                } else if (action.equals("sendData")) {
                                    JsonObject frameData = JsonUtils.getJsonObject(args, "frameData");
                                    // An empty frameData object is skipped. Otherwise the object's
                                    // JSON text has its outer braces cut off before it is
                                    // forwarded, so {"a":1,"b":2} reaches onRecordData as
                                    // "a":1,"b":2, ready to be joined with other frames.
                                    if (frameData.size() > 0) {
                                        String str = frameData.toString();
                                        String s = str.substring(1, str.length() - 1);
                                        if (layaListener != null) {
                                            layaListener.onRecordData(s);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case sendCourseStateToNative://课程状态
                        JsonObject jsonObject2 = JsonUtils.parseJsonObject(params == null ? "" : params);
                        JsonObject args1 = JsonUtils.getJsonObject(jsonObject2, "args");
                        String state = JsonUtils.getString(args1, "state");
                        // The state string is converted and kept in courseState before the
                        // listener is told, so the listener can read the field and see the new
                        // value.
                        courseState = PageState.getType(state);
                        if (layaListener != null) {
                            layaListener.onCourseStateChanged(courseState);
                        }
                        break;
                    case lessonStart://上课
                        if (layaListener != null) {
                            layaListener.onLessonStart();
                        }
                        break;
                    case lessonStartForTryListen://试听课上课
                        if (layaListener != null) {
                            layaListener.onLessonStartForTryListen();
                        }
                        break;
                    case lessonEnd://下课
                        if (layaListener != null) {
                            layaListener.onLessonEnd();
                        }
                        break;
                    case setOnAir://设置Air
                        JsonObject jsonObject3 = JsonUtils.parseJsonObject(params == null ? "" : params);
                        int uid = JsonUtils.getInt(jsonObject3, "uid");
                        int screenType = JsonUtils.getInt(jsonObject3, "screenType");
                        // The callback fires only when both uid and screenType differ from -1 and
                        // a listener is attached.
                        if (uid != -1 && screenType != -1 && layaListener != null) {
                            layaListener.onSetOnAir(screenType, uid);
                        }
                        break;
                    case updateUsers://用户信息
                        JsonArray jsonElements = JsonUtils.parseJsonArray(params == null ? "" : params);
                        if (layaListener != null) {
                            layaListener.onUpdateUsers(jsonElements);
                        }
                        break;
                    case updateLessonStatus:
                        try {
                            // Any failure while parsing or notifying is caught and logged.
                            // Processing then goes on to the lesson-type branch below either way,
                            // so one message can cause both onUpdateLessonStatus and
                            // onLessonStatusDetail.
                            UpdateLessonStatusBean statusBean = GsonUtils.fromJson(params, UpdateLessonStatusBean.class);
                            layaListener.onUpdateLessonStatus(statusBean);
                        } catch (Throwable e) {
                            LogUtil.logNativeWarnError("updateLessonStatus解析出错", e);
                        }
                        // For these replay-style lesson types, the detail callback gets the whole
                        // params object twice (as status and as webPad parameters) with -1 and
                        // false placeholders, and handling stops there.
                        if (lessonType == LessonType.PREVIEW
                                || lessonType == LessonType.REVIEW
                                || lessonType == LessonType.AI_VIDEO
                                || lessonType == LessonType.GOOVER
                                || lessonType == LessonType.GOOVER_YOUNG
                                || lessonType == LessonType.GOOVER_PRIMARY
                        ) {
                            if (layaListener != null) {
                                JsonObject jsonObject4 = JsonUtils.parseJsonObject(params == null ? "" : params);
                                layaListener.onLessonStatusDetail(-1, false, jsonObject4, jsonObject4, -1, -1);
                            }
                            return;
                        }

                        JsonObject jsonObject5 = JsonUtils.parseJsonObject(params == null ? "" : params);
                        JsonObject currBChannel = JsonUtils.getJsonObject(jsonObject5, "currBChannel");
                        int editorID = JsonUtils.getInt(currBChannel, "editorID");

                        JsonObject brushStatus = JsonUtils.getJsonObject(jsonObject5, "brushStatus");
                        boolean isOpenBrush = JsonUtils.getBooleanStrict(brushStatus, "isOpenBrush");

                        JsonObject otherSetting = JsonUtils.getJsonObject(jsonObject5, "otherSetting");
                        JsonObject webPadParam = JsonUtils.getJsonObject(otherSetting, "webPadParam");

                        JsonArray pageJsonArray = JsonUtils.getJsonArray(jsonObject5, "page");
                        // page and subject each take the first element of their arrays and stay -1
                        // when the array is JSON null or empty. For example, "page":[3,4] gives
                        // page 3, and "page":[] leaves -1.
                        int page = -1;
                        if (!pageJsonArray.isJsonNull() && pageJsonArray.size() > 0) {
                            page = pageJsonArray.get(0).getAsInt();
                        }
                        JsonArray subjectJsonArray = JsonUtils.getJsonArray(jsonObject5, "subject");
                        int subject = -1;
                        if (!subjectJsonArray.isJsonNull() && subjectJsonArray.size() > 0) {
                            subject = subjectJsonArray.get(0).getAsInt();
                        }
                        if (layaListener != null) {
                            layaListener.onLessonStatusDetail(editorID, isOpenBrush, jsonObject5, webPadParam, page, subject);
                        }
                        break;
                    case addScore://保存分数
                        JsonObject jsonObject6 = JsonUtils.parseJsonObject(params == null ? "" : params);
                        JsonArray idList = JsonUtils.getJsonArray(jsonObject6, "idList");
                        JsonArray numList = JsonUtils.getJsonArray(jsonObject6, "numList");
                        int groupId = JsonUtils.getInt(jsonObject6, "groupId");
                        if (layaListener != null) {
                            layaListener.onAddScore(idList, numList, groupId);
                        }
                        break;
                    case webPad:
                        if (layaListener != null) {
                            JsonObject jsonObject7 = JsonUtils.parseJsonObject(params == null ? "" : params);
                            layaListener.onWebPad(jsonObject7);
                        }
                        break;
                    case noticeNative://和laya约定的命令
                        // The registered command parsers see every noticeNative message before the
                        // type-specific handling below, whatever its type.
                        communicationReceivers.parse(params);
                        JsonObject jsonObject8 = JsonUtils.parseJsonObject(params == null ? "" : params);
                        JsonObject noticeNativers = JsonUtils.getJsonObject(jsonObject8, "args");
                        String event = JsonUtils.getString(noticeNativers, "type");
                        // With no args.type, the code looks at args.data.type instead. Only the
                        // value "nomal" is forwarded; the case then ends without reaching the
                        // named-event checks.
                        if (StringUtils.isEmpty(event)) {
                            JsonObject data1 = JsonUtils.getJsonObject(noticeNativers, "data");
                            if (!data1.isJsonNull()) {
                                String event2 = JsonUtils.getString(data1, "type");
                                if (!StringUtils.isEmpty(event2)) {
                                    if ("nomal".equals(event2)) {
                                        if (layaListener != null) {
                                            layaListener.onNormalType(event2);
                                        }

                                    }
                                }
                            }

                            break;
                        }
                        // JLReview is forwarded only with a non-empty act and a non-null data
                        // object, and handling ends here in either case.
                        if ("JLReview".equals(event)) {
                            String act = JsonUtils.getString(noticeNativers, "act");
                            JsonObject data = JsonUtils.getJsonObject(noticeNativers, "data");
                            if (layaListener != null && !StringUtils.isEmpty(act) && !data.isJsonNull()) {
                                layaListener.onJLReview(act, data);
                            }
                            return;
                        }
                        //video类型
                        if ("techVideo".equals(event)) {
                            JsonObject video = JsonUtils.getJsonObject(noticeNativers, "data");
                            String videoAct = JsonUtils.getString(video, "act");
                            String url = JsonUtils.getString(video, "url");
                            boolean autoPlay = JsonUtils.getInt(video, "autoPlay") == 1;
                            boolean fillScreen = JsonUtils.getInt(video, "fill") == 1;
                            boolean isVideoPause = JsonUtils.getInt(video, "hide") == 1;
                            // In preview mode, or with no listener, techVideo is ignored. For the
                            // GOOVER lesson types the listener plays the video. For other types
                            // none of the later checks match "techVideo", so nothing more happens.
                            if (previewMode || layaListener == null) {
                                break;
                            }
                            if (lessonType == LessonType.GOOVER
                                    || lessonType == LessonType.GOOVER_YOUNG
                                    || lessonType == LessonType.GOOVER_PRIMARY
                            ) {
                                layaListener.onPlayVideo(event, url, autoPlay, fillScreen, isVideoPause);
                                return;
                            }
                        }
                        //video类型
                        if ("video".equals(event)) {
                            JsonObject video = JsonUtils.getJsonObject(noticeNativers, "data");
                            String videoAct = JsonUtils.getString(video, "act");
                            String url = JsonUtils.getString(video, "url");
                            String classify = JsonUtils.getString(video, "classify");
                            boolean autoPlay = JsonUtils.getInt(video, "autoPlay") == 1;
                            boolean fillScreen = JsonUtils.getInt(video, "fill") == 1;
                            int needJump = JsonUtils.getInt(video, "needJump");
                            boolean isVideoPause = JsonUtils.getInt(video, "hide") == 1;
                            // Video messages are split by act. "videoUrl" opens a video, and
                            // "start", "play", "stop" and "end" control one that is already
                            // playing.
                            if (!StringUtils.isEmpty(videoAct)) {
                                if (videoAct.equals("videoUrl")) {
                                    // Preview mode always takes the preview callback, with the
                                    // back button shown only when needJump is 1.
                                    if (previewMode) {
                                        if (layaListener != null) {
                                            layaListener.onVideoPreview(url, needJump == 1 ? View.VISIBLE : View.GONE);
                                        }
                                        break;
                                    }

                                    // For these lesson types the listener owns playback. Only the
                                    // remaining types reach the shared CourseVideoViewInstance
                                    // below.
                                    if (layaListener != null && (lessonType == LessonType.RECORD
                                            || lessonType == LessonType.AI_VIDEO
                                            || lessonType == LessonType.REPAIR
                                            || lessonType == LessonType.PLAYBACK
                                            || lessonType == LessonType.GOOVER
                                            || lessonType == LessonType.GOOVER_YOUNG
                                            || lessonType == LessonType.GOOVER_PRIMARY
                                            || lessonType == LessonType.PARENTLIVE
                                            || lessonType == LessonType.PARENTLIVEPRE
                                            || lessonType == LessonType.LIVE
                                            || lessonType == LessonType.LIVEPRE)
                                    ) {
                                        layaListener.onPlayVideo(event, url, autoPlay, fillScreen, isVideoPause);
                                        return;
                                    }
                                    // The url is treated as a path relative to the common course
                                    // directory, and the video is shown from that local file. The
                                    // first flag is true for preview, review, little-teacher
                                    // review and summary lessons. The second compares
                                    // GlobalState.pageState, not the entry type, with SUMMARY.
                                    String courseVideoPath = StorageUtils.getCommonCourseDir() + "/" + url;
                                    CourseVideoViewInstance.getInstance().showVideo(0, Uri.fromFile(new File(courseVideoPath)),
                                            lessonType == LessonType.PREVIEW
                                                    || lessonType == LessonType.REVIEW
                                                    || lessonType == LessonType.LITTLE_TEACHER_REVIEW
                                                    || lessonType == LessonType.SUMMARY,
                                            GlobalState.pageState == LessonType.SUMMARY,
                                            layaListener != null ? layaListener.getVideoCompletion() : null
                                    );
                                    CourseVideoViewInstance.getInstance().setBackButton(needJump == 1 ? View.VISIBLE : View.GONE);
                                    if (lessonType == LessonType.SUMMARY) {
                                        CourseVideoViewInstance.getInstance().setTitleButton(null, View.VISIBLE);
                                    }

                                } else {
                                    // Live, parent-live, repair and live-pre lessons send video
                                    // control to the listener. Because a non-null listener is part
                                    // of this condition, the listener calls in the branches below
                                    // cannot reach a null listener.
                                    boolean isOnlyPlayBack = layaListener != null && (lessonType == LessonType.PARENTLIVE
                                            || lessonType == LessonType.PARENTLIVEPRE
                                            || lessonType == LessonType.LIVE
                                            || lessonType == LessonType.REPAIR
                                            || lessonType == LessonType.LIVEPRE);
                                    if (!StringUtils.isEmpty(videoAct) && videoAct.equals("start")) {
                                        // For "start" the time is passed to seekTo or onVideoStart
                                        // as it was received, with no scaling.
                                        int time = JsonUtils.getInt(video, "time");
                                        if (isOnlyPlayBack) {
                                            layaListener.onVideoStart(time);
                                        } else {
                                            CourseVideoViewInstance.getInstance().seekTo(time);
                                        }
                                    } else if (!StringUtils.isEmpty(videoAct) && videoAct.equals("play")) {
                                        // For "play" the time is multiplied by 1000 before it is
                                        // compared with the player position. The player is moved
                                        // only when it is more than 3500 away: at position 10000,
                                        // a time of 12 (12000) leaves it alone, and a time of 14
                                        // (14000) seeks.
                                        int time = video.get("time").getAsInt() * 1000;
                                        if (isOnlyPlayBack) {
                                            layaListener.onVideoSeek(time);
                                        } else {
                                            if (CourseVideoViewInstance.getInstance().getPlayer() != null) {
                                                // 测试
                                                int currentPosition = CourseVideoViewInstance.getInstance().getCurrentPosition();
                                                LogFacade.debugNative("测试 BaseLayaActivity 收到了：" + currentPosition + "---" + time);
                                                if (Math.abs(CourseVideoViewInstance.getInstance().getCurrentPosition() - time) > 3500) {
                                                    CourseVideoViewInstance.getInstance().seekTo(time);
                                                    LogFacade.debugNative("测试 BaseLayaActivity 调整了：" + time);
                                                }
                                            }

                                        }
                                    } else if (!StringUtils.isEmpty(videoAct) && videoAct.equals("stop")) {
                                        if (isOnlyPlayBack) {
                                            layaListener.onVideoStop();
                                        } else {
                                            CourseVideoViewInstance.getInstance().pause();
                                        }
                                    } else if (!StringUtils.isEmpty(videoAct) && videoAct.equals("end")) {
                                        if (isOnlyPlayBack) {
                                            layaListener.onVideoEnd();
                                        } else {
                                            CourseVideoViewInstance.getInstance().reset();
                                        }
                                    }
                                }
                            }
                        }

                        // event is known to be non-empty at this point, because the empty case
                        // broke out above. The named-event checks that follow are independent ifs,
                        // so each is tested in turn.
                        if (event.equals("nomal")) {
                            JsonObject nomal = JsonUtils.getJsonObject(noticeNativers, "data");
                            String videoAct = JsonUtils.getString(nomal, "act");
                            String url = JsonUtils.getString(nomal, "url");
                            // A "nomal" videoUrl message with an empty url means stop. The
                            // listener is told first, then the shared course video player is
                            // reset.
                            if (!StringUtils.isEmpty(videoAct) && videoAct.equals("videoUrl") && StringUtils.isEmpty(url)) {
                                if (layaListener != null) {
                                    layaListener.onNormalVideoStop();
                                }
                                CourseVideoViewInstance.getInstance().reset();
                            }
                        }


                        if (event.equals("receiveStars")) {
                            JsonObject receiveStars = JsonUtils.getJsonObject(noticeNativers, "data");
                            String act = JsonUtils.getString(receiveStars, "act");
                            // When act is "show" the show callback runs first. After that
                            // onReceiveStars(0, "", "") is called for every receiveStars message,
                            // whatever the act.
                            if (!StringUtils.isEmpty(act) && act.equals("show")) {
                                if (layaListener != null)
                                    layaListener.onReceiveStarsShow();
                            }
                            if (layaListener != null)
                                layaListener.onReceiveStars(0, "", "");
                        }

                        //截图及上传图片
                        if (event.equals("captureScreenComplete")) {
                            // A finished screen capture hands its file path, page number and
                            // submit payload to the listener as they are.
                            JsonObject capture = JsonUtils.getJsonObject(noticeNativers, "data");
                            String filePath = JsonUtils.getString(capture, "filePath");
                            int capturePage = JsonUtils.getInt(capture, "page");
                            JsonObject submitData = JsonUtils.getJsonObject(capture, "submitData");
                            if (layaListener != null)
                                layaListener.onReceiveEvent(filePath, capturePage, submitData);
                        }
                        //评测完成回调js
                        if (event.equals("gdEvaluation")||event.equals("sEvaluation")||event.equals("graduation")||event.equals("stageEvaluation")) {
                            String evaluation = JsonUtils.getString(JsonUtils.getJsonObject(noticeNativers, "data"), "act");
                            if(!StringUtils.isEmpty(evaluation)){
                                if (layaListener != null)
                                    layaListener.onEvaluationComplete(null);
                            }
                        }

                        //补作业跳转完成回调H5
                        if (event.equals("homeworkOnline")) {
                            JsonObject homeworkOnline = JsonUtils.getJsonObject(noticeNativers, "data");
                            String act = JsonUtils.getString(homeworkOnline, "act");
                            if(!StringUtils.isEmpty(act)) {
                                // redoJump is handled on its own and ends the event. "complete"
                                // hands the optional param object to the completion callback.
                                if ("redoJump".equals(act)) {
                                    if (layaListener != null) {
                                        layaListener.onRedoJump();
                                    }
                                    return;
                                }
                                if (act.equals("complete")) {
                                    JsonObject jsonObject9 = null;
                                    // "param" is read only when the object has that key.
                                    // Otherwise null is passed as the completion data.
                                    if (homeworkOnline.has("param")) {
                                        jsonObject9 = homeworkOnline.get("param").getAsJsonObject();
                                    }
                                    if (layaListener != null)
                                        layaListener.onEvaluationComplete(jsonObject9);
                                }
                            }

                        }
                        //预评回调
                        if ("preview".equals(event)) {
                            // preview, kpUpgrade and afterClassPractice read data.act with Gson's
                            // own accessors rather than JsonUtils, and each ends the case with
                            // break.
                            JsonObject previewOnline = noticeNativers.getAsJsonObject("data");
                            if ("complete".equals(previewOnline.get("act").getAsString()) && layaListener != null) {
                                layaListener.onEvaluationComplete(previewOnline);
                            }
                            break;
                        }
                        if ("kpUpgrade".equals(event)) {
                            String act = noticeNativers.getAsJsonObject("data").get("act").getAsString();
                            if ("ranking".equals(act) && layaListener != null) {
                                layaListener.onRanking();
                            }
                            if ("complete".equals(act) && layaListener != null) {
                                layaListener.onEvaluationComplete(null);
                            }
                            if ("getUpgradeResultData".equals(act) && layaListener != null) {
                                layaListener.onUpgradeResultData();
                            }
                            break;
                        }
                        if ("afterClassPractice".equals(event)) {
                            String act = noticeNativers.getAsJsonObject("data").get("act").getAsString();
                            LogUtil.logNativeInfo("课后作业完成js回调！");
                            if ("complete".equals(act) && layaListener != null) {
                                layaListener.onEvaluationComplete(null);
                            }
                            break;
                        }
                        // A courseware load error is logged with the full params and opens the
                        // reusable error dialog, which leads to either clearing the cache or
                        // leaving the page.
                        if ("resLoadError".equals(event)) {
                            LogUtil.logError("resLoadError", "课件加载错误：" + params);
                            showResLoadErrorDialog();
                            break;
                        }
                        break;
                    case playSound://播放声音
                        JsonObject playSound = JsonUtils.parseJsonObject(params == null ? "" : params);
                        String urlSound = JsonUtils.getString(playSound, "url");
                        String soundType = JsonUtils.getString(playSound, "type");
                        // Sound paths are relative to the common course directory by default.
                        // SPIRITS lessons resolve them under the native resource directory
                        // instead.
                        String resPath = StorageUtils.getCommonCourseDir() + File.separator + urlSound;
                        LessonType lessonType2 = getEnterType();
                        if (lessonType2 == LessonType.SPIRITS) {
                            resPath = StorageUtils.getNativeResDirPath() + File.separator + urlSound;
                        } else if (lessonType2 == LessonType.REPAIR
                                || lessonType2 == LessonType.RECORD
                                || lessonType2 == LessonType.AI_VIDEO
                                || lessonType2 == LessonType.GOOVER
                        ) {
                            // For these lesson types the listener may take over the sound. Only
                            // when onPlayAudio returns true does native playback get skipped;
                            // otherwise the sound plays from resPath.
                            if (layaListener != null && layaListener.onPlayAudio(urlSound, soundType)) {
                                return;
                            }
                        }
                        getAudioPlayer().playUrlSimple(resPath, soundType);
                        break;
                    case stopSound://关闭声音
                        JsonObject stopSound = JsonUtils.parseJsonObject(params == null ? "" : params);
                        boolean booleanStrict = JsonUtils.getBooleanStrict(stopSound, "isType");
                        int isType = JsonUtils.getInt(stopSound, "isType");
                        String value = JsonUtils.getString(stopSound, "value");
                        String soundPath = StorageUtils.getCommonCourseDir() + File.separator + value;
                        // Stops whatever the selected audio player is doing by resetting it.
                        getAudioPlayer().reset();
                        break;
                    case setMusicVolume://设置背景音乐音量
                        // The raw params string is taken as the volume itself, not as JSON.
                        float musicVolume = NetworkTypes.parseFloat(params);
                        getAudioPlayer().setVolume(musicVolume);
                        break;
                    case playMusic://背景音乐
                        JsonObject music = JsonUtils.parseJsonObject(params == null ? "" : params);
                        String url = JsonUtils.getString(music, "url");
                        float volume = JsonUtils.getFloat(music, "volume");
                        String musicPath = StorageUtils.getCommonCourseDir() + File.separator + url;
                        LessonType lessonType1 = getEnterType();
                        if (lessonType1 == LessonType.SPIRITS) {
                            musicPath = StorageUtils.getNativeResDirPath() + File.separator + url;
                        } else if (lessonType1 == LessonType.REPAIR
                                || lessonType1 == LessonType.RECORD
                                || lessonType1 == LessonType.AI_VIDEO
                                || lessonType1 == LessonType.GOOVER
                        ) {
                            // Unlike playSound, background music for these lesson types goes to
                            // the listener unconditionally whenever a listener exists, and native
                            // playback is skipped.
                            if (layaListener != null) {
                                layaListener.onPlayMusic(url, volume);
                                return;
                            }
                        }
                        getAudioPlayer().playUrlWithVolume(musicPath, volume);
                        break;
                    case stopMusic://停止播放音乐
                        JsonObject stopMusic = JsonUtils.parseJsonObject(params == null ? "" : params);
                        int isTypeMusic = JsonUtils.getInt(stopMusic, "isType");
                        String valueMusic = JsonUtils.getString(stopMusic, "value");
                        String musicPathValue = StorageUtils.getCommonCourseDir() + File.separator + valueMusic;
                        // Stops whichever audio player getAudioPlayer currently selects.
                        getAudioPlayer().stop();
                        break;
                    case msgH5://H5页面消息 (initH5, requestData, requestOpenView ...)
                        LayaCallDispatcher.dispatch(params);
                        break;
                    case sendRecordDataToNative://视频录制结构体
                        // Recording data first goes through the registered LayaActionCallback
                        // parsers, then to the listener as the raw string.
                        recordReceivers.parse(params);
                        if (layaListener != null) {
                            layaListener.onLayaMessage(params);
                        }
                        break;
                }

            }
        });
    }

    /**
     * Read by the noticeNative video handling to route videos to the preview callback. initLaya
     * sets it from the LayaVase.
     */
    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    @Override
    protected void initActivity() {
        super.initActivity();
        // Logging is set up with the log type stored in AppPrefs, once the base activity init has
        // run.
        LogManager.init(AppPrefs.getLogType());
    }

    @Override
    protected ViewModelProvider initViewModelProvider() {
        return new BaseViewModelProvider(this);
    }

    /**
     * Attaches a page: takes its callback, page handler, preview flag and the three parser lists
     * from the LayaVase. These fields are set before super.initLaya runs. A null array leaves that
     * parser's previous list in place.
     */
    @Override
    public void initLaya(LayaVase layaActivity) {
        layaListener = layaActivity.getLayaCallback();
        pageHandler = layaActivity.getPageHandler();
        setPreviewMode(layaActivity.isPreviewMode());
        MateCallback[] mateCallbacks = layaActivity.getMateReceivers();
        if (mateCallbacks != null) {
            List<MateCallback> mateParsers = Arrays.asList(mateCallbacks);
            mateReceivers.setParsers(mateParsers);
        }
        CommandReceiver[] commandReceiver = layaActivity.getCommunicationReceivers();
        if (commandReceiver != null) {
            List<CommandReceiver> communicationParsers = Arrays.asList(commandReceiver);
            communicationReceivers.setParsers(communicationParsers);

        }
        LayaActionCallback[] records = layaActivity.getRenderers();
        if (records != null) {
            List<LayaActionCallback> recordParsers = Arrays.asList(records);
            recordReceivers.setParsers(recordParsers);
        }
        super.initLaya(layaActivity);

    }

    /**
     * 释放Laya时销毁播放器并清理监听与解析器
     */
    @Override
    public void releaseLaya() {
        super.releaseLaya();
        getAudioPlayer().destroy();
        layaListener = null;
        pageHandler = null;
        mateReceivers.reset();
        communicationReceivers.reset();
        recordReceivers.reset();
    }

    /**
     * 获取音频播放器
     * 开启背景音乐配置时使用SoundMediaPlayer
     * 否则使用SoundPlayer
     */
    public AudioController getAudioPlayer() {
        AppConfigBean.IntValueConfig isOpenBgMusic = NullableValue.ofNullable(AppConfigBeanDoKV.newInstance().getModule_config())
                .map(AppConfigBean.ModuleConfigBean::getIsOpenBgm)
                .orElseGet(() -> new AppConfigBean.IntValueConfig(0));
        if (isOpenBgMusic.getValue() == 1) {
            return SoundMediaPlayer.getInstance();
        }
        return SoundPlayer.getInstance();
    }


    /**
     * Command parsers filled by initLaya and emptied by releaseLaya: mateReceivers serves
     * mateMessage, communicationReceivers serves noticeNative, and recordReceivers serves
     * sendRecordDataToNative.
     */
    private MateParser mateReceivers = new MateParser();
    private CommandParser communicationReceivers = new CommandParser();

    private LayaActionParser recordReceivers = new LayaActionParser();

    /**
     * Does nothing while the activity is finishing or a release is pending. The dialog is built
     * once and kept, and it is shown again only when it is not already showing, so repeated load
     * errors do not stack dialogs.
     */
    private void showResLoadErrorDialog() {
        if (!isFinishing() && !isPendingRelease()) {
            if (resLoadErrorDialog == null) {
                resLoadErrorDialog = new MessageDialog(this)
                        .setTitle("课件资源加载失败")
                        .setMessage("请尝试清理缓存后重新进入哦！")
                        .setIconResource(DialogDrawables.dialogErrorIcon)
                        .setErrorIcon()
                        .setCancelable(false)
                        .setCloseButtonVisible(true)
                        .setButtonListener(new DialogButtonListener() {
                            // Confirming moves on to the cache-clear prompt. Cancelling, or
                            // closing the dialog since it is not cancelable, leaves the page.
                            @Override
                            public void onConfirm(Dialog dialog) {
                                showClearCacheDialog();
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                callExitPage();
                            }
                        });
            }
            if (!resLoadErrorDialog.isShowing2()) {
                resLoadErrorDialog.buildAndShow();
            }
        }
    }

    /**
     * Both answers end with callExitPage. Confirming first clears the common course directory in
     * the background behind a wait dialog and exits only once the clear has completed.
     */
    private void showClearCacheDialog() {
        LogUtil.logInfo("resLoadError", "---showClearCacheDialog---");
        new MessageDialog(this)
                .setTitle("提醒")
                .setMessage("确定清除课件资源吗？这将会导致下次观看资源需要重新加载哦")
                .setButtonListener(new DialogButtonListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        LogUtil.logInfo("resLoadError", "---clearCache---");
                        BaseDialog waitDialog = new WaitDialog(BaseLayaActivity.this).buildAndShow();
                        StorageUtils.clearCacheAsync(new String[]{StorageUtils.getCommonCourseDir()}, new StorageUtils.OnCompleteCallback() {
                            @Override
                            public void onComplete() {
                                waitDialog.dismiss();
                                callExitPage();
                            }
                        });
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        LogUtil.logInfo("resLoadError", "---onCancel clearCache---");
                        callExitPage();
                    }
                })
                .buildAndShow();
    }

    /**
     * Stays false until initLaya copies the value from the attached page.
     */
    private boolean previewMode = false;
    /**
     * Created on the first courseware load error and reused for later ones.
     */
    private MessageDialog resLoadErrorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bus subscription starts here, after the base onCreate, and is not tied to initLaya,
        // which is why the event handlers check the listener for null.
        registerSubscriber();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the player chosen by the current config. callExitPage and releaseLaya also
        // destroy it, so destroy can be called more than once in one lifecycle.
        getAudioPlayer().destroy();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        if (isInMultiWindowMode) {
            LogUtil.logNativeVerbose("启动了分屏!");
            BuglyUtils.logInfo("BaseLayaActivity", "启动了分屏!");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Audio is reset on every pause. The course video is paused only while the Laya page is
        // enabled.
        getAudioPlayer().reset();
        if (isLayaEnable2()){
            CourseVideoViewInstance.getInstance().pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume, course video playback resumes via seekNext, but not for the live or
        // parent-live lesson types.
        getAudioPlayer().resume();
        if (isLayaEnable2()) {
            if(getEnterType() != LessonType.LIVE
                    && getEnterType() != LessonType.LIVEPRE
                    && getEnterType() != LessonType.PARENTLIVE
                    && getEnterType() != LessonType.PARENTLIVEPRE) {
                CourseVideoViewInstance.getInstance().seekNext();
            }
        }
    }

    /**
     * The empty override means the back key does nothing in this activity unless a subclass
     * overrides it again.
     */
    @Override
    public void onBackPressedSupport() {

    }

    @Override
    public void pop() {
        // Audio is stopped before the fragment stack changes, so a sound from the screen that is
        // leaving does not keep playing over the one below.
        getAudioPlayer().stop();
        super.pop();
    }

    @Override
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTask) {
        getAudioPlayer().stop();
        super.popTo(targetFragmentClass, includeTargetFragment, afterPopTask);
    }

    @LogTag(tag = "course")
    public void mateMessage(String receiveParams) {
        if (KLConfigs.isDebug()) {
            System.out.println("mateMessage:-->" + receiveParams);
        }
        mateReceivers.parse(receiveParams);

        if (StringUtils.isEmpty(receiveParams)) return;
        JsonObject data = JsonUtils.parseJsonObject(receiveParams);
        int mainType = JsonUtils.getInt(data, "mainType");
        String minorType = JsonUtils.getString(data, "minorType");
        if (StringUtils.isEmpty(minorType)) return;
        // Screenshot requests need data to be an object. The student id and act are forwarded, and
        // the method returns whatever shape data has.
        if ("getStudentLiveScreenshots".equals(minorType) && mainType == 1) {
            if (data.get("data") == null || data.get("data").isJsonNull()) {
                return;
            }
            if (data.get("data").isJsonObject()) {
                JsonObject studentLiveScreenshots = JsonUtils.getJsonObject(data, "data");
                String act = JsonUtils.getString(studentLiveScreenshots, "act");
                long studentId = JsonUtils.getLong(studentLiveScreenshots, "studentId");
                if (layaListener != null) {
                    layaListener.onStudentLiveScreenshots(studentId, act);
                }
            }
            return;

        }
        if ("notifyAICollectEvent".equals(minorType) && mainType == 1) {
            if (data.get("data") == null || data.get("data").isJsonNull()) {
                return;
            }
            // data must be an array. The long "id" values are collected from its elements and
            // handed on as a list.
            if (data.get("data").isJsonArray()) {
                List<Long> ids = JsonUtils.getLongListByKey(data.get("data").getAsJsonArray(), "id");
                if (layaListener != null) {
                    layaListener.onAICollectEvent(ids);
                }
            }
            return;

        }
        if ("privateChat".equals(minorType) && mainType == 1) {
            if (data.get("data") == null || data.get("data").isJsonNull()) {
                return;
            }
            if (data.get("data").isJsonArray()) {
                JsonArray jsonArray = JsonUtils.getJsonArray(data, "data");
                if (jsonArray == null || jsonArray.isJsonNull()) {
                    return;
                }

                // Array form: each element is a triple [type, name, ids]. For example,
                // [[1,"privateChat",[5,7]]] gives onPrivateChat([5,7]). A JSON-null ids slot sends
                // an empty list, which clears the state. Any other ids slot that is not an array
                // is skipped.
                for (JsonElement jsonElement : jsonArray) {
                    if (jsonElement == null || !jsonElement.isJsonArray()) {
                        continue;
                    }
                    JsonArray privateChats = (JsonArray) jsonElement;
                    if (privateChats.size() == 3 && privateChats.get(1) != null && privateChats.get(1).getAsString().equals("privateChat")) {
                        if (privateChats.get(2) == null || privateChats.get(2).isJsonNull() || !privateChats.get(2).isJsonArray()) {
                            if (privateChats.get(2) != null && privateChats.get(2).isJsonNull() && layaListener != null) {
                                layaListener.onPrivateChat(new ArrayList<>());
                            }
                            continue;
                        }
                        List<Long> ids = JsonUtils.toLongList(privateChats.get(2).getAsJsonArray());
                        if (layaListener != null) {
                            layaListener.onPrivateChat(ids);
                        }
                    }
                }
            } else if (data.get("data").isJsonObject()) {
                JsonElement jsonElement = JsonUtils.getJsonObject(data, "data");
                if (jsonElement == null || jsonElement.isJsonNull()) {
                    return;
                }
                // Object form: each value is itself an object with keys "0", "1" and "2", standing
                // in for the triple. It is re-serialized through Gson so that JsonUtils can read
                // it, and the ids are taken from the map in key "2".
                Map<String, Object> map = new Gson().fromJson(jsonElement, HashMap.class);
                for (Map.Entry<String, Object> stringObjectEntry : map.entrySet()) {
                    JsonObject jsonObject = JsonUtils.parseJsonObject(new Gson().toJson(stringObjectEntry.getValue()));
                    int type = JsonUtils.getInt(jsonObject, "0");
                    String className = JsonUtils.getString(jsonObject, "1");
                    JsonObject classMsg = JsonUtils.getJsonObject(jsonObject, "2");
                    if (className.equals("privateChat")) {
                        List<Long> ids = JsonUtils.getLongListFromMap(classMsg);
                        if (layaListener != null) {
                            layaListener.onPrivateChat(ids);
                        }
                    }
                }
            }
        } else if ("onAir".equals(minorType) && mainType == 1) {
            if (data.get("data") == null || data.get("data").isJsonNull()) {
                return;
            }
            if (data.get("data").isJsonArray()) {
                JsonArray jsonArray = JsonUtils.getJsonArray(data, "data");
                if (jsonArray == null || jsonArray.isJsonNull()) {
                    return;
                }

                // Same triple layout as privateChat, matched on the name "onAir". A null ids slot
                // clears the on-air list with an empty list.
                for (JsonElement jsonElement : jsonArray) {
                    if (jsonElement == null || !jsonElement.isJsonArray()) {
                        continue;
                    }
                    JsonArray imArray = (JsonArray) jsonElement;
                    if (imArray.size() == 3 && imArray.get(1) != null && imArray.get(1).getAsString().equals("onAir")) {
                        if (imArray.get(2) == null || imArray.get(2).isJsonNull() || !imArray.get(2).isJsonArray()) {
                            if (imArray.get(2) != null && imArray.get(2).isJsonNull() && layaListener != null) {
                                layaListener.onAirChanged(new ArrayList<>());
                            }
                            continue;
                        }
                        List<Long> ids = JsonUtils.toLongList(imArray.get(2).getAsJsonArray());
                        if (layaListener != null) {
                            layaListener.onAirChanged(ids);
                        }
                    }
                }
            } else if (data.get("data").isJsonObject()) {
                JsonElement jsonElement = JsonUtils.getJsonObject(data, "data");
                if (jsonElement == null || jsonElement.isJsonNull()) {
                    return;
                }
                Map<String, Object> map = new Gson().fromJson(jsonElement, HashMap.class);
                for (Map.Entry<String, Object> stringObjectEntry : map.entrySet()) {
                    JsonObject jsonObject = JsonUtils.parseJsonObject(new Gson().toJson(stringObjectEntry.getValue()));
                    int type = JsonUtils.getInt(jsonObject, "0");
                    String className = JsonUtils.getString(jsonObject, "1");
                    JsonObject classMsg = JsonUtils.getJsonObject(jsonObject, "2");
                    if (className.equals("onAir")) {
                        List<Long> ids = JsonUtils.getLongListFromMap(classMsg);
                        if (layaListener != null) {
                            layaListener.onAirChanged(ids);
                        }
                    }
                }
            }
        } else if ("letAll2Air".equals(minorType) && mainType == 1) {
            if (data.get("data") == null || data.get("data").isJsonNull()) {
                return;
            }
            JsonArray jsonArray = JsonUtils.getJsonArray(data, "data");
            if (jsonArray.isJsonNull()) return;
            for (JsonElement jsonElement : jsonArray) {
                if (jsonElement == null || !jsonElement.isJsonArray()) {
                    continue;
                }
                JsonArray privateChats = (JsonArray) jsonElement;
                // Unlike privateChat and onAir, any ids slot that is not an array (null, JSON null
                // or an object) sends an empty list to onAllAir.
                if (privateChats.size() == 3 && privateChats.get(1) != null && privateChats.get(1).getAsString().equals("allAir")) {
                    if (privateChats.get(2) == null || privateChats.get(2).isJsonNull() || !privateChats.get(2).isJsonArray()) {
                        if (layaListener != null) {
                            layaListener.onAllAir(new ArrayList<>());
                        }
                        continue;
                    }
                    JsonArray group = (JsonArray) privateChats.get(2);
                    List<OnAirBean> ids = new ArrayList<>();
                    // Each group element is parsed into an OnAirBean on its own. A failed element
                    // is logged and left out, so the others still arrive.
                    for (JsonElement element : group) {
                        if (element != null) {
                            try {
                                OnAirBean onAirBean = GsonUtils.fromJson(element.toString(), OnAirBean.class);
                                ids.add(onAirBean);
                            } catch (Throwable throwable) {
                                LogUtil.logNativeWarnError("letAll2Air解析出错", throwable);
                            }
                        }
                    }
                    if (layaListener != null) {
                        layaListener.onAllAir(ids);
                    }
                }
            }
        } else if (minorType.equals("handAllPhoto") && mainType == 1) {
            if (layaListener != null)
                layaListener.onHandAllPhoto();
        } else if (minorType.equals("handPerson") && mainType == 1) {
            JsonArray jsonArray = JsonUtils.getJsonArray(data, "data");
            if (jsonArray.isJsonNull()) return;
            if (jsonArray.size() > 0) {
                // Only the first element of the data array is read, and its uid identifies the
                // student who was picked.
                JsonObject jsonElements = (JsonObject) jsonArray.get(0);
                int uid = JsonUtils.getInt(jsonElements, "uid");
                if (layaListener != null)
                    layaListener.onHandPerson(uid);
            }
        } else if (minorType.equals("autoPhoto") && mainType == 1) {
            if (layaListener != null)
                layaListener.onAutoPhoto();
        } else if ("sdkReady".equals(minorType)) {
            // onSdkReady always runs. The listener steps, including the LIVE-only cloud animation
            // and the success tracking, run only when a listener is attached.
            onSdkReady();
            if (layaListener != null) {
                if (getEnterType() == LessonType.LIVE) {
                    LogUtil.logNativeInfo("直播.二次开云");
                    disperseCloudAnim();
                    PreviewBridge.endTrack(1, "spent_Time", "0", "Isitsuccessful", "成功", "reason", "");
                    SlsEventLogger.createEvent("sdk_ready").state(1).send();
                }
                layaListener.onLayaLoaded();
            }
        } else if ("firstLevelReady".equals(minorType)) {//js 推动回调
            // The page reports its first level as ready, and the listener then gets three
            // callbacks in a fixed order: loaded, ready and done.
            if (layaListener != null)
                layaListener.onLayaLoaded();

            if (layaListener != null)
                layaListener.onFirstLevelReady();

            if (layaListener != null)
                layaListener.onFirstLevelDone();
        } else if ("getGlobalData".equals(minorType) && mainType == 2) {
            // data is an array of {key, value} objects holding the room's stored global state, and
            // each key is routed to the matching state callback.
            JsonArray jsonArray = JsonUtils.getJsonArray(data, "data");
            for (JsonElement array : jsonArray) {
                //key
                String key = JsonUtils.getString((JsonObject) array, "key");
                //value
                JsonElement jsonElement = null;
                if (!array.isJsonNull()) {
                    jsonElement = ((JsonObject) array).get("value");
                }
                if (!StringUtils.isEmpty(key) && "privateChat".equals(key)) {
                    List<Long> ids = new ArrayList<>();
                    // privateChat always produces a callback. A missing or null value gives an
                    // empty list, and the ids can come from an array or from an object map.
                    if (jsonElement != null && !jsonElement.isJsonNull()) {

                        if (jsonElement.isJsonArray()) {
                            ids = JsonUtils.toLongList((JsonArray) jsonElement);
                        } else if (jsonElement.isJsonObject()) {
                            ids = JsonUtils.getLongListFromMap((JsonObject) jsonElement);
                        }
                    }
                    if (layaListener != null) {
                        layaListener.onPrivateChat(ids);
                    }
                } else if (!StringUtils.isEmpty(key) && "onAir".equals(key)) {
                    // Unlike privateChat, a missing or null onAir value is skipped rather than
                    // sent as an empty list.
                    if (jsonElement == null || jsonElement.isJsonNull()) {
                        continue;
                    }
                    List<Long> ids = new ArrayList<>();
                    if (jsonElement.isJsonArray()) {
                        ids = JsonUtils.toLongList((JsonArray) jsonElement);
                    } else if (jsonElement.isJsonObject()) {
                        ids = JsonUtils.getLongListFromMap((JsonObject) jsonElement);
                    }
                    if (layaListener != null) {
                        layaListener.onAirChanged(ids);
                    }

                } else if (!StringUtils.isEmpty(key) && "allAir".equals(key)) {

                    if (jsonElement == null || jsonElement.isJsonNull() || !jsonElement.isJsonArray()) {
                        continue;
                    }
                    JsonArray jsonElements = (JsonArray) jsonElement;
                    List<OnAirBean> listBeans = new ArrayList<>();
                    for (JsonElement element : jsonElements) {
                        if (element != null) {
                            try {
                                OnAirBean onAirBean = GsonUtils.fromJson(element.toString(), OnAirBean.class);
                                listBeans.add(onAirBean);
                            } catch (Throwable throwable) {
                                LogUtil.logNativeWarnError("letAll2Air解析出错", throwable);
                            }
                        }
                    }
                    if (layaListener != null) {
                        layaListener.onAllAir(listBeans);
                    }
                } else if (!StringUtils.isEmpty(key) && key.equals("groupClass")) {
                    JsonObject jsonObject1 = (JsonObject) jsonElement;
                    int type = JsonUtils.getInt(jsonObject1, "type");
                    JsonArray arrayData = JsonUtils.getJsonArray(jsonObject1, "group");
                    if (layaListener != null) {
                        layaListener.onGroupClass(arrayData, type);
                    }
                } else if (!StringUtils.isEmpty(key) && key.equals("stuPKState")) {
                    // The flag is read from the entry's own "value" field of the current key/value
                    // element.
                    boolean bo = JsonUtils.getBoolean((JsonObject) array, "value");
                    if (layaListener != null) {
                        layaListener.onStuPKState(bo);
                    }
                }
            }
        } else if (minorType.equals("socket") && mainType == 2) {
            // The whole socket branch is switched off when the socket_courseware module setting is
            // 0.
            if (GlobalState.getAppConfig().getModule_config().getSocket_courseware().getValue() == 0)
                return;
            JsonObject jsonObject = JsonUtils.getJsonObject(data, "data");
            int value = JsonUtils.getInt(jsonObject, "value");
            // A request is made only when the reported value is 0, the page is enabled and a
            // course adapter exists.
            if (!isLayaEnable2() || value != 0 || GlobalState.courseAdapter == null) {
                return;
            }
            // Only one courseware request is in flight at a time. The flag is cleared on error, on
            // a reply without data, or inside the delayed task below.
            if (socketRequesting)
                return;
            socketRequesting = true;
            CourseAdapterClassBean courseAdapter = (CourseAdapterClassBean) GlobalState.courseAdapter;
            // The courseware request uses the live, live-student and live-list ids of the current
            // course adapter. The subscription is bound with autoDispose.
            getViewModel(H5ConnectViewModel.class).coursewareNetRequest(courseAdapter.getLiveId(), courseAdapter.getLiveStudentId(), courseAdapter.getLiveCnListId()).subscribeOn(RxSchedulers.mainThread()).as(autoDispose())
                    .subscribe(new HttpObserver<HttpResponse<JsonObject>>() {
                        @Override
                        public void onError(Throwable throwable) {
                            socketRequesting = false;
                            ApiException.from(throwable);
                        }

                        @Override
                        public void onNext(HttpResponse<JsonObject> jsonObjectHttpResponse) {
                            JsonObject resultEntity = jsonObjectHttpResponse.getData();
                            if (resultEntity == null) {
                                socketRequesting = false;
                                return;
                            }
                            // The rebuild message is built on the UI thread 1000 ms after a reply
                            // with data. The in-flight flag is cleared at the start of the task,
                            // before the page-enabled check, so a later socket request can go out
                            // even when this one is not sent.
                            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    socketRequesting = false;
                                    JsonObject data = new JsonObject();
                                    // The message wraps the reply's socket domain, ip, port, WSS
                                    // port and server list, plus the adapter's room id, as
                                    // args.data.value with act "reBuild". It goes back as a
                                    // mainType 2 "socket" mate message.
                                    data.addProperty("action", "mate");
                                    JsonObject args = new JsonObject();
                                    args.addProperty("mainType", 2);
                                    args.addProperty("minorType", "socket");
                                    JsonObject mateObject = new JsonObject();
                                    mateObject.addProperty("act", "reBuild");
                                    JsonObject value = new JsonObject();
                                    value.addProperty("domain", JsonUtils.getString(resultEntity, "socketDomain"));
                                    value.addProperty("ip", JsonUtils.getString(resultEntity, "socketIp"));
                                    value.addProperty("port", JsonUtils.getString(resultEntity, "socketPort"));
                                    value.addProperty("portWSS", JsonUtils.getString(resultEntity, "socketPortWss"));
                                    value.addProperty("roomID", courseAdapter.getRoomId());
                                    value.add("server", JsonUtils.getJsonArray(resultEntity, "server"));
                                    mateObject.add("value", value);
                                    args.add("data", mateObject);
                                    data.add("args", args);
                                    if (isLayaEnable2())
                                        sendToLaya(data);
                                }
                            }, 1000);
                        }
                    });
        }

        // These page-level mainType 2 events are independent ifs and reach the PageHandler only
        // when one is attached. Each reads act and page from the data object.
        if (minorType.equals("showAISpirit") && mainType == 2) {
            if (pageHandler != null) {
                String act = JsonUtils.getString(JsonUtils.getJsonObject(data, "data"), "act");
                JsonArray pages = JsonUtils.getJsonArray(JsonUtils.getJsonObject(data, "data"), "page");
                pageHandler.showAISpirit(act, pages);

            }
        }

        if (minorType.equals("pageStatusChange") && mainType == 2) {
            if (pageHandler != null) {
                JsonArray pages = JsonUtils.getJsonArray(JsonUtils.getJsonObject(data, "data"), "page");
                pageHandler.onPageStatusChange(pages);
            }
        }

        if (minorType.equals("lockStatusChange") && mainType == 2) {
            if (pageHandler != null) {
                String act = JsonUtils.getString(JsonUtils.getJsonObject(data, "data"), "act");
                pageHandler.onLockStatusChange(act);
            }
        }

        if (minorType.equals("pageReset") && mainType == 2) {
            if (pageHandler != null) {
                pageHandler.onPageReset();
            }
        }

        // groupClass takes its settings from the third slot of the first triple. For example,
        // [[x,"groupClass",{"type":1,"group":[…]}]] gives onGroupClass([…], 1).
        if (minorType.equals("groupClass") && mainType == 1) {
            if (layaListener != null) {
                JsonArray dataJsonArray = JsonUtils.getJsonArray(data, "data");
                JsonArray ArrayElement = dataJsonArray.get(0).getAsJsonArray();
                if (ArrayElement != null) {
                    JsonObject jsonObject = ArrayElement.get(2).getAsJsonObject();
                    int type = JsonUtils.getInt(jsonObject, "type");
                    JsonArray arrayData = JsonUtils.getJsonArray(jsonObject, "group");
                    layaListener.onGroupClass(arrayData, type);
                }
            }
        }

        // The PK flag is the third element of the first triple in data, read only when that triple
        // has at least three items.
        if (minorType.equals("stuPKState") && mainType == 1) {
            JsonArray jsonArray = JsonUtils.getJsonArray(data, "data");
            if (jsonArray.size() > 0) {
                JsonArray jsonElements = jsonArray.get(0).getAsJsonArray();
                if (jsonElements != null && jsonElements.size() >= 3) {
                    boolean isState = jsonElements.get(2).getAsBoolean();
                    if (layaListener != null) {
                        layaListener.onStuPKState(isState);
                    }
                }
            }
        } else if (minorType.equals("stuLiveData") && mainType == 2) {//各种埋点
            JsonObject jsonObject = JsonUtils.getJsonObject(data, "data");
            String eventId = JsonUtils.getString(jsonObject, "eventId");
            JsonObject params = JsonUtils.getJsonObject(jsonObject, "params");
            // Tracking params get the current date, the user's attend-class step (0 when no
            // profile is loaded), the uid and platform 1 added before the event id is checked.
            if (params != null) {
                RouterService.ILogin login = RouterServices.getLoginService();
                MyInfoBean myInfoBean = login.getMyInfoLiveData().getValue();
                params.addProperty("date", DateUtils.getNowString());
                params.addProperty("step", myInfoBean != null ? myInfoBean.getAttendClass() : 0);
                params.addProperty("uid", login.getUid());
                params.addProperty("platform", 1);
            }
            if (StringUtils.isEmpty(eventId) || jsonObject.isJsonNull()) return;
            if (eventId.equals("coursewareDate")) {
                // 内容数据采集
                ExtraEvent.trackMessage(47, params.toString());
            } else if (eventId.equals("tap_tryAgain")) {
                // 重新尝试按钮
                ExtraEvent.trackMessage(48, params.toString());
            }
        } else if (minorType.equals("afterClassPracData") && mainType == 2) {
            JsonObject jsonObject = JsonUtils.getJsonObject(data, "data");
            String eventId = JsonUtils.getString(jsonObject, "eventId");
            JsonElement params = JsonUtils.getJsonObject(jsonObject, "params");
            // These practice events are tracked with their params object as it arrives, without
            // the extra fields that stuLiveData adds.
            if (StringUtils.isEmpty(eventId) || jsonObject.isJsonNull()) return;
            if (eventId.equals("park_adventureQuestStarted")) {
                ExtraEvent.trackMessage(53, params.toString());
            } else if (eventId.equals("park_adventureQuestSub")) {
                ExtraEvent.trackMessage(54, params.toString());
            }
        } else if (minorType.equals("sendTrophy") && mainType == 1) {//发奖杯的
            JsonObject jsonObject = JsonUtils.getJsonObject(data, "data");
            if (jsonObject.isJsonNull()) return;
            int studentId = JsonUtils.getInt(jsonObject, "studentId");
            if (layaListener != null) {
                layaListener.onSendTrophy(studentId);
            }
        } else if (minorType.equals("notifyUpload") && mainType == 1) {//通知上传分数项
            if (layaListener != null) {
                layaListener.onNotifyUpload();
            }
        } else if (minorType.equals("teacherActionReact") && mainType == 1) {
            JsonObject jsonObject = JsonUtils.getJsonObject(data, "data");
            if (jsonObject.isJsonNull()) return;
            String action = JsonUtils.getString(jsonObject, "action");
            String studentId = JsonUtils.getString(jsonObject, "studentId");
            // Teacher reactions need both a non-empty action and a non-empty studentId before the
            // listener is called.
            if (TextUtils.isEmpty(action) || TextUtils.isEmpty(studentId))
                return;
            if (layaListener != null) {
                layaListener.onTeacherActionReact(action, studentId);
            }
        } else if (minorType.equals("beforeClassFinish") && mainType == 2) {//课前课件完成
            if (layaListener != null) {
                layaListener.onBeforeClassFinish();
            }
        } else if (minorType.equals("beforeClassPages") && mainType == 2) {//课前课件页面
            // Here data is the page index itself, not an object.
            int pageIndex = JsonUtils.getInt(data, "data");
            if (layaListener != null) {
                layaListener.onBeforeClassPages(pageIndex);
            }
        } else if (minorType.equalsIgnoreCase("playUpgradeTrophyEffects")) {
            if (layaListener == null) return;
            JsonObject dataObject = JsonUtils.getJsonObject(data, "data");
            int studentId = JsonUtils.getInt(dataObject, "studentId");
            String trophyUrl = JsonUtils.getString(dataObject, "trophyUrl");
            String trophyDescribe = JsonUtils.getString(dataObject, "trophyDescribe");
            layaListener.onUpgradeTrophyEffects(studentId,trophyUrl,trophyDescribe);
        } else if (minorType.equalsIgnoreCase("playUpgradeNextStudent")) {
            if (layaListener == null) return;
            JsonObject dataObject = JsonUtils.getJsonObject(data, "data");
            int studentId = JsonUtils.getInt(dataObject, "studentId");
            String trophyUrl = JsonUtils.getString(dataObject, "trophyUrl");
            String trophyDescribe = JsonUtils.getString(dataObject, "trophyDescribe");
            layaListener.onReceiveStars(studentId, trophyUrl, trophyDescribe);
        } else if (minorType.equalsIgnoreCase("ascendReward")) {
            if (layaListener == null) return;
            JsonObject dataObject = JsonUtils.getJsonObject(data, "data");
            int rewardId = JsonUtils.getInt(dataObject, "rewardId");
            int isUpgrade = JsonUtils.getInt(dataObject, "isUpgrade");
            layaListener.onAscendReward(rewardId, isUpgrade);
        }
        if (minorType.equals("timeSkipHomework") && mainType == 2) {
            if(layaListener != null) {
                JsonObject jsonObject = JsonUtils.getJsonObject(data, "data");
                // The homework skip forwards data.param as a JSON object.
                JsonElement element = jsonObject.get("param");
                JsonObject  jsonObject1 = element.getAsJsonObject();
                layaListener.onTimeSkipHomework(jsonObject1);
            }
        }

        if (minorType.equals("clearResCompleted")) { //清除课件资源完成
        }
    }

    @Override
    @LogTag
    public void callExitPage() {
        LogUtil.logNativeInfo("退出回调.callExitPage()！关云");
        // Marks the page as pending release first, which stops the error dialog from appearing
        // again during the exit.
        pendingRelease = true;
        // Video, voice-wave state, course tasks and audio are torn down right away. The base exit
        // runs only when the cloud animation ends.
        CourseVideoViewInstance.getInstance().reset();
        CourseVideoViewInstance.getInstance().release();
        VoiceWaveManager.getInstance().clearStates();
        CourseManager.getInstance().cancelAllTasks();
        getAudioPlayer().destroy();
        enterProgressCloudAnim(new LottieAnimationActivity.AnimationEndListener() {
            @Override
            public void endAnimation() {
                BaseLayaActivity.super.callExitPage();
            }
        });
    }

    public void sendToLaya(JsonObject jsonElement) {
        // Sends the JSON element to the page through LayaBridge. In this class, only the delayed
        // socket rebuild task calls it.
        LayaBridge.sendElement(jsonElement);
    }
}
