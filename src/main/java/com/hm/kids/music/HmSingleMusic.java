/*
 * Holds one process-wide current HmMusicAgent and forwards pause, play, replay and stop to it,
 * doing nothing while none is set. play first destroys the agent recorded by the previous play,
 * then plays the current one and records it.
 */
package com.hm.kids.music;

/**
 * @describe 内部音乐资源管理
 */
public class HmSingleMusic {
    private static final String TAG = "HmSingleMusic->";
    private static volatile HmSingleMusic INSTANCE;
    private HmMusicAgent musicAgent; //当前播放器
    private HmMusicAgent lastMusicAgent; //最近一次播放器记录

    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static HmSingleMusic get() {
        if (INSTANCE == null) {
            INSTANCE = new HmSingleMusic();
        }
        return INSTANCE;
    }

    public HmMusicAgent getMusicAgent() {
        return musicAgent;
    }

    /**
     * 暂停
     */
    public void pause() {
        if (musicAgent == null) return;
        musicAgent.pause();
    }

    /**
     * 播放前销毁最近一次的播放器，再播放当前播放器
     */
    public void play() {
        if (musicAgent == null) return;
        if (lastMusicAgent != null) {
            lastMusicAgent.onDestroy();
        }
        musicAgent.play();
        // Recorded so the next play destroys it before starting whichever agent is current then.
        lastMusicAgent = musicAgent;
    }

    /**
     * 重播
     */
    public void replay() {
        if (musicAgent == null) return;
        musicAgent.replay();
    }

    public HmSingleMusic setMusicAgent(HmMusicAgent musicAgent) {
        this.musicAgent = musicAgent;
        return this;
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (musicAgent == null) return;
        musicAgent.stop();
    }
}
