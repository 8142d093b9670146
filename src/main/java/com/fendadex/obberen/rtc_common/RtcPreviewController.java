package com.fendadex.obberen.rtc_common;

/**
 * The screen that owns the camera preview: sets up the effect renderer and stops a running
 * preview test before the RTC engine takes the camera.
 */
public interface RtcPreviewController {

    boolean initEffectRender();

    void stop();
}
