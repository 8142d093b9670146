/*
 * Plays audio through one shared MediaPlayer, either from a raw app resource or from a URL, and
 * implements AudioController on top of that. Each play call stops and resets the player, sets a
 * new data source, prepares it and starts it; playUrl2 prepares asynchronously and starts in
 * onPrepared. currentResId remembers the source now playing and is reset to -1 by stop and by
 * completion, while a static throttle decides whether the same source may be restarted. stopped
 * gates resume(), and the play methods are synchronized on the single instance.
 */
package com.fendadex.obberen.pad.function.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.blankj.utilcode.util.Utils;
import com.fendadex.common.aop.LogTag;
import com.fendadex.obberen.pad.helper2.ClickThrottle;
import com.fendadex.obberen.pad.function.log.LogUtil;

import java.io.IOException;

/**
 * 播放音频文件工具类，可以播放本地音频文件，也可播放网络音频文件
 */
public class SoundPlayer implements AudioController{


    private boolean released; //当前播放是否已经被释放
    private boolean stopped; //stop() 之后未设置新数据源前为 true
    /**
     * Identifies the current source: a raw resource id or a URL's hashCode(), and -1 when nothing
     * is current. A request for the same value is skipped unless the throttle allows it; playUrl2
     * skips it outright.
     */
    private int currentResId = -1;

    private float volume = 1.0f;

    private MediaPlayer mediaPlayer;


    /**
     * Holder idiom: the instance is created when getInstance first loads SingletonHolder, and
     * class initialization makes that happen once.
     */
    public static SoundPlayer getInstance(){
        return SingletonHolder.instance;
    }

    private static class SingletonHolder{

        private static SoundPlayer instance = new SoundPlayer();

    }

    private SoundPlayer(){
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public void prepare(){

    }

    @Override
    public void playUrl(String resName) {
        playUrl2(resName);
    }


    @Override
    public void playUrlWithCallback(String url, String tag, PlayCompletionListener listener) {
        // tag is ignored and looping is off, so the listener is called once, on completion or on
        // failure.
        playUrlWithListener(url,false,listener);
    }

    /**
     * tag is not used; this and playUrl both go through playUrl2, which has no completion
     * callback.
     */
    @Override
    public void playUrlSimple(String url, String tag) {
        playUrl2(url);
    }

    @Override
    public void destroy() {
        // Only stops playback; the MediaPlayer object is kept and later play calls reuse it.
        stop();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer!=null && !released && mediaPlayer.isPlaying();
    }

    /**
     * 设置音量
     * @param volume 0-1.0之间
     */
    @Override
    public void setVolume(float volume) {
        applyVolume(volume, true);
    }

    @Override
    public void playUrlWithVolume(String resName, float volume) {

    }

    @Override
    public void pause() {
        // pause and stop both clear the throttle's state, so the next play request for the same
        // source is judged afresh.
        throttle.reset();
        if(mediaPlayer!=null){
            if(!released && mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public void resume() {
        if(mediaPlayer!=null){
            // stopped is set by stop() and cleared only by the next play call, so resume after
            // stop does nothing.
            if(!released && !stopped){
                mediaPlayer.start();
            }
        }
    }

    @Override
    public void stop() {
        throttle.reset();
        stopped = true;
        // With -1 the next request for the same source passes the same-source check.
        currentResId = -1;
        if(mediaPlayer!=null){
            if(!released && mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
        }
    }

    @Override
    public void reset() {
        prepare();
    }

    @Override
    public void playRaw(int file) {
        playRawResource(file, false, null);
    }


    private void onUrlCompleted(MediaPlayer mp) {
        currentResId = -1;
    }

    /**
     * Runs when prepareAsync in playUrl2 finishes; the player is started only if it is not marked
     * released.
     */
    private void onPrepared(MediaPlayer mp){
        if(mediaPlayer!=null && !released){
            mediaPlayer.start();
        }
    }

    /**
     * 设置音量
     *
     * @param volume
     * @param mixAudio 是否保存为当前音量
     */
    public void applyVolume(float volume, boolean mixAudio){
        LogUtil.logInfo("AudioUtil", "SoundMediaPlayer 设置mediaPlayer音量:"+volume);
        // With mixAudio false the level is applied to the player without overwriting the stored
        // volume.
        if(mixAudio){
            this.volume = volume;
        }
        if(mediaPlayer!=null){
            mediaPlayer.setVolume(volume, volume);
            // Changing the volume never starts or resumes playback.
        }
    }


    @LogTag(tag = "AudioUtil")
    public synchronized void playRawResource(final int rowId, final boolean isloop, final PlayCompletionListener listener) {
        // Marking the raw path (1) resets the throttle when the last request came from the
        // URL-with-listener path, so throttle state does not carry over between paths.
        setCurrentSource(1);
        // Example: calling playRawResource(R, ...) again while R is still current passes only when
        // throttle.canClick() returns true; a different id always passes.
        if(currentResId != rowId || throttle.canClick()){
            currentResId = rowId;
            // Stop only when playing, then reset, so the player is back in its idle state;
            // MediaPlayer accepts setDataSource only in that state.
            if (mediaPlayer != null && !released) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
            }
            released = false;
            stopped = false;
            // 设置媒体的data source
            try {
                AssetFileDescriptor fd = Utils.getApp().getResources().openRawResourceFd(rowId);
                if (fd == null) return;
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // MediaPlayer allows the descriptor to be closed once setDataSource returns;
                // prepare() is synchronous, so start() can follow directly.
                fd.close();
                mediaPlayer.prepare();
            } catch (IOException | SecurityException | IllegalArgumentException e) {
                LogUtil.logErrorWithThrowable("AudioUtil", "create failed:", e);
                return;
            }
            mediaPlayer.start();

            // On completion currentResId goes back to -1 and the listener receives the loop flag;
            // a looping play then calls this method again, which passes the same-source check
            // because of that reset.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    currentResId = -1;
                    if(listener!=null){
                        listener.onComplete(isloop);
                    }
                    if(isloop){
                        playRawResource(rowId,isloop,listener);
                    }
                }
            });
        }
    }


    @LogTag(tag = "AudioUtil")
    public synchronized void playUrl2(final String url) {
        try {
            // Unlike the raw path there is no throttle: a repeated URL is ignored until stop or
            // completion sets currentResId back to -1. Any exception in this block is caught and
            // dropped without logging.
            if (currentResId != url.hashCode()) {
                currentResId = url.hashCode();
                stopped = false;
                if(mediaPlayer!=null && !released){
                    if(mediaPlayer.isPlaying()){
                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                }
                mediaPlayer.setDataSource(url);
                // prepareAsync returns at once; the prepared listener set next starts playback
                // through onPrepared.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(mp -> {
                    onPrepared(mp);
                });
                mediaPlayer.setOnCompletionListener(mp -> {
                    onUrlCompleted(mp);
                });
            }
        } catch (Exception e) {

        }
    }

    @LogTag(tag = "AudioUtil")
    public synchronized void playUrlWithListener(final String url,final boolean isloop, final PlayCompletionListener listener) {
        // Source 2 marks the URL-with-listener path; see setCurrentSource.
        setCurrentSource(2);
        try {
            if(currentResId != url.hashCode() || throttle.canClick()){
                currentResId = url.hashCode();
                if (mediaPlayer != null && !released) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                }
                released = false;
                stopped = false;
                mediaPlayer.setDataSource(url);
                // prepare() is synchronous here, so the calling thread waits until the URL is
                // ready before start().
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        currentResId = -1;
                        if(null!=listener){
                            listener.onComplete(isloop);
                        }
                        if(isloop){
                            playUrlWithListener(url,isloop,listener);
                        }
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        LogUtil.logNativeVerbose("播放音频失败：路径：" + url + "_- Error code:" + what + "Extra code: " + extra);
                        // Returning false reports the error as unhandled, so MediaPlayer also
                        // calls the completion listener, which notifies the listener and, when
                        // looping, retries the URL.
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable("AudioUtil", "play url failed:", e);
            // On any exception the listener still receives onComplete(isloop), so a caller waiting
            // for completion is told; no retry is made from here.
            if(null!=listener){
                listener.onComplete(isloop);
            }
        }
    }


    /**
     * Static state used by the play paths: the throttle filters quick restarts of the same source,
     * and currentSource records which path (1 raw, 2 URL with listener) ran last.
     */
    private static ClickThrottle throttle;
    private static int currentSource;

    static{
        // The throttle is built with 500L.
        throttle = new ClickThrottle(500L);
    }

    /**
     * 设置播放数据源
     * 1：语音播放 本地资源
     * 2：语音播放 媒体资源
     * @param source 数据源类型
     */
    private static void setCurrentSource(int source){
        // Only a change of path resets the throttle; repeated calls from the same path keep its
        // state.
        if(currentSource != source){
            currentSource = source;
            throttle.reset();
        }
    }
}
