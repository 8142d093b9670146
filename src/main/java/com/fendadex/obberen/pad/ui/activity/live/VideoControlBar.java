/*
 * Wraps a VideoView with an inflated control bar that holds a play/pause button, a seek bar with
 * elapsed and total time, and skip, close and replay views. When timerEnabled is set, a
 * java.util.Timer fires ProgressTimerTask once a second. It posts TickRunnable to the UI thread,
 * which reads and writes this class's package-private fields (playing, seeking, tickCount,
 * progressBar, listener) to sync the seek bar and auto-hide the controls. The host calls
 * setPlaying to keep the playing flag in step with playback, and calls release to stop the timer.
 */
package com.fendadex.obberen.pad.ui.activity.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.util.DateUtils;
import com.fendadex.common.widget.EasyTextView;
import com.fendadex.obberen.pad.R;

import java.util.Timer;

public class VideoControlBar {

    public VideoView videoView;
    /**
     * Fixed at construction; when false, no timer is created and the seek bar moves only through
     * setProgress or user drags.
     */
    boolean timerEnabled;

    /**
     * Updated only through setPlaying; TickRunnable does nothing while this is false.
     */
    public boolean playing = false;

    View controlBar;
    ImageView startButton;
    TextView progressTimeText;
    TextView totalTimeText;
    FrameLayout bottomBar;
    TextView skipText;
    ImageView closeButton;
    EasyTextView againText;
    SeekBar progressBar;


    /**
     * Ticks since the last show/hide or seek release; TickRunnable fades the controls when it
     * reaches a multiple of 3.
     */
    long tickCount;

    Timer timer;
    /**
     * True from the first user-driven progress change until the finger is lifted, so the tick does
     * not fight the drag by resetting the bar.
     */
    boolean seeking = false;
    View.OnClickListener againListener;
    View dismissLayout;

    public VideoControlBar(Context context, VideoView videoView, boolean timerEnabled) {
        this.videoView = videoView;

        this.timerEnabled = timerEnabled;

        controlBar = LayoutInflater.from(context).inflate(R.layout.widget_layout_video_control_bar, null);
        initViews();
        setupVideoListeners();

        // Delay until the next whole wall-clock second, so ticks land on second boundaries; e.g.
        // currentTimeMillis % 1000 = 250 gives a first run after 750 ms, then every 1000 ms.
        long secondRound = (1000l - System.currentTimeMillis() % 1000);
        if(timerEnabled) {
            timer = new Timer();

            timer.schedule(new ProgressTimerTask(this, videoView), secondRound, 1000);
        }


    }

    private void setupVideoListeners() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Duration is in milliseconds, so the seek bar's range and progress values are
                // playback positions in ms.
                progressBar.setMax(videoView.getDuration());
                totalTimeText.setText(DateUtils.formatTime(videoView.getDuration()));
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false reports the error as not handled here.
                return false;
            }
        });
    }


    private void initViews() {
        startButton = (ImageView) controlBar.findViewById(R.id.bar_start);
        progressBar = controlBar.findViewById(R.id.sb_detail_play_progress);
        progressTimeText = controlBar.findViewById(R.id.bar_progress_time);
        totalTimeText = controlBar.findViewById(R.id.bar_total_time);
        dismissLayout = controlBar.findViewById(R.id.dimiss_layout);
        bottomBar = controlBar.findViewById(R.id.bottom_bar_layout);
        // 设置监听后6秒出现的跳过按钮
        skipText = controlBar.findViewById(R.id.tv_skip);
        // 设置监听后出现的关闭按钮
        closeButton = controlBar.findViewById(R.id.tv_close);

        againText = controlBar.findViewById(R.id.tv_again_video);

        // These stay hidden until the matching set*Listener or showAgainButton call makes them
        // visible.
        skipText.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        againText.setVisibility(View.GONE);

        // Tapping this area calls setControlsVisible(false): it fades the controls in when hidden
        // and out when visible, so taps toggle them.
        dismissLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setControlsVisible(false);
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(playing) {
                    videoView.pause();

                } else {
                    videoView.start();
                }

                // Flips the flag and swaps the button icon after the video call, so it matches the
                // new state.
                setPlaying(!playing);
                if(listener != null) {
                    listener.onUserInteraction();
                }
            }
        });

        progressTimeText.setText(DateUtils.formatTime(0l));
        progressBar.setProgress(0);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                // Seeks on every drag step, not only on release, so the frame follows the thumb.
                if(fromUser) {
                    seeking = true;
                    videoView.seekTo(progress);

                    if(progress != seek.getMax() && againListener != null) {
                        againText.setVisibility(View.GONE);
                    }
                }

                // Also runs for programmatic setProgress from the tick, which keeps the
                // elapsed-time label in step with playback.
                progressTimeText.setText(DateUtils.formatTime(progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seek) {
                // Pauses the video but leaves playing true, so onStopTrackingTouch knows to
                // resume.
                if(playing) {
                    videoView.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                seeking = false;
                // Restarts the auto-hide countdown from the moment the drag ends.
                tickCount = 0;

                if(playing) {
                    // Snaps the bar to the position the player actually reached, since seekTo may
                    // not land exactly on the dragged value.
                    progressBar.setProgress(videoView.getCurrentPosition());
                    videoView.start();

                    // 通知播放进度调整
                    if(listener != null) {
                        listener.onUserInteraction();
                    }
                }



            }
        });


    }

    /**
     * Always resets tickCount. The show branch runs only when false is passed and the bottom bar
     * isn't visible; any call with the bar visible fades it out over 800 ms and sets GONE at the
     * end; true with a hidden bar only resets the counter.
     */
    final void setControlsVisible(boolean visible) {
        tickCount = 0;
        if (!visible && bottomBar.getVisibility() != View.VISIBLE) {

            // Views are made visible before the alpha animation so the fade-in can be seen.
            bottomBar.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.VISIBLE);

            // Each animation installs its own listener, or null, so an end callback from an
            // earlier fade is replaced.
            bottomBar.animate().alpha(1.0f).setDuration(800).setListener(null);
            startButton.animate().alpha(1.0f).setDuration(800).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomBar.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.VISIBLE);

                    if(listener != null) {
                        listener.onUserInteraction();
                    }
                }
            });
        } else if (bottomBar.getVisibility() == View.VISIBLE) {

            bottomBar.animate().alpha(0.0f).setDuration(800).setListener(null);
            startButton.animate().alpha(0.0f).setDuration(800).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomBar.setVisibility(View.GONE);
                    startButton.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Only has an effect once setAgainButton has stored a non-null listener.
     */
    public void showAgainButton() {
        if(againListener != null) {
            againText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels the timer so no further ticks are scheduled, and drops the replay listener so
     * showAgainButton no longer shows the view.
     */
    public void release() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }

        againListener = null;
    }

    public int getProgress() {
        return progressBar.getProgress();
    }

    public View getControlBar() {
        return controlBar;
    }

    public void setAgainButton(String text, View.OnClickListener listener) {
        // Text is applied only when StringUtils.isEmpty(text) is false; the listener is always
        // replaced, null included.
        if(!StringUtils.isEmpty(text)) {
            againText.setText(text);
        }

        againText.setOnClickListener(listener);
        // The stored listener also gates showAgainButton and the hide-on-seek check.
        this.againListener = listener;

        // if listener is null then hidden againText
        if(listener == null) {
            againText.setVisibility(View.GONE);
        }
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);

        if(listener != null) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Optional; every use is null-checked.
     */
    ControlListener listener;

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setSkipListener(View.OnClickListener listener) {
        skipText.setOnClickListener(listener);

        if(listener != null) {
            // After 6 s the skip view is shown only if it still has a click listener, so passing
            // null before then stops it from appearing.
            skipText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(skipText != null && skipText.hasOnClickListeners()) {
                        skipText.setVisibility(View.VISIBLE);
                    }
                }
            }, 6 * 1000);
        } else {
            skipText.setVisibility(View.GONE);
        }
    }



    public void setPlaying(boolean playing) {
        // update play/pause button

        this.playing = playing;

        if(playing) {
            startButton.setBackgroundResource(R.drawable.icon_zanting);
            // Starting playback hides the replay view.
            againText.setVisibility(View.GONE);
        } else {
            startButton.setBackgroundResource(R.drawable.icon_bofang);
        }
    }

    /**
     * onProgressTick fires once per tick while playing; onUserInteraction fires after a play/pause
     * tap, after a seek release while playing, and when the fade-in ends.
     */
    public interface ControlListener {
        void onProgressTick();
        void onUserInteraction();
    }

}
