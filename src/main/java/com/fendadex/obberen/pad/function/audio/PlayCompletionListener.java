/*
 * Callback for a finished sound; SoundPlayer passes in the loop flag of the play request.
 */
package com.fendadex.obberen.pad.function.audio;

/**
 * 音频播放完毕回调接口
 */
public interface PlayCompletionListener {
    void onComplete(boolean isLoop);
}
