// Stand-in for Agora RTC 3.x (io.agora.rtc:full-sdk, not on Maven Central). No media runs: the
// engine keeps its settings, answers 0 ("ok") and reports joining and leaving a channel, and the
// last-mile test's quality as unknown, to its handlers on the main thread.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.internal.LastmileProbeConfig;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RtcEngine {

    private static final int QUALITY_UNKNOWN = 0;
    private static RtcEngine instance;
    /** What the last-mile test reports (Agora's quality: 0 unknown, 1 excellent .. 5 very bad, 6 down); a run sets what it measured. */
    private static int lastmileQuality = QUALITY_UNKNOWN;

    /**
     * Not an Agora method: the value is static, so it survives destroy and create, and each later
     * last-mile test reports it.
     */
    public static void setLastmileQuality(int quality) {
        lastmileQuality = quality;
    }

    private final List<IRtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final IAudioEffectManager audioEffectManager = new IAudioEffectManager() { };
    private String channel;

    private RtcEngine(IRtcEngineEventHandler handler) {
        if (handler != null) handlers.add(handler);
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (instance != null) instance.handlers.clear();
        instance = new RtcEngine(handler);
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) instance.handlers.clear();
        instance = null;
    }

    public static String getSdkVersion() {
        return "3.x-stand-in";
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public void addHandler(IRtcEngineEventHandler handler) {
        handlers.add(handler);
    }

    /**
     * The setters here store nothing and return 0; Agora's engine applies them and may return a
     * negative error code.
     */
    public int setChannelProfile(int profile) { return 0; }

    public int setClientRole(int role) { return 0; }

    public int setParameters(String parameters) { return 0; }

    public int setAudioProfile(int profile, int scenario) { return 0; }

    public int enableVideo() { return 0; }

    public int disableVideo() { return 0; }

    public int enableLocalVideo(boolean enabled) { return 0; }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) { return 0; }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) { return 0; }

    public int setupLocalVideo(VideoCanvas canvas) { return 0; }

    public int setupRemoteVideo(VideoCanvas canvas) { return 0; }

    public int startPreview() { return 0; }

    public int stopPreview() { return 0; }

    public int muteRemoteAudioStream(int uid, boolean muted) { return 0; }

    public int muteRemoteVideoStream(int uid, boolean muted) { return 0; }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) { return 0; }

    public IAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    /**
     * Always succeeds; handlers get the uid passed in, so 0 stays 0 where Agora would assign one.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        channel = channelName;
        main.post(() -> {
            for (IRtcEngineEventHandler h : handlers) h.onJoinChannelSuccess(channelName, uid, 0);
        });
        return 0;
    }

    public int leaveChannel() {
        if (channel != null) {
            channel = null;
            main.post(() -> {
                for (IRtcEngineEventHandler h : handlers) h.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            });
        }
        return 0;
    }

    /**
     * Reports once per call; Agora repeats its reports until the test is disabled, and its probe
     * test also sends onLastmileProbeResult, which never comes here.
     */
    public int enableLastmileTest() {
        main.post(() -> {
            for (IRtcEngineEventHandler h : handlers) h.onLastmileQuality(lastmileQuality);
        });
        return 0;
    }

    public int disableLastmileTest() { return 0; }

    public int startLastmileProbeTest(LastmileProbeConfig config) {
        return enableLastmileTest();
    }

    public int stopLastmileProbeTest() { return 0; }

    /** No video is rendered here, so there is nothing to capture: the callback gets an error code. */
    public int takeSnapshot(String channel, int uid, String filePath, ISnapshotCallback callback) {
        if (callback != null) main.post(() -> callback.onSnapshotTaken(filePath, -1));
        return 0;
    }
}
