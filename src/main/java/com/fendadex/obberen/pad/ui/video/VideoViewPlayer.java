/*
 * Implements VideoPlayer with a platform VideoView that is created in code and returned as the
 * player's view. pausePlay records the current position, and resumePlay seeks back to it before
 * starting, so the pair keeps its place. A completion callback sets the state to COMPLETED and
 * notifies the listener. Every method checks videoView for null, so after destroyPlayer they do
 * nothing and getCurrentPosition returns 0.
 */
package com.fendadex.obberen.pad.ui.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

public class VideoViewPlayer extends VideoPlayer {
    private Activity activity;

    private VideoView videoView;

    /**
     * Position in milliseconds saved by pausePlay and consumed by resumePlay, which resets it to
     * 0. For example, pausing at 12000 makes the next resume seek to 12000, while a second resume
     * with no pause in between seeks to 0.
     */
    public int savedPosition = 0;

    private State state = State.NONE;

    public VideoViewPlayer(Activity activity) {
        this.activity = activity;
        initView();
    }

    public void initView() {
        videoView = new VideoView(activity);
        videoView.setOnCompletionListener(new CompletionListener());
    }

    @Override
    public void destroyPlayer() {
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
        return videoView;
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public void pausePlay() {
        if (videoView != null) {
            videoView.pause();
            savedPosition = videoView.getCurrentPosition();
        }
    }

    @Override
    public void resumePlay() {
        if (videoView != null) {
            videoView.seekTo(savedPosition);
            videoView.start();
            savedPosition = 0;
        }
    }

    @Override
    public void seekTo(int position) {
        if(videoView != null){
            videoView.seekTo(position);
        }
    }

    @Override
    public void setVideoPath(Uri uri) {
        if (videoView != null) {
            videoView.setVideoURI(uri);
            // The seek is issued before playback starts; VideoView keeps a seek requested before
            // preparation and applies it once the media is prepared.
            videoView.seekTo(1);
        }
    }

    @Override
    public void startPlay() {
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    public void stopPlay() {
        if (videoView != null) {
            // stopPlayback releases the media player but keeps the view, so playing again needs
            // setVideoPath first.
            videoView.stopPlayback();
        }
    }

    /**
     * Runs when the media reaches its end; listener may be null if setListener was never called,
     * hence the check.
     */
    private class CompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            state = State.COMPLETED;
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }
}
