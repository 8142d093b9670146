/*
 * Shows a video in a floating PopupWindow placed over a host view at the rectangle given in the
 * HmEgretVideoPlayer message, with its own play, seek, volume and full-screen controls. The
 * constructor sizes and shows the window, wires the views, and attaches the receiver group whose
 * controller cover drives play, pause, seek and timer ticks. It then starts playback on a posted
 * task. Player events and the cover's progress callback feed updateUI, while the seek bar defers
 * its seek through a main-thread handler. Lifecycle callbacks pause, resume or stop the player,
 * and closing sends a JSON dismiss message to the listener when one is set.
 */
package com.hm.kids.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.hm.kids.R;
import com.hm.kids.bean.HmBaseEgretMessage;
import com.hm.kids.bean.HmEgretVideoPlayer;
import com.hm.kids.bean.HmEgretVideoProgress;
import com.hm.kids.utils.DensityUtil;
import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.video.DialogControllerCoverV2;
import com.hm.kids.video.HmGestureCover;
import com.hm.kids.video.ReceiverGroupManager;
import com.hm.kids.widget.VerticalSeekBar;
import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.kk.taurus.playerbase.utils.TimeUtil;
import com.kk.taurus.playerbase.widget.BaseVideoView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Receives player events through initExoVideo, and lifecycle callbacks only once the caller
 * registers it with a Lifecycle.
 */
public class HmPopVideoV2 implements LifecycleObserver, OnPlayerEventListener {

    private static final String TAG = "HmPopVideo";

    private IOnPopWindowListener mPopWindowListener;
    /**
     * Size of rootView, read once at construction; full-screen mode sizes both the window and the
     * video view to it, so the root must already be laid out.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Video view size saved on entering full screen and restored on leaving; both stay 0 until the
     * first landscape switch, and ConstraintLayout treats a 0 size as sizing by constraints.
     */
    private int lastWidth;
    private int lastHeight;
    /**
     * Portrait window position and size, read from the message rectangle in the order left, top,
     * width, height.
     */
    private int mMarginTop;
    private int mMarginLeft;
    private int mDefWidth;
    private int mDefHeight;
    private PopupWindow mPopupWindow;
    private HmGestureCover mGestureCover;
    private DialogControllerCoverV2 mControllerCoverV2;
    private ReceiverGroup mReceiverGroup;
    /**
     * True while the window fills the root; each toggle passes its negation to updateVideo.
     */
    private boolean isLandscape;

    /**
     * Highest STREAM_MUSIC index; the sound bar's 0 to 100 range is scaled against it.
     */
    private int mMaxVolume;

    private int volume;
    private AudioManager audioManager;

    private final View mPopRoot;
    private final ImageView mIvTopBg;
    private BaseVideoView mVideoView;
    private final TextView mTvCurrentTime;
    private final ImageView mIvStartPlay;
    private final SeekBar mSeekBar;
    private final ImageView mIvFullScreen;
    private final ConstraintLayout mLlBottom;
    private final ImageView mIvSound;
    private final View mSoundLayout;
    private final VerticalSeekBar mSbSound;
    private final ImageView mIvSoundAdd;
    private final ImageView mIvSoundReduction;
    private final ImageView mIvDismiss;


    private HmEgretVideoPlayer videoMessage;
    /**
     * Original video view margins, captured before the first updateVideo so portrait mode can put
     * them back after full screen zeroes them.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;

    /**
     * While set, onResume leaves the video paused.
     */
    private boolean userPause;

    /**
     * Tracks whether the sound icon opened the bar, so the next tap hides it.
     */
    private boolean displaySoundBar;

    /**
     * Taken from the anchor view's tag; 1 makes a finished video restart instead of being stopped
     * and reported.
     */
    private int nodeId = 0;

    // videoView 的事件处理
    private OnVideoViewEventHandler onVideoViewEventHandler = new OnVideoViewEventHandler() {
        @Override
        public void onAssistHandle(BaseVideoView baseVideoView, int eventCode, Bundle bundle) {
            super.onAssistHandle(baseVideoView, eventCode, bundle);
            switch (eventCode) {
                case -111:
                    // 出错时直接停止
                    mVideoView.stop();
                    break;
                // These two codes only flip userPause, which onResume reads.
                case -66001:
                    userPause = true;
                    break;
                case -66003:
                    userPause = false;
                    break;
                case -104:
                    // 切换横竖屏
                    updateVideo(!isLandscape);
                    break;
            }
        }

        @Override
        public void requestRetry(BaseVideoView baseVideoView, Bundle bundle) {
        }
    };
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Only user drags update the time label here; the seek itself waits until the touch
            // ends, so playback is not sought on every step.
            if (b)
                updateUI(i, seekBar.getMax());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @SensorsDataInstrumented
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Hands the final position to the debounced seek, which also stops timer ticks from
            // pulling the thumb back.
            sendSeekEvent(seekBar.getProgress());
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }
    };


    private SeekBar.OnSeekBarChangeListener onSoundSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            Log.i(TAG, "onProgressChanged fromUser: " + b + ", p:" + i);
            // Ignores fromUser, so any progress change reported here, from a drag or set in code
            // by soundAdd, soundReduction or updateSoundBar, is written to the system volume.
            updateProgress(i);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @SensorsDataInstrumented
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }
    };


    /**
     * Cleared while a seek is pending so timer ticks do not overwrite the dragged position; set
     * again by the cover's updateSeekBar callback and by player events -99014 and -99015.
     */
    private boolean mTimerUpdateProgressEnable = true;
    /**
     * Time pattern for the current duration; a new data source resets it to null and the next
     * timer tick rebuilds it.
     */
    private String mTimeFormat;
    private int mBufferPercentage;

    public HmPopVideoV2(Activity activity, View v, FrameLayout rootView, HmEgretVideoPlayer hmEgretVideoPlayer) {
        Log.i(TAG, "HmPopVideo: 创建pop");
        initData(v, rootView, hmEgretVideoPlayer);
        // 调整高度
        mDefHeight = mDefHeight + mDefWidth * 365 / 4122 + DensityUtil.dip2px(20.0F);
        View mPopView = LayoutInflater.from(activity).inflate(R.layout.hm_dialog_float_video_layoutv2, null, false);
        // Created non-focusable, so the activity underneath keeps input focus.
        mPopupWindow = new PopupWindow(mPopView, mDefWidth, mDefHeight, false);
        mPopupWindow.setAnimationStyle(0);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(false);
        // A dismissal from the system reports and stops playback; dismissPop clears this listener
        // first so the message is not sent twice.
        mPopupWindow.setOnDismissListener(() -> {
            sendDismissMsg();
            onDestroy();
        });
        // 指定显示的位置 相对于原点进行偏移
        mPopupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, mMarginLeft, mMarginTop);
        mVideoView = mPopView.findViewById(R.id.exoVideo);
        mPopRoot = mPopView.findViewById(R.id.pop_root);
        mIvDismiss = mPopView.findViewById(R.id.iv_dismiss);
        mTvCurrentTime = mPopView.findViewById(R.id.tv_current_time);
        mIvStartPlay = mPopView.findViewById(R.id.iv_start_play);
        mSeekBar = mPopView.findViewById(R.id.seek_bar);
        mIvFullScreen = mPopView.findViewById(R.id.iv_full_screen);
        mIvTopBg = mPopView.findViewById(R.id.iv_video_bg);
        mLlBottom = mPopView.findViewById(R.id.ll_bottom);
        mIvSound = mPopView.findViewById(R.id.iv_sound);
        mSoundLayout = mPopView.findViewById(R.id.ll_sound_layout);
        mSbSound = mPopView.findViewById(R.id.sb_sound);
        mIvSoundAdd = mPopView.findViewById(R.id.iv_sound_add);
        mIvSoundReduction = mPopView.findViewById(R.id.iv_sound_reduction);
        // 进度条和音量条的监听
        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mSbSound.setOnSeekBarChangeListener(onSoundSeekBarChangeListener);
        mIvDismiss.setOnClickListener(view -> {
            dismissPop();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        mIvSoundAdd.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                soundAdd();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mIvSoundReduction.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                soundReduction();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // 初始化播放器
        initExoVideo(activity, hmEgretVideoPlayer);
        // 控制界面内容的显示
        initVideoControl(hmEgretVideoPlayer);
        // Without a cover registered under controller_cover, no timer ticks reach the bar and the
        // time label.
        if (null != mControllerCoverV2) {
            mControllerCoverV2.setProgressInfo(new DialogControllerCoverV2.IProgressInfo() {
                @Override
                public void onTimerUpdate(int currentPosition, int duration, int bufferPercentage) {
                    if (!mTimerUpdateProgressEnable) {
                        return;
                    }
                    // Recomputed when the duration differs from the bar's max, which
                    // setSeekProgress keeps equal to the last duration shown.
                    if (mTimeFormat == null || duration != mSeekBar.getMax()) {
                        mTimeFormat = TimeUtil.getFormat(duration);
                    }
                    mBufferPercentage = bufferPercentage;
                    updateUI(currentPosition, duration);
                }

                @Override
                public void updateCurrent(String current) {
                    if (mTvCurrentTime != null) {
                        mTvCurrentTime.setText(current);
                    }
                }

                @Override
                public void updateSeekBar(boolean enable) {
                    mTimerUpdateProgressEnable = enable;
                }
            });
        }
        // 播放或暂停
        mIvStartPlay.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Selected means the button currently offers play: a tap then resumes, or asks for
                // a replay when the view reports state 6, while an unselected tap pauses. The flag
                // is flipped here and also set by player events.
                boolean isSelected = mIvStartPlay.isSelected();
                if (isSelected) {
                    if (mVideoView.getState() == 6) {
                        mControllerCoverV2.requestReplay(null);
                    } else {
                        mControllerCoverV2.requestResume(null);
                    }
                } else {
                    mControllerCoverV2.requestPause(null);
                }
                mIvStartPlay.setSelected(!isSelected);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // 点击全屏
        mIvFullScreen.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                updateVideo(!isLandscape);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 显示声音seekbar
        mIvSound.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Opening re-reads the system volume first, so the bar matches changes made
                // outside this window.
                if (displaySoundBar) {
                    mSoundLayout.setVisibility(View.GONE);
                } else {
                    int p = 0;
                    if (mMaxVolume > 0) {
                        // The guard leaves p at 0 when the stream reports no volume steps.
                        // Otherwise it rounds up, e.g. 7 of 15 gives 47, so the bar maps back to 7.
                        p = (getVolume() * 100 + mMaxVolume - 1) / mMaxVolume;
                    }
                    mSbSound.setProgress(p);
                    Log.i(TAG, "onClick: " + HmPopVideoV2.this.volume);
                    Log.i(TAG, "onClick: " + p);
                    mSoundLayout.setVisibility(View.VISIBLE);
                }
                displaySoundBar = !displaySoundBar;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 初始化获取音频服务
        initAudioManager(activity);

        // Read after inflation and before updateVideo rewrites the margins, so these hold the
        // layout file's values.
        paddingTop = ((ConstraintLayout.LayoutParams) mVideoView.getLayoutParams()).topMargin;
        paddingLeft = ((ConstraintLayout.LayoutParams) mVideoView.getLayoutParams()).getMarginStart();
        paddingRight = ((ConstraintLayout.LayoutParams) mVideoView.getLayoutParams()).getMarginEnd();

        // 初始化页面默认状态
        updateVideo(isLandscape);
    }


    /**
     * Must run before any volume method, since getVolume, soundAdd and soundReduction call
     * audioManager without a null check.
     */
    private void initAudioManager(Context context) {
        // 本机多媒体音量
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Called for its side effects: it caches the current volume and sets the sound icon.
        getVolume();
    }


    /**
     * Maps the bar's 0 to 100 onto 0 to mMaxVolume by truncation, e.g. 56 with a maximum of 15
     * gives 8.4, so 8.
     */
    public void updateProgress(int progress) {
        // 设置音量大小，范围为0~streamMaxVolume
        int volume = (int) ((progress * 1.0f / 100) * mMaxVolume);
        if (volume > mMaxVolume) {
            volume = mMaxVolume;
        } else if (volume <= 0 && progress > 0) {
            volume = 1;
        } else if (volume < 0) {
            volume = 0;
        }
        if (null != audioManager) {
            // Flag 0 changes the volume without showing the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
        updateUIIvSound(volume);
    }

    /**
     * 初始化数据
     */
    private void initData(View v, FrameLayout rootView, HmEgretVideoPlayer mEgretVideoPlayer) {
        // 获取页面大小
        this.videoMessage = mEgretVideoPlayer;
        // Read once, so later changes to the root's size are not seen by full-screen mode.
        mScreenWidth = rootView.getWidth();
        mScreenHeight = rootView.getHeight();
        HmEgretVideoPlayer.EgretVideoPlayer data = mEgretVideoPlayer.getData();
        // The rect list needs at least four entries, used as pixel values for the window's
        // position and size.
        mMarginLeft = data.getRect().get(0);
        mMarginTop = data.getRect().get(1);
        mDefWidth = data.getRect().get(2);
        mDefHeight = data.getRect().get(3);
        if (v.getTag() != null) {
            // The tag must be an Integer, because the cast unboxes it.
            nodeId = (int) v.getTag();
        }

    }

    /**
     * 初始化视频控制
     */
    private void initVideoControl(HmEgretVideoPlayer mEgretVideoPlayer) {
        // 默认隐藏顶部背景和底部控制栏
        mIvTopBg.setVisibility(View.INVISIBLE);
        mLlBottom.setVisibility(View.INVISIBLE);
        mSoundLayout.setVisibility(View.INVISIBLE);
        // 默认隐藏关闭按钮
        mIvDismiss.setVisibility(View.INVISIBLE);
        if (null == mEgretVideoPlayer || mEgretVideoPlayer.getData() == null) return;
        // 0 全部隐藏，1 仅底部控制栏，2 顶部背景和底部控制栏，3 仅顶部背景
        int videoControl = mEgretVideoPlayer.getData().getVideoControl();
        switch (videoControl) {
            case 0:
                mIvTopBg.setVisibility(View.INVISIBLE);
                mLlBottom.setVisibility(View.INVISIBLE);
                mSoundLayout.setVisibility(View.INVISIBLE);
                mIvDismiss.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mIvTopBg.setVisibility(View.INVISIBLE);
                mLlBottom.setVisibility(View.VISIBLE);
                mSoundLayout.setVisibility(View.INVISIBLE);
                mIvDismiss.setVisibility(View.INVISIBLE);
                break;
            case 2:
                mIvTopBg.setVisibility(View.VISIBLE);
                mLlBottom.setVisibility(View.VISIBLE);
                mSoundLayout.setVisibility(View.INVISIBLE);
                mIvDismiss.setVisibility(View.INVISIBLE);
                break;
            case 3:
                mIvTopBg.setVisibility(View.VISIBLE);
                mLlBottom.setVisibility(View.INVISIBLE);
                mSoundLayout.setVisibility(View.INVISIBLE);
                mIvDismiss.setVisibility(View.INVISIBLE);

                break;
            default:

        }
    }

    private void initExoVideo(Activity activity, HmEgretVideoPlayer mEgretVideoPlayer) {
        // Player events go to onPlayerEvent and view events to onVideoViewEventHandler.
        mVideoView.setOnPlayerEventListener(this);
        // 视频界面事件
        mVideoView.setEventHandler(onVideoViewEventHandler);
        // The receiver group comes from a shared manager; the casts below assume it holds these
        // cover types under these keys.
        mReceiverGroup = ReceiverGroupManager.get().getReceiverGroupV2(activity);

        mReceiverGroup.getGroupValue().putBoolean("controller_top_enable", true);
        // gesture cover
        mGestureCover = (HmGestureCover) mReceiverGroup.getReceiver("gesture_cover");
        // controller cover
        mControllerCoverV2 = (DialogControllerCoverV2) mReceiverGroup.getReceiver("controller_cover");
        mVideoView.setReceiverGroup(mReceiverGroup);
        // fitMode 1 selects AspectRatio_FIT_PARENT; any other value selects
        // AspectRatio_FILL_PARENT.
        if (1 != videoMessage.getData().getFitMode()) {
            mVideoView.setAspectRatio(com.kk.taurus.playerbase.render.AspectRatio.AspectRatio_FILL_PARENT);
        } else {
            mVideoView.setAspectRatio(com.kk.taurus.playerbase.render.AspectRatio.AspectRatio_FIT_PARENT);
        }
        // Posted, so the data source is set and playback starts after the constructor finishes and
        // the view is attached.
        mVideoView.post(() -> {
            mVideoView.setVisibility(View.VISIBLE);
            com.kk.taurus.playerbase.entity.DataSource dataSource = new com.kk.taurus.playerbase.entity.DataSource(mEgretVideoPlayer.getData().getUrl());
            mVideoView.setDataSource(dataSource);
            mVideoView.start();
        });
    }

    /**
     * 发送关闭消息
     */
    private void sendDismissMsg() {
        // Without a listener the dismissal goes unreported. The message carries protocol 100129,
        // callType 3 and the video URL, serialized to JSON.
        if (null != mPopWindowListener) {
            HmBaseEgretMessage<HmEgretVideoProgress.VideoProgress> hmEgretVideoProgressHmBaseEgretMessage = new HmEgretVideoProgress();
            hmEgretVideoProgressHmBaseEgretMessage.setProtocol(100129);
            HmEgretVideoProgress.VideoProgress videoProgress = new HmEgretVideoProgress.VideoProgress();
            videoProgress.setCallType(3);
            videoProgress.setUrl(videoMessage.getData().getUrl());
            hmEgretVideoProgressHmBaseEgretMessage.setData(videoProgress);
            mPopWindowListener.dismiss(HmGsonUtils.beanToJson(hmEgretVideoProgressHmBaseEgretMessage));
        }
    }


    /**
     * Shared by drags and timer ticks; shows position and duration, each formatted with
     * mTimeFormat, separated by a slash.
     */
    private void updateUI(int position, int duration) {
        setSeekProgress(position, duration);
        String time = String.format("%s/%s", TimeUtil.getTime(mTimeFormat, position), TimeUtil.getTime(mTimeFormat, duration));
        if (mTvCurrentTime != null) {
            mTvCurrentTime.setText(time);
        }
    }

    /**
     * 更新icon显示
     */
    private void updateUIIvSound(int volume) {
        if (mIvSound != null) {
            if (volume <= 0) {
                mIvSound.setImageResource(R.mipmap.hm_ic_sound_off);
            } else {
                mIvSound.setImageResource(R.mipmap.ic_volume_up_white);
            }
        }
    }


    private final int MSG_CODE_DELAY_HIDDEN_CONTROLLER = 1001;
    /**
     * Main-looper handler; its shown use is debouncing seeks through mSeekEventRunnable.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CODE_DELAY_HIDDEN_CONTROLLER:
                    break;
            }
        }
    };

    /**
     * Leaves the player alone in states 6, 5, -2 and -1, which the log names complete or stopped;
     * otherwise it pauses when the view is in a playback state and stops it if not.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        Log.i(TAG, "onPause: pop");
        if (null == mVideoView) return;
        int state = mVideoView.getState();
        Log.i(TAG, "onPause: state:" + state);
        switch (state) {
            case 6:
            case 5:
            case -2:
            case -1:
                Log.i(TAG, "onPause: complete or stopped");
                break;
            default:
                if (mVideoView.isInPlaybackState()) {
                    mVideoView.pause();
                } else {
                    mVideoView.stop();
                }
        }
    }

    /**
     * Resumes only when the view is in a playback state and the user has not paused it; state 6 is
     * left as it is.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        Log.i(TAG, "onResume: pop恢复");

        if (null == mVideoView) return;
        int state = mVideoView.getState();
        switch (state) {
            case 6:
                break;
            default:
                if (!mVideoView.isInPlaybackState() || userPause) {
                    return;
                }
                mVideoView.resume();
        }
    }

    /**
     * Reached from the lifecycle, the window's dismiss listener, dismissPop and a non-looping
     * completion, so stopPlayback may run more than once.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        Log.i(TAG, "onDestroy: pop");
        if (null != mVideoView) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            // A new source clears the buffer percentage and time format and shows 0 on the bar.
            case -99001:
                // 数据源设置后重置进度
                mBufferPercentage = 0;
                mTimeFormat = null;
                updateUI(0, 0);
                com.kk.taurus.playerbase.entity.DataSource data = (com.kk.taurus.playerbase.entity.DataSource) bundle.getSerializable("serializable_data");
                break;
            case -99014:
                mTimerUpdateProgressEnable = true;
                break;
            case -99015:
                mTimerUpdateProgressEnable = true;
                if (null != mIvStartPlay) {
                    mIvStartPlay.setSelected(false);
                }
                break;

            case -99016: {
                // 播放完成
                mSeekBar.setProgress(0);
                // nodeId 1 replays from 0; otherwise the listener is told and playback stops,
                // while the window itself stays shown.
                mIvStartPlay.setSelected(true);
                if (nodeId == 1) {
                    mVideoView.rePlay(0);
                } else {
                    sendDismissMsg();
                    onDestroy();
                }
                break;
            }
            case -99031:
                // 播放状态变化
                int status = bundle.getInt("int_data");
                // Status 4 marks the button as offering play and 3 as offering pause, matching the
                // click handler's meaning of selected.
                if (status == 4) {
                    if (mIvStartPlay != null) {
                        mIvStartPlay.setSelected(true);
                    }
                } else if (status == 3) {
                    if (mIvStartPlay != null) {
                        mIvStartPlay.setSelected(false);
                    }
                }
                break;
        }
    }

    /**
     * Stops playback and reports, then dismisses with the listener removed, so onDismiss does not
     * report and stop a second time.
     */
    public void dismissPop() {
        Log.i(TAG, "dismissPop: ");
        onDestroy();
        sendDismissMsg();
        if (null != mPopupWindow) {
            mPopupWindow.setOnDismissListener(null);
            mPopupWindow.dismiss();
        }
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    /**
     * Floors the STREAM_MUSIC level at 0, caches it in volume and refreshes the icon.
     */
    public int getVolume() {
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (volume < 0) {
            volume = 0;
        }
        updateUIIvSound(volume);
        return volume;
    }

    /**
     * 设置 主进度条
     *
     * @param position 当前进度
     * @param max      最大进度
     */
    private void setSeekProgress(int position, int max) {
        // 主进度条
        mSeekBar.setMax(max);
        mSeekBar.setProgress(position);
        // 缓冲进度条
        setSecondProgress((int) (((mBufferPercentage * 1.0F) / 100) * max));
    }

    /**
     * 设置 次进度条
     *
     * @param progress 缓冲进度
     */
    private void setSecondProgress(int progress) {
        // 缓冲进度条
        mSeekBar.setSecondaryProgress(progress);
    }


    /**
     * set pop window listener
     */
    public void setPopWindowListener(IOnPopWindowListener listener) {
        mPopWindowListener = listener;
    }

    public interface IOnPopWindowListener {
        void dismiss(String eventData);
    }

    /**
     * Runs 300 ms after the last drag ends; -1 means there is no position to seek to.
     */
    private Runnable mSeekEventRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSeekProgress < 0) return;
            if (mControllerCoverV2 == null) return;
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_data", mSeekProgress);
            mControllerCoverV2.requestSeek(bundle);
        }
    };

    /**
     * -1 until the first drag ends; afterwards the last dragged position, in the bar's units,
     * which follow the duration.
     */
    private int mSeekProgress = -1;

    private void sendSeekEvent(int progress) {
        mTimerUpdateProgressEnable = false;
        mSeekProgress = progress;
        // Removing first keeps only the latest seek when drags end in quick succession.
        mHandler.removeCallbacks(mSeekEventRunnable);
        mHandler.postDelayed(mSeekEventRunnable, 300);
    }

    // 有关声音的条
    public void soundAdd() {
        // Converts the current volume to a truncated percent, adds 10 and caps it at 100: 7 of 15
        // is 46, so 56, which updateProgress maps back to 8.
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        double ratio = (volume * 1.0) / mMaxVolume;
        int percent = (int) (ratio * 100);
        // 10%
        if (percent < 100) {
            percent = percent + 10;
        }
        if (percent > 100) {
            percent = 100;
        }
        mSbSound.setProgress(percent);
    }

    public void soundReduction() {
        // Works like soundAdd in the other direction, floored at 0: 7 of 15 is 46, so 36, which
        // updateProgress maps to 5.
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        double ratio = (volume * 1.0) / mMaxVolume;
        int percent = (int) (ratio * 100);
        // 10%
        if (percent > 0) {
            percent = percent - 10;
        }
        if (percent < 0) {
            percent = 0;
        }
        mSbSound.setProgress(percent);
    }

    /**
     * 动态更新音量bar 0-100
     */
    public void updateSoundBar(int percent) {
        // Ignored while the bar is hidden; values above 100 are dropped, not clamped.
        if (null != mSbSound && mSbSound.getVisibility() == View.VISIBLE && percent <= 100) {
            mSbSound.setProgress(percent);
        }
    }

    /**
     * Landscape saves the current video size, fills the root with no margins and moves the window
     * to 0,0 on black; portrait restores the rect, the saved size and the original margins on a
     * transparent background.
     */
    private void updateVideo(boolean landscape) {
        if (mControllerCoverV2 != null) {
            mControllerCoverV2.setFull(landscape);
        }
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mVideoView.getLayoutParams();
        if (mSoundLayout != null && landscape) {
            mSoundLayout.setVisibility(View.GONE);
        }
        if (landscape) {
            // Read before lp is changed, so this is the portrait size to restore later.
            lastWidth = mVideoView.getWidth();
            lastHeight = mVideoView.getHeight();
            lp.width = mScreenWidth;
            lp.height = mScreenHeight;
            lp.setMargins(0, 0, 0, 0);
            mVideoView.setPadding(0, 0, 0, 0);
            // 设置横屏背景
            mPopupWindow.setAnimationStyle(0);
            mPopupWindow.update(0, 0, mScreenWidth, mScreenHeight);
            mPopRoot.setBackgroundColor(ContextCompat.getColor(mPopRoot.getContext(), R.color.color_black));
        } else {
            // 恢复竖屏背景
            mPopupWindow.setAnimationStyle(0);
            mPopupWindow.update(mMarginLeft, mMarginTop, mDefWidth, mDefHeight);
            lp.width = lastWidth;
            lp.height = lastHeight;
            lp.setMargins(paddingLeft, paddingTop, paddingRight, 0);
            mVideoView.setPadding(0, 0, 0, 0);
            // 透明背景
            mPopRoot.setBackgroundColor(ContextCompat.getColor(mPopRoot.getContext(), R.color.transparent));
        }
        mVideoView.setLayoutParams(lp);
        // Stored last, so callers toggling with !isLandscape see the mode just applied.
        isLandscape = landscape;
    }
}
