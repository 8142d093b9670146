/*
 * Per-second tick run on the UI thread: while the bar is marked playing, it advances tickCount,
 * moves the seek bar to the video position unless the user is dragging, fades the controls out on
 * every third tick and notifies the listener.
 */
package com.fendadex.obberen.pad.ui.activity.live;

class TickRunnable implements Runnable {

    ProgressTimerTask timerTask;

        TickRunnable(ProgressTimerTask task) {
            this.timerTask = task;
        }

        @Override
        public void run() {
            // While paused, nothing changes here and onProgressTick is not called.
            if(timerTask.videoControlBar.playing) {
                timerTask.videoControlBar.tickCount ++;

                if(timerTask.videoControlBar.playing && !timerTask.videoControlBar.seeking) {
                    int pos = timerTask.videoView.getCurrentPosition();
                    timerTask.videoControlBar.progressBar.setProgress(pos);
                }


                // setControlsVisible(true) fades out only a bar that is visible, and it always
                // sets tickCount back to 0. The count therefore runs 1, 2, 3, fade check, then 1
                // again, but it keeps growing while a drag is in progress.
                if(timerTask.videoControlBar.tickCount % 3 == 0 && !timerTask.videoControlBar.seeking) {     // 播放进度条 显示3s 自动隐藏
                    timerTask.videoControlBar.setControlsVisible(true);
                }

                // The counter goes back to 0 before it can overflow.
                if(timerTask.videoControlBar.tickCount >= Long.MAX_VALUE - 2){
                    timerTask.videoControlBar.tickCount = 0;
                }

                if(timerTask.videoControlBar.listener != null) {
                    timerTask.videoControlBar.listener.onProgressTick();
                }
            }
        }
    }
