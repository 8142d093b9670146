/*
 * Timer task that, on each firing, posts a TickRunnable to the UI thread so the control bar and
 * video view are only touched from the main thread.
 */
package com.fendadex.obberen.pad.ui.activity.live;

import android.widget.VideoView;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {

    VideoControlBar videoControlBar;
    VideoView videoView;

    ProgressTimerTask(VideoControlBar videoControlBar, VideoView videoView) {
        this.videoControlBar = videoControlBar;
        this.videoView = videoView;
    }

    @Override
    public void run() {
        ThreadUtils.runOnUiThread(new TickRunnable(this));
    }
}
