package com.luck.picture.lib.widget;

/**
 * Plays one video file; positions are in milliseconds.
 */
public interface VideoPlayer {

    void setVideoPath(String path);

    void start();

    void pause();

    boolean isPlaying();

    int getCurrentPosition();

    void seekTo(long positionMs);

    void release();
}
