/*
 * Mutable holder for video encoder frame rate, resolution, bitrate and a label, which only its own
 * package can construct.
 */
package com.fendadex.obberen.rtc.engine;

import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * 视频编码设置
 */
public class VideoEncoderSettings {

    /**
     * 视频编码帧率
     */
    public int frameRate;

    public VideoEncoderConfiguration.VideoDimensions dimensions;

    /**
     * 视频码率
     */
    public int bitrate;

    public String label;

    VideoEncoderSettings() {
    }

    /**
     * Clears only the label; frame rate, dimensions and bitrate keep their values.
     */
    public void reset() {
        label = null;
    }
}
