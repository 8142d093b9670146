/*
 * Runs a recorded review lesson in one of three modes chosen from the config's reviewType: GOOVER,
 * GOOVER_YOUNG or GOOVER_PRIMARY. GOOVER walks a list of pages loaded from a local
 * play_record_config.json, playing per-page teacher videos and reacting to playRecord actions from
 * Laya in handleLayaMessage; the other two modes are driven by the LayaEventAdapter callbacks.
 * initView2 binds the views and initData2 then reads the config, loads pages, starts the camera
 * preview and begins the cloud animation, after which Laya is started. An answer is recorded in
 * answerBean and a screenshot is requested; when Laya reports captureScreenComplete,
 * uploadAnswerAndReport uploads the image and submits the answer. finishCourse reports completion,
 * and onSubmitDone opens the result page, may show a score dialog, and then exits.
 */
package com.fendadex.think.airecord.lesson;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import io.reactivex.ObservableSource;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjq.toast.ToastUtils;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.kk.taurus.playerbase.widget.BaseVideoView;
import com.fendadex.common.aop.SingleClickAspect;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.rx.BaseObserver;
import com.fendadex.common.rx.HttpResponseObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.util.FileMd5;
import com.fendadex.common.util.NetworkTypes;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.common.widget.EasyTextView;
import com.fendadex.js.LayaReceive;
import com.fendadex.think.airecord.R;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.cloud.oss.CosUploader;
import com.fendadex.obberen.pad.cloud.oss.OssConfig;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.KlzzBaseRTCFragment;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.AppConfigBeanDoKV;
import com.fendadex.obberen.pad.bean.GoOverAnswerResultBean;
import com.fendadex.obberen.pad.bean.OssConfigBean;
import com.fendadex.obberen.pad.bean.OssConfigBeanDoKV;
import com.fendadex.obberen.pad.bean.OssNotifySaveBean;
import com.fendadex.obberen.pad.bean.OssSignatureBean;
import com.fendadex.obberen.pad.bean.RecordConfigBean;
import com.fendadex.obberen.pad.bean.VipCourseConfigBean;
import com.fendadex.obberen.pad.bean.request.GoOverBean;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.enums.PageState;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.bridge.command.NoticeCommands;
import com.fendadex.obberen.pad.coursevideo.CourseVideoViewInstance;
import com.fendadex.obberen.pad.ui.activity.live.VoiceWaveManager;
import com.fendadex.obberen.pad.ui.dialog2.score.CourseScoreDialog2;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.dialog2.MessageDialog;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import okio.Source;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.ViEAndroidGLES20;
import io.agora.rtc.video.VideoCanvas;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/airecord/goover")
public class GoOverCourseFragment extends KlzzBaseRTCFragment implements View.OnClickListener {

    /**
     * Static join point describing onClick. It is built once by initJoinPoints from the static
     * initializer, and onClick uses it to create the per-click join point that is passed to
     * SingleClickAspect.
     */
    private static org.aspectj.lang.JoinPoint.StaticPart clickJoinPoint;

    private TextView courseNameView;
    private ImageView previewButton;
    private ImageView nextButton;
    private TextView indexView;
    private EasyTextView replayView;

    /**
     * Highest questionIndex that updateControls has seen. The next button is enabled when the
     * learner has stepped back below this page.
     */
    private int maxReachedIndex = 0;

    /**
     * Lesson root directory, set in loadCourseConfig. buildRecordDir prefixes every page directory
     * with it, so it must be set before any page video or example path is built.
     */
    private String basePath;

    private LayaBoxWrapper progressCloudAnim;
    private BaseVideoView teacherVideo;
    private LayaEventAdapter layaListener;
    /**
     * Last path handed to teacherVideo. playVideo skips a request for the same non-empty path, so
     * callers set this to "" when the same file must be allowed to play again.
     */
    private String currentVideoPath;
    /**
     * Kind of teacher video now playing (standby, wrongSum, rightSum, nextSum, ready, techVideo).
     * onPlayerEvent picks the follow-up step from it.
     */
    private String currentSumType;
    /**
     * When true and the current type is standby, onPlayerEvent seeks back to 0 and restarts the
     * video, so the standby clip loops.
     */
    private boolean standbyPlaying;
    /**
     * Whether the nextSum clip has already played for the current page. switchCourse uses it so
     * the clip plays only once; the Laya actions ready and next reset it to false.
     */
    private boolean nextSumPlayed;
    /**
     * Zero-based current page. Both flows share it: showQuestion, updateControls,
     * handleLayaMessage and onPlayerEvent all read or write it.
     */
    int questionIndex;
    /**
     * Zero-based index of the last page, as reported through updateControls. updateStage and the
     * PRIMARY completion branch compare questionIndex with it to detect the final page.
     */
    private int lastIndex = 0;
    /**
     * Set to true by onNormalType("nomal") and to false when a techVideo starts. It decides
     * whether moving forward sends nextPage or allVideoOver, and whether a finished course video
     * is only hidden.
     */
    private boolean isNormalVideo = false;
    /**
     * Cleared while a techVideo plays and set again on "nomal" or when the teacher video finishes
     * in PRIMARY mode. It gates the automatic allVideoOver on course-video completion.
     */
    private boolean autoNextEnabled = true;
    /**
     * Flips to true on the first PREPARED state, so the initial showQuestion runs only once.
     */
    public boolean layaReady = false;

    /**
     * File that Laya is asked to write the screenshot into. It is set in initView2 and read by
     * captureScreen and uploadAnswerAndReport.
     */
    private String screenshotPath;
    /**
     * A single bean reused for every answer. Each answer overwrites subjectId, answer, timeLong,
     * questionIndex and answerImgId before submitAnswer.
     */
    private GoOverBean answerBean = new GoOverBean();
    /**
     * Set when the unLock action arrives. In GOOVER mode the submitted timeLong is measured in
     * seconds from this moment.
     */
    private long answerStartTime;
    /**
     * True between recording an answer and submitting it. uploadAnswerAndReport clears it first,
     * so one answer is submitted at most once even though both captureScreenComplete and
     * switchCourse call it.
     */
    private boolean answerPending;
    VipCourseConfigBean courseConfig;
    /**
     * Number of earlier completions taken from the config. Zero means a first run: finishCourse
     * tracks firstTime as "是" and onSubmitDone shows the score dialog. Any value above zero
     * unlocks the next button.
     */
    private int finishCount = 0;
    private CardView contentCard;
    private View videoGroup;


    /**
     * Pages from play_record_config.json, loaded only in GOOVER mode. In the other modes, or when
     * reading fails, it stays null and showQuestion and findPageIndex return early.
     */
    private List<RecordConfigBean.PagesBean> pages;
    /**
     * Guards finishCourse against a second completeReview request. Only the retry button of the
     * failure dialog clears it.
     */
    private boolean submitting;

    private FrameLayout studentVideoContainer;

    private int primaryStep = 0;
    /**
     * Local camera engine. It is created only outside GOOVER_YOUNG, so the teardown paths check it
     * for null.
     */
    private RtcEngine rtcEngine2;

    private VideoCanvas videoCanvas;
    private SurfaceView studentSurface;

    private LessonType courseMode;

    /**
     * Taken when the cloud animation finishes. The completion tracking events report the elapsed
     * time since then, in milliseconds.
     */
    private long startTime;

    /**
     * Starts true. setVideoHidden acts only when the requested state differs from this value.
     */
    private boolean videoHidden = true;


    public static GoOverCourseFragment newInstance(VipCourseConfigBean configBean) {
        // Packs the config under "GoOverFragment.id", the same key that initData2 reads back, so
        // the fragment must be created through this method or with that argument set.
        GoOverCourseFragment fragment = new GoOverCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("GoOverFragment.id", configBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    //拼接course路径
    private String buildRecordDir(String dir) {
        // Builds the record path for one page directory, ending in a separator so callers can
        // append a file name. Example: basePath "/r/v1/c" and dir "p2" give "/r/v1/c/record/p2/".
        return basePath + File.separator +
                "record" + File.separator + dir + File.separator;
    }

    private void startWithCloudAnim() {
        // Passes onCloudAnimDone as the callback of the base class's cloud entry animation, so
        // Laya is initialised from that callback and not here.
        enterProgressCloudAnim(this::onCloudAnimDone);
    }

    @Override

    protected int getLayoutId2() {
        return R.layout.activity_go_over;
    }

    @Override
    protected void initData2() {
        //init config
        this.courseConfig = getArguments().getParcelable("GoOverFragment.id");
        final int reviewType = courseConfig.getReviewType();
        // Mode mapping: reviewType 1 gives GOOVER_YOUNG, 2 gives GOOVER_PRIMARY, and any other
        // value leaves GOOVER. The same value is also written to GlobalState.pageState.
        this.courseMode = GlobalState.pageState = LessonType.GOOVER;
        if (reviewType == 1) {
            this.courseMode = GlobalState.pageState = LessonType.GOOVER_YOUNG;
        } else if (reviewType == 2) {
            this.courseMode = GlobalState.pageState = LessonType.GOOVER_PRIMARY;
        }
        finishCount = courseConfig.getFinishCount();

        loadCourseConfig();

        //初始化本地摄像头预览
        if (courseMode != LessonType.GOOVER_YOUNG) {
            initRtcEngine();
        }

        //init cloud anim
        startWithCloudAnim();

        // courseModel must exist before any request below, because each HttpResponseObserver is
        // given courseModel.
        initViewModel();

        answerBean.setSubjectId(courseConfig.getSubjectId());
        courseNameView.setText(courseConfig.getName());
        teacherVideo.setOnPlayerEventListener(this::onPlayerEvent);

        // laya发到service的数据
        EventBus.getInstance().subscribe(this, "laya_js_call_key", new EventBus.EventListener<LayaReceive>() {
            @Override
            public void onEvent(LayaReceive receive) {
                if (receive == null) {
                    return;
                }
                AppLog.debug(receive.getParams());
                if (receive.getParams() == null) {
                    return;
                }
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(receive.getParams());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                String minorType = jsonObject.optString("minorType");
                if (!"captureScreenComplete".equals(minorType)) {
                    return;
                }
                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    return;
                }
                boolean result = data.optBoolean("result");
                if (!result) {
                    return;
                }
                // Uploads only if an answer is pending. A screenshot reported without a recorded
                // answer does nothing.
                uploadAnswerAndReport();
            }
        });

        //上报复习课开始
        EventTracker.track(14, "courseCategory", courseConfig.getCourseCategory(),
                "UnitName", courseConfig.getUnitName(),
                "UnitID", courseConfig.getUnitID()
        );
    }

    private void initRtcEngine() {
        try {
            // Uses the GLES 2.0 preview view when the device supports it, and otherwise a plain
            // SurfaceView.
            if (ViEAndroidGLES20.IsSupported(getBaseActivity())) {
                // 仅支持es2.0以上的系统使用 预览视图
                studentSurface = new ViEAndroidGLES20(getBaseActivity());
            } else {
                studentSurface = new SurfaceView(getBaseActivity());
            }
            // Creates the engine with the configured Agora app id and an empty event handler; here
            // it serves only as a local preview.
            rtcEngine2 = RtcEngine.create(getBaseActivity(), AppConfigHolder.getConfig().getAgoraAppId(), new IRtcEngineEventHandler() {

            });
            // Binds the preview surface with render mode hidden and uid 0, then turns on video and
            // starts the local preview.
            videoCanvas = new VideoCanvas(studentSurface, VideoCanvas.RENDER_MODE_HIDDEN, 0);
            rtcEngine2.setupLocalVideo(videoCanvas);
            rtcEngine2.enableVideo();
            rtcEngine2.enableLocalVideo(true);
            rtcEngine2.startPreview();
            studentVideoContainer.addView(studentSurface, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            LogUtil.logNativeWarn("复习课摄像头预览初始化失败: " + e);
        }
    }

    private void loadCourseConfig() {
        // basePath is the record course directory, a separator, then version and path joined with
        // nothing between them.
        String parentPath = StorageUtils.getRecordCourseDir();
        String pathValue = parentPath + File.separator
                + courseConfig.getVersion() + courseConfig.getPath();
        this.basePath = pathValue;
        VoiceWaveManager.getInstance().clearStates();

        //绑定课程视频视图
        CourseVideoViewInstance.getInstance().attach(this, progressCloudAnim.getLayaContent());

        if (courseMode == LessonType.GOOVER) {
            String configFile = basePath + File.separator + "record/play_record_config.json";

            // Reads the whole file as UTF-8 and maps it with Gson. An IOException is printed and
            // pages stays null.
            try (final Source source = okio.Okio.source(new File(configFile))) {
                String json = okio.Okio.buffer(source).readString(Charset.forName("utf-8"));
                Gson gson = new Gson();
                RecordConfigBean recordConfigBean = gson.fromJson(json, RecordConfigBean.class);
                this.pages = recordConfigBean.getPages();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ViewModel passed to each HttpResponseObserver for the review requests.
     */
    private CourseModel courseModel; //用于请求完课接口

    private void initViewModel() {
        courseModel = new BaseViewModelProvider(this).get(CourseModel.class);
    }

    private void onCloudAnimDone() {
        // Disperses the cloud and keeps a loading animation on screen until onLayaLoaded hides it,
        // then starts Laya and the lesson timer.
        disperseCloudAnim();
        progressCloudAnim.showLoadingAnim();
        initLaya();
        startTime = System.currentTimeMillis();
    }

    /**
     * Handles only player event -99016. In PRIMARY mode it re-enables auto-next and runs
     * updateStage(1). In the other modes a looping standby clip restarts, wrongSum sends unLock to
     * Laya, and rightSum and nextSum move to the next page.
     */
    private void onPlayerEvent(int code, Bundle bundle) {
        if (code == -99016) {
            if (courseMode == LessonType.GOOVER_PRIMARY) {
                autoNextEnabled = true;
                updateStage(1);
            } else {
                if (standbyPlaying && "standby".equals(currentSumType)) {
                    if (teacherVideo != null) {
                        teacherVideo.seekTo(0);
                        teacherVideo.start();
                    }
                } else {
                    if ("wrongSum".equals(currentSumType)) {
                        // After the wrong-answer clip, Laya gets unLock. If Laya answers with its
                        // own unLock action, handleLayaMessage starts the standby loop and the
                        // answer timer.
                        sendPlayRecord("unLock", new JsonObject());
                    } else if ("rightSum".equals(currentSumType)) {
                        showQuestion(questionIndex + 1);
                    } else if ("nextSum".equals(currentSumType)) {
                        // Toggles instead of setting the flag. A nextSum that started from
                        // switchCourse was already marked as played there.
                        nextSumPlayed = !nextSumPlayed;
                        showQuestion(questionIndex + 1);
                    }
                }
            }
        }
    }

    @Override
    public void callExitPage() {
        super.callExitPage();
        if (teacherVideo != null) {
            teacherVideo.stopPlayback();
        }
        VoiceWaveManager.getInstance().clearStates();
        if (rtcEngine2 != null) {
            rtcEngine2.stopPreview();
            rtcEngine2.disableVideo();
            rtcEngine2.enableLocalVideo(false);
            rtcEngine2.setupLocalVideo(null);
            rtcEngine2 = null;
        }
        // Called even when no engine was created in young mode.
        RtcEngine.destroy();
    }

    @Override
    protected void initView2() {
        teacherVideo = findView(R.id.video_teacher_course);
        studentVideoContainer = findView(R.id.video_student_course);
        ViewGroup cloudAnimContainer = findView(R.id.cv_content_course);
        courseNameView = findView(R.id.tv_name_course);
        previewButton = findView(R.id.iv_preview_course);
        nextButton = findView(R.id.iv_next_course);
        indexView = findView(R.id.tv_index_course);
        replayView = findView(R.id.view_replay_course);
        contentCard = findView(R.id.cv_content_out);
        videoGroup = findView(R.id.group_video);
        // The wrapper around the content card provides both the cloud animation and the Laya
        // content container.
        progressCloudAnim = new LayaBoxWrapper(cloudAnimContainer);
        previewButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        replayView.setOnClickListener(this);
        findView(R.id.iv_back_course).setOnClickListener(this);

        previewButton.setImageResource(R.drawable.icon_preview_level_unselect);
        previewButton.setEnabled(false);

        nextButton.setImageResource(R.drawable.icon_next_level_unselect);
        nextButton.setEnabled(false);

        if (teacherVideo != null)
            teacherVideo.setAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);

        // The screenshot lives directly in the record course directory and is reused for every
        // answer.
        this.screenshotPath = StorageUtils.getRecordCourseDir() + File.separator + "screenshot.jpg";
    }

    @Override
    public FrameLayout getLayaContainer() {
        // Laya is hosted inside the cloud wrapper's content frame, the same frame the course video
        // view is attached to.
        return progressCloudAnim.getLayaContent();
    }

    /**
     * 根据课程模式处理视频播放阶段（0：开始播放，1：播放完成）。
     */
    private synchronized void updateStage(int stage) {
        // In PRIMARY, stage 0 resets primaryStep when a teacher video starts. Stage 1 on the last
        // page (questionIndex == lastIndex) disables prev and finishes the course; otherwise Laya
        // gets allVideoOver.
        if (courseMode == LessonType.GOOVER_PRIMARY) {
            if (stage == 0) {
                primaryStep = 0;
            } else if (stage == 1) {
                if (questionIndex == lastIndex) {
                    previewButton.setImageResource(R.drawable.icon_preview_level_unselect);
                    previewButton.setEnabled(false);
                    finishCourse();
                    return;
                } else {
                    NoticeCommands.notifyType("allVideoOver");
                }
            }
        } else if (courseMode == LessonType.GOOVER_YOUNG) {
            if (questionIndex == lastIndex) {
                previewButton.setImageResource(R.drawable.icon_preview_level_unselect);
                previewButton.setEnabled(false);
                NoticeCommands.notifyType("allVideoOver");
            } else {
                NoticeCommands.notifyType("allVideoOver");
            }
        }
    }

    private void switchCourse(boolean isNext) {
        // Navigation is refused with a toast until the page state is PREPARED.
        if (!PageState.PREPARED.equals(pageState)) {
            ToastUtils.show(R.string.course_sort_ready);
            return;
        }
        getLayaController().stop();
        // In the review modes the teacher video stops, currentVideoPath is cleared so the same
        // clip can play again, and the course video pauses. Next sends nextPage only in normal
        // state and otherwise allVideoOver; prev always sends prevPage.
        if (isReviewMode()) {
            currentVideoPath = "";
            if (teacherVideo != null) {
                teacherVideo.stop();
            }
            CourseVideoViewInstance.getInstance().pause();
            if (isNext) {
                //normal
                if (isNormalVideo) {
                    sendPageTurn(false);
                } else {
                    NoticeCommands.notifyType("allVideoOver");
                }
            } else {
                sendPageTurn(true);
            }
        } else {
            // GOOVER: leaving the last page finishes the course. Any other page submits a pending
            // answer first, which uploadAnswerAndReport skips if nothing is pending.
            if (questionIndex == pages.size() - 1) {
                finishCourse();
            } else {
                uploadAnswerAndReport();
            }
            if (isNext) {
                // 停留在本页
                if (!nextSumPlayed) {
                    CourseVideoViewInstance.getInstance().pause();
                    playVideo(buildRecordDir(pages.get(questionIndex).getNextSum()) + "nextSum.mp4", "nextSum", false);
                    nextSumPlayed = true;
                }
            } else {
                // 切页
                showQuestion(questionIndex - 1);
            }
        }
    }


    /**
     * Before anything else, a nextSum request on page 0 marks nextSum as played and jumps straight
     * to page 1 with showQuestion.
     */
    private void playVideo(String path, String type, boolean standby) {
        if (questionIndex == 0) {
            if ("nextSum".equals(type)) {
                currentSumType = type;
                standbyPlaying = false;
                nextSumPlayed = true;
                showQuestion(questionIndex + 1);
            }
        }
        // A request for the path already loaded is ignored, so a clip is not restarted by
        // duplicate callbacks.
        if (!com.blankj.utilcode.util.StringUtils.isEmpty(currentVideoPath) && currentVideoPath.equals(path)) {
            return;
        }
        // Each new teacher video resets the PRIMARY step counter through updateStage(0).
        if (courseMode == LessonType.GOOVER_PRIMARY) {
            updateStage(0);
        }
        currentVideoPath = path;
        currentSumType = type;
        standbyPlaying = standby;
        if (teacherVideo != null) {
            teacherVideo.setDataSource(new com.kk.taurus.playerbase.entity.DataSource(path));
            // Seeks to position 1 before start, and this method records the type and standby flag
            // that onPlayerEvent uses when this clip ends.
            teacherVideo.seekTo(1);
            teacherVideo.start();
        }
    }

    /**
     * Does nothing without pages or for an index outside 0..size-1. Otherwise it updates
     * questionIndex, hides the video on the first and last pages, shows the label and sends the
     * page's example.json to Laya as sendData.
     */
    private void showQuestion(int index) {
        if (pages == null) {
            return;
        }
        if (index < 0 || index >= pages.size()) {
            return;
        }
        this.questionIndex = index;
        if (index == 0 || index == pages.size() - 1) {
            setVideoHidden(true);
        } else {
            setVideoHidden(false);
        }
        // One-based label. For example index 2 of 10 pages shows "3/10".
        String questionIndex = (this.questionIndex + 1) + "" + "/" + pages.size();
        indexView.setText(questionIndex);
        final String filePath = buildRecordDir(pages.get(index).getExample()) + "example.json";
        try (final Source source = okio.Okio.source(new File(filePath))) {
            String json = okio.Okio.buffer(source).readString(Charset.forName("utf-8"));
            sendPlayRecord("sendData", new JsonParser().parse(json).getAsJsonObject());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public LayaEventAdapter getLayaCallback() {
        // Created once and reused, so every Laya callback shares the fields of this fragment.
        if (layaListener == null) {
            layaListener = new LayaEventAdapter() {
                @Override
                public void onLayaMessage(String message) {
                    handleLayaMessage(message);
                }

                @Override
                public void onLayaLoaded() {
                    // Hides the loading animation that onCloudAnimDone started.
                    progressCloudAnim.hiddenLoadingAnim();
                }

                @Override
                public void onPlayVideo(String type, String file, boolean playOut, boolean setGone, boolean mqttFinish) {
                    // Files resolve against the record directory plus version; the review modes
                    // resolve them against the common course directory instead.
                    String videoPath = StorageUtils.getRecordCourseDir() + File.separator
                            + courseConfig.getVersion() + File.separator + file;
                    if (isReviewMode()) {
                        final String courseDir = StorageUtils.getCommonCourseDir();
                        videoPath = courseDir + File.separator + file;
                    }
                    // techVideo plays through the teacher player and switches auto-next and normal
                    // state off. The video group is shown 100 ms later.
                    if (type.equals("techVideo")) {
                        isNormalVideo = false;
                        autoNextEnabled = false;
                        playVideo(videoPath, type, false);
                        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setVideoHidden(false);
                            }
                        }, 100);
                    } else {
                        // Any other type plays in the shared course video view 500 ms after
                        // setGone has set the video group visibility. What happens on completion
                        // depends on the mode.
                        setVideoHidden(setGone);
                        final String finalVideoPath = videoPath;
                        ThreadUtils.runOnUiThreadDelayed(() -> CourseVideoViewInstance.getInstance().playVideo(Uri.fromFile(new File(finalVideoPath)), true, false, new CourseVideoViewInstance.OnVideoCompletion() {
                            @Override
                            public void onCompleted() {
                                switch (courseMode) {
                                    case GOOVER_YOUNG:
                                        updateStage(1);
                                        break;
                                    case GOOVER_PRIMARY:
                                        // PRIMARY: with the video group hidden and auto-next on,
                                        // any page but the last notifies allVideoOver. Otherwise a
                                        // normal-state video before the last page is just hidden,
                                        // and in every other case updateStage(1) runs, which
                                        // finishes the course on the last page.
                                        if (videoHidden && autoNextEnabled && questionIndex != lastIndex) {
                                            NoticeCommands.notifyType("allVideoOver");
                                        } else {
                                            if (isNormalVideo && questionIndex != lastIndex) {
                                                //如果是nomal状态，老师或者视频播放完毕则隐藏
                                                CourseVideoViewInstance.getInstance().hideVideo();
                                            } else {
                                                updateStage(1);
                                            }
                                        }
                                        break;
                                    case GOOVER:
                                        // GOOVER: on the last page the course finishes; otherwise
                                        // it goes through onClick on the next button, so the click
                                        // aspect and tracking run as for a real tap.
                                        if (pages != null && questionIndex == pages.size() - 1) {
                                            finishCourse();
                                            return;
                                        }
                                        onClick(findView(R.id.iv_next_course));
                                        break;
                                }
                            }

                            @Override
                            public void onClose() {
                            }
                        }), 500);
                    }
                }

                @Override
                public void onLessonStatusDetail(int questionId, boolean isSkill, JsonObject skillInput, JsonObject options, int pageCurrent, int pageAll) {
                    JsonArray page = options.getAsJsonArray("page");
                    options.getAsJsonArray("subject");
                    if (page != null && !page.isJsonNull() && page.size() >= 2) {
                        page.get(0).getAsInt();
                        page.get(1).getAsInt();

                        updateControls(page.get(0).getAsInt() - 1, page.get(1).getAsInt() - 1);
                    }
                }

                @Override
                public boolean onPlayAudio(String file, String mqttFinish) {
                    // Audio always resolves against the record directory plus version, even in the
                    // review modes. The method always returns true after handing the path to the
                    // Laya controller.
                    final String path = StorageUtils.getRecordCourseDir() + File.separator
                            + courseConfig.getVersion() + File.separator + file;
                    getLayaController().playUrlSimple(path, mqttFinish);
                    return true;
                }

                @Override
                public void onCourseStateChanged(PageState state) {
                    // Only the first PREPARED state shows the current question; later PREPARED
                    // states are ignored because layaReady stays true.
                    if (!layaReady && PageState.PREPARED == state) {
                        showQuestion(questionIndex);
                        layaReady = !layaReady;
                    }
                }

                @Override
                public void onNormalType(String status) {
                    // Only in the review modes and only for the exact status "nomal": this resets
                    // to normal state, stops the teacher video, clears its path and hides both
                    // video surfaces.
                    if (isReviewMode() && !com.blankj.utilcode.util.StringUtils.isEmpty(status)) {
                        if (status.equals("nomal")) {
                            isNormalVideo = true;
                            autoNextEnabled = true;
                            currentVideoPath = "";
                            if (teacherVideo != null) {
                                teacherVideo.stop();
                            }
                            CourseVideoViewInstance.getInstance().hideVideo();
                            setVideoHidden(true);
                        }

                    }
                }

                @Override
                public void onJLReview(String step, JsonObject data) {
                    // Ignored in GOOVER mode. YOUNG reacts to step "complete" and PRIMARY reacts
                    // to step "done".
                    if (!isReviewMode()) {
                        return;
                    }
                    if (courseMode == LessonType.GOOVER_YOUNG) {
                        if (step.equals("complete")) {
                            //上报复习课结束
                            EventTracker.track(15, "courseCategory", courseConfig.getCourseCategory(),
                                    "UnitName", courseConfig.getUnitName(),
                                    "UnitID", courseConfig.getUnitID() + "",
                                    "firstTime", finishCount == 0 ? "是" : "否",
                                    "timelong", System.currentTimeMillis() - startTime
                            );

                            //提交时长字段
                            int subjectId = answerBean.getSubjectId();
                            // The logged-in uid is parsed to an int for the request; totalTime
                            // comes from the Laya data.
                            int userId = NetworkTypes.parseInt(RouterServices.getLoginService().getUid());
                            int totalTime = JsonUtils.getInt(data, "totalTime");
                            ApiService.getInstance().getBaseApi().submitReviewTotalTime(subjectId, userId, totalTime)
                                    .subscribeOn(RxSchedulers.io())
                                    .observeOn(RxSchedulers.mainThread())
                                    .subscribe(new HttpResponseObserver<HttpResponse<JsonObject>>(courseModel) {
                                        @Override
                                        public void onSuccess(HttpResponse<JsonObject> response) {
                                            // The total-time response takes the same completion
                                            // path as finishCourse, which opens the result page
                                            // and then exits.
                                            onSubmitDone(response);
                                        }
                                    });
                        }
                    } else if (courseMode == LessonType.GOOVER_PRIMARY) {
                        if (step.equals("done")) {
                            // The answer defaults to 0 until Laya's value is parsed. The upload
                            // starts only after Laya reports captureScreenComplete.
                            answerPending = true;
                            answerBean.setAnswer(0);
                            if (data.has("answer")) {
                                String res = data.get("answer").getAsString();
                                // A numeric answer counts as 1 only when its int value is 1: "1"
                                // and "1.0" give 1, while "2" gives 0. Other text counts as 1 only
                                // for "true" in any letter case.
                                if (com.blankj.utilcode.util.RegexUtils.isMatch("-?\\d+(\\.\\d+)?", res)) {
                                    answerBean.setAnswer(data.get("answer").getAsNumber().intValue() == 1 ? 1 : 0);
                                } else {
                                    answerBean.setAnswer(Boolean.parseBoolean(res) ? 1 : 0);
                                }
                            }
                            answerBean.setTimeLong(JsonUtils.getInt(data, "time"));
                            final JsonArray jsonArray = JsonUtils.getJsonArray(data, "pageIdx");
                            // pageIdx is zero-based; the first entry plus one is submitted as the
                            // question number.
                            int pageIdx = jsonArray.get(0).getAsInt();
                            answerBean.setQuestionIndex(pageIdx + 1);
                            captureScreen();
                        }
                    }
                }
            };
        }
        return layaListener;
    }

    /**
     * Hiding in PRIMARY also detaches the camera surface and hides its container. In both
     * directions the Laya and course-video layouts are refreshed 200 ms after the visibility
     * change.
     */
    private void setVideoHidden(boolean gone) {
        if (videoHidden != gone) {
            videoHidden = gone;
            if (videoHidden) {
                if (courseMode == LessonType.GOOVER_PRIMARY) {
                    studentVideoContainer.removeAllViews();
                    studentVideoContainer.setVisibility(View.GONE);
                }
                videoGroup.setVisibility(View.GONE);
                videoGroup.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetLaya();
                        CourseVideoViewInstance.getInstance().updateLayout();
                    }
                }, 200);
            } else {
                if (courseMode == LessonType.GOOVER_PRIMARY) {
                    // Clearing the container first means the surface is never added twice; Android
                    // throws when a view that already has a parent is added again.
                    studentVideoContainer.removeAllViews();
                    if (studentSurface != null)
                    studentVideoContainer.addView(studentSurface, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    studentVideoContainer.setVisibility(View.VISIBLE);
                }
                videoGroup.setVisibility(View.VISIBLE);
                videoGroup.postDelayed(() -> resetPlayer(), 200);
            }
        }
    }

    /**
     * Same refresh as the hiding branch: Laya is re-laid out, then the course video view.
     */
    private void resetPlayer() {
        resetLaya();
        CourseVideoViewInstance.getInstance().updateLayout();
    }

    @Override
    public boolean isLayaFixed() {
        return true;
    }

    /**
     * Stores the page and last index, raises maxReachedIndex, and then sets the buttons. Example:
     * maxReached 4, index 2, last 7 enables both buttons and shows "3/8"; at index 7 next is
     * disabled whatever maxReached or finishCount is.
     */
    private void updateControls(int index, int last) {
        questionIndex = index;
        lastIndex = last;
        if (maxReachedIndex < questionIndex) {
            maxReachedIndex = questionIndex;
        }
        nextButton.setImageResource(R.drawable.icon_next_level_unselect);
        nextButton.setEnabled(false);
        if (maxReachedIndex > questionIndex || finishCount > 0) {
            nextButton.setImageResource(R.drawable.icon_next_level_yellow);
            nextButton.setEnabled(true);
        }
        if (questionIndex == 0) {
            previewButton.setImageResource(R.drawable.icon_preview_level_unselect);
            previewButton.setEnabled(false);
        } else if (questionIndex == last) {
            previewButton.setImageResource(R.drawable.icon_preview_level_yellow);
            previewButton.setEnabled(true);
            nextButton.setImageResource(R.drawable.icon_next_level_unselect);
            nextButton.setEnabled(false);
        } else {
            previewButton.setImageResource(R.drawable.icon_preview_level_yellow);
            previewButton.setEnabled(true);
        }

        String line = (questionIndex + 1) + "" + "/" + (last + 1);
        indexView.setText(line);
    }

    /**
     * Tracking label for a stored answer. 0 is set for a wrong answer and 1 for a right one; 2 is
     * set at unLock in GOOVER before any result.
     */
    private String answerTypeLabel(int answer) {
        switch (answer) {
            case 0:
                return "N";
            case 1:
                return "Y";
            case 2:
                return "P";
            default:
                return "";
        }
    }

    @SuppressLint("AutoDispose")
    private void uploadAnswerAndReport() {
        // Clears the flag before any network work, so a second call for the same answer returns
        // immediately.
        if (answerPending) {
            answerPending = false;
            if (screenshotPath == null || "".equals(screenshotPath)) {
                return;
            }
            if (courseMode == LessonType.GOOVER) {
                // GOOVER duration is measured from unLock, in whole seconds: for example 12500 ms
                // gives 12.
                answerBean.setTimeLong((int) ((System.currentTimeMillis() - answerStartTime) / 1000));
            }

            //上报答案
            PageEvent.trackEventLastWith(117, "courseName", courseConfig.getName(), "courseTimeID", finishCount + 1, "timeLong", answerBean.getTimeLong());
            final File screenshotFile = new File(screenshotPath);
            // With a screenshot present, the chain is: MD5 of the file, then notifySaveAttachment
            // for an upload signature, then a COS upload with the returned credentials, then
            // notifyUploadAttachment with the result, and finally submitAnswer carrying the image
            // id.
            if (screenshotFile.exists()) {
                io.reactivex.Observable.just(screenshotFile)
                        .map(file -> FileMd5.getFileMd5(screenshotFile))
                        // 构建文件存储的相对路径
                        .flatMap(md5 -> createOssNotify(screenshotFile, md5))
                        .flatMap(response -> {
                            // upload to cos
                            final OssSignatureBean data = response.getData();
                            // Emits one inner request observable once the upload callback fires
                            // and then completes; the flatMap below subscribes to that inner
                            // request.
                            return io.reactivex.Observable.<io.reactivex.Observable<Integer>>create(emitter -> {
                                OssConfigBean ossConfigBean = new OssConfigBean();
                                // Bucket and region come from locally stored config; the domain
                                // and temporary credentials come from the signature response and
                                // are written into the shared OssConfig before uploading.
                                ossConfigBean.setBucketKey(OssConfigBeanDoKV.newInstance().getBucketKey());
                                ossConfigBean.setRegionKey(OssConfigBeanDoKV.newInstance().getRegionKey());
                                ossConfigBean.setDomainKey(data.getOssDomain());
                                OssConfig.getInstance().saveConfig(ossConfigBean);
                                final OssSignatureBean.OssTokenBean tokenBean = data.getOssToken();
                                OssConfig.getInstance().setExpiredTime(tokenBean.getExpiredTime());
                                OssConfig.getInstance().setStartTime(tokenBean.getStartTime());

                                OssConfig.getInstance().setTmpSecretId(tokenBean.getCredentials().getTmpSecretId());
                                OssConfig.getInstance().setTmpSecretKey(tokenBean.getCredentials().getTmpSecretKey());
                                OssConfig.getInstance().setSessionToken(tokenBean.getCredentials().getSessionToken());
                                CosUploader uploader = new CosUploader();
                                uploader.uploadFile(data.getPath(), screenshotFile.getAbsolutePath(), (success, uri) -> {
                                    // The screenshot is deleted whether or not the upload
                                    // succeeded, so the exists check above only finds a file that
                                    // Laya wrote for a later answer.
                                    screenshotFile.delete();
                                    int imageId = data.getId();
                                    if (!success) {
                                        LogUtil.logNativeWarn("复习课上传图片失败");
                                    }
                                    // Reports 1 or 0 for the upload result and maps any response
                                    // to the attachment id, which becomes answerImgId.
                                    emitter.onNext(
                                            ApiService.getInstance().getBaseApi().notifyUploadAttachment(imageId, success ? 1 : 0)
                                                    .subscribeOn(RxSchedulers.io())
                                                    .observeOn(RxSchedulers.mainThread())
                                                    .map(httpResponse -> imageId)
                                    );
                                    emitter.onComplete();
                                });
                            });
                        })
                        .flatMap(source -> source)
                        .subscribeOn(RxSchedulers.io())
                        .observeOn(RxSchedulers.mainThread())
                        .subscribe(new BaseObserver<Integer>() {
                            @Override
                            public void onNext(Integer response) {
                                answerBean.setAnswerImgId(response);
                                ApiService.getInstance().getBaseApi()
                                        .submitAnswer(answerBean)
                                        .subscribeOn(RxSchedulers.io())
                                        .observeOn(RxSchedulers.mainThread())
                                        .subscribe(new HttpResponseObserver<HttpResponse<GoOverAnswerResultBean>>(courseModel) {
                                            @Override
                                            public void onSuccess(HttpResponse<GoOverAnswerResultBean> response) {
                                                answerPending = false;
                                                // In young mode event 120 is not tracked on this
                                                // path.
                                                if (courseMode != LessonType.GOOVER_YOUNG) {
                                                    PageEvent.trackEventLastWith(120, "courseName", courseConfig.getName(), "questionID", String.valueOf((questionIndex + 1)), "courseTimeID", finishCount + 1, "timeLong", String.valueOf((answerBean.getTimeLong())), "answerType", answerTypeLabel(answerBean.getAnswer()));
                                                }
                                            }
                                        });
                            }
                        });
            } else {
                // Without a screenshot file the answer is submitted with no new image upload.
                ApiService.getInstance().getBaseApi().submitAnswer(answerBean)
                        .subscribeOn(RxSchedulers.io())
                        .observeOn(RxSchedulers.mainThread())
                        .subscribe(new HttpResponseObserver<HttpResponse>(courseModel) {
                            @Override
                            public void onSuccess(HttpResponse response) {
                                answerPending = false;
                                PageEvent.trackEventLastWith(120, "courseName", courseConfig.getName(), "questionID", String.valueOf((questionIndex + 1)), "courseTimeID", finishCount + 1, "timeLong", String.valueOf((answerBean.getTimeLong())), "answerType", answerTypeLabel(answerBean.getAnswer()));
                            }
                        });
            }
        }
    }

    /**
     * 提交截图文件信息，获取上传签名
     */
    private ObservableSource<? extends HttpResponse<OssSignatureBean>> createOssNotify(File answerImg, String md5) throws Exception {
        OssNotifySaveBean uploadFileInfoBean = new OssNotifySaveBean();
        uploadFileInfoBean.setName(answerImg.getName());
        uploadFileInfoBean.setSize(answerImg.length());
        uploadFileInfoBean.setMd5(md5);
        uploadFileInfoBean.setPath("app/student/goover/" + RouterServices.getLoginService().getUid() +
                "/" + courseConfig.getRelationId() + "_" + answerImg.getName());
        uploadFileInfoBean.setName(courseConfig.getRelationId() + "_" + answerImg.getName());
        uploadFileInfoBean.setDriver("tencent_oss");
        return ApiService.getInstance().getBaseApi().notifySaveAttachment(uploadFileInfoBean);
    }

    @Override
    public StageParams createLayaHelper() {
        return new StageParams(this.courseMode) {
            @Override
            public int getType() {
                switch (courseMode) {
                    case GOOVER_YOUNG:
                        return 81;
                    case GOOVER_PRIMARY:
                        return 82;
                    default:
                        return 94;
                }
            }

            @Override
            public JsonObject getExtraData() {
                return JsonUtils.parseJsonObject(courseConfig.getStudyInfoData());
            }

            @Override
            public JsonObject toJson() {
                return null;
            }

        };
    }

    @Override
    public void onResume() {
        // Resumes the shared course video view when the fragment comes back to the foreground.
        super.onResume();
        CourseVideoViewInstance.getInstance().resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (teacherVideo != null) {
                teacherVideo.stopPlayback();
            }
        } catch (RuntimeException ignore) {

        }

        if (rtcEngine2 != null) {
            rtcEngine2.setupLocalVideo(null);
            rtcEngine2.stopPreview();
            rtcEngine2.disableVideo();
            rtcEngine2.enableLocalVideo(false);
            rtcEngine2 = null;
        }
        RtcEngine.destroy();
        // Uses reset here, whereas callExitPage uses clearStates.
        VoiceWaveManager.getInstance().reset();
    }

    /**
     * Stops the Laya controller, then sends {"cmd":"prevPage"} or {"cmd":"nextPage"}.
     */
    public void sendPageTurn(boolean prev) {
        getLayaController().stop();
        JsonObject jsonObject = new JsonObject();
        String cmd = "nextPage";
        if (prev) {
            cmd = "prevPage";
        }
        jsonObject.addProperty("cmd", cmd);
        sendToLaya(jsonObject);
    }

    @Override
    public void onCanExit() {
        // Resets the voice-wave state before the base class handles the exit.
        VoiceWaveManager.getInstance().reset();
        super.onCanExit();
    }

    /**
     * Tracks event 15 on every call, including repeated calls made while a request is in flight.
     * Only the request itself is guarded by submitting.
     */
    private void finishCourse() {
        //上报复习课结束
        EventTracker.track(15, "courseCategory", courseConfig.getCourseCategory(),
                "UnitName", courseConfig.getUnitName(),
                "UnitID", courseConfig.getUnitID() + "",
                "firstTime", finishCount == 0 ? "是" : "否",
                "timelong", System.currentTimeMillis() - startTime
        );
        if (submitting) {
            return;
        }
        submitting = true;
        // completeReview is retried up to two more times before onFailure runs, and the
        // subscription is bound to this fragment's lifecycle through autoDispose2.
        ApiService.getInstance().getBaseApi()
                .completeReview(NetworkTypes.parseInt(RouterServices.getLoginService().getUid()), answerBean.getSubjectId())
                .retry(2L)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .as(autoDispose2())
                .subscribe(new HttpResponseObserver<HttpResponse<JsonObject>>(courseModel) {
                    @Override
                    public boolean onFailure(Throwable e) {
                        // On failure a dialog offers retry, which clears submitting and calls
                        // finishCourse again, or cancel, which leaves the page.
                        MessageDialog.builder(getChildFragmentManager())
                                .setTitle("提示")
                                .setContent("网络不太好，未能同步学习完成记录")
                                .setConfirmText("重试")
                                .setCancelText("取消")
                                .setConfirmListener(messageDialog -> {
                                    messageDialog.dismiss();
                                    submitting = false;
                                    finishCourse();
                                })
                                .setCancelListener(messageDialog -> {
                                    messageDialog.dismiss();
                                    callExitPage();
                                })
                                .build().show();
                        return super.onFailure(e);
                    }

                    @Override
                    public void onSuccess(HttpResponse<JsonObject> response) {
                        onSubmitDone(response);
                    }

                });
    }

    private void onSubmitDone(@Nullable HttpResponse<JsonObject> response) {
        // Posts to the UI thread. It first opens the result page when a response exists, then on a
        // first completion shows the score dialog (type 7 for young, 6 otherwise) and exits when
        // that dialog is dismissed; repeat runs exit immediately.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSubmitResult(response);
                if (finishCount == 0) {
                    final int type = (courseMode == LessonType.GOOVER_YOUNG ? 7 : 6);

                    int subjectId = answerBean.getSubjectId();
                    CourseScoreDialog2.Launcher.showAfterLoad(getBaseActivity(), null, subjectId, type, new CourseScoreDialog2.OnSuccessListener() {
                        @Override
                        public void onSuccess() {
                            PageEvent.trackEventLast(121);
                        }
                    }, new CommonDialog.DismissListener() {
                        @Override
                        public void onDismiss(CommonDialog dialog) {
                            callExitPage();
                        }
                    });
                } else {
                    callExitPage();
                }
            }
        });
    }

    /**
     * Shown after the onStage video ends; tapping it hides it again and seeks the course video to
     * 0.
     */
    private void showReplay() {
        replayView.setVisibility(View.VISIBLE);
    }

    /**
     * With a null response nothing opens. Otherwise finishCount and userReviewLogId come from the
     * response data and the result page is started with request code 2019.
     */
    private void onSubmitResult(@Nullable HttpResponse<JsonObject> response) {
        if (response != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("subjectId", answerBean.getSubjectId());
            bundle.putInt("finishCount", JsonUtils.getInt(response.getData(), "finishCount"));
            bundle.putInt("userReviewLogId", JsonUtils.getInt(response.getData(), "userReviewLogId"));
            bundle.putInt("courseType", courseConfig.getCourseType());
            startFragmentForResult(2019, bundle);
        }
    }

    @Override
    public String getLayaUrl() {
        String url = courseConfig.getCourseResourceId();
        String realPath;
        if (isReviewMode()) {
            final String courseDir = StorageUtils.getCommonCourseDir();
            realPath = courseDir + File.separator + "index.js";
        } else {
            String rootPath = StorageUtils.getRecordCourseDir();
            realPath = rootPath + File.separator
                    + courseConfig.getVersion() + File.separator + "index.js";
        }
        String query = "?course=" + url + "&loadResMode=1";
        return "file://" + realPath + query;
    }

    /**
     * The two modes that are driven by Laya callbacks instead of local page data.
     */
    private boolean isReviewMode() {
        return courseMode == LessonType.GOOVER_YOUNG || courseMode == LessonType.GOOVER_PRIMARY;
    }

    // 通知laya截屏并保存到screenshotPath
    private void captureScreen() {
        try {
            JSONObject jsonObject = new JSONObject("{\"action\": \"mate\",\"args\": {\"data\": {\"filePathName\": \"" + screenshotPath + "\"},\"mainType\": 2,\"minorType\": \"captureScreen\"}}");
            sendRawJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * GOOVER flow. Only messages whose args type is playRecord are handled, and the action decides
     * the step: set answer, ready, plot video, next, right, wrong, unLock or onStage.
     */
    private void handleLayaMessage(String message) {
        final RecordConfigBean.ArgsConfigBean args = com.blankj.utilcode.util.GsonUtils.getGson().fromJson(message, RecordConfigBean.ArgsConfigBean.class);
        final RecordConfigBean.ArgsBean data = args.getArgs();
        AppLog.debug("laya json data is " + message);
        if (data != null && "playRecord".equals(data.getType())) {
            if ("willShowAnswerFace".equals(data.getAction())) {
                answerBean.setAnswer(data.getResult());
            } else if ("ready".equals(data.getAction())) {
                nextSumPlayed = false;
                // ready locates the page by level and subject, plays its example clip, tells Laya
                // to start and refreshes the controls.
                questionIndex = findPageIndex(data.getLevel(), data.getSubj());
                playVideo(buildRecordDir(pages.get(questionIndex).getExample()) + "example.mp4", data.getAction(), false);
                sendPlayRecord("start", new JsonObject());
                updateControls(questionIndex, pages.size() - 1);
            } else if ("insertPlayRecordCmd".equals(data.getAction())) {
                if ("playPlotVideo".equals(data.getData().getInsertCmd())) {
                    CourseVideoViewInstance.getInstance().play();
                }
            } else if ("next".equals(data.getAction())) {
                nextSumPlayed = false;
                if (questionIndex == pages.size() - 1) {
                    finishCourse();
                } else {
                    // Plays the current page's nextSum before the index is incremented, and only
                    // then shows the next page.
                    playVideo(buildRecordDir(pages.get(questionIndex).getNextSum()) + "nextSum.mp4", "nextSum", false);
                    showQuestion(++questionIndex);
                    CourseVideoViewInstance.getInstance().hideVideo();
                }
            } else if ("right".equals(data.getAction())) {
                // A right answer on the last page finishes the course; either way the answer is
                // recorded as 1 with a one-based page number and a screenshot is requested.
                if (questionIndex == pages.size() - 1) {
                    finishCourse();
                } else {
                    playVideo(buildRecordDir(pages.get(questionIndex).getRightSum()) + "rightSum.mp4", "rightSum", false);
                }
                answerPending = true;
                answerBean.setAnswer(1);
                answerBean.setQuestionIndex(questionIndex + 1);
                captureScreen();
            } else if ("wrong".equals(data.getAction())) {
                playVideo(buildRecordDir(pages.get(questionIndex).getWrongSum()) + "wrongSum.mp4", "wrongSum", false);
                answerPending = true;
                answerBean.setAnswer(0);
                answerBean.setQuestionIndex(questionIndex + 1);
                captureScreen();
            } else if ("unLock".equals(data.getAction())) {
                // unLock starts the answer timer, marks the answer as 2 until a result arrives,
                // and loops the standby clip.
                answerPending = true;
                answerStartTime = System.currentTimeMillis();
                answerBean.setAnswer(2);
                answerBean.setQuestionIndex(questionIndex + 1);
                playVideo(buildRecordDir(pages.get(questionIndex).getStandby()) + "standby.mp4", "standby", true);
                AppConfigBean appConfigBean = AppConfigBeanDoKV.newInstance().getAppConfigBean();
                // Controls refresh after open_time_review_course seconds. A missing config or a
                // value of zero or less falls back to 10, giving a 10000 ms delay.
                int delay = 10;
                AppConfigBean.IntValueConfig config = appConfigBean.getModule_config().getOpen_time_review_course();
                if (config != null) {
                    delay = config.getValue();
                }
                if (delay <= 0) {
                    delay = 10;
                }
                previewButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        updateControls(questionIndex, pages.size() - 1);
                    }
                }, delay * 1000);
            } else if ("onStage".equals(data.getAction())) {
                // onStage plays the page's onStage clip in the course video view and shows the
                // replay button when it ends; on the last page the course finishes instead.
                if (questionIndex == pages.size() - 1) {
                    finishCourse();
                } else {
                    String videoPath = buildRecordDir(pages.get(questionIndex).getOnStage()) + "onStage.mp4";
                    CourseVideoViewInstance.getInstance().playVideo(Uri.fromFile(new File(videoPath)), true, true, new CourseVideoViewInstance.OnVideoCompletion() {
                        @Override
                        public void onCompleted() {
                            showReplay();
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                }
            }
        }
    }

    /**
     * Returns the first page, in list order, whose example directory starts with "level_subject";
     * for example level 2 and subject 3 match "2_3". It falls back to 0 when pages is null or
     * nothing matches.
     */
    private int findPageIndex(int level, int subject) {
        if (pages == null) {
            return 0;
        }
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getExample().startsWith(level + "_" + subject)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Describes the public onClick(View v) signature for the click aspect. It runs once, from the
     * static initializer.
     */
    private static void initJoinPoints() {
        org.aspectj.runtime.reflect.Factory aspectFactory = new org.aspectj.runtime.reflect.Factory("GoOverCourseFragment.java", GoOverCourseFragment.class);
        clickJoinPoint = aspectFactory.makeSJP("method-execution", aspectFactory.makeMethodSig("1", "onClick", "com.fendadex.think.airecord.lesson.GoOverCourseFragment", "android.view.View", "v", "", "void"), 1239);
    }

    /**
     * Wraps an action in the envelope
     * {"cmd":"sendRecordDataToLaya","args":{"type":"playRecord","action":...,"data":...}} and
     * sends it to Laya.
     */
    private void sendPlayRecord(String action, JsonObject data) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cmd", "sendRecordDataToLaya");
        JsonObject args = new JsonObject();
        args.addProperty("type", "playRecord");
        args.addProperty("action", action);
        args.add("data", data);
        jsonObject.add("args", args);
        sendToLaya(jsonObject);
    }

    static {
        initJoinPoints();
    }

    /**
     * Holds the click handling and takes the same three values that onClick packs into the task.
     * Prev and next switch pages and track event 119 with switchID 0 or 1; replay hides itself and
     * restarts the course video; back asks for confirmation; any other id exits directly.
     */
    static final void handleClick(GoOverCourseFragment goOverCourseFragment, View v, org.aspectj.lang.JoinPoint joinPoint) {
        int id = v.getId();
        if (id == R.id.iv_preview_course) {
            goOverCourseFragment.switchCourse(false);
            PageEvent.trackEventLastWith(119, "courseName", goOverCourseFragment.courseConfig.getName(),
                    "questionID", String.valueOf(goOverCourseFragment.questionIndex + 1),
                    "switchID", "0");
            return;
        }
        if (id == R.id.iv_next_course) {
            goOverCourseFragment.switchCourse(true);
            PageEvent.trackEventLastWith(119, "courseName", goOverCourseFragment.courseConfig.getName(),
                    "questionID", String.valueOf(goOverCourseFragment.questionIndex + 1),
                    "switchID", "1");
        } else if (id == R.id.view_replay_course) {
            goOverCourseFragment.replayView.setVisibility(View.GONE);
            CourseVideoViewInstance.getInstance().seekTo(0);
        } else if (id == R.id.iv_back_course) {
            new com.fendadex.obberen.pad.ui.dialog.MessageDialog(goOverCourseFragment)
                    .setTitle(R.string.course_vip_exit)
                    .setMessage(R.string.course_vip_exit_tips)
                    .setButtonListener(new GoOverExitDialogListener(goOverCourseFragment))
                    .show();
        } else {
            goOverCourseFragment.callExitPage();
        }
    }

    /**
     * Packs this fragment, the view and a fresh join point into GoOverCourseClickTask and hands it
     * to SingleClickAspect.aroundClick, then records the click for Sensors Data. Any Throwable is
     * rethrown unchecked.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        try {
            org.aspectj.lang.JoinPoint makeJP = org.aspectj.runtime.reflect.Factory.makeJP(clickJoinPoint, this, this, view);
            SingleClickAspect singleClickAspect = SingleClickAspect.getInstance();
            Object[] objArr = new Object[]{this, view, makeJP};
            singleClickAspect.aroundClick(new GoOverCourseClickTask(objArr).linkClosureAndJoinPoint(69648));
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The unchecked generic cast lets a checked Throwable be thrown without being declared. The
     * call never returns normally, so "throw rethrow(...)" only satisfies the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
