/*
 * Shows a centred spinner over the video while a source is set, buffering or seeking. It hides the
 * spinner when rendering starts, buffering or seeking ends, playback stops or completes, or an
 * error is reported.
 */
package com.fendadex.obberen.pad.ui.video;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;

/**
 * The loading cover of the video view: a spinner shown while the video prepares, buffers or
 * seeks, hidden once frames play.
 */
public class LoadingCover extends BaseCover {

    public LoadingCover(Context context) {
        super(context);
        // Starts hidden; only player events show it.
        setCoverVisibility(View.GONE);
    }

    @Override
    public View onCreateCoverView(Context context) {
        FrameLayout layout = new FrameLayout(context);
        layout.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        // Each event shows or hides the spinner; any other event leaves it as it is.
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET:
            case OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START:
            case OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_TO:
                setCoverVisibility(View.VISIBLE);
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START:
            case OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END:
            case OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE:
            case OnPlayerEventListener.PLAYER_EVENT_ON_STOP:
            case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                setCoverVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        // Hidden on any error, so ErrorCover's message is not covered by a spinner.
        setCoverVisibility(View.GONE);
    }

    @Override
    public int getCoverLevel() {
        // Medium band, above the controller and gesture covers in the low band and below
        // ErrorCover in the high band.
        return levelMedium(1);
    }
}
