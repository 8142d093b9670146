/*
 * Wraps one Android MediaPlayer with a recorded play state and an optional completion callback,
 * and ties pausing and teardown to a lifecycle owner. Builder loads audio from a resource id, Uri,
 * file, stream, Base64 text or a ready player. Its create method then sets looping, binds the
 * lifecycle, registers the agent as the player's listener and stores the callback. After that the
 * caller drives play, pause, stop, replay and seekTo, and each does nothing once the player is
 * null. The player is released and nulled by release, by onDestroy, or on completion when a
 * callback is set.
 */
package com.hm.kids.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Base64;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.blankj.utilcode.util.FileIOUtils;
import com.hm.kids.utils.HmLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class HmMusicAgent implements LifecycleObserver, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private static final String TAG = HmMusicAgent.class.getSimpleName();
    /**
     * Null before setMediaPlayer and after any release; every control method checks it first.
     */
    private volatile MediaPlayer mediaPlayer;
    private ICompleteCallback completeCallback;
    /**
     * Mirrors the last action taken, as one of the State constants, rather than being read from
     * the player.
     */
    private int playState = State.PREPARE;

    private void setCallback(ICompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
    }

    public HmMusicAgent bindLifecycle(LifecycleOwner lifecycleOwner) {
        if (lifecycleOwner != null)
            lifecycleOwner.getLifecycle().addObserver(this);
        return this;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public int getPlayState() {
        return playState;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Release happens only when a callback is set, so the callback finds getMediaPlayer()
        // returning null. Without a callback the player is kept with STOP recorded and can still
        // be replayed.
        playState = State.STOP;
        if (completeCallback != null) {
            release();
            completeCallback.completed();
        }
    }

    /**
     * Stops first so the recorded state becomes STOP, then frees the player; on a second call the
     * null checks leave only the log line.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        stop();
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
        HmLog.i(TAG, ">>>destory player.");
    }

    /**
     * There is no resume hook, so playback paused by the lifecycle stays paused until play is
     * called.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        pause();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        playState = State.PREPARE;
    }

    public void pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playState = State.PAUSE;
            }
        }
    }

    public void play() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                playState = State.PLAYING;
            }
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            HmLog.d("释放播放器");
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * prepare is called first because a stopped MediaPlayer must be prepared again before start; a
     * failed prepare is only printed, and start is still attempted.
     */
    public void replay() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                //重置状态
                try {
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //然后重播
                mediaPlayer.start();
                playState = State.PLAYING;
            }
        }
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null)
            mediaPlayer.seekTo(msec);
    }

    /**
     * Registers this agent for prepared, completion and error events; a null player here throws at
     * the first listener call.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            playState = State.STOP;
        }
    }

    /**
     * Returning false reports the error as unhandled, which makes MediaPlayer go on to call
     * onCompletion, so an error also records STOP and, with a callback, releases the player.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    public interface ICompleteCallback {
        void completed();
    }

    public interface State {
        int PREPARE = 0;
        int PLAYING = 1;
        int PAUSE = 2;
        int STOP = 3;
    }

    /**
     * Each setMusic variant replaces the pending player, so only the last one called is used by
     * create.
     */
    public static class Builder {
        private Context context;
        private MediaPlayer mediaPlayer;
        private boolean loop;
        private LifecycleOwner lifecycleOwner;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder bindLifecycle(LifecycleOwner lifecycleOwner) {
            this.lifecycleOwner = lifecycleOwner;
            return this;
        }

        /**
         * Needs a player from a setMusic call first, since setLooping is called on it directly; a
         * null lifecycle owner simply leaves the agent unbound.
         */
        public HmMusicAgent create(ICompleteCallback callback) {
            mediaPlayer.setLooping(loop);
            final HmMusicAgent musicAgent = new HmMusicAgent();
            musicAgent.bindLifecycle(lifecycleOwner);
            musicAgent.setMediaPlayer(mediaPlayer);
            musicAgent.setCallback(callback);
            return musicAgent;
        }

        public Builder setLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        @Deprecated
        public Builder setMusic(String music) {
            try {
                // The decoded bytes go to a new temporary .wav file that is played through its
                // file Uri; any failure is logged and leaves the pending player as it was.
                File file = File.createTempFile("temp", ".wav");
                byte[] base64Data = Base64.decode(music, Base64.DEFAULT);
                FileIOUtils.writeFileFromBytesByStream(file, base64Data);
                mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
            } catch (Exception e) {
                HmLog.e(TAG, ">>> " + e.toString());
            }
            return this;
        }

        /**
         * @param music 文件
         */
        public Builder setMusicRes(File music) {
            try {
                mediaPlayer = MediaPlayer.create(context, Uri.fromFile(music));
            } catch (Exception e) {
                HmLog.e(TAG, ">>> " + e.toString());
            }
            return this;
        }


        public Builder setMusic(int music) {
            // music is a raw resource id; MediaPlayer.create returns an already prepared player,
            // or null if it cannot make one.
            mediaPlayer = MediaPlayer.create(context, music);
            return this;
        }


        /**
         * Copies the stream into a temporary .wav file first; an IOException is logged and the
         * pending player is left unchanged.
         */
        public Builder setMusic(InputStream music) {
            try {
                File file = File.createTempFile("temp", ".wav");
                FileIOUtils.writeFileFromIS(file, music);
                mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
            } catch (IOException e) {
                HmLog.e(TAG, ">>> " + e.toString());
            }
            return this;
        }

        public Builder setMusic(MediaPlayer mediaPlayer) {
            this.mediaPlayer = mediaPlayer;
            return this;
        }

        public Builder setMusic(final Uri music) {
            mediaPlayer = MediaPlayer.create(context, music);
            return this;
        }
    }
}
