/*
 * Ordered table of Agora encoder resolutions from 160x120 up to 1280x720, so a setting can be
 * stored as an index; for example, index 0 is 160x120 and index 4 is 640x360.
 */
package com.fendadex.obberen.rtc.engine;

import io.agora.rtc.video.VideoEncoderConfiguration;

public class VideoDimensionPresets {
    public static VideoEncoderConfiguration.VideoDimensions[] presets = new VideoEncoderConfiguration.VideoDimensions[]{
            VideoEncoderConfiguration.VD_160x120,//0
            VideoEncoderConfiguration.VD_240x180,
            VideoEncoderConfiguration.VD_320x180,
            VideoEncoderConfiguration.VD_320x240,
            VideoEncoderConfiguration.VD_640x360,//4
            VideoEncoderConfiguration.VD_640x480,
            VideoEncoderConfiguration.VD_1280x720,
    };
}
