package com.fendadex.obberen.rtc_common;

import android.app.Application;
import android.view.SurfaceView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * One RTC engine wrapper (Agora, Tencent TRTC ...) as the class screen uses it: attach, set the
 * role (starts the engine and the local preview), join a room, show the main (teacher) video,
 * mute remote users, resume and release. The wrappers name their engine steps differently; each
 * step below has both names and a wrapper overrides one of them.
 */
public abstract class BaseRtc {

    /** This user's RTC uid. */
    public int uid;
    protected int localUid;
    protected int rtcUid;
    protected int mainUid;
    protected int roleType;
    protected String channel;
    protected boolean lastmileTestDone;

    /** Local preview surfaces by uid. */
    public final Map<Integer, SurfaceView> localVideoViews = new HashMap<>();
    /** The main (teacher) video by uid. */
    public final Map<Integer, SurfaceView> remoteVideoViews = new HashMap<>();
    /** Small videos of other users shown muted. */
    public final Map<Integer, SurfaceView> remoteStreamViews = new HashMap<>();
    /** The other users in the room, not shown. */
    public final Map<Integer, SurfaceView> remoteUsers = new HashMap<>();

    protected RtcEventListener eventListener;
    protected LastmileTestListener lastmileTestListener;
    protected RtcPreviewController previewController;

    public Application getApplication() {
        return Utils.getApp();
    }

    /** The screen that hosts the videos; it gets the events and controls the preview when it can. */
    public void attachFragment(Fragment fragment) {
        if (fragment instanceof RtcEventListener) eventListener = (RtcEventListener) fragment;
        if (fragment instanceof RtcPreviewController) previewController = (RtcPreviewController) fragment;
    }

    /** Starts the engine in the role (1 broadcaster, 2 audience). */
    public void setRoleType(int roleType) {
        this.roleType = roleType;
        localUid = uid;
        init(roleType);
    }

    public void joinRoom(String roomName) {
        channel = roomName;
        enterRoom(roomName);
    }

    public void showMainVideo(boolean audioMuted, int uid) {
        mainUid = uid;
        showRemoteView(audioMuted, uid);
    }

    public void resume() {
        resumeScreenCapture();
    }

    public void release() {
        reset();
    }

    public void init(int roleType) {
        initRtc(roleType);
    }

    public void initRtc(int roleType) {
    }

    public void enterRoom(String roomName) {
        joinRoomId(roomName);
    }

    public void joinRoomId(String roomName) {
    }

    public void resumeScreenCapture() {
        onResume();
    }

    public void onResume() {
    }

    public void showRemoteView(boolean audioMuted, int uid) {
        reBuildTeachVideo(audioMuted, uid);
    }

    public void reBuildTeachVideo(boolean audioMuted, int uid) {
    }

    /** @return 0 on success, negative on failure (-1: no engine) */
    public int muteRemoteAudio(int uid, boolean muted) {
        return rtcMuteRemoteAudioStream(uid, muted);
    }

    public int rtcMuteRemoteAudioStream(int uid, boolean muted) {
        return -1;
    }

    public int muteRemoteVideo(int uid, boolean muted) {
        return rtcMuteRemoteVideoStream(uid, muted);
    }

    public int rtcMuteRemoteVideoStream(int uid, boolean muted) {
        return -1;
    }

    public void setVideoQuality(int quality) {
        setVideoQualityMode(quality);
    }

    public void setVideoQualityMode(int mode) {
    }

    public void snapshot(String filePath) {
        takeSnapshot2(filePath);
    }

    public void takeSnapshot2(String filePath) {
    }

    public void speedTest(LastmileTestListener listener) {
        checkRtcNetworkTest(listener);
    }

    /** Without an engine the test cannot run, so it is finished at once. */
    public void checkRtcNetworkTest(LastmileTestListener listener) {
        if (listener != null) listener.onFinish();
    }

    public SurfaceView getLocalSurfaceView() {
        return getFirstRemoteView();
    }

    public SurfaceView getFirstRemoteView() {
        return null;
    }

    /** Leaves the room and frees the engine. */
    public void reset() {
        deInitRtc();
        doExitPage();
    }

    public void deInitRtc() {
    }

    public void doExitPage() {
    }
}
