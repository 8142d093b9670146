/*
 * Carries one remote user's video statistics as plain ints and is the type passed to
 * RtcEventListener.onRemoteVideoStats. Each setter only stores its argument, with no check or
 * conversion. A field that is never set keeps the default 0, so a zero may mean either an unset
 * value or a reported zero.
 */
package com.fendadex.obberen.rtc_common.model;

/**
 * Video statistics of one remote user, engine-independent.
 */
public class RemoteVideoStats {

    private int uid;
    private int userId;
    /**
     * The unit of delay is whatever the caller supplies; nothing here converts it.
     */
    private int delay;
    /**
     * width and height are independent fields; the class keeps no aspect ratio and no check that
     * both were set.
     */
    private int width;
    private int height;
    private int receivedBitrate;
    private int decoderOutputFrameRate;
    private int rendererOutputFrameRate;
    private int packetLossRate;
    /**
     * packetLoss and packetLossRate are distinct fields; setting one does not derive or update the
     * other.
     */
    private int packetLoss;
    /**
     * rxStreamType holds the stream type as a raw int code, not an enum.
     */
    private int rxStreamType;
    private int totalFrozenTime;
    private int frozenRate;
    private int totalActiveTime;
    private int publishDuration;
    private int videoBlockTime;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setReceivedBitrate(int receivedBitrate) {
        this.receivedBitrate = receivedBitrate;
    }

    public void setDecoderOutputFrameRate(int decoderOutputFrameRate) {
        this.decoderOutputFrameRate = decoderOutputFrameRate;
    }

    public void setRendererOutputFrameRate(int rendererOutputFrameRate) {
        this.rendererOutputFrameRate = rendererOutputFrameRate;
    }

    public void setPacketLossRate(int packetLossRate) {
        this.packetLossRate = packetLossRate;
    }

    public void setPacketLoss(int packetLoss) {
        this.packetLoss = packetLoss;
    }

    public void setRxStreamType(int rxStreamType) {
        this.rxStreamType = rxStreamType;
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

    public void setVideoBlockTime(int videoBlockTime) {
        this.videoBlockTime = videoBlockTime;
    }
}
