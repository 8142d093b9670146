/*
 * Callback contract for Agora RTC engine events, with one method per event. The events cover the
 * connection and channel lifecycle, token requests, remote audio and video state and first frames,
 * periodic statistics, volume indication, network quality and last-mile probe results.
 */
package com.fendadex.obberen.rtc.engine;

import io.agora.rtc.IRtcEngineEventHandler;

public interface RtcEventListener {

    void onError(int error);

    void onConnectionStateChanged(int state);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onRejoinChannelSuccess(int uid, int elapsed, int channelRejoinCounting);

    void onRequestToken(String token, int uid, int elapsed);

    /**
     * The statistics and result parameters are the engine's nested IRtcEngineEventHandler types,
     * so implementers depend on the Agora SDK directly.
     */
    void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);

    void onConnectionLost(int elapsed);

    void onRemoteAudioStateChanged(int uid, int state);

    /**
     * speakers holds one volume entry per user, and totalVolume is the mixed level, both on the
     * engine's own scale.
     */
    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    void onRemoteAudioStats(IRtcEngineEventHandler.RemoteAudioStats stats);

    void onFirstRemoteAudioFrame(int uid, int audioFrameType, int audioNumFrames, int audioFrameLength);

    void onLocalVideoStateChanged(int localVideoState, int error);

    void onFirstLocalVideoFrame(int width, int height, int elapsed);

    void onRemoteVideoStateChanged(int uid, int state);

    void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed);

    void onUserMuteAudio(int uid, boolean muted);

    void onUserOffline(int uid);

    void onRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats);

    void onLocalAudioStats(IRtcEngineEventHandler.LocalAudioStats stats);

    void onLocalVideoStats(IRtcEngineEventHandler.LocalVideoStats stats);

    void onFirstLocalAudioFrame();

    void onAudioQuality(int uid, int quality, int delay, int lost);

    void onRtcStats(IRtcEngineEventHandler.RtcStats stats);

    void onNetworkQuality(int uid, int quality);

    void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result);
}
