package com.fendadex.obberen.pad.function.audio;

import androidx.annotation.RawRes;

/**
 * 音频播放控制封装
 */
public interface AudioController {
    /**
     * 准备播放器
     */
    void prepare();

    /**
     * 播放音频
     * @param url       音频文件的地址
     */
    void playUrl(String url);

    /**
     * 播放音频
     * @param url       音频文件的地址
     * @param tag       音频标识
     * @param listener  播放回调
     */
    void playUrlWithCallback(String url, String tag, PlayCompletionListener listener);

    /**
     * 播放音频
     * @param url       音频文件的地址
     * @param tag       音频标识
     */
    void playUrlSimple(String url, String tag);

    /**
     * 释放播放器资源
     */
    void destroy();

    /**
     * 判断是否正在播放
     * @return true 正在播放；false，不在播放
     */
    boolean isPlaying();

    /**
     * 设置音量
     * @param volume 0-1.0之间
     */
    void setVolume(float volume);

    /**
     * 播放音频
     * @param url       音频文件的地址
     * @param volume    音频文件的音量
     */
    void playUrlWithVolume(String url, float volume);

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 继续播放
     */
    void resume();

    /**
     * 停止播放
     */
    void stop();

    /**
     * 重新调用{@link #prepare()}
     */
    void reset();

    /**
     * 播放raw目录下的音频文件
     * @param file raw资源id
     */
    void playRaw(@RawRes final int file);
}
