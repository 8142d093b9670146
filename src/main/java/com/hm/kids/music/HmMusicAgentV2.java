/*
 * Wraps one MediaPlayer like the first agent, adding an HmKidsAudioMessage that can set looping
 * and is passed back with the agent on completion. Builder loads audio, and create takes either
 * just a callback or a message as well. With a message, setMusicInfo runs after the player is
 * attached, so the message's loop count overrides the Builder's loop flag. Lifecycle binding
 * pauses on ON_PAUSE, plays again on ON_RESUME and releases on ON_DESTROY. Control methods do
 * nothing once the player has been released and nulled.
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
import com.hm.kids.bean.HmKidsAudioMessage;
import com.hm.kids.utils.HmLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * @describe 内部音乐播放器 v2
 */
public class HmMusicAgentV2
        implements LifecycleObserver, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private static final String TAG = HmMusicAgentV2.class.getSimpleName();
    private MediaPlayer mediaPlayer;
    private ICompleteCallback completeCallback;
    /**
     * Stays null when the agent is built through create(callback), so the completion callback then
     * receives a null message.
     */
    private HmKidsAudioMessage message;
    private int playState = State.PREPARE;

    private void setCallback(ICompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
    }

    private void setMusicInfo(HmKidsAudioMessage message) {
        this.message = message;

        if (this.message != null) {
            if (this.message.getData() != null) {
                if (this.mediaPlayer != null) {
                    // loops 0 gives endless looping and any other value turns looping off; for
                    // example, loops 1 or 3 both play once. With a null message, null data or no
                    // player, the looping set by the Builder is kept.
                    boolean isLoop = this.message.getData().getLoops() == 0; // 0：代表无限播放 ； 1：不循环
                    this.mediaPlayer.setLooping(isLoop);
                    HmLog.i("loop 0:代表无限循环 ,1 不循环: " + this.message.getData().getLoops());
                }
            }
        }
    }

    public HmMusicAgentV2 bindLifecycle(LifecycleOwner lifecycleOwner) {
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
        playState = State.STOP;
        // Release runs only with a callback, so the callback receives this agent with its player
        // already null, plus the stored message.
        if (completeCallback != null) {
            HmLog.i("bg播放器 播放完成~");
            release();
            completeCallback.completed(this, this.message);
        }
    }

    /**
     * Stops, then releases; repeated calls only log because both steps check for a null player.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        HmLog.i(TAG, ">>>destory player.");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        pause();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        playState = State.PREPARE;
    }

    /**
     * Because create binds the lifecycle before attaching the player, a resume event delivered
     * while binding to an already resumed owner finds a null player and starts nothing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        play();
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

        // Logs the message when present; the player is started only if it is not already playing.
        if (this.message != null) {
            HmLog.i("内部消息 " + this.message.toString());
        }

        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                playState = State.PLAYING;
                HmLog.i("mediaPlayer.start()");
            }
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            HmLog.d("bg播放器 释放播放器");
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void replay() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                //重置状态
                try {
                    // The player is prepared again because a stopped MediaPlayer cannot start
                    // without it; a failed prepare is only printed, and start is still attempted.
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
     * Returning false lets MediaPlayer follow the error with onCompletion, which records STOP and,
     * with a callback, releases the player.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * 播放完成回调
     */
    public interface ICompleteCallback {
        void completed(HmMusicAgentV2 musicAgent, HmKidsAudioMessage message);
    }

    /**
     * 播放状态
     */
    public interface State {
        int PREPARE = 0;
        int PLAYING = 1;
        int PAUSE = 2;
        int STOP = 3;
    }

    /**
     * 构造器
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
         * Needs a player from a setMusic call first; the agent built here carries no message.
         */
        public HmMusicAgentV2 create(ICompleteCallback callback) {
            mediaPlayer.setLooping(loop);
            final HmMusicAgentV2 musicAgent = new HmMusicAgentV2();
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
                // The decoded bytes go to a new temporary .wav file played through its file Uri;
                // any failure is logged and the pending player stays as it was.
                File file = File.createTempFile("temp", ".wav");
                byte[] base64Data = Base64.decode(music, Base64.DEFAULT);
                FileIOUtils.writeFileFromBytesByStream(file, base64Data);
                mediaPlayer = MediaPlayer.create(context, Uri.fromFile(file));
            } catch (Exception e) {
                HmLog.e(TAG, ">>> " + e.toString());
            }
            return this;
        }

        public Builder setMusicRes(File music) {
            try {
                mediaPlayer = MediaPlayer.create(context, Uri.fromFile(music));
            } catch (Exception e) {
                HmLog.e(TAG, ">>> " + e.toString());
            }
            return this;
        }

        /**
         * setLooping(loop) runs first and setMusicInfo afterwards, so a message with data decides
         * looping; for example, setLoop(true) with loops 1 ends with looping off.
         */
        public HmMusicAgentV2 create(HmKidsAudioMessage message, ICompleteCallback callback) {
            mediaPlayer.setLooping(loop);
            final HmMusicAgentV2 musicAgent = new HmMusicAgentV2();
            musicAgent.bindLifecycle(lifecycleOwner);
            musicAgent.setMediaPlayer(mediaPlayer);
            musicAgent.setMusicInfo(message);
            musicAgent.setCallback(callback);
            return musicAgent;
        }

        public Builder setMusic(int music) {
            mediaPlayer = MediaPlayer.create(context, music);
            return this;
        }


        /**
         * The stream is copied into a temporary .wav file; an IOException is logged and the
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

        /**
         * A ready player is used as given, without preparing it; create still sets looping and
         * listeners on it.
         */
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
