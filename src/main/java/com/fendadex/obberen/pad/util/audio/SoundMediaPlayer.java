/*
 * Plays audio through two MediaPlayers: a looping background-music player and a one-shot effect
 * player fed by raw resources, file paths or URLs. getInstance lazily creates a shared instance.
 * destroy releases both players and clears that instance, so the next getInstance builds fresh
 * players. Among the interface methods, prepare and pause act on music, reset and isPlaying act on
 * effects, and stop stops both. Effect completion callbacks always receive false. The stored
 * volume, multiplied by dialogVolume for the "dialog" type, is passed to applyVolume.
 */
package com.fendadex.obberen.pad.util.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import androidx.annotation.RawRes;

import com.blankj.utilcode.util.Utils;
import com.fendadex.obberen.pad.function.audio.AudioController;
import com.fendadex.obberen.pad.function.audio.PlayCompletionListener;
import com.fendadex.obberen.pad.function.log.LogUtil;

public class SoundMediaPlayer implements AudioController {

    private static final String TAG = "SoundMediaPlayer";

    /**
     * 单例
     */
    private static SoundMediaPlayer instance;

    /**
     * 音量
     */
    private float volume;

    /**
     * 对话音量
     */
    private float dialogVolume;

    /**
     * 背景音乐播放器
     */
    private MediaPlayer musicPlayer;

    /**
     * 音效播放器
     */
    private MediaPlayer effectPlayer;

    /**
     * Set true by destroy and back to false when a new play starts. Together with the null checks
     * they decide whether a player may be touched.
     */
    private boolean mainReleased;
    private boolean effectReleased;

    private AudioManager audioManager;

    private final Context appContext;

    public SoundMediaPlayer() {
        this.dialogVolume = 0.2f;
        this.volume = 1f;
        this.appContext = Utils.getApp().getApplicationContext();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

        musicPlayer = new MediaPlayer();
        musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        effectPlayer = new MediaPlayer();
        effectPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Returning false from onError makes MediaPlayer call the completion listener afterwards,
        // so effect callbacks still fire after a playback error.
        musicPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.logError("SoundMediaPlayer", "mMediaPlayer---what---" + what + "---extra---" + extra);
                return false;
            }
        });
        effectPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.logError("SoundMediaPlayer", "mSoundEffectMediaPlayer---what---" + what + "---extra---" + extra);
                return false;
            }
        });
    }

    /**
     * Creates the instance on the first call, and again after destroy has cleared it.
     */
    public static SoundMediaPlayer getInstance() {
        if (instance == null) {
            instance = new SoundMediaPlayer();
        }
        return instance;
    }

    private boolean isMusicAvailable() {
        return musicPlayer != null && !mainReleased;
    }

    private boolean isEffectAvailable() {
        return effectPlayer != null && !effectReleased;
    }

    public void applyVolume(float volume, boolean isMusic) {
        // 空实现
    }

    /**
     * Called on completion, on a MediaPlayer error and when setup throws, so the caller of a raw
     * effect always hears back once.
     */
    private void onEffectFinished(PlayCompletionListener onComplete, MediaPlayer mp) {
        applyVolume(volume, false);
        if (onComplete != null) {
            onComplete.onComplete(false);
        }
    }

    private void onSoundFinished(PlayCompletionListener onSoundFinish, MediaPlayer mp) {
        applyVolume(volume, false);
        if (onSoundFinish != null) {
            onSoundFinish.onComplete(false);
        }
    }

    @Override
    public void setVolume(float volume) {
        applyVolume(volume, true);
    }

    /**
     * Stops the music if it is playing; the effect player is left untouched.
     */
    @Override
    public void prepare() {
            LogUtil.logInfo(TAG, "SoundMediaPlayer 停止音乐");

            if (isMusicAvailable() && musicPlayer.isPlaying()) {
                musicPlayer.stop();
            }
    }

    @Override
    public void pause() {
        LogUtil.logInfo(TAG, "SoundMediaPlayer 停止音乐");

            if (isMusicAvailable() && musicPlayer.isPlaying()) {
                musicPlayer.pause();
            }

    }

    @Override
    public void resume() {
        LogUtil.logInfo(TAG, "SoundMediaPlayer 重播音乐");

            if (isMusicAvailable()) {
                // start can throw when the player is in a state that does not allow it. The error
                // is logged rather than passed on.
                try {
                    if (!musicPlayer.isPlaying()) {
                        musicPlayer.start();
                    }
                } catch (Exception e) {
                    LogUtil.logError(TAG, "SoundMediaPlayer 重播音乐异常：" + e);
                    e.printStackTrace();
                }
            }
    }

    @Override
    public void playUrlSimple(String path, String type) {

        playFileEffect(path, type, null);
    }

    @Override
    public void playUrlWithCallback(String url, String type, PlayCompletionListener listener) {
        playFileEffect(url, type, listener);
    }

    @Override
    public void stop() {
        // Stops music first, then effects. Neither player is released.
        prepare();
        reset();
    }

    @Override
    public void playUrl(String path) {
        // The "normal" type gives the effect the full stored volume, not the dialog-scaled one.
        playFileEffect(path, "normal", null);
    }

    @Override
    public void playUrlWithVolume(String audioPath, float volume) {
            this.volume = volume;
            LogUtil.logInfo(TAG, "SoundMediaPlayer 播放音乐");
            if (musicPlayer != null) {
                try {
                    mainReleased = false;
                    prepare();
                    // reset returns the player to the idle state, which MediaPlayer requires
                    // before setDataSource can take a new source.
                    musicPlayer.reset();
                    musicPlayer.setDataSource(audioPath);
                    // prepare is synchronous and blocks the calling thread until the source is
                    // ready.
                    musicPlayer.prepare();
                    musicPlayer.setLooping(true);
                    musicPlayer.start();
                } catch (Exception e) {
                    LogUtil.logError(TAG, "SoundMediaPlayer 播放音乐异常：" + e);
                    e.printStackTrace();
                }
            }

    }

    @Override
    public void playRaw(@RawRes int id) {
        playRawEffect(id, "", null);
    }

    @Override
    public void reset() {
            LogUtil.logInfo(TAG, "SoundMediaPlayer 停止全部音效");

            if (isEffectAvailable() && effectPlayer.isPlaying()) {
                effectPlayer.stop();
            }
    }

    @Override
    public void destroy() {
            LogUtil.logInfo(TAG, "SoundMediaPlayer destroy");

            if (effectPlayer != null) {
                reset();
                effectPlayer.reset();
                effectPlayer.release();
                effectPlayer = null;
                effectReleased = true;
            }
            if (musicPlayer != null) {
                prepare();
                musicPlayer.reset();
                musicPlayer.release();
                musicPlayer = null;
                mainReleased = true;
            }
            if (audioManager != null) {
                audioManager = null;
            }
            if (instance != null) {
                instance = null;
            }
    }

    public void playRawWithCallback(@RawRes int id, boolean isDialog, PlayCompletionListener onComplete) {
            // isDialog true selects the "dialog" type and its scaled volume; false passes an empty
            // type and the full volume.
            playRawEffect(id, isDialog ? "dialog" : "", onComplete);

    }

    public void playRawEffect(@RawRes int id, String type, PlayCompletionListener onComplete) {
            LogUtil.logInfo(TAG, "SoundMediaPlayer 播放音效");
            if (effectPlayer != null) {
                try {
                    effectReleased = false;
                    // Any effect still playing is stopped and the player reset, so a new effect
                    // cuts off the previous one.
                    reset();
                    effectPlayer.reset();

                    // Builds an android.resource URI from the app package and the resource id.
                    Uri uri = Uri.parse("android.resource://com.fendadex.obberen.pad/" + id);
                    effectPlayer.setDataSource(appContext, uri);
                    effectPlayer.prepare();
                    effectPlayer.setLooping(false);
                    effectPlayer.start();
                    // The listener is attached after start. Because onError returns false, it also
                    // runs after playback errors.
                    effectPlayer.setOnCompletionListener(mp -> onEffectFinished(onComplete, mp));
                    if ("dialog".equals(type)) {
                        applyVolume(this.volume * dialogVolume, false);
                    } else {
                        applyVolume(this.volume, false);
                    }

                } catch (Exception e) {
                    LogUtil.logError(TAG, "SoundMediaPlayer 播放音效异常：" + e);
                    onEffectFinished(onComplete, effectPlayer);
                }
            }
    }

    @Override
    public boolean isPlaying() {
            LogUtil.logInfo(TAG, "isSoundPlaying 音效是否播放中");

            // Reports only the effect player. Background music is not considered.
            return isEffectAvailable() && effectPlayer.isPlaying();
    }

    public void playFileEffect(String file, String type, PlayCompletionListener onComplete) {
        LogUtil.logInfo(TAG, "SoundMediaPlayer 播放音效");
            if (effectPlayer != null) {
                try {
                    effectReleased = false;

                    reset();
                    effectPlayer.reset();
                    // The single-argument setDataSource takes a local path or a network URL.
                    effectPlayer.setDataSource(file);

                    effectPlayer.prepare();
                    effectPlayer.setLooping(false);
                    effectPlayer.start();
                    effectPlayer.setOnCompletionListener(mp -> onSoundFinished(onComplete, mp));
                    if ("dialog".equals(type)) {
                        applyVolume(this.volume * dialogVolume, false);
                    } else {
                        applyVolume(this.volume, false);
                    }
                } catch (Exception e) {
                    LogUtil.logError(TAG, "SoundMediaPlayer 播放音效异常：" + e);
                    // Mirrors playRawEffect: a failed start still reports completion to the
                    // listener.
                    onSoundFinished(onComplete, effectPlayer);
                }
            }
        }
}
