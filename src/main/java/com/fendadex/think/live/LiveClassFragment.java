/*
 * Runs one live class screen. initView2 finds the views and sets up the team list. initData2 reads
 * the GoClassBean argument, joins the RTC room when RTC is enabled, starts loading the courseware
 * and attaches the menu, on-air mask, video manager, AI elf and screenshot capture. From then on
 * the courseware drives the screen through the adapter from getLayaCallback: it hides the loading
 * animation, ends the countdown, fills the team list, flies reward stars, switches on-air video,
 * asks for screenshots and streams playback frames to the view model. onCanExit tears these down
 * and flushes the recording before the base class exits.
 */
package com.fendadex.think.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.fendadex.common.util.NetworkTypes;
import com.fendadex.obberen.core.spans.ScreenshotCapture;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.OnAirBean;
import com.fendadex.obberen.pad.bean.TeamDetailBean;
import com.fendadex.obberen.pad.launch.LiveStageParams;
import com.fendadex.obberen.pad.ui.activity.live.OnAirVideoManager;
import com.fendadex.obberen.pad.ui.eyeprotect.AirMaskView;
import com.fendadex.obberen.pad.ui.eyeprotect.MaskMenu;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.obberen.rtc.config.RtcConfig;
import com.fendadex.think.live.course_function.AIElfCourseFunction;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import io.reactivex.Observable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import com.fendadex.common.viewmodel.BaseViewModelProvider;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.base.KlzzBaseRTCFragment;
import com.fendadex.obberen.pad.bean.CourseAdapterClassBean;
import com.fendadex.obberen.pad.bean.GoClassBean;
import com.fendadex.obberen.pad.coursevideo.CourseVideoViewInstance;
import com.fendadex.obberen.pad.enums.LessonType;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.launch.StageParams;
import com.fendadex.obberen.pad.ui.laya2.LayaEventAdapter;
import com.fendadex.obberen.pad.ui.view.LayaBoxWrapper;

import java.io.File;

/**
 * The live class: joins the class's RTC room, runs the lesson's courseware in Laya and, until the
 * class starts, shows the pre-class tips with a countdown (PreClassCountdown). Over the courseware:
 * the in-class menu (MaskMenu: eye protection, help, sound, leave), the on-air video windows
 * (AirMaskView, OnAirVideoManager), the team list (LiveTeamRightAdapter) with the reward stars
 * flying to it (LiveRewardAnimator), the AI elf (AIElfCourseFunction); the courseware's screenshot
 * requests (ScreenshotCapture) and its playback frames (LiveClassViewModel) go to the server.
 */
public class LiveClassFragment extends KlzzBaseRTCFragment implements View.OnClickListener {

    /** Class start, in milliseconds, as PreClassCountdown compares it with the server time. */
    long startTimeMillis;
    View videoButton;
    View eyeButton;
    TextView timesText;
    ImageView webviewImage;
    View layaCard;

    /**
     * Wraps layaCard; it supplies the container the courseware runs in and the loading animation
     * shown until onLayaLoaded.
     */
    private LayaBoxWrapper cloudAnimHelper;
    private GoClassBean goClassBean;
    private PreClassCountdown countdown;
    private LayaEventAdapter layaListener;
    private LiveClassViewModel viewModel;
    private MaskMenu menu;
    private AirMaskView airMask;
    private AIElfCourseFunction elf;
    private LiveTeamRightAdapter teamAdapter;
    private final LiveRewardAnimator rewardAnimator = new LiveRewardAnimator();
    private ScreenshotCapture screenshotCapture;
    /** The student whose screenshot is asked for and the courseware's action for it. */
    private long screenshotStudentId;
    private String screenshotAction;
    /**
     * Long side over short side of the screen, 0 when the size is unknown; the team adapter and
     * the menu both take it.
     */
    private float screenRatio;

    public static LiveClassFragment newInstance(CourseAdapterClassBean data, GoClassBean goClassBean, int dialogHomeworkTryTopic) {
        LiveClassFragment fragment = new LiveClassFragment();
        Bundle arguments = new Bundle();
        // initData2 reads go_class back by this key, so the two keys must stay equal.
        arguments.putParcelable("params_data", data);
        arguments.putParcelable("go_class", goClassBean);
        arguments.putInt("dialog_homework_try_topic", dialogHomeworkTryTopic);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_live_class;
    }

    @Override
    protected void initView2() {
        super.initView2();
        layaCard = findView(R.id.cv_content_live);
        webviewImage = (ImageView) findView(R.id.iv_live_before_class);
        timesText = (TextView) findView(R.id.tv_live_countdown);
        videoButton = findView(R.id.iv_live_video);
        eyeButton = findView(R.id.iv_live_eye);
        findView(R.id.iv_live_back).setOnClickListener(this);
        cloudAnimHelper = new LayaBoxWrapper(layaCard);
        Point screen = DeviceUtils2.getScreenSize();
        // Taking max over min gives the same ratio in either orientation: 2560 x 1600 and 1600 x
        // 2560 both give 1.6.
        screenRatio = screen == null ? 0 : (float) Math.max(screen.x, screen.y) / Math.min(screen.x, screen.y);
        teamAdapter = new LiveTeamRightAdapter(getContext(), screenRatio);
        RecyclerView teamList = (RecyclerView) findView(R.id.rv_live_team);
        teamList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        teamList.setAdapter(teamAdapter);
    }

    @Override
    protected void initData2() {
        GlobalState.pageState = LessonType.LIVE;
        // goClassBean must be read first, since the room, menu and courseware values below all
        // come from it.
        goClassBean = getArguments().getParcelable("go_class");
        // The enter-class reply gives the start in seconds.
        startTimeMillis = goClassBean.getStartTime() * 1000L;
        // Course videos are attached to the same Laya content frame the courseware uses.
        CourseVideoViewInstance.getInstance().attach(this, cloudAnimHelper.getLayaContent());

        // The countdown must exist before the tips callback, which hands it the pre-class tips.
        countdown = new PreClassCountdown(this);
        viewModel = new BaseViewModelProvider(this).get(LiveClassViewModel.class);
        viewModel.preClassTips(tips -> countdown.loadPreClassAd((String) tips));

        LogUtil.logNativeInfo("直播 进入课堂 roomId:" + goClassBean.getRoomId());
        // The student joins as a broadcaster (role 1) on the engine the class was set up with.
        if (RtcConfig.enabled) {
            initRtc(goClassBean.getCpbUse(), 1);
            joinRoomId(goClassBean.getRoomId());
        }
        // The loading animation stays until the courseware reports onLayaLoaded.
        cloudAnimHelper.showLoadingAnim();
        initLaya();

        menu = new MaskMenu(getBaseActivity(), getBaseActivity().getApplication(), getChildFragmentManager(), screenRatio, true, true);
        // A missing course category id is sent as 0.
        menu.setCourseInfo(goClassBean.getRoomId(), goClassBean.getTeacherId(), goClassBean.getCoursewareCode(),
                goClassBean.getCourseCategoryId() == null ? 0 : goClassBean.getCourseCategoryId(), goClassBean.getCoursewareCode());
        menu.setCloseListener(this::callExitPage);
        // Muting applies to each remote user known at that moment; with no user list nothing
        // changes.
        menu.setSoundListener(muted -> {
            if (getRemoteUsers() != null) for (int uid : getRemoteUsers()) rtcEngine.muteRemoteAudio(uid, muted);
        });
        attachLayaView(menu);
        airMask = new AirMaskView();
        attachLayaView(airMask);
        // Maps each live student's id to their name for OnAirVideoManager; the map stays empty
        // when the class has no student list.
        HashMap<Integer, String> userNames = new HashMap<>();
        if (goClassBean.getLiveStudentList() != null) {
            for (GoClassBean.LiveStudentListBean student : goClassBean.getLiveStudentList()) userNames.put(student.getId(), student.getName());
        }
        OnAirVideoManager.getInstance().init(this, layaCard, airMask.getContainer(), rtcEngine, goClassBean.getTeacherId(), userNames, (ImageView) videoButton);
        // The elf's callback sends the courseware an AI help request carrying this student's uid.
        elf = new AIElfCourseFunction(getContext(), (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE), true,
                () -> sendToLaya(LiveMateBuilder.buildAiHelpRequest(true, myUid())));
        screenshotCapture = ScreenshotCapture.create(this, new ScreenshotCapture.ScreenshotCallback() {
            @Override
            public void onSaved(String path) {
                // The id and action stored by onStudentLiveScreenshots are read here, so the
                // upload goes out with the latest request's values.
                viewModel.uploadScreenshot(screenshotStudentId, screenshotAction, path, 1);
            }

            @Override
            public void onError(String errorMsg) {
                LogUtil.logNativeWarn("直播 截图失败:" + errorMsg);
            }
        });
    }

    private int myUid() {
        // The parsed login uid, compared with the courseware's id list in onAddScore and sent with
        // AI help requests.
        return NetworkTypes.parseInt(RouterServices.getLoginService().getUid());
    }

    /** count stars fly one after another from the middle of the screen to the group's star in the team list. */
    private void flyStars(int groupId, int count) {
        ImageView target = teamAdapter.imageViewMap.get(groupId);
        // Nothing flies when the team list has no star view for the group, or when count is 0 or
        // less.
        if (target == null || count <= 0) return;
        int[] end = new int[2];
        target.getLocationInWindow(end);
        View content = getBaseActivity().findViewById(android.R.id.content);
        // The start point is the middle of the activity content; the end point is the group star's
        // window position found above.
        int[] start = {content.getWidth() / 2, content.getHeight() / 2};
        float[] scales = {2f, 1f};
        for (int i = 0; i < count; i++) {
            ImageView star = new ImageView(getContext());
            star.setImageResource(R.drawable.ic_star);
            @SuppressWarnings("unchecked")
            io.reactivex.functions.BiFunction<Long, View, Object> fly = new LiveClassClickAction(rewardAnimator, i, start, scales, end, count, getBaseActivity());
            // Star i waits 150 ms times i, so three stars leave at 0, 150 and 300 ms. Zipping with
            // a single-item stream pairs one tick with its star, so fly runs once per star.
            Observable.timer(150L * i, TimeUnit.MILLISECONDS, com.fendadex.common.rx.RxSchedulers.mainThread())
                    .zipWith(Observable.<View>just(star), fly)
                    .as(this.<Object>autoDispose2())
                    .subscribe();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        screenshotCapture.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getLayaUrl() {
        return "file://" + StorageUtils.getCommonCourseDir() + File.separator + "index.js?course="
                + goClassBean.getCoursewareCode() + "&loadResMode=1";
    }

    @Override
    public FrameLayout getLayaContainer() {
        return cloudAnimHelper.getLayaContent();
    }

    @Override
    public boolean isLayaFixed() {
        return true;
    }

    @Override
    public StageParams createLayaHelper() {
        return new LiveStageParams(LessonType.LIVE, goClassBean, 0);
    }

    @Override
    public LayaEventAdapter getLayaCallback() {
        // Built once and cached, so every call returns the same adapter.
        if (layaListener == null) {
            layaListener = new LayaEventAdapter() {
                @Override
                public void onLayaLoaded() {
                    cloudAnimHelper.hiddenLoadingAnim();
                }

                @Override
                public void onLessonStart() {
                    // The class has begun: the countdown stops and the pre-class tips go away.
                    countdown.cancelTimer();
                    webviewImage.setVisibility(View.GONE);
                    timesText.setVisibility(View.GONE);
                }

                @Override
                public void onLessonEnd() {
                    // The courseware ending the lesson leaves the class the same way the back
                    // button does.
                    callExitPage();
                }

                @Override
                public void onLaunchInit() {
                    // What the class asks of the courseware: its global data and the function buttons it allows.
                    sendToLaya(LiveMateBuilder.buildGlobalDataMate(true, false, false));
                    sendToLaya(LiveMateBuilder.buildFunctionMate(true, false, true, false, false, true, goClassBean.getLiveId(), 1));
                }

                @Override
                public void onGroupClass(JsonArray group, int type) {
                    // The group JSON is parsed into GroupBean items for the team list; type isn't
                    // used.
                    List<TeamDetailBean.GroupBean> groups = GsonUtils.fromJson(group.toString(), new TypeToken<List<TeamDetailBean.GroupBean>>() {}.getType());
                    teamAdapter.setItems(groups);
                }

                @Override
                public void onAddScore(JsonArray idList, JsonArray numList, int groupId) {
                    // idList and numList are read in step up to the shorter one, and only entries
                    // for this student fly stars: ids [5, 7], nums [2, 3] and uid 7 fly 3 stars to
                    // groupId.
                    for (int i = 0; i < idList.size() && i < numList.size(); i++) {
                        if (idList.get(i).getAsInt() == myUid()) flyStars(groupId, numList.get(i).getAsInt());
                    }
                }

                @Override
                public void onAscendReward(int rewardId, int isUpgrade) {
                    // The upgrade flag and reward id go to the server with this class's live id.
                    viewModel.ascendReward(goClassBean.getLiveId(), isUpgrade, rewardId);
                }

                @Override
                public void onSetOnAir(int screenType, int uid) {
                    OnAirVideoManager.getInstance().setOnAirMode(screenType, uid);
                }

                @Override
                public void onAllAir(List<OnAirBean> list) {
                    OnAirVideoManager.getInstance().updateOnAirList(list);
                }

                @Override
                public void onAirChanged(List<Long> ids) {
                    List<Integer> onAir = new ArrayList<>();
                    // Ids arrive as Long and are narrowed with intValue for the video manager's
                    // Integer list.
                    for (Long id : ids) onAir.add(id.intValue());
                    OnAirVideoManager.getInstance().syncOnAirUsers(onAir);
                }

                @Override
                public void onStudentLiveScreenshots(long studentId, String act) {
                    // These are stored before the request so the capture callback can find them; a
                    // newer request replaces them.
                    screenshotStudentId = studentId;
                    screenshotAction = act;
                    // The request tag joins the room and student ids, e.g. screenshot_R_S.
                    screenshotCapture.requestCapture("screenshot_" + goClassBean.getRoomId() + "_" + studentId);
                }

                @Override
                public void onRecordReady() {
                    // Playback starts for this room once the courseware says recording is ready;
                    // the frames then come in through onRecordData.
                    viewModel.startPlayback(goClassBean.getRoomId());
                }

                @Override
                public void onRecordData(String data) {
                    viewModel.writeFrame(data, true, false);
                }
            };
        }
        return layaListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_live_back) {
            callExitPage();
        }
    }

    @Override
    public void onCanExit() {
        // The countdown, elf, on-air video and screenshot capture are stopped first, then the
        // recording is closed and flushed, and the base class exit runs last.
        countdown.cancelTimer();
        elf.destroy();
        OnAirVideoManager.getInstance().release();
        screenshotCapture.release();
        // The class's playback frames are closed and handed to the courseware upload (CoursewareUploader);
        // the recording channel then sends its kept slices and reports the room's result.
        viewModel.receiveStarsAndStopRecord();
        viewModel.flushRecorder();
        super.onCanExit();
    }
}
