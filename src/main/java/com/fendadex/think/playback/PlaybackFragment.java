/*
 * Plays back a recorded lesson by running two video players, student and teacher, in step with a
 * Laya courseware view that replays the lesson timeline. Once both players report ready,
 * syncPlaybackTimes works out each player's start offset and the shared progress range. The play
 * checkbox, seek bar and lifecycle callbacks then pause or resume both players and send "pause",
 * "resume" and "jumpto" messages to Laya. Laya answers over the event bus with its own real time;
 * if it differs, both players are seeked to match. A once-per-second runnable on the main-thread
 * handler moves the progress bar, and onCanExit stops the handler, ticker and players.
 */
package com.fendadex.think.playback;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.widget.BaseVideoView;
import com.fendadex.common.event2.EventInfo;
import com.fendadex.common.event2.StatusEvent;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.common.util.DurationFormatter;
import com.fendadex.js.LayaReceive;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.analytics.event.PageEvent;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.base.KlzzBaseLayaFragment;
import com.fendadex.obberen.pad.api.HostFormatter;
import com.fendadex.obberen.pad.cdn.host.HostStorage;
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
import com.fendadex.obberen.pad.ui.activity.live.VoiceWaveManager;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;
import com.vip.think.playback.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/playback/playbackfragment")
public final class PlaybackFragment extends KlzzBaseLayaFragment implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, Runnable, View.OnClickListener {

    private BaseVideoView studentView;
    private BaseVideoView teacherView;
    private View teacherPlaceholder;
    private View studentPlaceholder;
    private FrameLayout contentFrame;
    /**
     * Wraps contentFrame and supplies the Laya container; it is created in initView2, and
     * initData2 already needs it, so initView2 has to run first.
     */
    private LayaBoxWrapper cloudAnimHelper;

    private CheckBox switchCheckBox;
    private SeekBar progressBar;
    private TextView scheduleText;

    private ImageView backButton;

    private String campName;

    /**
     * Both prepared flags must be true before syncPlaybackTimes or resumePlayback do anything; a
     * Laya time mismatch clears them, and each player's seek-complete event sets them again.
     */
    private boolean teacherPrepared;
    private boolean studentPrepared;
    // 进度条总时长
    private int maxProgress;
    //    课程开始时间距离视频开始时间的时长
    private int gameStartTime;
    //    老师和同学视频的时间差
    private int recordTimeDifference;
    /**
     * Millisecond positions in the teacher and student videos that line up with progress 0; every
     * seek and every progress value is measured from them.
     */
    private int teacherSeekTime;
    private int studentSeekTime;
    // 课程seek时间
    private int courseSeekTime;
    /**
     * Set by either player's error listener; the next time the box is checked, both players are
     * replayed from their current positions.
     */
    private boolean playerError;
    // 拖动结束时未在播放，两路视频准备好后自动勾选播放
    private boolean pendingCheckOn;
    // 记录用户主动点击开始播放的必要标志位
    private boolean userStartedPlay;
    // 控制是否禁用进度条拖动
    private boolean progressEnabled;
    /**
     * True only while onPlaybackComplete runs, so that the onStopTrackingTouch it calls does
     * nothing.
     */
    private boolean completing;
    // 暂停时课堂视频正在播放，恢复播放时需要继续课堂视频
    private boolean pausedByPlayer;
    // 拖动进度条期间不更新进度
    private boolean userSeeking;
    /**
     * Lets resumePlayback send the start-up jump to Laya once; onPlaybackComplete turns it back
     * on.
     */
    private boolean jumpAllowed = true;
    // 播放器层监听
    private LayaEventAdapter playerListener;

    /**
     * Main-looper handler that runs the progress loop, the posted Laya messages and the delayed
     * auto start; onCanExit clears all of them at once.
     */
    private final Handler handler5 = new Handler(Looper.getMainLooper());
    /**
     * Root folder for both the Laya index.js and the classroom video paths Laya asks to play.
     */
    private final String coursewareDir = StorageUtils.getCustomRootPath();

    private PlaybackPageData pageData;
    private int courseId;

    /**
     * Makes the auto start happen only on the first onLayaLoaded.
     */
    private boolean firstEnter = true;
    private SecondTicker timeTracker;

    @SuppressLint("SetTextI18n")
    private void syncPlaybackTimes() {
        if (studentPrepared && teacherPrepared) {
            int duration = studentView.getDuration();
            int duration2 = teacherView.getDuration();
            if (recordTimeDifference >= 0 && gameStartTime >= 0) {
                if (gameStartTime < recordTimeDifference) {
                    studentSeekTime = recordTimeDifference;
                    courseSeekTime = recordTimeDifference - gameStartTime;
                    maxProgress = Math.min(duration - recordTimeDifference, duration2);
                } else {
                    teacherSeekTime = gameStartTime - recordTimeDifference;
                    studentSeekTime = gameStartTime;
                    maxProgress = Math.min(duration - gameStartTime, duration2 - teacherSeekTime);
                }
            } else if (recordTimeDifference < 0 && gameStartTime >= 0) {
                // Example: -2000 and 1000 give recordTimeDifference 2000, studentSeekTime 1000,
                // teacherSeekTime 3000, maxProgress = min(teacherDuration - 3000, studentDuration
                // - 1000).
                recordTimeDifference = Math.abs(recordTimeDifference);
                teacherSeekTime = recordTimeDifference;
                studentSeekTime = gameStartTime;
                teacherSeekTime += studentSeekTime;
                maxProgress = Math.min(duration2 - recordTimeDifference - gameStartTime, duration - gameStartTime);
            } else if (recordTimeDifference >= 0 && gameStartTime < 0) {
                gameStartTime = Math.abs(gameStartTime);
                courseSeekTime = gameStartTime;
                studentSeekTime = recordTimeDifference;
                courseSeekTime += recordTimeDifference;
                maxProgress = Math.min(duration - recordTimeDifference, duration2);
            } else {
                recordTimeDifference = Math.abs(recordTimeDifference);
                gameStartTime = Math.abs(gameStartTime);
                teacherSeekTime = recordTimeDifference;
                courseSeekTime = gameStartTime;
                maxProgress = Math.min(duration2 - recordTimeDifference, duration);
            }
            // If either offset lies at or past its video's end, both offsets drop to 0 and neither
            // player is seeked.
            if (studentSeekTime >= duration || teacherSeekTime >= duration2) {
                studentSeekTime = 0;
                teacherSeekTime = 0;
            } else {
                studentView.seekTo(studentSeekTime);
                teacherView.seekTo(teacherSeekTime);
            }
            this.progressBar.setMax(maxProgress);
            // Durations are in milliseconds and the formatter gets seconds, so the label starts at
            // zero out of the full range.
            this.scheduleText.setText(DurationFormatter.format(0L) + "/" + DurationFormatter.format(maxProgress / 1000));

        }
    }

    /**
     * The page data is stored under "params_data", the same key initData2 reads back.
     */
    public static PlaybackFragment newInstance(PlaybackPageData pageData) {
        PlaybackFragment playbackFragment = new PlaybackFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("params_data", pageData);
        playbackFragment.setArguments(arguments);
        return playbackFragment;
    }

    /**
     * Unchecking the box goes through onCheckedChanged, which pauses both players and Laya.
     */
    private void onStudentError(int i, Bundle bundle) {
        playerError = true;
        switchCheckBox.setChecked(false);
        LogUtil.logNativeDebug("BaseVideoView-onErrorEvent:eventCode" + i);
    }

    /**
     * Only -99018 runs syncPlaybackTimes; seek-complete only marks the student ready again. Either
     * way resumePlayback waits until the teacher is ready too.
     */
    private void onStudentPlayerEvent(int i, Bundle bundle) {
        switch (i) {
            case -99024:
                LogUtil.logNativeDebug("BaseVideoView-PLAYER_EVENT_ON_NETWORK_BANDWIDTH");
                break;
            case -99018:
                studentPrepared = true;
                syncPlaybackTimes();
                resumePlayback();
                break;
            case -99016:
                LogUtil.logNativeDebug("BaseVideoView-PLAYER_EVENT_ON_PLAY_COMPLETE");
                PageEvent.trackEventSecondWith(52, "campName", campName);
                onPlaybackComplete();
                break;
            case -99014:
                LogUtil.logNativeDebug("BaseVideoView-PLAYER_EVENT_ON_SEEK_COMPLETE");
                studentPrepared = true;
                resumePlayback();
                break;
            case -99004:
                LogUtil.logNativeDebug("BaseVideoView-PLAYER_EVENT_ON_START");
                PageEvent.trackEventWith(52, "campName", campName);
                break;
        }
    }

    private void onTeacherError(int i, Bundle bundle) {
        playerError = true;
        switchCheckBox.setChecked(false);
        LogUtil.logNativeDebug("BaseVideoView-onErrorEvent:eventCode" + i);
    }

    /**
     * Mirrors the student handler, but sends no tracking event on completion and, on its own,
     * pauses and resumes the time ticker.
     */
    private void onTeacherPlayerEvent(int i, Bundle bundle) {
        switch (i) {
            case -99024:
                LogUtil.logNativeDebug("BaseVideoView_mTeacherView-PLAYER_EVENT_ON_NETWORK_BANDWIDTH");
                break;
            case -99018:
                teacherPrepared = true;
                syncPlaybackTimes();
                resumePlayback();
                break;
            case -99016:
                LogUtil.logNativeDebug("BaseVideoView-PLAYER_EVENT_ON_PLAY_COMPLETE");
                onPlaybackComplete();
                break;
            case -99014:
                teacherPrepared = true;
                resumePlayback();
                LogUtil.logNativeDebug("BaseVideoView-PLAYER_EVENT_ON_SEEK_COMPLETE");
                break;
            case -99006:
                LogUtil.logNativeDebug("BaseVideoView-PLAYER_EVENT_ON_RESUME");
                timeTracker.resume();
                break;
            case -99005:
                LogUtil.logNativeDebug("BaseVideoView-PLAYER_EVENT_ON_PAUSE");
                timeTracker.pause();
                break;
        }
    }

    /**
     * Callback for when the entry cloud animation ends: it breaks up the clouds, shows the loading
     * animation and starts Laya.
     */
    private void finishCloudAnim() {
        disperseCloudAnim();
        cloudAnimHelper.showLoadingAnim();
        initLaya();
    }

    /**
     * Sends {"action":"sendPlaybackDataToLaya","args":{"type":"playback","action":action}}.
     */
    private void sendPlaybackAction(String action) {
        JsonObject playAction = new JsonObject();
        playAction.addProperty("action", "sendPlaybackDataToLaya");
        JsonObject playParams = new JsonObject();
        playParams.addProperty("type", "playback");
        playParams.addProperty("action", action);
        playAction.add("args", playParams);
        sendToLaya(playAction);
    }

    /**
     * The time is in whole seconds. The loading view it shows is dismissed by the next Laya bus
     * event or by onLayaLoaded.
     */
    private void sendJumpTo(int i) {
        JsonObject jumpAction = new JsonObject();
        jumpAction.addProperty("action", "sendPlaybackDataToLaya");
        JsonObject params2 = new JsonObject();
        params2.addProperty("type", "playback");
        params2.addProperty("action", "jumpto");
        params2.addProperty("time", i);
        jumpAction.add("args", params2);
        sendToLaya(jumpAction);

        showLoading();
    }

    private void pausePlayback() {
        // Null checks let this run from lifecycle callbacks before the players are bound.
        if (teacherView != null) {
            teacherView.pause();
        }
        if (studentView != null) {
            studentView.pause();
        }
        sendPlaybackAction("pause");

        // 课堂播放器暂停
        if (CourseVideoViewInstance.getInstance().isPlaying()) {
            CourseVideoViewInstance.getInstance().pause();
            pausedByPlayer = true;
        }
        LogUtil.debugLog("ITXVodPlayListener", "playerPause");
    }

    /**
     * Does nothing until both players are ready. If a seek is waiting for play, it checks the box;
     * onCheckedChanged then sets userStartedPlay and comes back here to take the start branch.
     */
    private void resumePlayback() {

        if (!studentPrepared || !teacherPrepared) {
            return;
        }

        if (pendingCheckOn) {
            pendingCheckOn = false;
            switchCheckBox.setChecked(true);
        } else if (userStartedPlay) {
            sendPlaybackAction("resume");
            teacherView.start();
            studentView.start();

            if (pausedByPlayer) {
                // 课堂视频未在播放时才恢复
                if (!CourseVideoViewInstance.getInstance().isPlaying()) {
                    CourseVideoViewInstance.getInstance().resume();
                }
                pausedByPlayer = false;
            }
            // Example: courseSeekTime 2000 rounds to 2, so playback pauses and Laya jumps to
            // second 2; 400 rounds to 0 and no jump is sent.
            if (courseSeekTime > 0) {
                int round = Math.round((float) courseSeekTime / 1000f);
                //  差值小于1秒时，无需Jump
                if (round > 0 && jumpAllowed) {
                    jumpAllowed = false;
                    pausePlayback();
                    sendJumpTo(round);
                }
            }
        }

        LogUtil.debugLog("ITXVodPlayListener", "playerResume");
    }

    /**
     * Unchecking the box pauses everything. Both players are seeked back to their start offsets
     * and the progress bar is reset. completing stays true around the onStopTrackingTouch call so
     * that no jump goes out, then the classroom video is reset and callReloadLaya runs.
     */
    private void onPlaybackComplete() {
        completing = true;
        jumpAllowed = true;// 允许jump
        switchCheckBox.setChecked(false);
        switchCheckBox.setEnabled(false);
        progressBar.setEnabled(false);
        teacherPlaceholder.setVisibility(View.VISIBLE);
        studentPlaceholder.setVisibility(View.VISIBLE);
        teacherView.seekTo(teacherSeekTime + 1);
        studentView.seekTo(studentSeekTime + 1);
        progressBar.setProgress(0);
        onStopTrackingTouch(progressBar);

        CourseVideoViewInstance.getInstance().reset();
        callReloadLaya(this, false);

        completing = false;
    }

    /**
     * Logs the message and reports status event 120 with the login uid, the course id and the
     * throwable's message as JSON.
     */
    private void reportError(Throwable th) {
        LogUtil.logNativeVerbose(th.getMessage());
        EventInfo eventInfo = new EventInfo();
        eventInfo.name = RouterServices.getLoginService().getUid();
        eventInfo.message = courseId + "";
        eventInfo.key = th.getMessage();
        StatusEvent.report(120, "data", GsonUtils.toJson(eventInfo));
    }

    @Override
    public String getLayaUrl() {
        // Loads index.js from the courseware root, passing the course and loadResMode=1 as query
        // parameters.
        return "file://" + coursewareDir + File.separator + "index.js?course=" + pageData.getCourse() + "&loadResMode=1";
    }

    @Override
    public FrameLayout getLayaContainer() {
        return cloudAnimHelper.getLayaContent();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_playback;
    }

    @Override
    protected void initData2() {
        GlobalState.pageState = LessonType.PLAYBACK;
        if (getArguments() != null) {
            pageData = getArguments().getParcelable("params_data");
        }

        try {
            VoiceWaveManager.getInstance().clearStates();
            CourseVideoViewInstance.getInstance().attach(this, cloudAnimHelper.getLayaContent());
            gameStartTime = pageData.getDtAvGame();
            recordTimeDifference = pageData.getRecordTimeDifference();
            campName = pageData.getCourseName();
            // An id that cannot be parsed leaves courseId at its default of 0.
            try {
                courseId = Integer.parseInt(pageData.getCourseId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.logInfo("PlaybackFragment", "DtAvGame:" + gameStartTime + "  RecordTimeDifference:" + recordTimeDifference);
            timeTracker = new SecondTicker(getViewLifecycleOwner(), new SecondTicker.TickListener() {
                @Override
                public void onTick(int time) {
                    if (KLConfigs.isDebug()) {
                        AppLog.error("DurationHelper", "time: " + time);
                    }

                    // Fires tracking event 20 with the course fields only on the tick where time
                    // equals 600.
                    if (time == 600) {
                        EventTracker.track(20,
                                "courseCategory", pageData.getCourseCategory(),
                                "courseName", pageData.getCourseName(),
                                "courseStep", pageData.getCourseStep(),
                                "courseID", pageData.getCourseId());
                    }
                }

                @Override
                public void onStop() {

                }
            });
            timeTracker.start();
            // Player URLs go through resolveCdnUrl before being set as data sources.
            studentView.setDataSource(new DataSource(resolveCdnUrl(pageData.getStudentVideoUrl())));
            teacherView.setDataSource(new DataSource(resolveCdnUrl(pageData.getTeacherVideoUrl())));
            studentView.setOnErrorEventListener((eventCode, bundle) -> onStudentError(eventCode, bundle));

            studentView.setOnPlayerEventListener((eventCode, bundle) -> onStudentPlayerEvent(eventCode, bundle));

            teacherView.setOnErrorEventListener((eventCode, bundle) -> onTeacherError(eventCode, bundle));

            teacherView.setOnPlayerEventListener((eventCode, bundle) -> onTeacherPlayerEvent(eventCode, bundle));

            // Only sendPlaybackDataToNative events with non-empty params are handled, and they are
            // posted to the main handler; every event received dismisses loading.
            EventBus.getInstance().subscribe(this, "laya_js_call_key", RxSchedulers.mainThread(), new EventBus.EventListener<LayaReceive>() {

                @Override
                public void onEvent(LayaReceive event) {
                    if (event.getCallEnum() == BridgeAction.sendPlaybackDataToNative
                            && !StringUtils.isEmpty(event.getParams())) {
                        handler5.post(() -> handlePlaybackData(event));
                    }
                    dismissLoading();
                }

                // For a "realTime" action whose isSame is false, both players are repositioned to
                // Laya's time. Example: realtime 10000, courseSeekTime 2000, teacherSeekTime 0,
                // studentSeekTime 3000 give videoSeekTime 8000, teacherKeyTime 8000,
                // studentKeyTime 11000.
                private void handlePlaybackData(LayaReceive event) {
                    try {
                        completing = false;
                        String params = event.getParams();
                        JSONObject jsonObject = new JSONObject(params);
                        JSONObject args = jsonObject.getJSONObject("args");
                        String eventName = args.getString("action");
                        if ("realTime".equals(eventName)) {
                            int realtime = args.getInt("realTime");
                            boolean isSame = args.getBoolean("isSame");
                            LogUtil.logNativeDebug("BaseVideoView:realTime" + realtime + "_isSame" + isSame);
                            if (!isSame) {
                                pausePlayback();
                                // Clearing the flags makes resumePlayback wait until both
                                // seek-complete events arrive.
                                teacherPrepared = false;
                                studentPrepared = false;
                                int videoSeekTime = (realtime - courseSeekTime);
                                LogUtil.logNativeDebug("BaseVideoView:courseSeekTime" + courseSeekTime);
                                int teacherKeyTime = teacherSeekTime + videoSeekTime;
                                int studentKeyTime = studentSeekTime + videoSeekTime;
                                LogUtil.logNativeDebug("BaseVideoView:teacherKeyTime" + teacherKeyTime + "studentKeyTime" + studentKeyTime + "_videoSeekTime:" + videoSeekTime);
                                if (teacherKeyTime >= teacherView.getDuration() || studentKeyTime >= studentView.getDuration()) {
                                    // 超出视频时长时结束回放
                                    ThreadUtils.runOnUiThreadDelayed(() -> finishPlayback(), 2000L);
                                } else {
                                    // Laya is before the video start: it resumes now, and after
                                    // -videoSeekTime ms both players seek to their start offsets.
                                    if (videoSeekTime < 0) {
                                        sendPlaybackAction("resume");
                                        ThreadUtils.runOnUiThreadDelayed(() -> seekBackToStart(), -videoSeekTime);
                                    } else {
                                        teacherView.seekTo(teacherKeyTime + 1);
                                        studentView.seekTo(studentKeyTime + 1);
                                    }
                                }
                                LogUtil.logNativeDebug("BaseVideoView:seek_mTeacherTime" + teacherSeekTime + "_mStudentTime" + studentSeekTime);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                private void seekBackToStart() {
                    teacherView.seekTo(teacherSeekTime + 1);
                    studentView.seekTo(studentSeekTime + 1);
                }

                private void finishPlayback() {
                    // With courseSeekTime zeroed, later resumes send no start-up jump.
                    courseSeekTime = 0;
                    onPlaybackComplete();
                }
            });
            enterProgressCloudAnim(() -> finishCloudAnim());
            // Starts the run() progress loop one second from now.
            handler5.postDelayed(PlaybackFragment.this, 1000L);
            EventTracker.track(21,
                    "courseCategory", pageData.getCourseCategory(),
                    "courseName", pageData.getCourseName(),
                    "courseStep", pageData.getCourseStep(),
                    "courseID", pageData.getCourseId());
        } catch (Throwable th) {
            reportError(th);
            callExitPage();
        }
    }

    @Override
    protected void initView2() {
        studentView = (BaseVideoView) findView(R.id.vv_playback_student);
        teacherView = (BaseVideoView) findView(R.id.vv_playback_teacher);
        teacherPlaceholder = findView(R.id.v_playback_teacher_placeholder);
        studentPlaceholder = findView(R.id.v_playback_student_placeholder);
        contentFrame = (FrameLayout) findView(R.id.fl_playback_content);

        switchCheckBox = (CheckBox) findView(R.id.cb_playback_switch);
        progressBar = (SeekBar) findView(R.id.sb_playback_progress);
        scheduleText = (TextView) findView(R.id.tv_playback_schedule);
        backButton = (ImageView) findView(R.id.iv_playback_back);
        backButton.setOnClickListener(this);

        cloudAnimHelper = new LayaBoxWrapper(contentFrame);

        progressBar.setOnSeekBarChangeListener(this);
        switchCheckBox.setOnCheckedChangeListener(this);

        if (GlobalState.getAppConfig() != null) {
            // Seeking is enabled only when the config's progress_bar value is 1; with no config it
            // stays disabled.
            progressEnabled = GlobalState.getAppConfig().getModule_config().getProgress_bar().getValue() == 1;
        }
        progressBar.setEnabled(progressEnabled);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        try {
            if (isChecked) {
                teacherPlaceholder.setVisibility(View.INVISIBLE);
                studentPlaceholder.setVisibility(View.INVISIBLE);
                if (playerError) {
                    int studentTime = studentView.getCurrentPosition();
                    int teacherTime = teacherView.getCurrentPosition();
                    teacherView.rePlay(teacherTime);
                    studentView.rePlay(studentTime);
                    teacherView.seekTo(teacherTime);
                    studentView.seekTo(studentTime);
                    playerError = false;
                }
                userStartedPlay = true;
                resumePlayback();
            } else {
                pausePlayback();
                userStartedPlay = false;
            }
        } catch (Throwable e) {
            reportError(e);
        }
    }

    @Override
    public void onClick(View view) {
        callExitPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int i = progressBar.getProgress() / 1000;
        progress = progressBar.getMax() / 1000;
        scheduleText.setText(DurationFormatter.format(i) + "/" + DurationFormatter.format(progress));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (switchCheckBox != null) {
            if (switchCheckBox.isChecked()) {
                resumePlayback();
            } else {
                pausePlayback();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops run() from overwriting the bar while the user drags it.
        userSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!completing) {
            userSeeking = false;
            if (!switchCheckBox.isChecked()) {
                pendingCheckOn = true;
            }

            LogUtil.logNativeDebug("BaseVideoView:onStopTrackingTouch");

            try {
                pausePlayback();
                int progress = seekBar.getProgress();
                sendJumpTo(Math.round((float) (courseSeekTime + progress) / 1000f));
            } catch (Throwable th) {
                reportError(th);
            }

        }
    }

    @Override
    public void run() {
        try {
            if (!userSeeking) {
                int i;
                // 按对应视频的播放位置计算进度
                if (recordTimeDifference >= 0) {
                    i = teacherView.getCurrentPosition() - teacherSeekTime;
                } else {
                    i = studentView.getCurrentPosition() - studentSeekTime;
                }
                progressBar.setProgress(i);
            }
            handler5.postDelayed(this, 1000L);
        } catch (Throwable th) {
            reportError(th);
        }
    }

    @Override
    public void onCanExit() {
        if (timeTracker != null) {
            timeTracker.stop();
        }
        handler5.removeCallbacksAndMessages(null);
        try {
            studentView.setOnPlayerEventListener(null);
            teacherView.setOnPlayerEventListener(null);
            studentView.stopPlayback();
            teacherView.stopPlayback();
        } catch (RuntimeException e) {
            // ignore
        }

        CourseManager.getInstance().cancelAllTasks();

        VoiceWaveManager.getInstance().clearStates();
        super.onCanExit();
    }

    /**
     * A URL with no host, or with no stored host holder, comes back unchanged. Otherwise the
     * scheme-and-host origin is replaced with the holder's peeked host.
     */
    private String resolveCdnUrl(String url) {

        Uri uri = Uri.parse(url);
        String host = uri.getHost();

        if (StringUtils.isEmpty(host)) {
            return url;
        }

        HostStorage.HostHolder holder = HostStorage.getInstance().getHolder(host);

        if (holder != null) {
            String bestHost = holder.peekHost();
            LogFacade.infoNative("回放优选CDN:" + bestHost);

            String originUrl = HostFormatter.buildOrigin(uri.getScheme(), host);
            return url.replace(originUrl, bestHost);
        } else {
            return url;
        }
    }

    // 监听层
    @Override
    public LayaEventAdapter getLayaCallback() {
        // Built once and reused on later calls.
        if (playerListener == null) {
            playerListener = new LayaEventAdapter() {

                @Override
                public void onPlayVideo(String playerId, String path, boolean isStartMicEcho, boolean keepPlayEvenLayaPause, boolean showLockScreen) {
                    // Laya gives a path relative to the courseware root; the completion callback
                    // passed here does nothing.
                    String localPath = coursewareDir + File.separator + path;
                    CourseVideoViewInstance.getInstance().playVideo(Uri.fromFile(new File(localPath)),
                            isStartMicEcho, false, new CourseVideoViewInstance.OnVideoCompletion() {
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
                    progressBar.setEnabled(progressEnabled);
                    switchCheckBox.setEnabled(true);
                    cloudAnimHelper.hiddenLoadingAnim();
                    dismissLoading();

                    if (firstEnter) {
                        handler5.postDelayed(() -> autoStartPlayback(), 2000L);
                        firstEnter = false;
                    }
                }

                @Override
                public CourseVideoViewInstance.OnVideoCompletion getVideoCompletion() {
                    return new CourseVideoViewInstance.OnVideoCompletion() {

                        @Override
                        public void onCompleted() {
                            try {
                                // Resetting the classroom video when it completes; failures are
                                // reported rather than thrown.
                                CourseVideoViewInstance.getInstance().reset();
                            } catch (Throwable th) {
                                reportError(th);
                            }
                        }

                        @Override
                        public void onClose() {

                        }
                    };
                }

                private void autoStartPlayback() {
                    // Checking the box goes through onCheckedChanged, which starts playback once
                    // both players are ready.
                    switchCheckBox.setChecked(true);
                    if (KLConfigs.isDebug()) {
                        ToastUtils.showShort("在线播放");
                        ToastUtils.getDefaultMaker().setGravity(Gravity.TOP, 0, 0);
                    }
                }
            };
        }
        return playerListener;
    }

    @Override
    public StageParams createLayaHelper() {
        // Stage type 1. The start extras turn on openPlayback and point frameDataUrl at
        // GlobalState.currentUrl; the extra data is the course params parsed as JSON.
        return new StageParams(LessonType.PLAYBACK) {
            @Override
            public int getType() {
                return 1;
            }

            @Override
            public JsonObject toJson() {
                JsonObject startExtras = new JsonObject();
                startExtras.addProperty("openPlayback", true);
                // 课堂播档文件
                JsonObject path = new JsonObject();
                path.addProperty("frameDataUrl", GlobalState.currentUrl);
                startExtras.add("playbackFilePaths", path);
                return startExtras;
            }

            @Override
            public JsonObject getExtraData() {
                return JsonUtils.parseJsonObject(pageData.getCourseParams());
            }
        };

    }
}
