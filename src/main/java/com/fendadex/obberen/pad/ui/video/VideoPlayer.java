/*
 * Abstract player contract behind the players the factory builds: callers place getView() on
 * screen, drive playback through the control methods, and register one listener that hears state
 * changes.
 */
package com.fendadex.obberen.pad.ui.video;

import android.net.Uri;
import android.view.View;

public abstract class VideoPlayer {
    public enum State {
        NONE,
        PLAYING,
        PREPARED,
        COMPLETED
    }

    /**
     * Single listener slot; setListener replaces any earlier one, and subclasses read the field
     * directly, checking it for null first.
     */
    public OnStateChangeListener listener;

    public void setListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public interface OnStateChangeListener {
        void onStateChanged(State newState);
    }

    public abstract void destroyPlayer();

    public abstract int getCurrentPosition();

    public abstract View getView();

    public abstract boolean isPlaying();

    public abstract void pausePlay();

    public abstract void resumePlay();

    public abstract void seekTo(int position);

    public abstract void setVideoPath(Uri uri);

    public abstract void startPlay();

    public abstract void stopPlay();
}
