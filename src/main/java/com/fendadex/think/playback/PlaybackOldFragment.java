/*
 * Plays back a recorded lesson: a student video and a teacher video from the local cache play
 * alongside a Laya page loaded from the same directory, and that page's timeline keeps both videos
 * in step. initView2 binds the views and listeners, then initData2 reads the PlaybackPageData,
 * works out the time offsets, sets the data sources, registers the player and bridge listeners,
 * runs the cloud animation before initLaya, and starts a one-second progress poll. The checkbox
 * plays or pauses both players and sends the matching command to Laya. The seek bar seeks both
 * players, pauses them and waits for Laya's realTime reply to restart them. timeOffset and
 * teacherOffset are shared by every seek, handler6 carries all posted work, and onCanExit tears
 * everything down.
 */
package com.fendadex.think.playback;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonObject;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.widget.BaseVideoView;
import com.fendadex.common.event2.EventInfo;
import com.fendadex.common.event2.StatusEvent;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.util.DurationFormatter;
import com.fendadex.js.LayaReceive;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.course.CourseManager;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.helper2.SecondTicker;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.coursevideo.CourseVideoViewInstance;
import com.fendadex.obberen.pad.pagebean.PlaybackPageData;
import com.fendadex.obberen.pad.ui.LottieAnimationActivity;
import com.fendadex.obberen.pad.ui.activity.live.VoiceWaveManager;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;
import com.vip.think.playback.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own seek bar, checkbox and back button listener, and as the Runnable for the
 * one-second progress poll that handler6 reposts.
 */
public final class PlaybackOldFragment extends KlzzBaseLayaFragment implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, Runnable, View.OnClickListener {

    /**
     * Cache root that holds student.mp4, teacher.mp4, index.js and the clip paths passed to
     * onPlayVideo.
     */
    private String cacheDir = StorageUtils.getCustomRootPath();
    BaseVideoView studentVideo;
    BaseVideoView teacherVideo;
    View teacherPlaceholder;
    View studentPlaceholder;
    FrameLayout contentContainer;
    LayaBoxWrapper playerController;
    ViewGroup controlLayout;
    CheckBox switchCheckBox;
    SeekBar progressBar;
    TextView scheduleText;
    ImageView backButton;

    /**
     * Set only when the pause branch of onCheckedChanged stops a playing overlay course video, so
     * that resuming restarts the overlay only in that case.
     */
    private boolean pausedByLesson;
    /**
     * True while the user drags the seek bar, so run() does not overwrite the thumb position
     * mid-drag.
     */
    private boolean isSeeking;

    /**
     * Milliseconds added to every seek, equal to the student offset plus 2500. A student offset of
     * 1000 gives 3500, so Laya time 10000 seeks the student video to 13500.
     */
    private int timeOffset;
    /**
     * Negated teacher offset, added on top of timeOffset for teacher seeks. A teacher offset of
     * 2000 gives -2000, so Laya time 10000 with timeOffset 3500 seeks the teacher video to 11500.
     */
    private int teacherOffset;
    private String campName;
    /**
     * Tick source for the watch-time event; teacher player events pause and resume it.
     */
    private SecondTicker durationHelper;

    private LayaEventAdapter playbackListener;
    /**
     * Runs on the main looper, so posted UI work is safe; onCanExit clears every pending post with
     * one call.
     */
    private Handler handler6 = new Handler(Looper.getMainLooper());
    private PlaybackPageData playbackData;

    /**
     * Stays 0 when the course id string does not parse; it is only used in error reports.
     */
    private int courseId;

    /**
     * Runs when an overlay clip completes and hides the overlay; any throwable is logged and
     * reported as status 120 with the uid and courseId instead of propagating.
     */
    private void playSafely() {

        try {
            CourseVideoViewInstance.getInstance().hideVideo();
        } catch (Throwable e) {
            LogUtil.logNativeVerbose(e.getMessage());
            EventInfo eventInfo = new EventInfo();
            eventInfo.name = RouterServices.getLoginService().getUid();
            eventInfo.message = "" + courseId;
            eventInfo.key = e.getMessage();
            StatusEvent.report(120, "data", GsonUtils.toJson(eventInfo));
        }

    }

    /**
     * Stops the ticker, drops all posts on handler6 (poll, delayed auto-start, queued bridge
     * messages) and detaches the student listener before stopping the players, so no callback
     * reaches a stopped player; runtime errors from stopPlayback are ignored so the remaining
     * cleanup still runs.
     */
    @Override
    public void onCanExit() {

        if (durationHelper != null) {
            durationHelper.stop();
        }

        handler6.removeCallbacksAndMessages(null);
        studentVideo.setOnPlayerEventListener(null);

        try {
            studentVideo.stopPlayback();
            teacherVideo.stopPlayback();
        } catch (RuntimeException ignored) {
        }

        CourseManager.getInstance().cancelAllTasks();
        VoiceWaveManager.getInstance().clearStates();
        studentVideo.setOnPlayerEventListener(null);

        super.onCanExit();
    }

    /**
     * Stores the page data under "params_data", which initData2 reads back outside its try block,
     * so the fragment has to be created through this method.
     */
    public static PlaybackOldFragment newInstance(PlaybackPageData data) {

        PlaybackOldFragment fragment = new PlaybackOldFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("params_data", data);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getLayaUrl() {
        return "file://" + cacheDir + File.separator + "index.js?course=" + playbackData.getCourseCode() + "&loadResMode=1";
    }

    /**
     * playerController is created in initView2, so this must not be called before views are bound.
     */
    @Override
    public FrameLayout getLayaContainer() {
        return playerController.getLayaContent();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_playback;
    }

    @Override
    protected void initData2() {

        // Read before the try block, so missing arguments fail here rather than being reported.
        playbackData = getArguments().getParcelable("params_data");

        try {

            // Clears the voice-wave state left by an earlier lesson and attaches the shared
            // overlay player to the Laya content area.
            VoiceWaveManager.getInstance().clearStates();
            CourseVideoViewInstance.getInstance().attach(this, playerController.getLayaContent());

            timeOffset = playbackData.getStudentOffset() + 2500;           // 学生视频的毫秒的偏移量
            teacherOffset = -playbackData.getTeacherOffset(); // 老师视频的毫秒的偏移量

            campName = playbackData.getCourseName();

            // A non-numeric id is only printed, leaving courseId at 0, so that setup continues.
            try {
                courseId = Integer.parseInt(playbackData.getCourseId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Bound to the view lifecycle owner; the tracking event 20 fires only when the tick
            // value equals exactly 600, so it is sent at most once per run of the ticker.
            durationHelper = new SecondTicker(getViewLifecycleOwner(), new SecondTicker.TickListener() {
                @Override
                public void onTick(int time) {
                    if (KLConfigs.isDebug()) {
                        AppLog.error("DurationHelper", "time: " + time);
                    }
                    if (time == 600) {
                        EventTracker.track(20, "courseCategory", playbackData.getCourseCategory(),
                                "courseName", playbackData.getCourseName(),
                                "courseStep", playbackData.getCourseStep(),
                                "courseID", playbackData.getCourseId());
                    }
                }

                @Override
                public void onStop() {

                }
            });

            // Fixed file names in the cache root; both players must be given sources before
            // listeners and playback start.
            studentVideo.setDataSource(new DataSource(cacheDir + File.separator + "student.mp4"));
            teacherVideo.setDataSource(new DataSource(cacheDir + File.separator + "teacher.mp4"));

            AppLog.verbose("老师视频：" + cacheDir + File.separator + "teacher.mp4");
            AppLog.verbose("学生视频：" + cacheDir + File.separator + "student.mp4");

            // Started before playback begins; the teacher player's events later pause and resume
            // it.
            durationHelper.start();

            // The student event that sets the progress maximum also installs the teacher listener,
            // so the teacher handlers exist only after the student video has reported its
            // duration.
            studentVideo.setOnPlayerEventListener(new OnPlayerEventListener() {
                @Override
                public void onPlayerEvent(int event, Bundle bundle) {
                    switch (event) {
                        case -99016:
                            PageEvent.trackEventSecondWith(52, "campName", campName);
                            break;

                        case -99018:
                            // The bar works in milliseconds of student position, which is why the
                            // label divides by 1000.
                            progressBar.setMax(studentVideo.getDuration());
                            scheduleText.setText(DurationFormatter.format(0L) + "/"
                                    + DurationFormatter.format(studentVideo.getDuration() / 1000));
                            teacherVideo.setOnPlayerEventListener(new OnPlayerEventListener() {
                                @Override
                                public void onPlayerEvent(int event, Bundle bundle) {
                                    switch (event) {
                                        case -99018:
                                            // The teacher video's first seek uses teacherOffset
                                            // alone; later seeks add the Laya time and timeOffset.
                                            teacherVideo.seekTo(teacherOffset);
                                            playerController.hiddenLoadingAnim();
                                            break;
                                        case -99006:
                                            durationHelper.resume();
                                            break;
                                        case -99005:
                                            durationHelper.pause();
                                            break;
                                    }
                                }
                            });
                            break;

                        case -99004:
                            PageEvent.trackEventWith(52, "campName", campName);
                            break;
                    }
                }
            });

            // Only sendPlaybackDataToNative calls with non-empty params pass; they are re-posted
            // on handler6, so any still queued at exit are dropped by onCanExit.
            EventBus.getInstance().subscribe(this, "laya_js_call_key", RxSchedulers.mainThread(), new EventBus.EventListener<LayaReceive>() {
                private void handlePlaybackData(LayaReceive event) {
                    try {
                        // Expects {"args":{"action":"realTime","realTime":ms,"isSame":bool}}; any
                        // other action is ignored and malformed JSON is only printed.
                        JSONObject json = new JSONObject(event.getParams()).getJSONObject("args");
                        if ("realTime".equals(json.getString("action"))) {

                            int currentTime = json.getInt("realTime");
                            boolean isSame = json.getBoolean("isSame");

                            // When isSame is true nothing happens; otherwise both players reseek
                            // from the Laya time. For example, realTime 5000 with timeOffset 3500
                            // and teacherOffset -2000 seeks student to 8500 and teacher to 6500.
                            if (!isSame) {

                                teacherVideo.seekTo(currentTime + teacherOffset + timeOffset);
                                studentVideo.seekTo(currentTime + timeOffset);

                                // Starts each player only if it is stopped, which resumes players
                                // paused by onStopTrackingTouch.
                                if (!teacherVideo.isPlaying()) {
                                    teacherVideo.start();
                                }

                                if (!studentVideo.isPlaying()) {
                                    studentVideo.start();
                                }

                                // Ends the loading state that onStopTrackingTouch shows after a
                                // seek.
                                dismissLoading();

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEvent(LayaReceive event) {
                    if (event.getCallEnum() == BridgeAction.sendPlaybackDataToNative) {
                        final String params = event.getParams();
                        if (!StringUtils.isEmpty(params)) {
                            handler6.post(() -> handlePlaybackData(event));
                        }
                    }
                }
            });


            // initLaya runs only after the cloud animation ends; the loading animation then stays
            // up until onLayaLoaded or the teacher listener hides it.
            enterProgressCloudAnim(new LottieAnimationActivity.AnimationEndListener() {
                @Override
                public void endAnimation() {

                    disperseCloudAnim();
                    playerController.showLoadingAnim();
                    initLaya();

                }
            });

            // Starts the progress poll; run() reposts itself every second.
            handler6.postDelayed(this, 1000);

            EventTracker.track(21, "courseCategory", playbackData.getCourseCategory(),
                    "courseName", playbackData.getCourseName(),
                    "courseStep", playbackData.getCourseStep(),
                    "courseID", playbackData.getCourseId());
        } catch (Throwable e) {
            LogUtil.logNativeVerbose(e.getMessage());
            EventInfo eventInfo = new EventInfo();
            eventInfo.name = RouterServices.getLoginService().getUid();
            eventInfo.message = "" + courseId;
            eventInfo.key = e.getMessage();
            StatusEvent.report(120, "data", GsonUtils.toJson(eventInfo));
            callExitPage();
        }
    }

    /**
     * Creates playerController here, which initData2 and getLayaContainer rely on, and enables
     * seeking only when the configured progress_bar value is 1.
     */
    @Override
    protected void initView2() {
        studentVideo = findView(R.id.vv_playback_student);
        teacherVideo = findView(R.id.vv_playback_teacher);

        teacherPlaceholder = findView(R.id.v_playback_teacher_placeholder);
        studentPlaceholder = findView(R.id.v_playback_student_placeholder);

        contentContainer = findView(R.id.fl_playback_content);
        controlLayout = findView(R.id.fl_playback_control);

        switchCheckBox = findView(R.id.cb_playback_switch);
        progressBar = findView(R.id.sb_playback_progress);
        scheduleText = findView(R.id.tv_playback_schedule);

        backButton = findView(R.id.iv_playback_back);
        backButton.setOnClickListener(this);
        playerController = new LayaBoxWrapper(contentContainer);
        progressBar.setOnSeekBarChangeListener(this);
        switchCheckBox.setOnCheckedChangeListener(this);

        progressBar.setEnabled(GlobalState.getAppConfig().getModule_config().getProgress_bar().getValue() == 1);
    }

    /**
     * Checked means play and unchecked means pause; each path also sends the matching playback
     * command to Laya.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        try {
            if (isChecked) {
                teacherPlaceholder.setVisibility(View.INVISIBLE);
                studentPlaceholder.setVisibility(View.INVISIBLE);
                // At the end of the student video, resets the bar and reuses onStopTrackingTouch,
                // then sends jumpto 0. With timeOffset 3500 that call first sends jumpto with time
                // round(-3.5) = -3.
                if (studentVideo.getCurrentPosition() == studentVideo.getDuration()) {
                    progressBar.setProgress(0);
                    onStopTrackingTouch(progressBar);

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("action", "sendPlaybackDataToLaya");

                    JsonObject args = new JsonObject();
                    args.addProperty("type", "playback");
                    args.addProperty("action", "jumpto");
                    args.addProperty("time", 0);

                    jsonObject.add("args", args);
                    sendToLaya(jsonObject);

                } else if (teacherVideo.getCurrentPosition() == 0) {

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("action", "sendPlaybackDataToLaya");

                    JsonObject args = new JsonObject();
                    args.addProperty("type", "playback");
                    args.addProperty("action", "start");
                    args.addProperty("time", 0);

                    jsonObject.add("args", args);
                    sendToLaya(jsonObject);
                } else {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("action", "sendPlaybackDataToLaya");

                    JsonObject args = new JsonObject();
                    args.addProperty("type", "playback");
                    args.addProperty("action", "resume");

                    jsonObject.add("args", args);
                    sendToLaya(jsonObject);
                }

                // Both players start after any of the three branches, including right after
                // onStopTrackingTouch paused them.
                teacherVideo.start();
                studentVideo.start();
                if (pausedByLesson) {
                    if (!CourseVideoViewInstance.getInstance().isPlaying()) {
                        CourseVideoViewInstance.getInstance().play();
                    }
                    pausedByLesson = false;
                }
            } else {

                // Pauses the overlay only if it is playing, and remembers that so the play branch
                // can resume it.
                teacherVideo.pause();
                studentVideo.pause();
                if (CourseVideoViewInstance.getInstance().isPlaying()) {
                    CourseVideoViewInstance.getInstance().pause();
                    pausedByLesson = true;
                }


                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("action", "sendPlaybackDataToLaya");

                JsonObject args = new JsonObject();
                args.addProperty("type", "playback");
                args.addProperty("action", "pause");

                jsonObject.add("args", args);
                sendToLaya(jsonObject);
            }
        } catch (Throwable e) {
            LogUtil.logNativeVerbose(e.getMessage());
            EventInfo eventInfo = new EventInfo();
            eventInfo.name = RouterServices.getLoginService().getUid();
            eventInfo.message = "" + courseId;
            eventInfo.key = e.getMessage();
            StatusEvent.report(120, "data", GsonUtils.toJson(eventInfo));
        }
    }

    /**
     * Only the back button is registered, so any click exits.
     */
    @Override
    public void onClick(View v) {
        callExitPage();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    /**
     * Null checks cover onPause arriving before initView2 has bound the players.
     */
    @Override
    public void onPause() {

        if (teacherVideo != null) {
            teacherVideo.pause();
        }

        if (studentVideo != null) {
            studentVideo.pause();
        }
        super.onPause();
    }

    /**
     * Reads the bar itself rather than the argument. Progress 65000 with max 600000 shows
     * format(65)/format(600).
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        scheduleText.setText(DurationFormatter.format(progressBar.getProgress() / 1000) + "/"
                + DurationFormatter.format(progressBar.getMax() / 1000));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    /**
     * Converts the bar position (student milliseconds) back to Laya time by subtracting
     * timeOffset. Bar 13500 with timeOffset 3500 gives 10000, seeks student to 13500 and teacher
     * to 10000 + teacherOffset + 3500, and sends time round(10.0) = 10 seconds.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
        try {


            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("action", "sendPlaybackDataToLaya");

            JsonObject args = new JsonObject();
            args.addProperty("type", "playback");
            args.addProperty("action", "jumpto");


            int progress = Math.round(seekBar.getProgress() - timeOffset);
            teacherVideo.seekTo(progress + teacherOffset + timeOffset);
            studentVideo.seekTo(progress + timeOffset);
            args.addProperty("time", Math.round(progress / 1000f));

            jsonObject.add("args", args);
            sendToLaya(jsonObject);

            // Playback stays paused under a loading view until Laya answers with a realTime
            // message whose isSame is false.
            teacherVideo.pause();
            studentVideo.pause();
            showLoading();
        } catch (Throwable e) {
            LogUtil.logNativeVerbose(e.getMessage());
            EventInfo eventInfo = new EventInfo();
            eventInfo.name = RouterServices.getLoginService().getUid();
            eventInfo.message = "" + courseId;
            eventInfo.key = e.getMessage();
            StatusEvent.report(120, "data", GsonUtils.toJson(eventInfo));
        }
    }

    /**
     * Skips the bar update while dragging; the repost sits inside the try, so a throwable reports
     * status 120 and ends the poll loop.
     */
    @Override
    public void run() {

        try {
            if (!isSeeking) {
                progressBar.setProgress(studentVideo.getCurrentPosition());
                scheduleText.setText(DurationFormatter.format(progressBar.getProgress() / 1000) + "/"
                        + DurationFormatter.format(progressBar.getMax() / 1000));
            }
            handler6.postDelayed(this, 1000);
        } catch (Throwable e) {
            LogUtil.logNativeVerbose(e.getMessage());
            EventInfo eventInfo = new EventInfo();
            eventInfo.name = RouterServices.getLoginService().getUid();
            eventInfo.message = "" + courseId;
            eventInfo.key = e.getMessage();
            StatusEvent.report(120, "data", GsonUtils.toJson(eventInfo));
        }

    }

    /**
     * Built once and cached, so every caller shares one adapter.
     */
    @Override
    public LayaEventAdapter getLayaCallback() {

        if (playbackListener == null) {
            playbackListener = new LayaEventAdapter() {

                @Override
                public void onPlayVideo(String title, String path, final boolean mute, boolean vertical_screen, boolean full_screen) {
                    // Clip paths from Laya are relative to the cache root and are played through
                    // the shared overlay player.
                    String url = PlaybackOldFragment.this.cacheDir + File.separator + path;
                    AppLog.verbose("回放视频:" + url);
                    CourseVideoViewInstance.getInstance().playVideo(Uri.fromFile(new File(url)), mute, false, new CourseVideoViewInstance.OnVideoCompletion() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onClose() {

                        }
                    });
                }

                @Override
                public void onLayaLoaded() {

                    // Hides the loading animation, then five seconds later checks the checkbox,
                    // which runs onCheckedChanged and starts playback; the toast appears only in
                    // debug builds.
                    playerController.hiddenLoadingAnim();

                    handler6.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switchCheckBox.setChecked(true);
                            if (KLConfigs.isDebug()) {
                                ToastUtils.showShort("本地播放");
                                ToastUtils.getDefaultMaker().setGravity(48, 0, 0);
                            }
                        }
                    }, 5000);
                }

                // Each completion hides the overlay through playSafely.
                @Override
                public CourseVideoViewInstance.OnVideoCompletion getVideoCompletion() {

                    return new CourseVideoViewInstance.OnVideoCompletion() {
                        @Override
                        public void onCompleted() {

                            playSafely();

                        }

                        @Override
                        public void onClose() {
                        }
                    };
                }
            };
        }

        return playbackListener;
    }

    /**
     * Requests a playback stage of type 1 with openPlayback set, frame data read from
     * GlobalState.currentUrl, and extra data parsed from the page data's extra JSON.
     */
    @Override
    public StageParams createLayaHelper() {

        return new StageParams(LessonType.PLAYBACK) {

            @Override
            public int getType() {
                return 1;
            }

            @Override
            public JsonObject toJson() {

                JsonObject json = new JsonObject();
                json.addProperty("openPlayback", true);
                JsonObject paths = new JsonObject();

                paths.addProperty("frameDataUrl", GlobalState.currentUrl);
                json.add("playbackFilePaths", paths);
                return json;
            }

            @Override
            public JsonObject getExtraData() {

                return JsonUtils.parseJsonObject(playbackData.getExtraJson());
            }
        };
    }
}
