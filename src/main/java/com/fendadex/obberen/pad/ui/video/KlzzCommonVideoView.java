/*
 * A video view built on BaseVideoView that adds a tap-to-play cover, a set of playback covers,
 * full-screen toggling and handling of host activity lifecycle events. Inflation builds the
 * built-in cover (thumbnail plus play icon) unless a custom cover was set first. Each window
 * attach builds the receiver group, installs internal assist and player-event handlers, and adds a
 * headless lifecycle fragment. Callers' hooks (VideoViewEventListener, LifecycleEventHandle,
 * OnPlayerEventListener) are consulted or forwarded from inside those handlers. State shared
 * across them includes the remembered DataSource, the userPause flag and the full-screen flag with
 * the saved width and height.
 */
package com.fendadex.obberen.pad.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.StringUtils;
import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.IReceiver;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.kk.taurus.playerbase.widget.BaseVideoView;
import com.fendadex.common.aop.LogTag;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.broadcast.VolumeBroadcastReceiver;

public class KlzzCommonVideoView extends BaseVideoView {

    private ReceiverGroup mReceiverGroup;
    /**
     * Consulted first for assist events; returning true from handle skips the built-in handling of
     * that code.
     */
    private VideoViewEventListener mHandler;
    /**
     * Caller's listener, stored by the overridden setOnPlayerEventListener and called after the
     * internal player-event handling for every event.
     */
    private OnPlayerEventListener mOnPlayerEventListener;
    /**
     * Layout width and height saved by enterFullScreen and written back by exitFullScreen.
     */
    private int mWidth, mHeight;
    private boolean isFullScreen;
    private View mPlayCover;
    private ImageView mIvThumb;
    private View mIvPlay;
    private ControllerCover mVideoControllerCover;
    /**
     * Consulted first for lifecycle events; returning true skips the built-in pause, resume and
     * stop handling.
     */
    private LifecycleEventHandle mHandle;
    /**
     * Set to true by assist code -66001 and cleared by player events -99015, -99006 and -99004;
     * while true, ON_RESUME does not resume playback.
     */
    private boolean userPause;
    private GestureCover mGestureCover;
    private VolumeBroadcastReceiver mVolumeBroadcastReceiver;

    @Keep
    public KlzzCommonVideoView(Context context) {
        this(context, null);
    }

    @Keep
    public KlzzCommonVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Keep
    public KlzzCommonVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * identityHashCode makes the tag differ per view instance, so each view gets its own lifecycle
     * fragment in a shared FragmentManager.
     */
    private String mTag = "KlzzCommonVideoView" + System.identityHashCode(this);

    //添加生命周期监听
    private void addLifecycle() {
        Context context = getContext();
        if (context instanceof AppCompatActivity) {
            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            // A headless fragment tagged with this view's mTag carries the lifecycle observer; returning
            // when it exists keeps repeated attaches from adding a second observer. Only
            // AppCompatActivity contexts get lifecycle handling.
            Fragment f = fragmentManager.findFragmentByTag(mTag);
            if (f != null) {
                return;
            }
            Fragment fragment = new Fragment();
            // The observer calls the view's playback methods, so the fragment's lifecycle drives
            // this view for as long as the fragment stays added.
            fragment.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    boolean handled = false;
                    if (mHandle != null) {
                        handled = mHandle.handle(event);
                    }
                    if (!handled) {
                        switch (event) {
                            case ON_PAUSE:
                                // getState() equal to 6 skips both the pause and the resume
                                // handling.
                                if (getState() == 6) {
                                    return;
                                }
                                // Outside a playback state there is nothing to pause, so stop is
                                // called instead.
                                if (isInPlaybackState()) {
                                    KlzzCommonVideoView.this.pause();
                                } else {
                                    KlzzCommonVideoView.this.stop();
                                }
                                break;
                            case ON_RESUME:
                                if (getState() == 6) {
                                    return;
                                }
                                if (isInPlaybackState() && !userPause) {
                                    KlzzCommonVideoView.this.resume();
                                }
                                break;
                            case ON_DESTROY:
                                KlzzCommonVideoView.this.stopPlayback();
                                break;
                        }
                    }
                }
            });
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            beginTransaction.add(fragment, mTag);
            // Committed immediately so a later attach in the same frame finds the fragment by tag
            // and does not add a second one.
            beginTransaction.commitNowAllowingStateLoss();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The volume receiver is created and registered on each attach and released on detach.
        if ( mVolumeBroadcastReceiver == null ) {
            mVolumeBroadcastReceiver = new VolumeBroadcastReceiver();
            mVolumeBroadcastReceiver.register(getContext());
        }

        // A new group is built on each attach, so receivers added through addReceiver before this
        // point are not kept; addReceiver, setFullScreenVisible and getReceiverGroup need an
        // attach first.
        mReceiverGroup = new ReceiverGroup(null);
        mReceiverGroup.addReceiver("loading_cover", new LoadingCover(getContext()));//加载cover
        mVideoControllerCover = new ControllerCover(getContext());
        mReceiverGroup.addReceiver("controller_cover", mVideoControllerCover);//加载cover
        mReceiverGroup.getGroupValue().putBoolean("screen_switch_enable", true);//横竖屏切换是否启用
        // The gesture cover is given the controller cover's top and bottom containers, so the
        // controller cover has to be created before it.
        mGestureCover = new GestureCover(getContext(), mVideoControllerCover.getTopContainer(), mVideoControllerCover.getBottomContainer());
        mReceiverGroup.addReceiver("gesture_cover", mGestureCover);//加载手势干预cover
        // The group value receives the full-screen flag as it stands at attach time.
        mReceiverGroup.getGroupValue().putBoolean("is_full_screen", isFullScreen);

        mReceiverGroup.addReceiver("error_cover", new ErrorCover(getContext()));//加载错误cover
        setReceiverGroup(mReceiverGroup);
        // super is used because the view overrides no setEventHandler; the installed handler still
        // calls the base onAssistHandle before its own switch.
        super.setEventHandler(new OnVideoViewEventHandler() {
            @LogTag
            @Override
            public void onAssistHandle(BaseVideoView baseVideo, int eventCode, Bundle bundle) {
                super.onAssistHandle(baseVideo, eventCode, bundle);
                boolean handle = false;
                if (mHandler != null) {
                    handle = mHandler.handle(eventCode);
                }
                if (!handle) {
                    switch (eventCode) {
                        case -66001:
                            userPause = true;
                            break;
                        case -104:
                            // Code -104 toggles between enterFullScreen and exitFullScreen based
                            // on isFullScreen.
                            if (isFullScreen) {
                                exitFullScreen();
                            } else {
                                enterFullScreen();
                            }
                            break;
                        case -100:
                            // Code -100 first leaves full screen; only when not full screen does
                            // it forward to the activity's onBackPressed, and outside an
                            // AppCompatActivity it does nothing.
                            Context context = getContext();
                            if (context instanceof AppCompatActivity) {
                                if (isFullScreen) {
                                    exitFullScreen();
                                } else {
                                    ((AppCompatActivity) context).onBackPressed();
                                }
                            }
                            break;
                        case -111:
                            // Code -111 pauses and hides both icons of the built-in cover.
                            KlzzCommonVideoView.this.pause();
                            if (!mUseCustomerCover && mPlayCover != null) {
                                mIvPlay.setVisibility(View.GONE);
                                mIvThumb.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
            }
        });
        // super is required because this class overrides setOnPlayerEventListener to only store
        // the caller's listener; calling the override here would not register with the player.
        super.setOnPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlayerEvent(int eventCode, Bundle bundle) {
                switch (eventCode) {
                    case -99016:
                    case -99007:
                    case -99005:
                        // The null check on mPlayCover matters because with a custom cover mIvPlay
                        // and mIvThumb may never have been found.
                        if (!mUseCustomerCover && mPlayCover != null) {
                            mIvPlay.setVisibility(View.VISIBLE);
                        }
                        break;
                    case -99015:
                    case -99006:
                    case -99004:
                        userPause = false;
                        if (!mUseCustomerCover && mPlayCover != null) {
                            mIvPlay.setVisibility(View.GONE);
                            mIvThumb.setVisibility(View.GONE);
                        }
                        break;
                }
                if (mOnPlayerEventListener != null) {
                    mOnPlayerEventListener.onPlayerEvent(eventCode, bundle);
                }
            }
        });
        addLifecycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the receiver so the next attach can create and register a fresh one through the
        // null check.
        if ( mVolumeBroadcastReceiver != null ){
            mVolumeBroadcastReceiver.unregister(getContext());
            mVolumeBroadcastReceiver = null;
        }
    }

    /**
     * Set by setPlayCover; when true, the built-in cover views are neither inflated nor touched by
     * the visibility code.
     */
    private boolean mUseCustomerCover;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(Color.BLACK);
        isFullScreen = false;
        // setPlayCover must run before inflation finishes for the built-in cover to be skipped
        // entirely.
        if (!mUseCustomerCover) {
            mPlayCover = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_play, null);
            mIvThumb = mPlayCover.findViewById(R.id.iv_album);
            mIvPlay = mPlayCover.findViewById(R.id.iv_play);
            mIvPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When getState() returns 4 the click resumes; otherwise it restarts from the
                    // remembered data source, and with none remembered the click does nothing.
                    if (4 == getState()) {
                        //继续播放
                        KlzzCommonVideoView.this.resume();
                    } else if (mDataSource != null) {
                        //开始播放
                        KlzzCommonVideoView.this.setDataSource(mDataSource);
                        KlzzCommonVideoView.this.start();
                    }
                }
            });
            // Added after the render view, so the cover is drawn on top of the video.
            addView(mPlayCover);
        }
        setPlayCoverVisible(true);
        setAspectRatio(com.kk.taurus.playerbase.render.AspectRatio.AspectRatio_FIT_PARENT);
    }

    /**
     * Last source handed to setDataSource or preDataSource; start() and the play icon replay it.
     */
    private DataSource mDataSource;

    /**
     * 预设播放数据
     * @param source 数据
     */
    public void preDataSource(DataSource source) {
        // Only stored, not passed to the player; playback begins on the next start() or play-icon
        // click.
        mDataSource = source;
    }

    /**
     * 设置数据开始播放
     * @param source DataSource
     */
    public void start(DataSource source) {
        setDataSource(source);
        // super.start() is used so the overridden start() does not set the same source a second
        // time.
        super.start();
    }

    /**
     * 设置数据开始播放
     * @param url 视频地址
     */
    public void start(String url) {
        setDataSource(new DataSource(url));
        super.start();
    }

    @Override
    public void start() {
        // Re-applying the stored source before starting lets start() be called after
        // preDataSource, or after a stop, without the caller setting the source again.
        if (mDataSource != null) {
            setDataSource(mDataSource);
        }
        super.start();
    }

    /**
     * 设置数据源
     * @param source DataSource
     */
    @Override
    public void setDataSource(DataSource source) {
        // Recording the source here means every path that sets a source, including start(String),
        // updates what start() and the play icon will replay.
        mDataSource = source;
        super.setDataSource(mDataSource);
    }


    /**
     * 添加扩展receiver
     * @param key       key
     * @param receiver  receiver
     */
    public void addReceiver(String key, IReceiver receiver) {
        mReceiverGroup.addReceiver(key, receiver);
    }

    /**
     * 进入全屏
     */
    public void enterFullScreen() {
        isFullScreen = true;
        // Example: with layout params of 600 by 400, mWidth and mHeight become 600 and 400 and
        // both params become MATCH_PARENT; exitFullScreen later sets 600 by 400 again.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        mWidth = layoutParams.width;
        mHeight = layoutParams.height;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(layoutParams);
    }

    /**
     * 退出全屏
     */
    public void exitFullScreen() {
        // When enterFullScreen never ran, nothing is restored.
        if (isFullScreen) {
            isFullScreen = false;
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = mWidth;
            layoutParams.height = mHeight;
            setLayoutParams(layoutParams);
        }
    }

    /**
     * 是否全屏
     * @return true 全屏  false 非全屏
     */
    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * 设置回调监听
     * @param listener VideoViewEventListener
     */
    public void setVideoViewEventHandler(VideoViewEventListener listener) {
        mHandler = listener;
    }

    /**
     * player 生命周期监听
     * @param handle LifecycleEventHandle
     */
    public void setLifecycleEventHandle(LifecycleEventHandle handle) {
        mHandle = handle;
    }

    @Override
    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        // Only stored; the internal listener installed on attach forwards each player event to it
        // after its own handling.
        this.mOnPlayerEventListener = listener;
    }

    /**
     * 设置封面和播放按钮
     * @param visible  true:显示封面和播放图标 false:隐藏封面和播放图标
     */
    public void setPlayCoverVisible(boolean visible) {
        setPlayCoverVisible(visible, null);
    }

    /**
     * 设置封面和播放按钮
     * @param visible   true:显示封面和播放图标 false:隐藏封面和播放图标
     * @param url       封面地址
     */
    public void setPlayCoverVisible(boolean visible, @Nullable String url) {
        // With a custom cover the call changes nothing, url included.
        if (!mUseCustomerCover) {
            mIvPlay.setVisibility(visible ? View.VISIBLE : View.GONE);
            mIvThumb.setVisibility(visible ? View.VISIBLE : View.GONE);
            // The thumbnail is loaded only when StringUtils.isEmpty(url) is false.
            // R.drawable.icon_launch is used as the placeholder.
            if (!StringUtils.isEmpty(url)) {
                // Glide.with(mIvThumb) ties the load to the image view's lifecycle.
                com.bumptech.glide.Glide.with(mIvThumb).load(url)
                        .error(R.drawable.icon_launch)
                        .into(mIvThumb);
            }
        }
    }

    /**
     * 设置封面缩略图地址
     * @param thumbnail 缩略图地址
     */
    public void setPlayCoverThumbnail(String thumbnail) {
        // Unlike setPlayCoverVisible, there is no empty check and no error drawable, and it relies
        // on mIvThumb having been found during inflation.
        com.bumptech.glide.Glide.with(mIvThumb).load(thumbnail).into(mIvThumb);
    }

    /**
     * 设置播放器封面
     * @param view 封面布局
     */
    public void setPlayCover(View view) {
        // Replaces any existing cover, built-in or custom, so only one cover view is in the layout
        // at a time.
        if (mPlayCover != null) {
            removeView(mPlayCover);
        }
        mPlayCover = view;
        mUseCustomerCover = true;
        addView(mPlayCover);
    }

    /**
     * 显示/隐藏全屏切换按钮
     * @param visible  true:显示 false:隐藏
     */
    public void setFullScreenVisible(boolean visible) {
        // Updates both the shared group value and the controller cover directly, so the switch
        // state changes without waiting on a group value update.
        mReceiverGroup.getGroupValue().putBoolean("screen_switch_enable", visible);
        mVideoControllerCover.setScreenSwitchEnable(visible);
    }

    private SetReceiverGroupHandle mReceiverGroupHandle;

    @Override
    public void setReceiverGroup(IReceiverGroup receiverGroup) {
        if (mReceiverGroupHandle != null) {
            // The handler sees the group before the base class receives it, including the group
            // built on each attach.
            mReceiverGroupHandle.onSet(receiverGroup);
        }
        super.setReceiverGroup(receiverGroup);
    }

    public void setOnReceiverGroupHandle(SetReceiverGroupHandle handle) {
        mReceiverGroupHandle = handle;
    }

    @Keep
    public interface SetReceiverGroupHandle {
        void onSet(IReceiverGroup receiverGroup);
    }

    @Keep
    public interface LifecycleEventHandle {
        boolean handle(Lifecycle.Event event);
    }

    @Keep
    public interface VideoViewEventListener {

        /**
         * Returns true when the caller has handled eventCode and the view's own handling for that
         * code should be skipped.
         */
        boolean handle(int eventCode);
    }

    public ReceiverGroup getReceiverGroup() {
        return mReceiverGroup;
    }

}
