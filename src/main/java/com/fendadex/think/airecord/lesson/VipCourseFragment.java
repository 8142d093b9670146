/*
 * Runs a recorded lesson by stepping through the pages in the course's play_record_config.json. A
 * Laya page sends playRecord messages, and this fragment answers with videos and page data. Page
 * changes from handleLayaMessage, the buttons and teacher-clip completions in onPlayerEvent go
 * through checkpoint, which sets currentIndex and sends the page's example.json to Laya.
 * currentTag, loopPlay and pendingNextSum carry state between these paths. On the last page Laya's
 * click counts go to CourseModel, whose live data opens a report leading to restart, homework,
 * preview or the next chapter.
 */
package com.fendadex.think.airecord.lesson;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.kk.taurus.playerbase.widget.BaseVideoView;
import com.fendadex.common.aop.LogTag;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.dialog.BaseDialog;
import com.fendadex.common.dialog2.CommonDialog;
import com.fendadex.common.download.ResourceType;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.util.DateUtils;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.common.widget.EasyTextView;
import com.fendadex.js.LayaReceive;
import com.fendadex.think.airecord.R;
import com.fendadex.think.airecord.boutique.CongratulateStarDialog;
import com.fendadex.think.airecord.boutique.CongratulateStarListener;
import com.fendadex.think.airecord.boutique.CourseLearningReportDialog;
import com.fendadex.think.airecord.boutique.CourseLearningReportListener;
import com.fendadex.think.airecord.boutique.EnvelopeDialog;
import com.fendadex.obberen.pad.navigator.KlzzNavigator;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.ExtraEvent;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.base.KlzzBaseRTCFragment;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.CourseAiRecordBean;
import com.fendadex.obberen.pad.bean.CourseReportBean;
import com.fendadex.obberen.pad.bean.HomeWorkDetailBean;
import com.fendadex.obberen.pad.bean.RecordConfigBean;
import com.fendadex.obberen.pad.bean.VipCourseConfigBean;
import com.fendadex.obberen.pad.enums.ActionType;
import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.enums.LiveDataKey;
import com.fendadex.obberen.pad.enums.PageState;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.course.RecordPaths;
import com.fendadex.obberen.pad.pagebean.PreviewPageData;
import com.fendadex.obberen.pad.ui.dialog.MessageDialog;
import com.fendadex.obberen.pad.ui.dialog2.score.CourseScoreDialog2;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;
import com.fendadex.obberen.pad.helper2.CourseResourceDownloader;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.helper2.ToastHelper;
import com.fendadex.obberen.pad.helper2.bridge.command.VideoCommands;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.ViEAndroidGLES20;
import io.agora.rtc.video.VideoCanvas;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/airecord/airecordfragment")
public class VipCourseFragment extends KlzzBaseRTCFragment implements View.OnClickListener, CourseResourceDownloader.CacheClearCallback {
    /**
     * Set from the arguments in initData2 and package-private so LeaveDialogListener can read it;
     * a missing bean makes initData2 show an error and exit.
     */
    VipCourseConfigBean courseConfig;
    /**
     * Plays the page clips (example, rightSum, wrongSum, standby, nextSum); what follows the end
     * of each is chosen in onPlayerEvent by currentTag.
     */
    private BaseVideoView teacherVideoView;
    private FrameLayout studentVideoContainer;
    /**
     * Second player for plot, on-stage and Laya-requested videos; most paths that show it also
     * hide the Laya layer.
     */
    private BaseVideoView boutiqueVideoView;
    private ImageView previewButton;
    private ImageView nextButton;
    private TextView indexText;
    private TextView nameText;
    private EasyTextView replayView;
    private ViewGroup contentContainer;
    private FrameLayout layaContainer;
    private LayaEventAdapter layaView;
    /**
     * Stays null when initCameraVideo throws, which onCanExit checks before releasing the preview.
     */
    private RtcEngine rtcEngine3;
    private VideoCanvas videoCanvas;
    private SurfaceView surfaceView;
    /**
     * Record dir + separator + version + path, with no separator added between version and path;
     * getRecordPath builds page folders below it.
     */
    private String basePath;
    /**
     * Null when the config file cannot be read; checkpoint() and the Laya messages then do nothing.
     */
    private List<RecordConfigBean.PagesBean> pages;
    /**
     * Parsed from the config's alls string and left null when that is empty; its "diff" value
     * picks the page list, and createLayaHelper passes it to Laya under ALLS.
     */
    private JsonObject allsData;
    /**
     * Tag of the teacher clip last started, e.g. "rightSum"; onPlayerEvent uses it to pick the
     * follow-up when the clip ends.
     */
    private String currentTag;
    /**
     * Only acts with the standby tag: on completion the clip restarts from 0 instead of ending.
     */
    private boolean loopPlay;
    /**
     * True while a move to the next page is under way; moveCourse(true) returns early while it is
     * set, so repeated next taps don't skip pages. Laya's ready, next, right, wrong and unLock
     * actions clear it, as does the end of a nextSum clip.
     */
    private boolean pendingNextSum;
    /**
     * Millisecond timestamp of the lesson start, reset by the restart buttons; studyCompletion
     * turns the difference into seconds.
     */
    private long startTime;
    /**
     * Set when the study report arrives; afterwards onCanExit skips the leave event, and for
     * regular lessons the back button shows the leave dialog again.
     */
    private boolean finishStudy;
    private CourseModel courseModel;
    /**
     * Report dialog opened by showReport for regular lessons; dismissed when homework details
     * arrive.
     */
    private BaseDialog dialog;
    /**
     * Which layout is in place; false is the arrangement initView2 sets up, and setLargeStage does
     * nothing when asked for the current one.
     */
    private boolean onLargeStage;
    /**
     * Null until getLayaUrl sets it from isRepair; createLayaHelper hands it to StageParams.
     */
    private LessonType courseType;

    @Override
    protected int getLayoutId2() {
        // Pads and phones use different layouts; both must contain every id looked up in
        // initView2.
        return DeviceUtils2.isPad() ? R.layout.activity_vip_course : R.layout.activity_vip_course_phone;
    }

    @LogTag(tag = "course")
    @Override
    protected void initData2() {
        // Read under the same key that newInstance writes.
        courseConfig = getArguments().getParcelable("VipCourseFragment.id");
        if (courseConfig == null) {
            ToastHelper.showError("数据加载异常");
            callExitPage();
            return;
        }

        // alls is optional; when it is empty, allsData stays null and createLayaHelper sends no
        // ALLS object.
        if (!StringUtils.isEmpty(courseConfig.getAlls())) {
            allsData = JsonUtils.parseJsonObject(courseConfig.getAlls());
        }

        // Repair lessons and regular lessons report under different analytics codes; campStatCode
        // is also used by LeaveDialogListener.
        if (courseConfig.isRepair()){
            statCode = 67;
            campStatCode = 70;
        }else {
            statCode = 73;
            campStatCode = 74;
        }
        // Both entry events are tracked here; the matching second events come from onCanExit and
        // showReport (statCode) and from LeaveDialogListener (campStatCode).
        PageEvent.trackEventWith(statCode, "campName",
                courseConfig.getName(),
                "courseName",
                courseConfig.getCourseResourceId());

        PageEvent.trackEventWith(campStatCode, "campName",
                courseConfig.getName(),
                "courseName",
                courseConfig.getCourseResourceId());

        // Cleared so the first onResume does not reload the page before anything was paused.
        wasPaused = false;
        // Order matters: initLauncher needs courseConfig and allsData and sets basePath, pages and
        // startTime. The cloud animation's end then starts Laya, whose PREPARED state loads the
        // first page. nameText below comes from initView2, which must already have run.
        initLauncher();
        initCameraVideo();
        startCloudAnim();
        initCourseModel();

        CharSequence courseName;
        if (courseConfig.isRepair()){
            //AI补课
            courseName=courseConfig.getName();
        }else {
            // Regular lessons show their sort number with the name through the course_sort_name
            // format.
            courseName=StringUtils.getString(R.string.course_sort_name,Integer.valueOf(courseConfig.getSort()),courseConfig.getName());
        }

        nameText.setText(courseName);

        teacherVideoView.setOnPlayerEventListener((eventCode, bundle) -> onPlayerEvent(eventCode, bundle));

        ExtraEvent.trackArgs(16);


        // Laya calls also arrive on the event bus: a sendRecordDataToNative call whose args are of
        // type playRecord and carry a challenge key opens the live dialog for this lesson's live
        // id, which must parse as an int.
        EventBus.getInstance().subscribe(this, "laya_js_call_key", new EventBus.EventListener<LayaReceive>() {
            @Override
            public void onEvent(LayaReceive layaReceive) {
                if (layaReceive.getCallEnum() == BridgeAction.sendRecordDataToNative && !StringUtils.isEmpty(layaReceive.getParams())) {
                    try {
                        JSONObject layaObject = new JSONObject(layaReceive.getParams()).optJSONObject("args");
                        if ("playRecord".equals(layaObject.optString("type"))) {
                            if (layaObject.has("challenge")) {
                                ((RouterService.ILive) ARouter.getInstance().build("/live/liveclassimpl").navigation()).showLiveDialog(getScopeProvider(),
                                        Integer.parseInt(courseConfig.getLiveId()));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Repair lessons report one more event with category, name, step and live id.
        if (courseConfig.isRepair()) {
            EventTracker.track(17,
                    "courseCategory", courseConfig.getCourseCategory(),
                    "courseName", courseConfig.getName(),
                    "courseStep", courseConfig.getCourseStep(),
                    "courseID", courseConfig.getLiveId());
        }
    }

    private void initCourseModel(){
        courseModel = getViewModel(CourseModel.class);
        // Repair lessons register missed-report info (with true), regular lessons register study
        // info, both keyed by camp and relation id; later results arrive in onLiveDataChanged
        // while this fragment is the lifecycle owner.
        if (courseConfig.isRepair()){
            courseModel.addMissReportInfo(String.valueOf(courseConfig.getCampId()),
                    String.valueOf(courseConfig.getRelationId()),
                    true);
        }else {
            courseModel.addStudyInfo(String.valueOf(courseConfig.getCampId()),
                    String.valueOf(courseConfig.getRelationId()));
        }
        courseModel.getCourseResultLiveData().observe(this, this::onLiveDataChanged);
    }

    /**
     * Runs when the entry cloud animation ends: hides it, posts the LayaBoxWrapper show event that
     * onLayaLoaded pairs with a hide event, and starts Laya.
     */
    private void onProgressDone() {
        disperseCloudAnim();

        LayaBoxWrapper.postShowEvent();
        initLaya();
    }

    /**
     * Only the completion code is handled. A clip tagged "ready" ends with no action; rightSum
     * moves to the next page, nextSum clears pendingNextSum, resumes Laya and moves on, and
     * wrongSum gives Laya back its input.
     */
    private void onPlayerEvent(int i, Bundle bundle) {
        // 播放完成
        if (i == -99016) {
            // loopPlay comes from playTeacherVideo's isLoop argument, which only the standby clip
            // sets to true.
            if (loopPlay && "standby".equals(currentTag)) {
                // 待机视频循环播放
                teacherVideoView.seekTo(0);
                teacherVideoView.start();
                return;
            }
            if ("wrongSum".equals(currentTag)) {
                // 错误讲解解锁laya事件层
                sendPlayRecordCmd("unLock", new JsonObject());
            } else if ("rightSum".equals(currentTag)) {
                // Not reached on the last page, since the right action requests click counts there
                // instead of playing rightSum.
                checkpoint(currentIndex + 1);
            } else if ("nextSum".equals(currentTag)) {
                // Flips the flag that moveCourse set to true before this clip, normally clearing
                // it and re-enabling next.
                pendingNextSum = !pendingNextSum;
                resumeLaya();
                checkpoint(currentIndex + 1);
            }
        }
    }

    @Override
    public void onCanExit() {
        // Sends the leave event only when no report arrived, stops both players while ignoring
        // runtime errors, releases the camera preview, destroys the RTC engine, then lets the base
        // class exit.
        if (!finishStudy && null != courseConfig) {
            PageEvent.trackEventSecondWith(statCode, "campName",
                    courseConfig.getName(),
                    "courseName",
                    courseConfig.getCourseResourceId());
        }
        try {
            teacherVideoView.stopPlayback();
            boutiqueVideoView.stopPlayback();
        } catch (RuntimeException ignored) {
        }

        if (rtcEngine3 != null) {
            // The canvas is unbound before preview and video stop; the field is cleared so a
            // second call skips this block.
            rtcEngine3.setupLocalVideo(null);
            rtcEngine3.stopPreview();
            rtcEngine3.disableVideo();
            rtcEngine3.enableLocalVideo(false);
            rtcEngine3 = null;
        }
        RtcEngine.destroy();
        super.onCanExit();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Passes the result on through startFragmentForResult with the same request code, then
        // calls pop2.
        startFragmentForResult(requestCode, data);
        pop2();
    }

    @Override
    public void onClearStart() {
        // Loading stays up while the resource downloader clears its cache; onClearFinished
        // dismisses it.
        showLoading();
    }

    @LogTag(tag = "course")
    private void initCameraVideo() {
        // Uses the GLES20 view when the device supports it, else a plain SurfaceView. The engine
        // only previews the local camera with uid 0 and hidden render mode, which fills the view
        // and crops the overflow; no channel is joined here. Any exception is swallowed, leaving
        // the student area empty and rtcEngine3 possibly null.
        try {
            if (ViEAndroidGLES20.IsSupported(getBaseActivity())) {
                surfaceView = new ViEAndroidGLES20(getBaseActivity());
            } else {
                surfaceView = new SurfaceView(getBaseActivity());
            }
            rtcEngine3 = RtcEngine.create(getBaseActivity(), AppConfigHolder.getConfig().getAgoraAppId(), new IRtcEngineEventHandler() {});
            videoCanvas = new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0);

            rtcEngine3.setupLocalVideo(videoCanvas);
            rtcEngine3.enableVideo();
            rtcEngine3.enableLocalVideo(true);

            rtcEngine3.startPreview();

            studentVideoContainer.addView(surfaceView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception ignored) {
        }
    }



    @LogTag(tag = "course")
    private void initLauncher() {
        basePath = StorageUtils.getRecordCourseDir() + File.separator + courseConfig.getVersion() + courseConfig.getPath();
        startTime = DateUtils.now().getTime();

        // The page list is chosen by allsData's "diff" value; try-with-resources closes the file
        // source.
        try (Source source = Okio.source(new File(basePath + File.separator + "record/play_record_config.json"))) {
            RecordConfigBean data = new Gson().fromJson(Okio.buffer(source).readString(StandardCharsets.UTF_8), RecordConfigBean.class);
            pages = data.getPages(JsonUtils.getString(allsData,"diff"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public FrameLayout getLayaContainer() {
        return layaContainer;
    }

    @LogTag(tag = "course")
    @Override
    protected void initView2() {
        teacherVideoView = findView(R.id.video_teacher_course);
        studentVideoContainer = findView(R.id.video_student_course);
        boutiqueVideoView = findView(R.id.vv_boutique_video);
        contentContainer = findView(R.id.cv_content_course);
        nameText = findView(R.id.tv_name_course);
        previewButton = findView(R.id.iv_preview_course);
        nextButton = findView(R.id.iv_next_course);
        indexText = findView(R.id.tv_index_course);
        replayView = findView(R.id.view_replay_course);
        teacherCard = findView(R.id.teacher_card);
        teacherCardShadow = findView(R.id.teacherCardShadow);
        contentShadow = findView(R.id.cv_content_course_shadow);
        layaContainer = findView(R.id.fl_layaShadowFlow);

        // Each replacement is laid over its reference once the reference is measured:
        // contentContainer over contentShadow and teacherCardShadow over teacherCard, the same
        // pairing setLargeStage(false) restores.
        alignOnLayout(contentShadow, contentContainer);
        alignOnLayout(teacherCard, teacherCardShadow);

        previewButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        findView(R.id.iv_back_course).setOnClickListener(this);

        teacherVideoView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);
    }

    private void alignOnLayout(final View reference, final View replacement) {
        reference.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A zero width means the reference is not measured yet, so the listener stays
                // registered; after the first real pass it removes itself so later layouts don't
                // move the view again.
                if (reference.getWidth() <= 0) return;
                reference.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                placeOverlay(reference, replacement);

                replacement.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected ViewModelProvider createModelProvider() {
        return new BaseViewModelProvider(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Same path as onFragmentResult; a null Intent passes a null bundle.
        startFragmentForResult(requestCode, data == null ? null : data.getExtras());
        pop2();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.iv_preview_course) {

            LogUtil.logNativeInfo("上一课");
            moveCourse(false);

        } else if (v.getId() == R.id.iv_next_course) {

            LogUtil.logNativeInfo("下一课");
            moveCourse(true);

        } else if (v.getId() == R.id.view_replay_course) {

            LogUtil.logNativeInfo("点击重新播放");
            // Restarts the plot video from the beginning with the Laya layer hidden.
            replayView.setVisibility(View.GONE);
            boutiqueVideoView.seekTo(0);
            boutiqueVideoView.start();
            boutiqueVideoView.setVisibility(View.VISIBLE);
            setLayaVisible(false);

        } else if (v.getId() == R.id.iv_back_course) {

            LogUtil.logNativeInfo("离开课堂");
            // After completion is recorded, a repair lesson exits at once, and a regular lesson
            // exits at once only until its report arrives; in every other case, including before
            // completion, the leave dialog asks first. Example: regular lesson, studyRecorded
            // true, finishStudy true, so the dialog shows.
            if (studyRecorded && courseConfig.isRepair()){
                LogUtil.logNativeInfo("---AI补课完成后直接离开课堂");
                callExitPage();
                return ;
            }

            if (studyRecorded && !finishStudy) {
                LogUtil.logNativeInfo("---isStudyComplete,!isFinishStudy,离开课堂");
                callExitPage();
                return ;
            }

            new MessageDialog(this)
                    .setTitle(R.string.course_vip_exit)
                    .setMessage(R.string.course_vip_exit_tips)
                    .setButtonListener(new LeaveDialogListener(this))
                    .show();
        } else {
            // Any other clicked view exits the page.
            callExitPage();
        }
    }

    private int actionType;//1：ai补课 3：线上练习

    private void startHomework(CourseAdapterClassBean courseAdapterClassBean) {
        // The adapter's flag must be a HomeWorkDetailBean; without one nothing happens, otherwise
        // this page is replaced by the homework detail.
        HomeWorkDetailBean studyBean = (HomeWorkDetailBean) courseAdapterClassBean.getFlag();
        if (studyBean != null) {
            //开课堂做题
            actionType = 3;
            KlzzNavigator.fromFragment(this)
                    .withReplaceFlag()
                    .toHomeworkDetail(studyBean,studyBean.isCleanIndices());

        }
    }

    private void pausePlayers() {
        if (teacherVideoView != null) {
            teacherVideoView.pause();
        }
        flashPage();
        // The plot player is paused only when visible, so a hidden player is left alone.
        if (boutiqueVideoView != null && boutiqueVideoView.getVisibility() == View.VISIBLE) {
            boutiqueVideoView.pause();
        }
    }

    private void resumeVideos() {
        if (boutiqueVideoView != null) {
            boutiqueVideoView.resume();
        }
        if (teacherVideoView != null) {
            teacherVideoView.resume();
        }
    }

    @LogTag(tag = "course")
    private void playTeacherVideo(String path, String tag, boolean isLoop) {

        // A missing nextSum file is not played: the state is recorded as if it were, but with no
        // clip there is no completion event, so pendingNextSum stays true until a Laya action
        // clears it.
        if (!StringUtils.isEmpty(tag) && tag.equals("nextSum")) {
            File nextFile = new File(path);
            if (!nextFile.exists()) {
                currentTag = tag;
                loopPlay = false;
                pendingNextSum = true;
                return;
            }
        }

        // Tag and loop flag are stored before playback so the completion handler sees them;
        // playback starts at position 1.
        currentTag = tag;
        loopPlay = isLoop;
        teacherVideoView.setDataSource(new DataSource(path));
        teacherVideoView.seekTo(1);
        teacherVideoView.start();
    }

    /**
     * Zero-based index into pages, shared by the Laya handlers, the buttons and the
     * clip-completion handler; checkpoint accepts only in-range values.
     */
    private int currentIndex;
    /**
     * Set on the first PREPARED state so the first page is loaded once.
     */
    public boolean prepared = false;

    /**
     * Entry point for Laya messages. Only type "playRecord" is handled, and only once the pages
     * are read; each action is dispatched on its name.
     */
    private void handleLayaMessage(String json) {
        RecordConfigBean.ArgsBean layaData = GsonUtils.getGson().fromJson(json, RecordConfigBean.ArgsConfigBean.class).getArgs();
        // Logged before the checks, so dropped messages still appear in the debug log.
        AppLog.debug("laya json data is " + json);
        if (layaData == null || !"playRecord".equals(layaData.getType()) || pages == null) {
            return;
        }
        // ready plays the current page's example clip tagged "ready", which ends with no
        // follow-up, and tells Laya to start.
        if ("ready".equals(layaData.getAction())) {
            // 开始需要播放课堂录制视频
            pendingNextSum = false;

            playTeacherVideo(getRecordPath(pages.get(currentIndex).getExample()) + "example.mp4", layaData.getAction(), false);
            sendPlayRecordCmd("start", new JsonObject());
        } else if ("insertPlayRecordCmd".equals(layaData.getAction())) {

            // playPlotVideo restarts the plot video already loaded in the player unless it is
            // playing; any other insert command sets the stage size from its flag.
            if ("playPlotVideo".equals(layaData.getData().getInsertCmd())) {
                // 播放对应视频资源
                if (boutiqueVideoView.isPlaying()) {
                    return;
                }
                boutiqueVideoView.seekTo(1);
                boutiqueVideoView.start();
                boutiqueVideoView.setVisibility(View.VISIBLE);
                setLayaVisible(false);
            } else {
                setLargeStage(layaData.getData().isOnLargeStage());
            }
        } else if ("next".equals(layaData.getAction())) {
            // 切换到下一关
            pendingNextSum = false;
            if (currentIndex == pages.size() - 1) {
                //最后一关，向laya请求点击次数
                sendClickCount();
                return;
            }
            currentIndex++;
            if (boutiqueVideoView.isPlaying()) {
                boutiqueVideoView.pause();
            }
            // 提交过关数据
            if (!courseConfig.isRepair()) {
                courseModel.submitPassData(courseConfig.getCampChapterId(), currentIndex);
            }
            checkpoint(currentIndex);

        } else if ("right".equals(layaData.getAction())) {

            sendPlayRecordCmd("lock", new JsonObject());
            pendingNextSum = false;
            if (currentIndex == pages.size() - 1) {
                //最后一关，向laya请求点击次数
                sendClickCount();
                return;
            }
            // 提交过关数据
            if (!courseConfig.isRepair()) {
                courseModel.submitPassData(courseConfig.getCampChapterId(), currentIndex);
            }
            if (!TextUtils.isEmpty(pages.get(currentIndex).getRightSum())) {
                playTeacherVideo(getRecordPath(pages.get(currentIndex).getRightSum()) + "rightSum.mp4", "rightSum", false);
            }
        } else if ("wrong".equals(layaData.getAction())) {
            pendingNextSum = false;
            if (!TextUtils.isEmpty(pages.get(currentIndex).getWrongSum()))
                playTeacherVideo(getRecordPath(pages.get(currentIndex).getWrongSum()) + "wrongSum.mp4", "wrongSum", false);
        } else if ("unLock".equals(layaData.getAction())) {
            // 展示待机视频
            pendingNextSum = false;
            // Loops until another clip replaces it.
            playTeacherVideo(getRecordPath(pages.get(currentIndex).getStandby()) + "standby.mp4", "standby", true);
        } else if ("onStage".equals(layaData.getAction())) {
            // 老师上台
            if (currentIndex == pages.size() - 1) {
                //最后一关，向laya请求点击次数
                sendClickCount();
                return;
            }
            String path = getRecordPath(pages.get(currentIndex).getOnStage()) + "onStage.mp4";
            if (boutiqueVideoView.isPlaying()) {
                return;
            }
            boutiqueVideoView.setDataSource(new DataSource(path));
            boutiqueVideoView.seekTo(0);
            boutiqueVideoView.start();
            boutiqueVideoView.setVisibility(View.VISIBLE);
        } else if ("clickCount".equals(layaData.getAction())) {
            int clickCount = layaData.getClickCount();
            int levelClickCount = layaData.getLevelClickCount();
            studyCompletion(clickCount, levelClickCount);
        }
    }

    private void updateCheckpointButtons(int index) {
        // Example with 5 pages: index 0 disables previous, index 4 disables next; with a single
        // page both are disabled.
        previewButton.setImageResource(index == 0 ? R.drawable.icon_preview_level_unselect : R.drawable.icon_preview_level_yellow);
        previewButton.setEnabled(index != 0);
        nextButton.setImageResource(index == pages.size() - 1 ? R.drawable.icon_next_level_unselect : R.drawable.icon_next_level_yellow);
        nextButton.setEnabled(index != pages.size() - 1);
    }

    @LogTag(tag = "course")
    private void checkpoint(int position) {
        if (pages == null) {
            return;
        }
        // Out-of-range positions are ignored, so previous at page 0 and moves past the last page
        // do nothing.
        if (position < 0 || position >= pages.size()) {
            return;
        }
        currentIndex = position;
        // One-based counter, e.g. index 2 of 5 shows "3/5".
        String tips = (currentIndex + 1) + "/" + pages.size();
        updateCheckpointButtons(currentIndex);
        indexText.setText(tips);
        // Each page starts on the small stage.
        setLargeStage(false);
        String example = getRecordPath(pages.get(position).getExample()) + "example.json";

        // The page's example.json goes to Laya as sendData; if it can't be read, the error is
        // printed and no data is sent.
        try (Source source = Okio.source(new File(example))) {
            String data = Okio.buffer(source).readString(StandardCharsets.UTF_8);
            JsonObject dataJson = new JsonParser().parse(data).getAsJsonObject();
            sendPlayRecordCmd("sendData", dataJson);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void moveCourse(boolean next) {
        // Page moves are refused with a toast until the base class state is PREPARED.
        if (!PageState.PREPARED.equals(pageState)) {
            ToastHelper.showResId(R.string.course_sort_ready);
            return;
        }

        // Laya is reset now and again 200 ms later through dismissLoading2, which only resets it.
        getLayaController().reset();
        ThreadUtils.runOnUiThreadDelayed(() -> {
            dismissLoading2();
        }, 200L);
        if (next) {
            // Blocked while a next transition is pending or there are no pages.
            if (pendingNextSum || pages == null || pages.size() <= 0) {
                return;
            }
            boutiqueVideoView.pause();
            // Without a nextSum clip, the next page's example plays straight away and the page
            // changes now; pendingNextSum was false after the guard, so the toggle sets it until a
            // Laya action clears it. With a nextSum clip, the page changes only when that clip
            // ends, in onPlayerEvent.
            if (TextUtils.isEmpty(pages.get(currentIndex).getNextSum())) {

                playTeacherVideo(getRecordPath(pages.get(currentIndex + 1).getExample()) + "example.mp4", "ready", false);

                pendingNextSum = !pendingNextSum;
                checkpoint(currentIndex + 1);
            } else {
                playTeacherVideo(getRecordPath(pages.get(currentIndex).getNextSum()) + "nextSum.mp4", "nextSum", false);
                pendingNextSum = true;
            }
        } else {
            // Previous stops the second player and shows Laya; at index 0, checkpoint(-1) does
            // nothing.
            boutiqueVideoView.stop();
            setLayaVisible(true);
            boutiqueVideoView.setVisibility(View.GONE);
            checkpoint(currentIndex - 1);
        }
    }

    private void placeOverlay(View follow, View scatter) {
        // Copies follow's window position and size into scatter's RelativeLayout params, so
        // scatter's parent must be a RelativeLayout, and the margins line up only if that parent
        // starts at the window origin. Example: follow at (120, 40) sized 300x200 gives width 300,
        // height 200, leftMargin 120, topMargin 40.
        int[] location = new int[2];

        follow.getLocationInWindow(location);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scatter.getLayoutParams();
        params.width = follow.getWidth();
        params.height = follow.getHeight();

        params.leftMargin = location[0];
        params.topMargin = location[1];

        scatter.setLayoutParams(params);
    }

    /**
     * Placeholders found in initView2; the content and teacher views are laid over them, and
     * setLargeStage swaps which view covers which.
     */
    private View teacherCard;
    private View contentShadow;
    private View teacherCardShadow;

    /**
     * Pauses the players while the layout is swapped. Each view then covers the other placeholder,
     * Laya is reset, and the teacher clip resumes, plus the boutique clip if it was playing.
     */
    private void setLargeStage(boolean onLargeStage) {
        if (this.onLargeStage == onLargeStage) {
            return;
        }
        // Read before pausing, since pausePlayers changes isPlaying.
        boolean boutiqueWasPlaying = boutiqueVideoView != null && boutiqueVideoView.isPlaying();
        pausePlayers();

        this.onLargeStage = onLargeStage;

        // Large stage puts the content over the teacher card slot and the teacher shadow over the
        // content slot; false restores the initial pairing.
        if (onLargeStage) {
            placeOverlay(teacherCard, contentContainer);
            placeOverlay(contentShadow, teacherCardShadow);
        } else {
            placeOverlay(contentShadow, contentContainer);
            placeOverlay(teacherCard, teacherCardShadow);
        }

        resetLaya();

        if (boutiqueWasPlaying) {
            resumeVideos();
        } else if (teacherVideoView != null) {
            teacherVideoView.resume();
        }
    }

    private void sendClickCount() {
        sendPlayRecordCmd("clickCount", new JsonObject());
    }

    private void sendPlayRecordCmd(String action, JsonObject data) {
        // Builds
        // {"cmd":"sendRecordDataToLaya","args":{"type":"playRecord","action":action,"data":data}},
        // the same type handleLayaMessage accepts coming back.
        JsonObject root = new JsonObject();
        root.addProperty("cmd", "sendRecordDataToLaya");

        JsonObject args = new JsonObject();
        args.addProperty("type", "playRecord");
        args.addProperty("action", action);
        args.add("data", data);

        root.add("args", args);

        sendToLaya(root);
    }

    /**
     * Set by onPause so onResume acts only after a real pause.
     */
    private boolean wasPaused;
    /**
     * Both codes are set in initData2 from isRepair; campStatCode is package-private for
     * LeaveDialogListener.
     */
    private int statCode;
    int campStatCode;

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
        pausePlayers();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!wasPaused) {
            return;
        }
        // If the second player is on screen and stopped, both players resume; otherwise the
        // current page is reloaded.
        if (boutiqueVideoView != null && boutiqueVideoView.getVisibility() == View.VISIBLE && !boutiqueVideoView.isPlaying()) {
            resumeVideos();
        } else {
            // --currentIndex + 1 passes the unchanged index: for index 3 the field drops to 2, and
            // checkpoint(3) sets it back to 3 and resends that page's data.
            checkpoint(--currentIndex + 1);
        }
        wasPaused = false;
    }

    public static VipCourseFragment newInstance(VipCourseConfigBean bean) {
        VipCourseFragment fragment = new VipCourseFragment();
        Bundle bundle = new Bundle();
        // Stores the bean under the key initData2 reads.
        bundle.putParcelable("VipCourseFragment.id", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String getRecordPath(String path) {
        // The trailing separator lets callers append file names: basePath "/r" and "p1" give
        // "/r/record/p1/", so example.mp4 becomes "/r/record/p1/example.mp4".
        return basePath + File.separator + "record" + File.separator + path + File.separator;
    }

    @Override
    public void onClearFinished() {
        dismissLoading();
    }

    private void startCloudAnim() {
        enterProgressCloudAnim(() -> onProgressDone());
    }

    @Override
    public String getLayaUrl() {
        // Also sets courseType as a side effect; the URL points at index.js under the record dir
        // and version, with the resource id as the course parameter.
        courseType = courseConfig.isRepair() ? LessonType.REPAIR : LessonType.RECORD;
        String courseResId = courseConfig.getCourseResourceId();
        return "file://" + StorageUtils.getRecordCourseDir() + File.separator + courseConfig.getVersion() + File.separator + "index.js?course=" + courseResId + "&loadResMode=1";
    }

    private void dismissLoading2() {
        // Only resets the Laya controller.
        getLayaController().reset();
    }

    @Override
    public LayaEventAdapter getLayaCallback() {
        // Created once and reused, so every call returns the same adapter.
        if (layaView == null) {
            layaView = new LayaEventAdapter() {
                @Override
                public boolean onPlayAudio(String path, String type) {
                    // Audio paths from Laya are relative to the record dir and version; returning
                    // true marks the request as handled.
                    String basePath = StorageUtils.getRecordCourseDir() + File.separator + courseConfig.getVersion();
                    String fullPath = basePath + File.separator + path;
                    getLayaController().playUrlSimple(fullPath, type);
                    return true;
                }

                @Override
                public void onCourseStateChanged(PageState newState) {
                    // Loads the current page on the first PREPARED state only.
                    if (!prepared && PageState.PREPARED == newState) {
                        checkpoint(currentIndex);
                        prepared = !prepared;
                    }
                }

                @LogTag
                @Override
                public void onPlayVideo(String type, String path, boolean autoPlay, boolean fill, boolean hide) {
                    String basePath = StorageUtils.getRecordCourseDir() + File.separator + courseConfig.getVersion();
                    String fullPath = basePath + File.separator + path;
                    AppLog.debug("laya json data is path :" + path + ",autoplay is " + autoPlay);
                    // A playing clip is stopped before the new source is set. The completion
                    // listener set here replaces any earlier one and tells Laya the video stopped;
                    // playback starts only when autoPlay is set.
                    if (boutiqueVideoView.isPlaying()) {
                        boutiqueVideoView.pause();
                        boutiqueVideoView.stop();
                    }
                    boutiqueVideoView.setDataSource(new DataSource(fullPath));
                    boutiqueVideoView.seekTo(1);
                    boutiqueVideoView.setVisibility(View.VISIBLE);
                    boutiqueVideoView.setOnPlayerEventListener((i, bundle) -> {
                        // 播放完成
                        if (i == -99016) {
                            VideoCommands.sendNotice(VideoCommands.videoMessage("stop", true));
                        }
                    });
                    setLayaVisible(false);

                    if (autoPlay) {
                        boutiqueVideoView.start();
                    }
                }

                @Override
                public void onNormalVideoStop() {
                    // Reverse of onPlayVideo: Laya shown, player stopped and hidden.
                    setLayaVisible(true);
                    if (boutiqueVideoView.isPlaying()) {
                        boutiqueVideoView.stop();
                    }
                    boutiqueVideoView.setVisibility(View.GONE);
                }

                @Override
                public void onLayaLoaded() {
                    // Posts the hide event paired with the show event from onProgressDone.
                    LayaBoxWrapper.postHideEvent();
                }

                @Override
                public void onLayaMessage(String message) {
                    handleLayaMessage(message);
                }
            };
        }
        return layaView;
    }

    /**
     * Set once Laya reports click counts; the back button uses it.
     */
    private boolean studyRecorded = false;

    @LogTag(tag = "course")
    private void studyCompletion(int count, int levelClickCount) {
        studyRecorded = true;
        // The cast applies to the millisecond difference before dividing, e.g. 95,400 ms gives 95
        // seconds.
        long totalTimes = (int) (DateUtils.now().getTime() - startTime) / 1000;
        // Repair lessons report the page count and both click counts; regular lessons send
        // currentIndex and the total count, without levelClickCount.
        if (courseConfig.isRepair()) {
            courseModel.getMissedRecordStudyReport(pages.size(), count, levelClickCount, totalTimes);
        } else {
            courseModel.studyCompletion(courseConfig.getCampChapterId(), courseConfig.getRelationId(), currentIndex, count, totalTimes);
        }
    }


    private void onLiveDataChanged(LiveDataKey key) {
        // Results arriving during exit, or as null, are ignored.
        if(isExiting()){
            return;
        }
        if (key == null) {
            return;
        }
        switch (key.getKey()) {
            // Key 10 carries the CourseReportBean: finishStudy is set, and on a first finish with
            // a non-zero chapter the score dialog shows before the report.
            case 10:
                finishStudy = true;

                CourseReportBean bean = (CourseReportBean) key.getValue();
                if (bean.getIsFirstFinish()==1&&bean.getCampChapterId()!=0){
                    //是第一次完课才去显示评分对话框
                    CourseScoreDialog2.Launcher.show(getBaseActivity(), bean.getCampChapterId(),  null, 5, new CommonDialog.DismissListener() {
                        @Override
                        public void onDismiss(CommonDialog dialog) {
                            showReport(bean);
                        }
                    });
                }else {
                    showReport(bean);
                }

                break;
            // Key 20 carries homework details requested by a report's homework button. The report
            // closes, the chapter's resources are downloaded with the global live items, and
            // startHomework runs when they are ready, with this fragment as cache-clear callback.
            case 20:
                if (dialog != null) {
                    dialog.dismiss();
                }
                HomeWorkDetailBean detailBean = (HomeWorkDetailBean) key.getValue();
                detailBean.reBuildCourseConfig(true);
                CourseAdapterClassBean courseAdapterClassBean = detailBean.createCourseAdapterBean(true);

                List list=new ArrayList<>();
                List baseConfigs = GlobalState.getLiveItems();
                list.addAll(baseConfigs);
                List configs =courseAdapterClassBean.getBuildLiveChapterConfigs();
                list.addAll(configs);

                CourseResourceDownloader.downloadCourseWithType(getBaseActivity(),
                        ActionType.online_homework,
                        ResourceType.COURSES,
                        courseAdapterClassBean.getId() + "",
                        courseAdapterClassBean.getResourceMsg(),
                        list,
                        () -> startHomework(courseAdapterClassBean), this);
                break;
        }

    }

    private void showReport(CourseReportBean bean) {
        // Events are tracked with the report's names; repair lessons then get their own dialog,
        // and regular ones get one of two dialogs chosen by newRole.
        ExtraEvent.trackAll(15);
        ExtraEvent.trackDetails(16);
        PageEvent.trackEventSecondWith(statCode, "campName",
                bean.getChapterName(),
                "courseName",
                bean.getName());

        if (courseConfig.isRepair()){
            //补课
            showRepairReport(bean);
            return;
        }
        if (bean.getNewRole() == 1) {
            dialog = new CourseLearningReportDialog(getBaseActivity(), bean).setListener(new CourseLearningReportListener() {

                @Override
                public void onContinue(CourseReportBean reportBean) {
                    //继续学习，判断是是否有预告，为0表示没有
                    CourseAiRecordBean.ChapterListBean chapterListBean = reportBean.getNextChapter();
                    // A preview is offered when previewId > 0 and previewStatus is 0; otherwise
                    // the next chapter is loaded through loadNextRepairChapter.
                    if (chapterListBean.getPreviewId() > 0 && chapterListBean.getPreviewStatus() == 0) {
                        //有预告

                        String courseResId = chapterListBean.getCourseResourceId();
                        CourseAdapterClassBean courseAdapterClassBean = chapterListBean.getCourseAdapterClassBean(courseResId);
                        prepareCourse(courseAdapterClassBean);

                    } else {
                        loadNextRepairChapter(reportBean);
                    }
                }

                private void prepareCourse(CourseAdapterClassBean courseAdapterClassBean) {
                    // Stores the adapter in GlobalState, downloads the preview resources with the
                    // global live items, then opens the preview.
                    GlobalState.courseAdapter = courseAdapterClassBean;
                    List list=new ArrayList<>();
                    List baseConfigs = GlobalState.getLiveItems();
                    list.addAll(baseConfigs);
                    List configs =courseAdapterClassBean.getBuildLiveChapterConfigs();
                    list.addAll(configs);
                    CourseResourceDownloader.downloadCourseWithType(getBaseActivity(),
                            ActionType.record_preview,
                            ResourceType.COURSES,
                            courseAdapterClassBean.getId() + "",
                            courseAdapterClassBean.getResourceMsg(),
                            list,
                            () -> previewCourse(courseAdapterClassBean), VipCourseFragment.this);
                }

                @Override
                public void onRestart() {
                    // Starts over from page 0 with a fresh timer, Laya visible and the second
                    // player hidden; the other restart buttons take the same steps.
                    startTime = DateUtils.now().getTime();
                    setLayaVisible(true);
                    boutiqueVideoView.setVisibility(View.GONE);
                    currentIndex = 0;
                    checkpoint(currentIndex);
                }

                @Override
                public void onHomework(int classId) {
                    //线上作业
                    courseModel.onlineWorkDetail(classId, Integer.parseInt(courseConfig.getLiveId()), 2,
                            courseConfig.getCourseResourceId(),2);
                }

                @Override
                public void onFinish() {
                    //完成学习
                    Bundle args = new Bundle();
                    // relationId must parse as an int; it is sent under request code 403 before
                    // the page exits.
                    args.putInt("relationId", Integer.parseInt(courseConfig.getRelationId()));
                    startFragmentForResult(403, args);
                    callExitPage();
                }

            }).show();
        } else {
            dialog = new CongratulateStarDialog(getBaseActivity(), bean).setListener(new CongratulateStarListener() {


                @Override
                public void onAgain() {
                    startTime = DateUtils.now().getTime();
                    setLayaVisible(true);
                    boutiqueVideoView.setVisibility(View.GONE);
                    currentIndex = 0;
                    checkpoint(currentIndex);
                }

                @Override
                public void onShare(Bitmap bitmap) {
                    // Without a share image, a toast is shown instead.
                    if (bitmap != null) {
                        new EnvelopeDialog(getBaseActivity(), bitmap).show();
                    } else {
                        ToastHelper.showResId(R.string.common_share_tips);
                    }
                }

                @Override
                public void onHomework(int classId) {
                    courseModel.onlineWorkDetail(classId, Integer.parseInt(courseConfig.getLiveId()), 2,
                            courseConfig.getCourseResourceId(),2);
                }

                @Override
                public void onFinish() {
                    Bundle args = new Bundle();
                    args.putInt("relationId", Integer.parseInt(courseConfig.getRelationId()));
                    startFragmentForResult(403, args);

                    callExitPage();
                }
            }).show();
        }
    }

    private void showRepairReport(CourseReportBean bean){
        // Repair report: close exits, again restarts from page 0, share shows the envelope.
        new CourseReportDialog(getBaseActivity(),bean).setListener(new CourseReportListener() {
            @Override
            public void onClose() {
                callExitPage();
            }

            @Override
            public void onAgain() {
                startTime = DateUtils.now().getTime();
                setLayaVisible(true);
                boutiqueVideoView.setVisibility(View.GONE);
                currentIndex = 0;
                checkpoint(currentIndex);
            }

            @Override
            public void onShare(Bitmap bitmap) {
                if (bitmap != null) {
                    new EnvelopeDialog(getBaseActivity(), bitmap).show();
                } else {
                    ToastHelper.showResId(R.string.common_share_tips);
                }
            }
        }).show();
    }

    private void previewCourse(CourseAdapterClassBean courseAdapterClassBean) {
        PreviewPageData data = new PreviewPageData(courseAdapterClassBean.getTitle(),
                courseAdapterClassBean.getLiveId() + "",
                courseAdapterClassBean.getCourseCategory(),
                courseAdapterClassBean.getCourseStep(),
                courseAdapterClassBean.getChapterId() + "",
                courseAdapterClassBean.getCampChapterId() + "",
                courseAdapterClassBean.getPrepareLessons(),
                0,
                courseAdapterClassBean.getLiveId() + "",
                courseAdapterClassBean.getParamsData());
        // Chapter name, step and resource id are set on top of the constructor fields as remark,
        // step and note.
        data.setRemark(courseAdapterClassBean.getChapterName());
        data.setCourseStep(courseAdapterClassBean.getCourseStep());
        data.setNote(courseAdapterClassBean.getCourseResourceId());

        KlzzNavigator.fromFragment(VipCourseFragment.this)
                .toCoursePreview(data);
    }


    private void loadNextRepairChapter(CourseReportBean bean){
        // Builds an adapter for the next chapter: resource id from the game url, record path from
        // thisConfig's url and version, camp id from this lesson and live id from the chapter's
        // campChapterId. Only record chapter configs are downloaded, without the global live items
        // the other downloads add; startRepairRecord runs when they are ready.
        CourseAiRecordBean.ChapterListBean chapterListBean =bean.getNextChapter();
        String courseResId=chapterListBean.getGameUrl();
        CourseAdapterClassBean courseAdapterClassBean=chapterListBean.getCourseAdapterClassBean(courseResId);
        courseAdapterClassBean.setCourseResourceId(courseResId);
        courseAdapterClassBean.setChapterName(chapterListBean.getChapterName());
        courseAdapterClassBean.setSort(chapterListBean.getSort());

        String publicVersion=chapterListBean.getCourseConfig().getRecordChapterConfig().getPublicVersion();
        courseAdapterClassBean.setPublicVersion(publicVersion);

        JsonElement recordElement= chapterListBean.getCourseConfig().getRecordChapterConfig().getThisConfig();
        // thisConfig must be an object with string url and version fields.
        String fileUrl=recordElement.getAsJsonObject().get("url").getAsString();
        String version=recordElement.getAsJsonObject().get("version").getAsString();
        String recordPathDirs= RecordPaths.buildFilePath(fileUrl,version);
        AppLog.verbose("recordPathDirs is "+recordPathDirs);
        courseAdapterClassBean.setRecordPathDirs(recordPathDirs);
        courseAdapterClassBean.setCampId(Integer.parseInt(courseConfig.getCampId()));
        courseAdapterClassBean.setLiveId(chapterListBean.getCampChapterId());
        courseAdapterClassBean.setRelationId(chapterListBean.getRelationId());

        //下一关直接进行准备
        List list=new ArrayList<>();
        List configs =courseAdapterClassBean.getBuildRecordChapterConfigs();
        list.addAll(configs);

        CourseResourceDownloader.downloadCourseWithType(getBaseActivity(),
                ActionType.ai_record_course,
                ResourceType.REPAIR_RECORD,
                courseAdapterClassBean.getId() + "",
                courseAdapterClassBean.getResourceMsg(),
                list,
                () -> startRepairRecord(courseAdapterClassBean), this);
    }

    private void startRepairRecord(CourseAdapterClassBean courseAdapterClassBean) {
        // Copies the downloaded chapter into a new config with repair off, then replaces this page
        // with the AI record course for it.
        VipCourseConfigBean configBean=new VipCourseConfigBean();
        configBean.setCampId(String.valueOf(courseAdapterClassBean.getCampId()));
        configBean.setLiveId(String.valueOf(courseAdapterClassBean.getLiveId()));
        configBean.setRelationId(String.valueOf(courseAdapterClassBean.getRelationId()));
        configBean.setSort(courseAdapterClassBean.getSort());
        configBean.setCourseResourceId(courseAdapterClassBean.getCourseResourceId());
        configBean.setName(courseAdapterClassBean.getChapterName());
        configBean.setVersion(courseAdapterClassBean.getPublicVersion());
        configBean.setPath(courseAdapterClassBean.getRecordPathDirs());
        configBean.setRepair(false);
        configBean.setType(courseAdapterClassBean.getWorkType());

        actionType=1;
        KlzzNavigator.fromFragment(VipCourseFragment.this)
                .withReplaceFlag()
                .toAiRecordCourse(configBean);
    }

    @Override
    protected StageParams createLayaHelper() {
        // toJson wraps allsData as {"ALLS": allsData}, or returns null when it is absent or empty;
        // extra data is the config's study info parsed as JSON; the type is 9.
        return new StageParams(courseType) {
            @Override
            public JsonObject toJson() {
                if (allsData != null && allsData.size() > 0) {
                    JsonObject allRoot = new JsonObject();
                    allRoot.add("ALLS", allsData);
                    return allRoot;
                } else {
                    return null;
                }
            }

            @Override
            public JsonObject getExtraData() {
                return JsonUtils.parseJsonObject(courseConfig.getStudyInfoData());
            }

            @Override
            public int getType() {
                return 9;
            }
        };
    }
}
