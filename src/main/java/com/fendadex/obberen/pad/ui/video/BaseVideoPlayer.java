/*
 * Wraps a playerbase BaseVideoView, inflated from a layout in the constructor, behind the
 * VideoPlayer contract. Player events are logged when their code changes, and a completion event
 * sets the state to COMPLETED and notifies the listener; error events are only logged. Control
 * methods forward to the wrapped view. destroyPlayer stops playback and drops the view reference,
 * after which the null-guarded methods do nothing and getCurrentPosition returns 0.
 */
package com.fendadex.obberen.pad.ui.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.kk.taurus.playerbase.widget.BaseVideoView;
import com.fendadex.common.aop.LogTag;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.function.log.LogUtil;

public class BaseVideoPlayer extends VideoPlayer {
    private Activity activity;

    private BaseVideoView videoView;

    private View view;

    /**
     * Code of the last logged player event; it starts at 0, so a first event with code 0 would not
     * be logged.
     */
    private int lastEventCode;

    /**
     * Set only to COMPLETED in this class, and reported to the listener when that happens.
     */
    private State state = State.NONE;

    public BaseVideoPlayer(Activity activity) {
        this.activity = activity;
        initView();
    }

    public void initView() {
        // Inflated without a parent, so root layout params from the XML are not applied until the
        // caller adds getView() to a container.
        view = LayoutInflater.from(activity).inflate(R.layout.layout_base_video_player, null);
        videoView = view.findViewById(R.id.id_video);
        videoView.setAspectRatio(AspectRatio.AspectRatio_FIT_PARENT);
        videoView.setOnPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlayerEvent(int eventCode, Bundle bundle) {
                // Logs an event code only when it differs from the previous one, so a run of
                // identical events produces a single log line.
                if (lastEventCode != eventCode) {
                    LogUtil.logInfo("BaseVideoPlayer", "onPlayerEvent->eventCode:" + eventCode);
                    lastEventCode = eventCode;
                }
                // playback completed
                if (eventCode == -99016) {
                    state = State.COMPLETED;
                    if (listener != null) {
                        listener.onStateChanged(state);
                    }
                }
            }
        });
        videoView.setOnErrorEventListener(new OnErrorEventListener() {
            @Override
            public void onErrorEvent(int eventCode, Bundle bundle) {
                LogUtil.logInfo("BaseVideoPlayer", "onErrorEvent->eventCode:" + eventCode);
            }
        });
    }

    @Override
    @LogTag
    public void destroyPlayer() {
        // The null check makes a second call a no-op; the inflated view is kept and is still
        // returned by getView.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    @Override
    public int getCurrentPosition() {
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    @LogTag
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    @LogTag
    public void pausePlay() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    @LogTag
    public void resumePlay() {
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    @LogTag
    public void seekTo(int position) {
        // Unlike pausePlay and resumePlay, this is not null-guarded, so it must be called before
        // destroyPlayer.
        videoView.seekTo(position);
    }

    @Override
    @LogTag
    public void setVideoPath(Uri uri) {
        // uri must be non-null; its string form becomes the DataSource, and like seekTo this
        // requires a player that has not been destroyed.
        DataSource dataSource = new DataSource(uri.toString());
        videoView.setDataSource(dataSource);
    }

    @Override
    @LogTag
    public void startPlay() {
        // Also calls the view directly and so requires a player that has not been destroyed.
        videoView.start();
    }

    @Override
    @LogTag
    public void stopPlay() {
        if (videoView != null) {
            // stop() halts playback but keeps videoView, unlike destroyPlayer, which releases it.
            videoView.stop();
        }
    }
}
