/*
 * Shows a video player overlay with a top bar (back button, title), a bottom bar (play/pause, seek
 * bar, time text, screen switch) and a volume panel. The bars fade in and out, and a main-looper
 * Handler hides them 5 seconds after they appear. Player timer updates fill the seek bars and time
 * text. Shared group values, read by string key, switch gestures, the top bar, timer-driven
 * progress and the title. A finished drag on the seek bar is debounced for 300 ms and then sent as
 * a seek request, and timer-driven progress stays off until a player event turns it back on.
 * onReceiverBind must run first, because it looks up every view the other methods use.
 */
package com.hm.kids.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hm.kids.R;
import com.hm.kids.widget.VerticalSeekBar;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.kk.taurus.playerbase.touch.OnTouchGestureListener;
import com.kk.taurus.playerbase.player.OnTimerUpdateListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DialogControllerCoverV2 extends BaseCover implements OnTimerUpdateListener, OnTouchGestureListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "Cover2";
    private ImageView mBackIcon;

    private ImageView mStateIcon;

    private TextView mTopTitle;

    private TextView mCurrTime;

    private TextView mTotalTime;

    private ImageView mSwitchScreen;

    private SeekBar mSeekBar;

    private SeekBar mBottomSeekBar;

    private ObjectAnimator mBottomAnimator;

    private ObjectAnimator mTopAnimator;

    /**
     * Format pattern from TimeUtil.getFormat for the current duration. It is null until the first
     * enabled timer update and is set back to null on -99001, so the next update computes it
     * again.
     */
    private String mTimeFormat;

    /**
     * Last buffer percentage from the timer. Both seek bars use it to derive their secondary
     * progress.
     */
    private int mBufferPercentage;

    /**
     * Optional outside listener that mirrors progress. Every use checks it for null.
     */
    private IProgressInfo mProgressInfo;

    /**
     * The only message code the Handler handles. Sending it hides the controllers.
     */
    private final int MSG_CODE_DELAY_HIDDEN_CONTROLLER = 101;

    /**
     * Volume panel. It is hidden whenever the bottom container hides or the screen switch is
     * tapped.
     */
    private View mSoundLayout;

    private View mTopContainer;

    private View mBottomContainer;

    private AudioManager audioManager;

    /**
     * Maximum STREAM_MUSIC level, read once at bind. It is the scale between the 0..100 volume bar
     * and the stream volume.
     */
    private int mMaxVolume;

    /**
     * Last stream volume read by getVolume, floored at 0.
     */
    private int volume;

    /**
     * Position from the last finished drag. A negative value makes mSeekEventRunnable do nothing.
     */
    private int mSeekProgress = -1;
    /**
     * While false, onTimerUpdate only forwards to mProgressInfo and leaves the bars alone.
     * sendSeekEvent clears it; events -99015 and -99014 or the "timer_update_enable" group value
     * set it again.
     */
    private boolean mTimerUpdateProgressEnable = true;
    /**
     * Bound to the main looper, so the delayed hide and the seek runnable run on the UI thread,
     * which owns the views they change.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CODE_DELAY_HIDDEN_CONTROLLER:
                    com.kk.taurus.playerbase.log.PLog.d(getTag().toString(), "msg_delay_hidden...");
                    setControllerState(false);
                    break;
            }
        }
    };
    /**
     * Cleared while the completion screen shows, so single taps do not toggle the controllers.
     */
    private boolean mGestureEnable = true;
    /**
     * When false, setTopContainerState hides the top container at once and never shows it.
     */
    private boolean mControllerTopEnable;
    private ImageView mIvSound;
    private ImageView mIvSoundAdd;
    private ImageView mIvSoundReduction;
    private VerticalSeekBar mSbSound;

    /**
     * Unlike the cover's own onProgressChanged, this listener does not check fromUser. Progress
     * set by code, from the +/- buttons or the sound icon, therefore also writes the stream
     * volume.
     */
    private SeekBar.OnSeekBarChangeListener onSoundSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.i(TAG, "onProgressChanged fromUser: " + fromUser + ", p:" + progress);
            // Map the 0..100 bar progress onto the stream volume range
            int r = (int) (1.0f * progress / 100 * mMaxVolume);
            // Clamp after mapping. With max 15, progress 3 gives 0.45, which truncates to 0 and is
            // raised to 1, so a nonzero bar never mutes. Progress 100 gives 15.
            if (r > mMaxVolume) {
                r = mMaxVolume;
            } else if (r <= 0 && progress > 0) {
                r = 1;
            } else if (r < 0) {
                r = 0;
            }
            if (audioManager != null) {
                // Flags of 0 change the volume without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, r, 0);
            }

            if (mIvSound != null) {
                if (r <= 0) {
                    mIvSound.setImageResource(R.mipmap.hm_ic_sound_off);
                } else {
                    mIvSound.setImageResource(R.mipmap.ic_volume_up_white);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancels the pending hide so the controllers stay up while the user drags.
            removeDelayHiddenMessage();
        }

        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Restarts the full 5 second hide countdown after the drag ends.
            sendDelayHiddenMessage();
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }
    };
    /**
     * Receives only the four keys in filterKeys. Each value is cast directly, so a value of
     * another type throws ClassCastException.
     */
    private IReceiverGroup.OnGroupValueUpdateListener mOnGroupValueUpdateListener = new IReceiverGroup.OnGroupValueUpdateListener() {
        @Override
        public String[] filterKeys() {
            return new String[]{
                    "complete_show",
                    "timer_update_enable",
                    "data_source",
                    "controller_top_enable"
            };
        }

        @Override
        public void onValueUpdate(String key, Object value) {
            if (key.equals("complete_show")) {
                // Completion hides the controllers and turns off taps. When completion clears,
                // taps work again but the controllers stay hidden until tapped.
                boolean isComplete = (boolean) value;
                if (isComplete) {
                    setControllerState(false);
                }
                setGestureEnable(!isComplete);
            } else if (key.equals("controller_top_enable")) {
                mControllerTopEnable = (boolean) value;
                if (!mControllerTopEnable) {
                    setTopContainerState(false);
                }
            } else if (key.equals("timer_update_enable")) {
                // Forwards the new flag so the outside listener can follow the same on/off state.
                mTimerUpdateProgressEnable = (boolean) value;
                if (mProgressInfo != null) {
                    mProgressInfo.updateSeekBar(mTimerUpdateProgressEnable);
                }
            } else if (key.equals("data_source")) {
                DataSource dataSource = (DataSource) value;
                setTitle(dataSource);
            }
        }
    };
    /**
     * Set by setFull. Taps only show or hide the bottom container while this is true.
     */
    private boolean isFull = false;

    public DialogControllerCoverV2(Context context) {
        super(context);
    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();
        // Reads values already in the group when the cover attaches, since the listener only
        // reports later changes. setTitle ignores a null source.
        setTitle((DataSource) getGroupValue().get("data_source"));
        // Defaults to false, so the top bar stays hidden unless the group enables it.
        mControllerTopEnable = getGroupValue().getBoolean("controller_top_enable", false);
        if (!mControllerTopEnable) {
            setTopContainerState(false);
        }
        // Defaults to true, so the screen switch shows unless the group turns it off.
        setScreenSwitchEnable(getGroupValue().getBoolean("screen_switch_enable", true));
    }

    @Override
    protected void onCoverDetachedToWindow() {
        super.onCoverDetachedToWindow();
        // Hides both containers at once, without fading, and cancels the pending hide so no
        // message arrives after detach.
        mTopContainer.setVisibility(View.GONE);
        mBottomContainer.setVisibility(View.GONE);
        removeDelayHiddenMessage();
    }

    @Override
    public View onCreateCoverView(Context context) {
        return View.inflate(context, R.layout.hm_dialog_controller_coverv2, null);
    }

    @Override
    public int getCoverLevel() {
        return levelLow(1);
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            // Carries a DataSource under "serializable_data". Resets the buffer and time format,
            // zeroes both bars, shows the thin bottom bar, stores the source as the group value
            // "data_source" and sets the title.
            case -99001:
                mBufferPercentage = 0;
                mTimeFormat = null;
                updateUI(0, 0);
                setBottomSeekBarState(true);
                DataSource dataSource = (DataSource) bundle.getSerializable("serializable_data");
                getGroupValue().putObject("data_source", dataSource);
                setTitle(dataSource);
                break;
            case -99031:

                // Status 4 selects the play-state icon and 3 clears it. Other statuses leave it as
                // is. onClick reads a selected icon as paused.
                int newStatus = bundle.getInt("int_data");
                if (newStatus == 4) {
                    mStateIcon.setSelected(true);
                } else if (newStatus == 3) {
                    mStateIcon.setSelected(false);
                }
                break;
            case -99015:
            // Both codes end the suspension started by sendSeekEvent, so timer updates move the
            // bars again.
            case -99014:
                mTimerUpdateProgressEnable = true;
                break;
        }
    }

    @Override
    public Bundle onPrivateEvent(int eventCode, Bundle bundle) {
        // The two ints go to updateUI as current position and duration.
        if (eventCode == -201 && bundle != null) {
            int seekId = bundle.getInt("int_arg1");
            int activeId = bundle.getInt("int_arg2");
            updateUI(seekId, activeId);
        }
        return null;
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        // Runs before the views are looked up, so getVolume skips its icon update here because
        // mIvSound is still null.
        initAudioManager(getContext());
        mSoundLayout = findViewById(R.id.ll_sound_layout_full);
        mTopContainer = findViewById(R.id.cover_player_controller_top_container);
        mBottomContainer = findViewById(R.id.cover_player_controller_bottom_container);
        mBackIcon = (ImageView) findViewById(R.id.cover_player_controller_image_view_back_icon);
        mTopTitle = (TextView) findViewById(R.id.cover_player_controller_text_view_video_title);
        mStateIcon = (ImageView) findViewById(R.id.cover_player_controller_image_view_play_state);
        mCurrTime = (TextView) findViewById(R.id.cover_player_controller_text_view_curr_time);
        mTotalTime = (TextView) findViewById(R.id.cover_player_controller_text_view_total_time);
        mSwitchScreen = (ImageView) findViewById(R.id.cover_player_controller_image_view_switch_screen);
        mSeekBar = (SeekBar) findViewById(R.id.cover_player_controller_seek_bar);
        mBottomSeekBar = (SeekBar) findViewById(R.id.cover_bottom_seek_bar);
        mIvSound = (ImageView) findViewById(R.id.iv_sound_btn_full);
        mIvSoundAdd = (ImageView) findViewById(R.id.iv_sound_add_full);
        mIvSoundReduction = (ImageView) findViewById(R.id.iv_sound_reduction_full);
        mSbSound = (VerticalSeekBar) findViewById(R.id.sb_sound_full);
        mBackIcon.setOnClickListener(this);
        mStateIcon.setOnClickListener(this);
        mSwitchScreen.setOnClickListener(this);
        // The main bar uses the listener field that seeks. The cover's own SeekBar callbacks,
        // which set the volume, are not attached here.
        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // Paired with the unregisterOnGroupValueUpdateListener call in onReceiverUnBind; both must
        // stay, or the listener outlives the binding.
        getGroupValue().registerOnGroupValueUpdateListener(mOnGroupValueUpdateListener);
        mSbSound.setOnSeekBarChangeListener(onSoundSeekBarChangeListener);
        // Raises the bar by 10, capped at 100 (95 becomes 105, then 100). setProgress triggers
        // onSoundSeekBarChangeListener, which sets the volume and icon.
        mIvSoundAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                int p = mSbSound.getProgress();
                if (p < 100) {
                    p += 10;
                }
                if (p > 100) {
                    p = 100;
                }
                mSbSound.setProgress(p);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Lowers the bar by 10, floored at 0 (5 becomes -5, then 0). The bar listener then applies
        // the volume.
        mIvSoundReduction.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                int p = mSbSound.getProgress();
                if (p > 0) {
                    p -= 10;
                }
                if (p < 0) {
                    p = 0;
                }
                mSbSound.setProgress(p);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Toggles the volume panel. Opening it first syncs the bar to the current stream volume.
        mIvSound.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (displaySoundBar) {
                    mSoundLayout.setVisibility(View.GONE);
                } else {
                    int p;
                    if (mMaxVolume > 0) {
                        int curVolume = getVolume();
                        // Inverse of the bar-to-volume mapping, placed just above the level so
                        // mapping back gives the same level. Volume 7 of 15 gives 47.
                        p = curVolume > 0 ? Math.min(100, curVolume * 100 / mMaxVolume + 1) : 0;
                    } else {
                        p = 0;
                    }
                    mSbSound.setProgress(p);
                    mSoundLayout.setVisibility(View.VISIBLE);
                }
                displaySoundBar = !displaySoundBar;
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public void onReceiverUnBind() {
        super.onReceiverUnBind();
        // Cancels the animators, unregisters the listener and removes the pending hide and seek
        // runnable, so nothing touches the views after unbind.
        cancelTopAnimation();
        cancelBottomAnimation();
        getGroupValue().unregisterOnGroupValueUpdateListener(mOnGroupValueUpdateListener);
        removeDelayHiddenMessage();
        mHandler.removeCallbacks(mSeekEventRunnable);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cover_player_controller_image_view_back_icon) {
            // Back sends receiver event -100 with no bundle. Other receivers handle it.
            notifyReceiverEvent(-100, null);
        } else if (id == R.id.cover_player_controller_image_view_play_state) {
            // A selected icon means paused, so the tap resumes and clears it; otherwise it pauses
            // and selects it. The icon flips at once, and -99031 later keeps it in step with the
            // player.
            boolean isSelected = mStateIcon.isSelected();
            if (isSelected) {
                requestResume(null);
            } else {
                requestPause(null);
            }
            mStateIcon.setSelected(!isSelected);
        } else if (id == R.id.cover_player_controller_image_view_switch_screen) {
            // Closes the volume panel before event -104 is sent, so it does not stay open across
            // the screen switch.
            if (displaySoundBar) {
                mSoundLayout.setVisibility(View.GONE);
                displaySoundBar = false;
            }
            notifyReceiverEvent(-104, null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        Log.i(TAG, "onProgressChanged fromUser: " + fromUser + ", p:" + progress);
        // Progress set by code is ignored. Only user drags change the volume, with the same
        // mapping and clamp as the sound bar listener but without the icon update.
        if (!fromUser) {
            return;
        }

        int r = (int) (1.0f * progress / 100 * mMaxVolume);
        if (r > mMaxVolume) {
            r = mMaxVolume;
        } else if (r <= 0 && progress > 0) {
            r = 1;
        } else if (r < 0) {
            r = 0;
        }
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, r, 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.i(TAG, "onStartTrackingTouch: ");
        removeDelayHiddenMessage();
    }

    @Override
    @SensorsDataInstrumented
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.i(TAG, "onStopTrackingTouch: ");
        sendDelayHiddenMessage();
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
    }

    @Override
    public void onSingleTapUp(MotionEvent e) {
        // Taps are ignored while completion is shown.
        if (!mGestureEnable) {
            return;
        }
        toggleController();
    }

    @Override
    public void onDoubleTap(MotionEvent e) {

    }

    @Override
    public void onDown(MotionEvent e) {

    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!mGestureEnable) {
            return;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onEndGesture() {

    }


    private void initAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Called to fill the cached volume field. The return value is discarded.
        getVolume();
    }

    private boolean isControllerShow() {
        // Whether the controllers count as shown depends only on the bottom container's
        // visibility.
        return mBottomContainer.getVisibility() == View.VISIBLE;
    }

    private void removeDelayHiddenMessage() {
        mHandler.removeMessages(MSG_CODE_DELAY_HIDDEN_CONTROLLER);
    }

    private void sendDelayHiddenMessage() {
        // Removes any queued hide first, so only one is pending and the 5000 ms countdown starts
        // over.
        removeDelayHiddenMessage();
        mHandler.sendEmptyMessageDelayed(MSG_CODE_DELAY_HIDDEN_CONTROLLER, 5000);
    }

    private void toggleController() {
        if (isControllerShow()) {
            setControllerState(false);
        } else {
            setControllerState(true);
        }
    }

    private void setControllerState(boolean show) {
        // Showing schedules the auto-hide and hiding cancels it. The bottom container follows only
        // when isFull is true.
        if (show) {
            sendDelayHiddenMessage();
        } else {
            removeDelayHiddenMessage();
        }
        setTopContainerState(show);
        if (isFull) {
            setBottomContainerState(show);
        }
    }

    private void setTopContainerState(boolean show) {
        if (mControllerTopEnable) {
            mTopContainer.clearAnimation();
            cancelTopAnimation();
            // Fades alpha 0 to 1 or 1 to 0 over 300 ms from fixed start values. VISIBLE is set
            // when a show starts and GONE when a hide ends. The previous animator is cancelled
            // first so two fades do not fight over alpha.
            mTopAnimator = ObjectAnimator.ofFloat(mTopContainer, "alpha", show ? 0.0f : 1.0f, show ? 1.0f : 0.0f).setDuration(300);
            mTopAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!show) {
                        mTopContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (show) {
                        mTopContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
            mTopAnimator.start();
        } else {
            // With the top bar disabled, it hides at once with no fade.
            mTopContainer.setVisibility(View.GONE);
        }
    }

    private void cancelTopAnimation() {
        if (mTopAnimator != null) {
            mTopAnimator.cancel();
            mTopAnimator.removeAllListeners();
            mTopAnimator.removeAllUpdateListeners();
        }
    }

    private void setBottomContainerState(final boolean show) {
        // Hiding the bottom bar also closes the volume panel and resets its flag.
        if (!show) {
            mSoundLayout.setVisibility(View.GONE);
            displaySoundBar = false;
        }
        mBottomContainer.clearAnimation();
        cancelBottomAnimation();
        mBottomAnimator = ObjectAnimator.ofFloat(mBottomContainer, "alpha", show ? 0.0f : 1.0f, show ? 1.0f : 0.0f).setDuration(300);
        mBottomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!show) {
                    mBottomContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (show) {
                    mBottomContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        mBottomAnimator.start();
        // The thin bottom bar shows only while the full bottom container is hidden.
        setBottomSeekBarState(!show);
    }

    private void setBottomSeekBarState(boolean show) {
        mBottomSeekBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setBottomSeekProgress(int currPosition, int duration) {
        mBottomSeekBar.setMax(duration);
        mBottomSeekBar.setProgress(currPosition);
        // Buffered part in the same units as duration. 40 percent of 200000 gives 80000.
        int secProgress = (int) (1.0f * mBufferPercentage / 100 * duration);
        mBottomSeekBar.setSecondaryProgress(secProgress);
    }

    private void cancelBottomAnimation() {
        if (mBottomAnimator != null) {
            mBottomAnimator.cancel();
            mBottomAnimator.removeAllListeners();
            mBottomAnimator.removeAllUpdateListeners();
        }
    }

    private void setTitle(DataSource dataSource) {
        if (dataSource != null) {
            // Prefers the title and falls back to the data. If both are empty, the previous title stays.
            String title = dataSource.getTitle();
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
                return;
            }
            String data = dataSource.getData();
            if (!TextUtils.isEmpty(data)) {
                setTitle(data);
            }
        }
    }

    private void setTitle(String title) {
        mTopTitle.setText(title);
    }

    private void setCurrTime(int currPosition) {
        mCurrTime.setText(com.kk.taurus.playerbase.utils.TimeUtil.getTime(mTimeFormat, currPosition));
    }

    private void setTotalTime(int duration) {
        mTotalTime.setText(com.kk.taurus.playerbase.utils.TimeUtil.getTime(mTimeFormat, duration));
    }

    private void setSwitchScreenIcon(boolean isFull) {
        mSwitchScreen.setImageResource(isFull ?
                R.mipmap.hm_ic_exit_full :
                R.mipmap.hm_ic_full_screen);
    }

    private void setScreenSwitchEnable(boolean screenSwitchEnable) {
        mSwitchScreen.setVisibility(screenSwitchEnable ? View.VISIBLE : View.GONE);
    }

    private void setSecondProgress(int secProgress) {
        mSeekBar.setSecondaryProgress(secProgress);
    }

    private void setSeekProgress(int currPosition, int duration) {
        // The max is set to the duration on every update, so the bar stays in step when the
        // duration changes.
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(currPosition);
        int secProgress = (int) (1.0f * mBufferPercentage / 100 * duration);
        setSecondProgress(secProgress);
    }

    private void updateUI(int currPosition, int duration) {
        // Fills both bars, then writes "current/total" into mCurrTime. mTotalTime is not touched
        // here. The same text goes to mProgressInfo.
        setSeekProgress(currPosition, duration);
        setBottomSeekProgress(currPosition, duration);
        String time = String.format("%s/%s",
                com.kk.taurus.playerbase.utils.TimeUtil.getTime(mTimeFormat, currPosition),
                com.kk.taurus.playerbase.utils.TimeUtil.getTime(mTimeFormat, duration));
        mCurrTime.setText(time);
        if (mProgressInfo != null) {
            mProgressInfo.updateCurrent(time);
        }
    }

    @Override
    public void onTimerUpdate(int currentPosition, int duration, int bufferPercentage) {
        // Forwards even while timer progress is suspended, so the outside listener always gets raw
        // updates.
        if (mProgressInfo != null) {
            mProgressInfo.onTimerUpdate(currentPosition, duration, bufferPercentage);
        }
        if (!mTimerUpdateProgressEnable) {
            return;
        }
        // Computes the format again when there is none or when the duration differs from the bar's
        // max, which is the duration of the last update.
        if (mTimeFormat == null || duration != mSeekBar.getMax()) {
            mTimeFormat = com.kk.taurus.playerbase.utils.TimeUtil.getFormat(duration);
        }
        // Stored before updateUI, which reads it for secondary progress.
        mBufferPercentage = bufferPercentage;
        PlayerStateGetter provider = getPlayerStateGetter();
        if (provider != null) {
            Log.i(TAG, "onTimerUpdate: state :" + provider.getState());
        }
        updateUI(currentPosition, duration);
    }

    public void setProgressInfo(IProgressInfo progressInfo) {
        mProgressInfo = progressInfo;
    }

    public void setFull(boolean full) {
        // Setting true only lets taps show the bottom container. Setting false fades it out at
        // once and brings back the thin bar.
        isFull = full;
        if (!full) {
            setBottomContainerState(false);
        }
    }

    /**
     * Outside mirror of this cover's progress. It gets the time text, the raw timer values and the
     * timer-progress flag.
     */
    public interface IProgressInfo {
        void updateCurrent(String time);

        void onTimerUpdate(int currentPosition, int duration, int bufferPercentage);

        void updateSeekBar(boolean timerUpdateProgressEnable);
    }

    private void setGestureEnable(boolean b) {
        mGestureEnable = b;
    }

    private int getVolume() {
        // Returns 0 without reading when bind has not run yet.
        if (audioManager == null) {
            return 0;
        }
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume < 0) {
            volume = 0;
        }

        // The icon is skipped until mIvSound is bound.
        if (mIvSound != null) {
            if (volume <= 0) {
                mIvSound.setImageResource(R.mipmap.hm_ic_sound_off);
            } else {
                mIvSound.setImageResource(R.mipmap.ic_volume_up_white);
            }
        }
        return volume;
    }

    /**
     * Whether the volume panel is open. Every place in this file that hides the panel also clears
     * it.
     */
    private boolean displaySoundBar;

    public void updateSoundBar(int soundLeft) {
    }

    // Seeks to the last dragged position once dragging has settled
    private Runnable mSeekEventRunnable = new Runnable() {
        @Override
        public void run() {
            // Nothing has been dragged yet.
            if (mSeekProgress < 0) {
                return;
            }
            Bundle bundle = com.kk.taurus.playerbase.event.BundlePool.obtain();
            // The seek target goes under "int_data", in the seek bar's units, which match the
            // duration from the timer.
            bundle.putInt("int_data", mSeekProgress);
            requestSeek(bundle);
        }
    };

    private void sendSeekEvent(int progress) {
        // Turns off timer-driven progress so the bar does not jump back to the old position before
        // the seek takes effect. Each call replaces the pending runnable, so only the last release
        // within 300 ms seeks.
        mTimerUpdateProgressEnable = false;
        mSeekProgress = progress;
        mHandler.removeCallbacks(mSeekEventRunnable);
        mHandler.postDelayed(mSeekEventRunnable, 300);
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // While dragging, the bars and time text follow the thumb with no seek. The seek
            // happens in onStopTrackingTouch.
            if (fromUser) {
                updateUI(progress, seekBar.getMax());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            removeDelayHiddenMessage();
        }

        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            sendDelayHiddenMessage();
            // Sends the released position through the debounced seek.
            sendSeekEvent(seekBar.getProgress());
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }
    };
}
