/*
 * Plays short audio clips through one MediaPlayer held by a lazily created shared instance, and
 * newInstance recreates that player after release. playBase64 decodes a Base64 string into a
 * temporary .mp3 and plays it, while playLocalRes plays a given path. Both play methods reset the
 * player according to playStatus, prepare it asynchronously and start it from the prepared
 * listener. On completion the player is reset, playStatus becomes 0 and the callback runs. pause
 * and resume act only while playStatus is 1, stop returns the player to idle, and after release a
 * new newInstance call is needed before anything plays.
 */
package com.hm.kids.video;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Base64;

import com.hm.kids.utils.HmLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HmAudioPlayerUtils {

    /**
     * Shared instance, created on the first newInstance call and returned by every later one.
     */
    private static HmAudioPlayerUtils poolUtils;
    private static final String TAG = "HmAudioPlayerUtils";
    /**
     * Null after release() until the next newInstance call runs init() again, and every public
     * method checks for that.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Holds the decoded clip. base64ToFile reuses it while it still exists, which is why
     * playBase64 deletes it and clears it before decoding.
     */
    private File tempFile = null;

    //-1未播放或已停止，0播放完毕，1播放中
    public int playStatus = -1;

    private HmAudioPlayerUtils() {
    }

    /**
     * Creates a player only when none exists, so repeated newInstance calls keep the same
     * MediaPlayer and its current state.
     */
    private void init() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }

    /**
     * Returns the same shared object each time rather than a new one, and brings the player back
     * if release() had dropped it.
     */
    public static HmAudioPlayerUtils newInstance() {
        if (poolUtils == null) {
            poolUtils = new HmAudioPlayerUtils();
        }
        poolUtils.init();
        return poolUtils;
    }

    /**
     * Returns the existing temp file without decoding when one is present, so audioStream is then
     * ignored. A new file is created only when tempFile is null or missing on disk.
     */
    private File base64ToFile(String audioStream) {

        if (tempFile != null && tempFile.exists()) { return tempFile; }

        FileOutputStream fout = null;
        try {
            tempFile = File.createTempFile("temp", ".mp3");
            byte[] bytes = Base64.decode(audioStream, Base64.DEFAULT);
            if (tempFile != null) {
                HmLog.i("HmAudioPlayerUtils", "base64ToFile: ============创建临时文件 " + tempFile.getAbsolutePath());
                fout = new FileOutputStream(tempFile);
                fout.write(bytes, 0, bytes.length);
                fout.flush();
                fout.close();
            }
        } catch (IOException e) {
            HmLog.e("创建临时文件产生问题", e);
        } finally {
            if (fout != null) {
                try {
                    fout.flush();
                    fout.close();
                } catch (IOException e) {
                    HmLog.e("临时文件IO关闭异常", e);
                }
            }
        }
        return tempFile;
    }

    /**
     * Acts only when playStatus is 1. In the -1 and 0 states the player is left as it is.
     */
    public void pause() {
        HmLog.i("短音播放器暂停 playStatus:" + playStatus);
        if (mediaPlayer != null) {

            if (playStatus == 1) {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Restarts only when playStatus is 1. A clip that finished (0) or was stopped (-1) must be
     * played again through a play method.
     */
    public void resume() {
        HmLog.i("短音播放器恢复(1才可以恢复) playStatus:" + playStatus);
        if (mediaPlayer != null) {
            if (playStatus == 1) {
                mediaPlayer.start();
            }
        }
    }

    @Deprecated
    public void playBase64(String data, boolean isLoop, final IPlayStateCallback callback) {

        if (mediaPlayer == null) { return; }
        if (TextUtils.isEmpty(data)) { return; }

        HmLog.d(TAG, "playStatus: " + playStatus);

        // MediaPlayer accepts a new data source only in its idle state. A playing player is
        // therefore stopped and reset, and a finished one is reset. At -1 the player is already
        // idle, either new or reset by stop().
        if (playStatus == 1) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            HmLog.w(TAG, "playBase64: 当前播放中，收到播放命令，->停止，重置");
        } else if (playStatus == 0) {
            mediaPlayer.reset();
        }

        // Set before preparing, so a second play call that arrives while this clip is still
        // preparing stops and resets it.
        playStatus = 1;
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
        tempFile = null;

        try {
            tempFile = base64ToFile(data);
        } catch (Exception e) {
            HmLog.e(e);
        }

        if (tempFile == null) {
            HmLog.e("临时文件为null，不能播放");
            return;
        }

        try {
            mediaPlayer.setDataSource(tempFile.getPath());

            mediaPlayer.prepareAsync();//设置异步缓存音频
            mediaPlayer.setLooping(isLoop);
            mediaPlayer.setOnPreparedListener(mp -> {
                HmLog.i(TAG, "短音 1 onPrepared: \"Prepared----完成\"");
                //文件加载完毕,开始播放
                mp.start();
            });

            // With isLoop true this listener never fires. playStatus then stays 1 and the temp
            // file is kept until another base64 play call.
            mediaPlayer.setOnCompletionListener(mp -> {
                HmLog.i(TAG, "短音1 onCompletion: \"Completion----播放完毕\"");
                // Clears this listener so it cannot fire twice for the same clip. The next play
                // call installs a new one.
                mp.setOnCompletionListener(null);
                mp.reset();
                playStatus = 0;
                if (tempFile != null && tempFile.exists()) {
                    HmLog.i(TAG, "playBase64: 删除临时文件" + tempFile.getAbsolutePath());
                    tempFile.delete();
                }
                if (callback != null) {
                    callback.onPlayCompleted();
                }
            });

        } catch (IOException e) {
            // On a data source failure the status drops to -1 and the callback still fires, so a
            // caller waiting for completion is not left waiting.
            HmLog.e(e);
            playStatus = -1;
            if (callback != null) {
                callback.onPlayCompleted();
            }
        }

    }

    /**
     * Follows the same reset, prepare and start sequence as playBase64, but passes the path
     * straight to setDataSource and uses no temp file.
     */
    public void playLocalRes(String path, boolean isLoop, final IPlayStateCallback callback) {

        if (mediaPlayer == null) { return; }

        HmLog.d(TAG, "playStatus: " + playStatus + ", filePath " + path);

        if (playStatus == 1) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            HmLog.w(TAG, "playBase64: 当前播放中，收到播放命令，->停止，重置");
        } else if (playStatus == 0) {
            mediaPlayer.reset();
        }

        playStatus = 1;

        try {
            mediaPlayer.setDataSource(path);

            mediaPlayer.prepareAsync();//设置异步缓存音频
            mediaPlayer.setLooping(isLoop);
            mediaPlayer.setOnPreparedListener(mp -> {
                HmLog.i(TAG, "短音 1 onPrepared: \"Prepared----完成\"");
                //文件加载完毕,开始播放
                mp.start();
            });

            mediaPlayer.setOnCompletionListener(mp -> {
                mp.setOnCompletionListener(null);
                HmLog.i(TAG, "短音2 onCompletion: \"Completion----播放完毕\"");
                mp.reset();
                playStatus = 0;
                if (callback != null) {
                    callback.onPlayCompleted();
                }
            });
        } catch (IOException e) {
            HmLog.e(e);
            playStatus = -1;
            if (callback != null) {
                callback.onPlayCompleted();
            }
        }

    }

    /**
     * Frees the native player and nulls it. Later play, pause and stop calls do nothing until
     * newInstance creates a player again.
     */
    public void release() {
        playStatus = -1;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    /**
     * Returns the player to idle with status -1, so the next play call can set a data source
     * without another reset.
     */
    public void stop() {
        if (mediaPlayer != null) {
            playStatus = -1;
            mediaPlayer.stop();
            mediaPlayer.reset();
            HmLog.d("重置mediaPlayer");
        }
    }

    /**
     * Runs after normal completion and also after a failed setDataSource.
     */
    public interface IPlayStateCallback {
        void onPlayCompleted();
    }

}
