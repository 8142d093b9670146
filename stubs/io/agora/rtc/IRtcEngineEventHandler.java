// Stand-in for Agora RTC 3.x (io.agora.rtc:full-sdk, not on Maven Central): the engine's event
// callbacks, all empty, and the statistics the app reads.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /**
     * Only some of Agora's RtcStats fields exist here, and the stub engine's leaveChannel sends a
     * fresh object, so all of them are zero.
     */
    public static class RtcStats {
        public int totalDuration, txBytes, rxBytes, txAudioBytes, txVideoBytes, rxAudioBytes, rxVideoBytes;
        public int lastmileDelay, users, memoryAppUsageInKbytes;
        public double cpuTotalUsage, cpuAppUsage, memoryAppUsageRatio, memoryTotalUsageRatio;
    }

    /**
     * Empty here, as are LocalVideoStats and LastmileProbeResult below, though Agora's versions
     * carry measurements.
     */
    public static class LocalAudioStats {
    }

    public static class LocalVideoStats {
    }

    public static class RemoteAudioStats {
        public int uid, quality, networkTransportDelay, jitterBufferDelay, audioLossRate, numChannels;
        public int receivedSampleRate, receivedBitrate, totalFrozenTime, frozenRate, totalActiveTime, publishDuration;
    }

    public static class RemoteVideoStats {
        public int uid, delay, width, height, receivedBitrate, decoderOutputFrameRate, rendererOutputFrameRate;
        public int packetLossRate, rxStreamType, totalFrozenTime, frozenRate, totalActiveTime, publishDuration;
    }

    public static class AudioVolumeInfo {
        public int uid, volume;
    }

    public static class LastmileProbeResult {
    }

    public void onAudioEffectFinished(int soundId) { }

    public void onVideoSizeChanged(int uid, int width, int height, int rotation) { }

    public void onLastmileProbeResult(LastmileProbeResult result) { }

    public void onLastmileQuality(int quality) { }

    public void onError(int err) { }

    public void onWarning(int warn) { }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) { }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) { }

    public void onRtcStats(RtcStats stats) { }

    public void onLeaveChannel(RtcStats stats) { }

    public void onUserJoined(int uid, int elapsed) { }

    public void onUserOffline(int uid, int reason) { }

    public void onConnectionLost() { }

    public void onConnectionStateChanged(int state, int reason) { }

    public void onLocalAudioStats(LocalAudioStats stats) { }

    public void onRemoteAudioStats(RemoteAudioStats stats) { }

    public void onRemoteVideoStats(RemoteVideoStats stats) { }

    public void onLocalVideoStats(LocalVideoStats stats) { }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) { }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) { }

    public void onFirstLocalAudioFrame(int elapsed) { }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) { }

    public void onFirstRemoteAudioFrame(int uid, int elapsed) { }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) { }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) { }

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) { }

    public void onUserMuteVideo(int uid, boolean muted) { }

    public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) { }
}
