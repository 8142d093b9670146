// Stand-in for Tencent TRTC (LiteAVSDK_TRTC 8.x era, not served in a fitting version: Maven
// Central has 13.x, whose API lacks the calls the app makes). No media runs: the engine reports
// entering (result 0 = ok) and leaving the room, and a speed test of unknown quality, to its
// listener on the main thread; a snapshot has no frame to give (null bitmap).
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCCloud {

    private static TRTCCloud instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();
    private TRTCCloudListener listener;
    private boolean inRoom;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public static void setLogDirPath(String path) { }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) { }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        inRoom = true;
        post(l -> l.onEnterRoom(0));
    }

    public void exitRoom() {
        if (inRoom) {
            inRoom = false;
            post(l -> l.onExitRoom(0));
        }
    }

    public void enableAudioVolumeEvaluation(int intervalMs) { }

    public void startLocalAudio() { }

    public void stopLocalAudio() { }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) { }

    public void stopLocalPreview() { }

    public void startRemoteView(String userId, TXCloudVideoView view) { }

    public void stopRemoteView(String userId) { }

    public void muteRemoteAudio(String userId, boolean mute) { }

    public void muteRemoteVideoStream(String userId, boolean mute) { }

    public void resumeScreenCapture() { }

    public void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener snapshotListener) {
        main.post(() -> snapshotListener.onSnapshotComplete(null));
    }

    public void startSpeedTest(int sdkAppId, String userId, String userSig) {
        post(l -> l.onSpeedTest(new TRTCCloudDef.TRTCSpeedTestResult(), 1, 1));
    }

    public void stopSpeedTest() { }

    private interface Event {
        void send(TRTCCloudListener listener);
    }

    private void post(Event event) {
        main.post(() -> {
            TRTCCloudListener l = listener;
            if (l != null) event.send(l);
        });
    }
}
