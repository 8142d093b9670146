/*
 * Builds the playback controls in code and keeps them in step with the player. onTimerUpdate moves
 * the seek bar and time labels, and onPlayerEvent switches the play button between its pause and
 * play labels. Button clicks and seek-bar releases go back to the player as requestPause,
 * requestResume and requestSeek. The two bars are exposed through getters so GestureCover can show
 * or hide them.
 */
package com.fendadex.obberen.pad.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.OnTimerUpdateListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.utils.TimeUtil;

/**
 * The control cover of the video view: a top bar and a bottom bar with play/pause, the played
 * and total time, a seek bar and the full-screen switch. The bars show or hide together
 * (GestureCover toggles them on a tap).
 */
public class ControllerCover extends BaseCover implements OnTimerUpdateListener {

    private LinearLayout topContainer;
    private LinearLayout bottomContainer;
    private TextView playButton;
    private TextView currentText;
    private TextView durationText;
    private TextView switchScreenButton;
    private SeekBar seekBar;
    /**
     * Follows the player's events rather than the clicks, so the button asks for the opposite of
     * what the player last reported.
     */
    private boolean paused;
    /**
     * True while the user drags the thumb, so timer updates do not pull it back under the finger.
     */
    private boolean trackingTouch;

    public ControllerCover(Context context) {
        super(context);
    }

    @Override
    public View onCreateCoverView(Context context) {
        FrameLayout root = new FrameLayout(context);
        topContainer = new LinearLayout(context);
        // 0x66 alpha over black gives a translucent bar.
        topContainer.setBackgroundColor(0x66000000);
        root.addView(topContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bottomContainer = new LinearLayout(context);
        bottomContainer.setGravity(Gravity.CENTER_VERTICAL);
        bottomContainer.setBackgroundColor(0x66000000);
        playButton = newText(context, "暂停");
        // The click only sends a request; the label changes later in onPlayerEvent when the player
        // reports the new state.
        playButton.setOnClickListener(v -> {
            if (paused) {
                requestResume(null);
            } else {
                requestPause(null);
            }
        });
        currentText = newText(context, "00:00");
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The format comes from the bar's max (the duration), so while dragging the
                    // label has the same format as the duration label.
                    currentText.setText(TimeUtil.getTime(TimeUtil.getFormat(bar.getMax()), progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                trackingTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                trackingTouch = false;
                // The seek is sent once, on release, with the progress in the same units as the
                // timer's curr value.
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_data", bar.getProgress());
                requestSeek(bundle);
            }
        });
        durationText = newText(context, "00:00");
        switchScreenButton = newText(context, "全屏");
        bottomContainer.addView(playButton);
        bottomContainer.addView(currentText);
        // Width 0 with weight 1 lets the seek bar take all the space the four text views leave.
        bottomContainer.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bottomContainer.addView(durationText);
        bottomContainer.addView(switchScreenButton);
        root.addView(bottomContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    private static TextView newText(Context context, String text) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        // setPadding takes pixels, so the padding does not scale with screen density.
        view.setPadding(16, 8, 16, 8);
        view.setText(text);
        return view;
    }

    public View getTopContainer() {
        return topContainer;
    }

    public View getBottomContainer() {
        return bottomContainer;
    }

    /** Shows or hides the full-screen switch button. */
    public void setScreenSwitchEnable(boolean enable) {
        // Works only after onCreateCoverView has built the views; before that the field is null.
        switchScreenButton.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTimerUpdate(int curr, int duration, int bufferPercentage) {
        // Skips the whole update while dragging, labels included, so the user's chosen position is
        // not overwritten.
        if (trackingTouch) {
            return;
        }
        String format = TimeUtil.getFormat(duration);
        seekBar.setMax(duration);
        seekBar.setProgress(curr);
        // The secondary progress shows the buffered part: a duration of 200000 at 25 % buffered
        // gives 50000.
        seekBar.setSecondaryProgress(duration * bufferPercentage / 100);
        currentText.setText(TimeUtil.getTime(format, curr));
        durationText.setText(TimeUtil.getTime(format, duration));
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        // Only PAUSE sets paused; start, resume and first render clear it; all other events leave
        // the button alone.
        switch (eventCode) {
            case OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE:
                paused = true;
                playButton.setText("播放");
                break;
            case OnPlayerEventListener.PLAYER_EVENT_ON_START:
            case OnPlayerEventListener.PLAYER_EVENT_ON_RESUME:
            case OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START:
                paused = false;
                playButton.setText("暂停");
                break;
            default:
                break;
        }
    }

    @Override
    public int getCoverLevel() {
        // Low level band like GestureCover, with 1 against its 0; LoadingCover and ErrorCover use
        // the medium and high bands.
        return levelLow(1);
    }
}
