/*
 * Runs a bottom-of-screen popup that controls video playback in the course activity. It has a
 * play/pause toggle, a seek bar showing buffered progress, a time label, and a vertical volume bar
 * tied to the system music stream. The constructor builds the popup on the main thread.
 * showPopVideoProgress then binds a video bridge and data source once, wires the player's receiver
 * group, and starts a timer that hides the volume bar and popup after three idle seconds. Player
 * state comes in through onPlayerEvent and the controller cover's progress callbacks, and user
 * actions go out as controller cover requests.
 */
package com.hm.kids.taskbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleObserver;

import io.reactivex.Observable;

import com.hm.kids.R;
import com.hm.kids.bean.HmCourseLinkEnterQuitEvent;
import com.hm.kids.bean.HmEgretVideoPlayer;
import com.hm.kids.ui.HmCourseActivity;
import com.hm.kids.utils.HmLog;
import com.hm.kids.video.DialogControllerCoverV2;
import com.hm.kids.video.HmExoVideoImpl;
import com.hm.kids.video.HmGestureCover;
import com.hm.kids.video.IVideoBridge;
import com.hm.kids.video.ReceiverGroupManager;
import com.hm.kids.widget.VerticalSeekBar;
import com.hm.kids.widget.VerticalSeekBarWrapper;
import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.kk.taurus.playerbase.utils.TimeUtil;
import com.kk.taurus.playerbase.widget.BaseVideoView;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.concurrent.TimeUnit;

public class HmVideoProgressMain implements LifecycleObserver, HmExoVideoImpl.MyOnPlayerEventListener {
    private static final String TAG = "HmVideoProgressMain->>>";
    public static final String HM_VIDEO_PROGRESS_EVENT = "HmVideoProgressMain_event";
    public static final int HM_VIDEO_PROGRESS_DISMISS = 1;
    public static final int HM_VIDEO_PROGRESS_RESTART = 2;
    public static final int HM_VIDEO_PROGRESS_PAUSE = 3;
    /**
     * Time in milliseconds of the last touch on the popup or the last visibility toggle; the hide
     * timer measures idle time from it.
     */
    private long lastTime;

    private final HmCourseActivity mActivity;
    private Handler mHandler;
    private RelativeLayout mPopRoot;
    private ConstraintLayout clControllers;
    private ImageView mIvBottomBg;
    private ImageView mIvStartPlay;
    private TextView mTvCurrentTime;
    private ImageView mIvSound;
    private SeekBar mSeekBar;
    private LinearLayout mLlSoundLayout;
    private ImageView mIvSoundAdd;
    private VerticalSeekBarWrapper mSeekBarWrapper;
    private VerticalSeekBar mSbSound;
    private ImageView mIvSoundReduction;

    protected View rootLayout;
    private AudioManager audioManager;
    private int mMaxVolume;
    private int volume;
    private PopupWindow popVideoProgress;

    private DialogControllerCoverV2 mControllerCoverV2;
    private ReceiverGroup mReceiverGroup;
    private IVideoBridge mVideoBridge;
    private boolean userPause;

    private HmGestureCover mGestureCover;

    private HmEgretVideoPlayer mVideoDataSource;

    /**
     * Tracks whether switchSoundBar last made the volume bar visible; the toggle reads this flag,
     * not the view's visibility.
     */
    private boolean displaySoundBar;

    /**
     * Starts true and is flipped by every switchVideoProgress call, which chooses dismiss or show
     * from this flag rather than from the popup's real state; other dismiss paths leave it
     * unchanged.
     */
    private boolean isShowHmVideoProgress = true;

    /**
     * The decor view lookup and popup building are posted to the main looper. Until that runnable
     * runs, the popup and its views are null, and isShowing, showPopVideoProgress and the timer
     * rely on it having run.
     */
    public HmVideoProgressMain(HmCourseActivity activity) {
        this.mActivity = activity;
        post(() -> {
            rootLayout = activity.getWindow().getDecorView();
            initPopViewProgress(activity);
        });
    }

    public boolean isShowing() {
        return popVideoProgress.isShowing();
    }

    /**
     * Registers this object for player events and the assist handler on the bridge. It then takes
     * a receiver group, enables its top controller and keeps the gesture and controller covers;
     * the controller cover carries every pause, resume, replay and seek request. The group is
     * attached to the bridge after its value is set.
     */
    private void initExoVideo(Activity activity) {
        //监听播放状态
        mVideoBridge.setMyPlayerEventListener(this);
        //控制相关
        mVideoBridge.setEventHandler(onVideoViewEventHandler);
        mReceiverGroup = ReceiverGroupManager.get().getReceiverGroupV3(activity);
        mReceiverGroup.getGroupValue().putBoolean("controller_top_enable", true);
        mGestureCover = (HmGestureCover) mReceiverGroup.getReceiver("gesture_cover");
        mControllerCoverV2 = (DialogControllerCoverV2) mReceiverGroup.getReceiver("controller_cover");
        mVideoBridge.setReceiverGroup(mReceiverGroup);
    }

    /**
     * 初始化倒计时，3秒若没有操作界面，隐藏界面
     */
    private void initGoneTimer() {
        lastTime = System.currentTimeMillis();

        // Ticks once a second on the main thread and is disposed with the activity. Each tick
        // checks idle time instead of scheduling a one-shot hide, so a later touch simply moves
        // lastTime forward.
        Observable.interval(1L, 1L, TimeUnit.SECONDS)
                .observeOn(RxSchedulers.mainThread())
                .as(mActivity.autoDispose())
                .subscribe(new HttpObserver<Long>() {
                    @Override
                    public void onNext(@NonNull Long aLong) {
                        // Example: a last touch at 10,000 ms and a tick at 13,200 ms give 3,200 ≥
                        // 3,000, so both are hidden. switchVideoProgress also resets lastTime, so
                        // the next hide needs another three idle seconds.
                        if (System.currentTimeMillis() - lastTime >= 3 * 1000) {
                            if (mActivity.isFinishing()) return;
                            if (mLlSoundLayout.getVisibility() == View.VISIBLE) {
                                switchSoundBar();
                            }
                            if (isShowing()) {
                                switchVideoProgress();
                            }
                        }
                    }
                });
    }

    /**
     * Sends the stored position to the controller cover. mSeekProgress starts at -1, which skips
     * the request; the runnable is only run through the 300 ms debounce in sendSeekEvent.
     */
    private final Runnable mSeekEventRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSeekProgress < 0) return;
            if (mControllerCoverV2 == null) return;
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_data", mSeekProgress);
            mControllerCoverV2.requestSeek(bundle);
        }
    };

    private String mTimeFormat;
    /**
     * When false, the next timer update is dropped and the flag is set back to true. This keeps
     * the bar at the user's drop position until the seek takes effect.
     */
    private boolean mTimerUpdateProgressEnable = true;
    private int mSeekProgress = -1;
    /**
     * Buffer percentage (0–100) from the latest timer update, turned into secondary progress in
     * setSeekProgress.
     */
    private int mBufferPercentage;

    private void initTimeFormat() {
        if (mControllerCoverV2 != null) {
            mControllerCoverV2.setProgressInfo(new DialogControllerCoverV2.IProgressInfo() {
                @Override
                public void onTimerUpdate(int currentPosition, int duration, int bufferPercentage) {
                    if (!mTimerUpdateProgressEnable) {
                        mTimerUpdateProgressEnable = true;
                        return;
                    }
                    // The seek bar's max holds the last duration drawn, so the format is rebuilt
                    // only on the first update or when the duration changes.
                    if (mTimeFormat == null || duration != mSeekBar.getMax()) {
                        mTimeFormat = TimeUtil.getFormat(duration);
                    }
                    mBufferPercentage = bufferPercentage;
                    updateUI(currentPosition, duration);
                    // The bridge is told of the position only after the bar and label are drawn.
                    mVideoBridge.onTimerUpdate(currentPosition, duration);
                }

                @Override
                public void updateCurrent(String currentPositionStr) {
                    if (mTvCurrentTime != null) {
                        mTvCurrentTime.setText(currentPositionStr);
                    }
                }

                // Lets the controller cover switch timer-driven bar updates off or on directly.
                @Override
                public void updateSeekBar(boolean enable) {
                    mTimerUpdateProgressEnable = enable;
                }
            });
        }
    }

    /**
     * Debounces seeks: each call removes any pending runnable, so drops within 300 ms of each
     * other send only the last position. Timer updates are paused first so the next tick cannot
     * overwrite the dropped position. It relies on mHandler, which the constructor's post creates.
     */
    private void sendSeekEvent(int position) {
        mTimerUpdateProgressEnable = false;
        mSeekProgress = position;
        mHandler.removeCallbacks(mSeekEventRunnable);
        mHandler.postDelayed(mSeekEventRunnable, 300);
    }

    protected void initPopViewProgress(Activity activity) {
        // The volume is read before the views are looked up, so the icon update inside getVolume
        // is skipped here.
        initAudioManager(activity);
        View popViewProgress = LayoutInflater.from(activity).inflate(R.layout.hm_dialog_float_video_layoutv3, null, false);

        mPopRoot = popViewProgress.findViewById(R.id.pop_root);
        clControllers = popViewProgress.findViewById(R.id.cl_controllers);
        mIvBottomBg = popViewProgress.findViewById(R.id.iv_bottom_bg);
        mIvStartPlay = popViewProgress.findViewById(R.id.iv_start_play);
        mTvCurrentTime = popViewProgress.findViewById(R.id.tv_current_time);
        mIvSound = popViewProgress.findViewById(R.id.iv_sound);
        mSeekBar = popViewProgress.findViewById(R.id.seek_bar);
        mLlSoundLayout = popViewProgress.findViewById(R.id.ll_sound_layout);
        mIvSoundAdd = popViewProgress.findViewById(R.id.iv_sound_add);
        mSeekBarWrapper = popViewProgress.findViewById(R.id.seek_bar_wrapper);
        mSbSound = popViewProgress.findViewById(R.id.sb_sound);
        mIvSoundReduction = popViewProgress.findViewById(R.id.iv_sound_reduction);
        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mSbSound.setOnSeekBarChangeListener(onSoundSeekBarChangeListener);

        mIvSoundAdd.setOnClickListener(view -> {
            int progress = mSbSound.getProgress();
            // Steps of 10, clamped to 0–100; for example, 95 becomes 105 and is stored as 100.
            // setProgress fires the sound listener on a change, and the listener writes the system
            // volume.
            boolean belowMax = 100 > progress;
            if (belowMax) {
                progress += 10;
            }
            boolean withinMax = progress <= 100;
            int newProgress = withinMax ? progress : 100;
            mSbSound.setProgress(newProgress);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        mIvSoundReduction.setOnClickListener(view -> {
            int progress = mSbSound.getProgress();
            boolean aboveMin = progress > 0;
            // Example: 5 becomes -5 and is stored as 0.
            if (aboveMin) progress = progress - 10;
            boolean belowMin = progress < 0;
            int newProgress = belowMin ? 0 : progress;
            mSbSound.setProgress(newProgress);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        mIvStartPlay.setOnClickListener((view) -> {
            // Selected means paused. A click on a selected button resumes, or replays in the state
            // checked below, while a click on an unselected one pauses; the selection is then
            // flipped to match.
            boolean selected = mIvStartPlay.isSelected();

            if (selected) {
                // 播放结束后重新播放，否则继续播放
                if (mVideoBridge.getState() == 6) {
                    mControllerCoverV2.requestReplay(null);
                } else {
                    mControllerCoverV2.requestResume(null);
                }
            } else {
                mControllerCoverV2.requestPause(null);
            }
            mIvStartPlay.setSelected(!selected);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        mIvSound.setOnClickListener(view -> {
            switchSoundBar();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        // Full width with content height. It is touchable but not focusable, so the activity keeps
        // key focus.
        popVideoProgress = new PopupWindow(popViewProgress, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popVideoProgress.setBackgroundDrawable(new ColorDrawable());
        popVideoProgress.setFocusable(false);
        popVideoProgress.setOutsideTouchable(false);
        //设置能否触摸pop,false则不能获取点击事件，点击事件可传递
        popVideoProgress.setTouchable(true);
        // Returning false lets touches still reach the popup's views; the interceptor only feeds
        // the idle timer.
        popVideoProgress.setTouchInterceptor((view, motionEvent) -> {
            // 记录最后一次触摸时间，不拦截事件
            this.lastTime = System.currentTimeMillis();
            return false;
        });
    }

    /**
     * Reads the music stream volume, clamps negatives to 0 and stores the result in volume. Once
     * the views exist, it also shows the mute icon at 0 and the volume icon otherwise.
     */
    private int getVolume() {
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volume = volume >= 0 ? volume : 0;
        if (mIvSound != null) {
            if (volume <= 0) {
                mIvSound.setImageResource(R.mipmap.hm_ic_sound_off);
            } else {
                mIvSound.setImageResource(R.mipmap.ic_volume_up_white);
            }
        }
        return volume;
    }

    private void initAudioManager(Context context) {
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // Used as the divisor and scale when converting between stream volume and the 0–100 bar.
        mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        getVolume();
    }

    private boolean mIsNoSeekProgressFlag = false;

    /**
     * Mirrors an outside volume change into the bar while it is visible; for example, volume 7 of
     * 15 gives (int) 46.67 = 46. The flag is set first so the listener does not write the value
     * back to the system.
     */
    public void updateSoundBar() {
        double v = 1.0 * getVolume() / mMaxVolume * 100;
        int i = (int) v;
        if (mSbSound != null && mSbSound.getVisibility() == View.VISIBLE) {
            if (i <= 100) {
                mIsNoSeekProgressFlag = true;
                mSbSound.setProgress(i);
            }
        }
    }

    private void switchSoundBar() {
        if (this.displaySoundBar) {
            mLlSoundLayout.setVisibility(View.INVISIBLE);
        } else {
            int progress = 0;
            if (mMaxVolume > 0) {
                // Same conversion, guarded against a zero max: volume 7 of 15 gives 46.
                progress = (int) (1.0f * getVolume() / mMaxVolume * 100);
            }
            // The flag is set only when the value differs, because setProgress calls the listener
            // only on a change. If it were set without a call, the next user move would skip
            // writing the volume.
            mIsNoSeekProgressFlag = mSbSound.getProgress() != progress;
            mSbSound.setProgress(progress);
            Log.i(TAG, "onClick: " + volume);
            Log.i(TAG, "onClick: " + progress);
            mLlSoundLayout.setVisibility(View.VISIBLE);
        }
        this.displaySoundBar = !displaySoundBar;
    }

    private final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // While dragging, only the bar and time label are redrawn; the seek is sent once, on
            // release.
            if (fromUser) {
                updateUI(progress, seekBar.getMax());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            sendSeekEvent(seekBar.getProgress());
            HmCourseLinkEnterQuitEvent.courseSkip();
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }
    };

    private final SeekBar.OnSeekBarChangeListener onSoundSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.i(TAG, "onProgressChanged fromUser: " + fromUser + ", p:" + progress);
            // Example with max 15: progress 50 gives 7.5, stored as 7; progress 100 gives 15;
            // progress 5 gives 0.75, stored as 0 and then raised to 1, so any nonzero bar position
            // stays audible.
            int newVolume = (int) (1.0f * progress / 100 * mMaxVolume);
            if (newVolume > mMaxVolume) {
                newVolume = mMaxVolume;
            } else if (newVolume <= 0 && progress > 0) {
                newVolume = 1;
            } else if (newVolume < 0) {
                newVolume = 0;
            }
            // When the flag is set, the value was set in code from the system volume and already
            // matches it, so only the icon is updated.
            if (audioManager != null && !mIsNoSeekProgressFlag) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
            } else {
                mIsNoSeekProgressFlag = false;
            }
            if (mIvSound != null) {
                if (newVolume <= 0) {
                    mIvSound.setImageResource(R.mipmap.hm_ic_sound_off);
                } else {
                    mIvSound.setImageResource(R.mipmap.ic_volume_up_white);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }
    };

    /**
     * Moves the bar first, then shows "current/total" formatted with mTimeFormat from the latest
     * timer update.
     */
    private void updateUI(int progress, int duration) {
        setSeekProgress(progress, duration);
        String currentTime = TimeUtil.getTime(mTimeFormat, progress);
        String totalTime = TimeUtil.getTime(mTimeFormat, duration);
        String durationStr = String.format("%s/%s", currentTime, totalTime);
        if (mTvCurrentTime != null) {
            mTvCurrentTime.setText(durationStr);
        }
    }

    private void setSeekProgress(int progress, int max) {
        mSeekBar.setMax(max);
        mSeekBar.setProgress(progress);
        // Buffered part in the bar's units; for example, a 40% buffer with max 120,000 gives
        // 48,000.
        setSecondProgress((int) (1.0F * mBufferPercentage / 100 * max));
    }

    private void setSecondProgress(int secondProgress) {
        int secondProgress1 = secondProgress;
        mSeekBar.setSecondaryProgress(secondProgress1);
    }

    /**
     * Does nothing until showPopVideoProgress has bound a data source.
     */
    public void stopVideo() {
        if (mVideoDataSource == null) return;
        mActivity.stopVideo(mVideoDataSource);
    }

    /**
     * Resets the bar and marks the button paused before stopping playback and hiding.
     */
    public void dismissPopVideoProgress() {
        resetProgress();
        stopVideo();
        hiddenPopVideoProgress();
    }

    /**
     * Also zeroes the bar's max and position and redraws the label before dismissing;
     * isShowHmVideoProgress is left as it is.
     */
    public void hiddenPopVideoProgress() {
        if (popVideoProgress != null) {
            updateUI(0, 0);
            popVideoProgress.dismiss();
        }
    }

    /**
     * 显示 进度条popWindow
     */
    public void showPopVideoProgress(IVideoBridge videoBridge, HmEgretVideoPlayer videoDataSource) {
        // Binds only when either reference is missing, so later calls keep the first bridge and
        // source and do not start a second timer.
        if (mVideoBridge == null || mVideoDataSource == null) {
            mVideoBridge = videoBridge;
            mVideoDataSource = videoDataSource;
            initExoVideo(mActivity);
            initTimeFormat();
            initGoneTimer();
        }
        // Shows the playing state; this runs directly and so needs the constructor's posted setup
        // to have finished.
        mIvStartPlay.setSelected(false);
        // Posted on the same main-looper handler, so it runs after any setup queued earlier by the
        // constructor.
        post(() -> {
            popVideoProgress.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        });
    }

    public void switchVideoProgress() {
        // Any toggle counts as activity and restarts the three-second idle window.
        this.lastTime = System.currentTimeMillis();
        if (isShowHmVideoProgress) {
            popVideoProgress.dismiss();
        } else {
            popVideoProgress.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        }
        this.isShowHmVideoProgress = !isShowHmVideoProgress;
    }

    /**
     * 重置进度
     */
    private void resetProgress() {
        // Puts the bar at 0 and shows the paused state, so the next play click resumes or replays.
        mSeekBar.setProgress(0);
        mIvStartPlay.setSelected(true);
    }

    /**
     * 播放器事件监听
     */
    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        // Keeps the play button's selection in step with player state; codes not listed are
        // ignored. Completion dismisses the popup without flipping isShowHmVideoProgress.
        switch (eventCode) {
            case -99007://视频播放暂停
                mIvStartPlay.setSelected(true);
                HmLog.i(TAG, "onPlayerEvent: 视频播放暂停");
                break;
            case -99006:
            case -99004://视频播放开始或唤醒
                HmLog.i(TAG, "onPlayerEvent: 视频播放开始或唤醒");
                mIvStartPlay.setSelected(false);
                break;
            case -99005://暂停视频
                HmLog.i(TAG, "onPlayerEvent: 暂停视频");
                mIvStartPlay.setSelected(true);
                break;
            case -99016://视频播放完成
                HmLog.i(TAG, "onPlayerEvent: 视频播放完成");
                popVideoProgress.dismiss();
                break;
        }
    }

    private OnVideoViewEventHandler onVideoViewEventHandler = new OnVideoViewEventHandler() {
        @Override
        public void requestRetry(BaseVideoView baseVideoView, Bundle bundle) {

        }

        @Override
        public void onAssistHandle(BaseVideoView baseVideoView, int eventCode, Bundle bundle) {
            super.onAssistHandle(baseVideoView, eventCode, bundle);
            // -111 stops the bound data source through the bridge, and -66001 sets userPause;
            // every other code gets only the base handling.
            switch (eventCode) {
                case -111:
                    mVideoBridge.stop(mVideoDataSource);
                    break;
                case -66001:
                    userPause = true;
                    break;
            }
        }
    };

    /**
     * Creates the main-looper handler on first use. sendSeekEvent uses the same handler directly,
     * so it depends on this having run once.
     */
    protected void post(Runnable r) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.post(r);
    }
}
