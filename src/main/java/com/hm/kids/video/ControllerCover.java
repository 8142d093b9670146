/*
 * A playerbase cover that builds its bottom bar in code and keeps it in step with the player.
 * Timer ticks move the seek bar and the time text, and player events switch the play/pause symbol.
 * Its own clicks turn into pause, resume, replay or seek requests. mTracking links the seek bar
 * callbacks to the timer, so ticks do not pull the thumb from under a dragging finger. A single
 * tap flips the bar's visibility.
 */
package com.hm.kids.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.OnTimerUpdateListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.kk.taurus.playerbase.touch.OnTouchGestureListener;
import com.kk.taurus.playerbase.utils.TimeUtil;
import com.kk.taurus.playerbase.widget.BaseVideoView;

/**
 * Controls laid over the video: a bottom bar with play/pause, the time and a seek bar. A tap on
 * the video shows or hides the bar. Every timer tick is also handed to the IOnTimerCallBack.
 */
public class ControllerCover extends BaseCover implements OnTimerUpdateListener, OnTouchGestureListener {

    /**
     * Receives the current position and the duration on each tick, whatever the bar is doing.
     */
    public interface IOnTimerCallBack {
        void onTimerUpdate(int currentTime, int duration);
    }

    private IOnTimerCallBack mOnTimerCallBack;
    private View mBottomBar;
    private TextView mStateView;
    private TextView mTimeView;
    private SeekBar mSeekBar;
    /**
     * True from the moment a finger touches the seek bar until it lifts; onTimerUpdate leaves the
     * bar alone meanwhile.
     */
    private boolean mTracking;

    public ControllerCover(Context context) {
        super(context);
    }

    public void setOnTimerCallBack(IOnTimerCallBack onTimerCallBack) {
        mOnTimerCallBack = onTimerCallBack;
    }

    @Override
    public View onCreateCoverView(Context context) {
        FrameLayout root = new FrameLayout(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor("#66000000"));
        mStateView = new TextView(context);
        mStateView.setTextColor(Color.WHITE);
        mStateView.setPadding(24, 12, 24, 12);
        mStateView.setText("▶");
        mStateView.setOnClickListener(v -> togglePlay());
        mSeekBar = new SeekBar(context);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the text here; the timer's own setProgress passes fromUser
                // false and updates the text itself.
                if (fromUser) {
                    updateTime(progress, seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is requested once, at release, under the int_data key, with the thumb's
                // position in the same unit as the duration the timer set as max.
                mTracking = false;
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_data", seekBar.getProgress());
                requestSeek(bundle);
            }
        });
        mTimeView = new TextView(context);
        mTimeView.setTextColor(Color.WHITE);
        mTimeView.setPadding(12, 12, 24, 12);
        bar.addView(mStateView);
        bar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mTimeView);
        root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mBottomBar = bar;
        return root;
    }

    /**
     * Started playback pauses and finished playback replays; every other state, or no state getter
     * at all, asks to resume.
     */
    private void togglePlay() {
        PlayerStateGetter stateGetter = getPlayerStateGetter();
        if (stateGetter != null && stateGetter.getState() == BaseVideoView.STATE_STARTED) {
            requestPause(null);
        } else if (stateGetter != null && stateGetter.getState() == BaseVideoView.STATE_PLAYBACK_COMPLETE) {
            requestReplay(null);
        } else {
            requestResume(null);
        }
    }

    private void updateTime(int current, int duration) {
        // Both times use the format picked from the duration, so the current and total times show
        // the same fields.
        mTimeView.setText(TimeUtil.getTime(TimeUtil.getFormat(duration), current) + "/"
                + TimeUtil.getTime(TimeUtil.getFormat(duration), duration));
    }

    @Override
    public void onTimerUpdate(int curr, int duration, int bufferPercentage) {
        if (!mTracking) {
            mSeekBar.setMax(duration);
            mSeekBar.setProgress(curr);
            // Buffer percent scaled to the duration, e.g. 60000 at 25 percent gives 15000.
            mSeekBar.setSecondaryProgress(duration * bufferPercentage / 100);
            updateTime(curr, duration);
        }
        // Forwarded even while dragging, unlike the bar updates above.
        if (mOnTimerCallBack != null) {
            mOnTimerCallBack.onTimerUpdate(curr, duration);
        }
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_START:
            case OnPlayerEventListener.PLAYER_EVENT_ON_RESUME:
                // Start and resume both mean the video is playing, so the button offers pause.
                mStateView.setText("❚❚");
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE:
            case OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE:
                mStateView.setText("▶");
                break;
            default:
                break;
        }
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
        // Flips only the bottom bar, not the cover itself.
        mBottomBar.setVisibility(mBottomBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Only the single tap matters to this cover; the other gesture callbacks are left empty.
     */
    @Override
    public void onDoubleTap(MotionEvent event) {
    }

    @Override
    public void onDown(MotionEvent event) {
    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public void onEndGesture() {
    }

    @Override
    public int getCoverLevel() {
        // Low level keeps it beneath the medium-level complete and gesture covers.
        return levelLow(1);
    }
}
