/*
 * Declares what a video backend must offer the player: wiring event listeners and a playerbase
 * ReceiverGroup, then starting, pausing, seeking, resizing, changing volume and releasing
 * playback, mostly against an HmEgretVideoPlayer passed in on each call.
 */
package com.hm.kids.video;

import com.hm.kids.bean.HmEgretVideoPlayer;
import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;

import java.util.List;

public interface IVideoBridge {

    /**
     * The listener type is nested inside HmExoVideoImpl, so any code using this contract also
     * compiles against that class.
     */
    void setMyPlayerEventListener(HmExoVideoImpl.MyOnPlayerEventListener myOnPlayerEventListener);

    void setEventHandler(OnVideoViewEventHandler eventHandler);

    void setDataSource(HmEgretVideoPlayer data);

    void setReceiverGroup(ReceiverGroup receiverGroup);

     void videoSizeFullScreen();

    void changeVolume(float volume);

    void start(HmEgretVideoPlayer data);

    void start(int time, HmEgretVideoPlayer data);

    void rePlay(int delayTime);

    void resume(HmEgretVideoPlayer data);

    void pause(HmEgretVideoPlayer data);

    void stop(HmEgretVideoPlayer data);

    void seekTo(int time, HmEgretVideoPlayer data);

    boolean isInPlaybackState();

    void onTimerUpdate(int startTime, int endTime);

    int getState();

    void changeVideoSize(List<Integer> mVideoSizeList, HmEgretVideoPlayer data);

    void stopPlayback();

    void release(HmEgretVideoPlayer data);

    void hideVideo(HmEgretVideoPlayer data);

    void setVolume(float volume, HmEgretVideoPlayer data);

    float getVideoVolume();
}
