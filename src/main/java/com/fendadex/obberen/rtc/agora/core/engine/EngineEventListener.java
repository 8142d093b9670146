/*
 * Declares one callback per Agora engine event, with the engine's own types (RtcStats,
 * LastmileProbeResult, AudioVolumeInfo arrays) passed through unconverted. An implementer must
 * supply every abstract method. The five default methods have empty bodies, so overriding them is
 * optional and an event that is not overridden is dropped.
 */
package com.fendadex.obberen.rtc.agora.core.engine;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * The Agora engine's events as the engine's dispatcher hands them on to the RTC wrapper.
 */
public interface EngineEventListener {

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onRejoinChannelSuccess(String channel, int uid, int elapsed);

    void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onError(int err);

    void onEngineEvent(int code);

    void onLastmileQuality(int quality);

    void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result);

    void onRtcStats(IRtcEngineEventHandler.RtcStats stats);

    /**
     * Uplink and downlink quality arrive as two separate ints for the given uid.
     */
    void onNetworkQuality(int uid, int txQuality, int rxQuality);

    /**
     * speakers carries one AudioVolumeInfo per speaker the engine reports, and totalVolume arrives
     * as its own value, not as a sum computed here.
     */
    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void onFirstLocalAudioFramePublished(int elapsed);

    /**
     * Unlike onFirstLocalAudioFramePublished above, this event carries no arguments.
     */
    void onFirstLocalAudioFrame();

    void onFirstLocalVideoFrame(int width, int height, int elapsed);

    void onFirstRemoteAudioFrame(int uid, int elapsed);

    void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed);

    /**
     * state and reason are the engine's int codes, delivered without mapping to any type of this
     * code.
     */
    void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed);

    void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed);

    void onUserMuteStateChanged(int uid, boolean muted);

    void onLocalVideoStateChanged(int state, int reason);

    void onLocalAudioStats(IRtcEngineEventHandler.LocalAudioStats stats);

    void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats);

    void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats);

    void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats);

    /** Events the wrapper does not act on. */
    default void onAudioEffectFinished(int soundId) {
    }

    default void onVideoSizeChanged(int uid, int width, int height, int rotation) {
    }

    default void onConnectionLost() {
    }

    default void onConnectionStateChanged(int state, int reason) {
    }

    default void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
    }
}
