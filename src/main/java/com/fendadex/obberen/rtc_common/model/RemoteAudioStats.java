/*
 * Carries one remote user's audio statistics as plain ints and is the type passed to
 * RtcEventListener.onRemoteAudioStats. Every setter only stores its argument, with no range check
 * or unit conversion, so each field holds exactly what the caller supplied. A field that is never
 * set keeps Java's default 0, which cannot be told apart from a reported zero.
 */
package com.fendadex.obberen.rtc_common.model;

/**
 * Audio statistics of one remote user, engine-independent.
 */
public class RemoteAudioStats {

    private int uid;
    /**
     * userId is a separate field from uid; setting either leaves the other unchanged.
     */
    private int userId;
    private int quality;
    private int networkTransportDelay;
    private int jitterBufferDelay;
    private int receivedBitrate;
    private int audioLossRate;
    private int numChannels;
    private int receivedSampleRate;
    private int totalFrozenTime;
    /**
     * frozenRate is an int, so a caller holding a fractional rate must reduce it to an integer
     * before setting it.
     */
    private int frozenRate;
    private int totalActiveTime;
    private int publishDuration;
    private int audioBlockTime;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setNetworkTransportDelay(int networkTransportDelay) {
        this.networkTransportDelay = networkTransportDelay;
    }

    public void setJitterBufferDelay(int jitterBufferDelay) {
        this.jitterBufferDelay = jitterBufferDelay;
    }

    public void setReceivedBitrate(int receivedBitrate) {
        this.receivedBitrate = receivedBitrate;
    }

    public void setAudioLossRate(int audioLossRate) {
        this.audioLossRate = audioLossRate;
    }

    public void setNumChannels(int numChannels) {
        this.numChannels = numChannels;
    }

    public void setReceivedSampleRate(int receivedSampleRate) {
        this.receivedSampleRate = receivedSampleRate;
    }

    public void setTotalFrozenTime(int totalFrozenTime) {
        this.totalFrozenTime = totalFrozenTime;
    }

    public void setFrozenRate(int frozenRate) {
        this.frozenRate = frozenRate;
    }

    public void setTotalActiveTime(int totalActiveTime) {
        this.totalActiveTime = totalActiveTime;
    }

    public void setPublishDuration(int publishDuration) {
        this.publishDuration = publishDuration;
    }

    public void setAudioBlockTime(int audioBlockTime) {
        this.audioBlockTime = audioBlockTime;
    }
}
