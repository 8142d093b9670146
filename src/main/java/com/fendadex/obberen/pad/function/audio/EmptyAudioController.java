/*
 * Implements AudioController with every method doing nothing, so it can be used where a controller
 * is required but no sound should play. No call changes state or calls a listener, and isPlaying
 * always returns false.
 */
package com.fendadex.obberen.pad.function.audio;

/**
 * 空实现
 */
public class EmptyAudioController implements AudioController {
    @Override
    public void prepare() {

    }

    @Override
    public void playUrl(String url) {

    }

    @Override
    public void playUrlWithCallback(String url, String tag, PlayCompletionListener listener) {

    }

    @Override
    public void playUrlSimple(String url, String tag) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void setVolume(float volume) {

    }

    @Override
    public void playUrlWithVolume(String url, float volume) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void stop() {
    }

    @Override
    public void reset() {

    }

    @Override
    public void playRaw(int file) {

    }
}
