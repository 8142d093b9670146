/*
 * Wraps one MediaPlayer that needs two things before it can prepare: a surface holder from the
 * SurfaceView callback and a file path from setVideoPath. Whichever of the two arrives second
 * calls prepare. The prepared flag, set in the prepared listener, gates start, pause, seek and
 * position queries, so none of them reaches the player too early. The listener seeks to 0 without
 * starting, which leaves the first frame on screen.
 */
package com.luck.picture.lib.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * A {@link MediaPlayer} showing its picture on a SurfaceView; it prepares as soon as the surface
 * exists and the path is known, and stays paused on the first frame.
 */
public class SurfaceVideoPlayer implements VideoPlayer, SurfaceHolder.Callback {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private SurfaceHolder holder;
    private String path;
    private boolean prepared;

    public SurfaceVideoPlayer(Context context, SurfaceView surfaceView) {
        surfaceView.getHolder().addCallback(this);
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mp.seekTo(0);
        });
    }

    @Override
    public void setVideoPath(String path) {
        this.path = path;
        prepare();
    }

    private void prepare() {
        // Returns early until both the holder and the path are set, and also once a video is
        // prepared.
        if (holder == null || path == null || prepared) return;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setDisplay(holder);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        if (prepared) mediaPlayer.start();
    }

    @Override
    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long positionMs) {
        if (prepared) mediaPlayer.seekTo((int) positionMs);
    }

    @Override
    public void release() {
        // Clearing the flag first turns later start, seek and position calls into no-ops on the
        // released player.
        prepared = false;
        mediaPlayer.release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        // When the surface is recreated for a player that is already prepared, only the display is
        // reattached and no new prepare happens.
        if (prepared) mediaPlayer.setDisplay(holder);
        else prepare();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }
}
