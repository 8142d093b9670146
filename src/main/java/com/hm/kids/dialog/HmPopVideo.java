/*
 * Plays a video in a full-screen transparent PopupWindow over the given layout, with the player
 * placed at the rectangle carried in the HmEgretVideoPlayer data. The constructor shows the popup
 * at once and attaches a controller receiver group only when the data's video control value is
 * non-zero. It defers sizing and the start of playback to a post() on the video view. Assist
 * events toggle between the saved rectangle and the full popup, stop playback or mark a user
 * pause, and lifecycle callbacks pause and resume the player. A completion event sends a JSON
 * progress message to the callback, and both dismissal paths call stopPlayback.
 */
package com.hm.kids.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.hm.kids.R;
import com.hm.kids.bean.HmEgretVideoPlayer;
import com.hm.kids.bean.HmEgretVideoProgress;
import com.hm.kids.egret.IEgretMessageCallback;
import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.HmLog;
import com.hm.kids.video.HmGestureCover;
import com.hm.kids.video.ReceiverGroupManager;
import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.kk.taurus.playerbase.widget.BaseVideoView;

public class HmPopVideo implements LifecycleObserver, OnPlayerEventListener {

    private ReceiverGroup mReceiverGroup;
    private BaseVideoView mVideoView;
    private HmEgretVideoPlayer videoMessage;
    private static final String TAG = "HmPopVideo";
    private final PopupWindow mPopupWindow;

    /**
     * The saved rectangle, filled in by the posted task; updateVideo restores it when leaving the
     * full layout.
     */
    private int mDefHeight;
    private int mDefWidth;
    private int mMarginLeft;
    private int mMarginTop;
    /**
     * Host layout size read in the constructor; it is 0 if that layout has not been laid out yet,
     * which would give the gesture cover a 0 by 0 area in the full layout.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Starts false, so the first toggle event switches to the full layout.
     */
    private boolean isLandscape;
    private HmGestureCover mGestureCover;
    private boolean userPause;
    private IEgretMessageCallback mEgretMessageHandler;

    public HmPopVideo(Activity activity, FrameLayout layout, HmEgretVideoPlayer videoMessage) {
        this.videoMessage = videoMessage;
        mScreenWidth = layout.getWidth();
        mScreenHeight = layout.getHeight();

        HmEgretVideoPlayer.EgretVideoPlayer data = videoMessage.getData();
        View inflate = LayoutInflater.from(activity).inflate(R.layout.hm_dialog_float_video_layout, null, false);
        // The fourth argument makes the popup focusable, and MATCH_PARENT on both sides makes it
        // cover the whole window.
        mPopupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // With video control 0 the popup takes no touches and no controller is attached below.
        mPopupWindow.setTouchable(videoMessage.getData().getVideoControl() != 0);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.showAtLocation(layout, Gravity.TOP, 0, 0);
        // Any dismissal, including one made from outside through getPopupWindow, stops playback
        // through onDestroy.
        mPopupWindow.setOnDismissListener(mOnDismissListener);

        //播放器
        mVideoView = inflate.findViewById(R.id.exoVideo);
        mVideoView.setOnPlayerEventListener(this);
        mVideoView.setEventHandler(onVideoViewEventHandler);

        //配置控制器
        if (videoMessage.getData().getVideoControl() != 0) {
            // The receiver group and gesture cover are assigned only here, so mGestureCover stays
            // null when control is 0 and the later null checks skip the gesture updates.
            mReceiverGroup = ReceiverGroupManager.get().getDialogReceiverGroup(activity);
            mReceiverGroup.getGroupValue().putBoolean("controller_top_enable", true);
            mGestureCover = (HmGestureCover) mReceiverGroup.getReceiver("gesture_cover");
            mVideoView.setReceiverGroup(mReceiverGroup);
        }
        //适配填充模式
        if (1 == this.videoMessage.getData().getFitMode()) {
            mVideoView.setAspectRatio(AspectRatio.AspectRatio_FIT_PARENT);
        } else {
            mVideoView.setAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
        }
        // Posted so it runs after the view is attached and getLayoutParams returns the
        // RelativeLayout params from the inflated layout; playback starts only here.
        mVideoView.post(() -> {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
            // Rect entries 0 to 3 become left margin, top margin, width and height, truncated to
            // int. For example, [12.8, 40, 640, 360] gives a 640 by 360 view at left 12 and top
            // 40.
            mMarginLeft = (int) data.getRect().get(0);
            mMarginTop = (int) data.getRect().get(1);
            mDefWidth = (int) data.getRect().get(2);
            mDefHeight = (int) data.getRect().get(3);
            layoutParams.width = mDefWidth;
            layoutParams.leftMargin = mMarginLeft;
            layoutParams.topMargin = mMarginTop;
            layoutParams.height = mDefHeight;

            //更新手势layout尺寸
            if (null != mGestureCover) {
                mGestureCover.updateRectInfo(layoutParams.width, layoutParams.height);
            }

            mVideoView.setLayoutParams(layoutParams);
            mVideoView.setVisibility(View.VISIBLE);
            DataSource bundle = new DataSource(data.getUrl());
            mVideoView.setDataSource(bundle);
            mVideoView.start();
        });


    }

    private OnVideoViewEventHandler onVideoViewEventHandler = new OnVideoViewEventHandler() {

        @Override
        public void requestRetry(BaseVideoView videoView, Bundle args) {

        }

        @Override
        public void onAssistHandle(BaseVideoView videoView, int eventCode, Bundle bundle) {
            super.onAssistHandle(videoView, eventCode, bundle);
            // Codes not listed get only the superclass handling.
            switch (eventCode) {
                case -104:
                    // Each event flips the layout: with isLandscape false the view fills the
                    // popup, and the next event restores the rectangle.
                    updateVideo(!isLandscape);
                    break;
                case -111:
                    // Only stops the player; the popup stays open.
                    mVideoView.stop();
                    break;
                case -66001:
                    // onResume checks this flag, and onPause clears it if playback is running again.
                    // While it is set, resuming the activity no longer restarts playback by itself.
                    userPause = true;
                    break;
            }
        }
    };

    private PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            onDestroy();
        }
    };


    /**
     * The full branch uses the host size from the constructor for the gesture area. The other
     * branch reuses the rectangle saved by the posted task, so running it before that task gives a
     * 0 by 0 view.
     */
    private void updateVideo(boolean landscape) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        if (landscape) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.setMargins(0, 0, 0, 0);
            //更新手势layout尺寸
            if (null != mGestureCover) {
                mGestureCover.updateRectInfo(mScreenWidth, mScreenHeight);
            }
        } else {
            layoutParams.width = mDefWidth;
            layoutParams.height = mDefHeight;
            layoutParams.topMargin = mMarginTop;
            layoutParams.leftMargin = mMarginLeft;
            //更新手势layout尺寸
            if (null != mGestureCover) {
                mGestureCover.updateRectInfo(mDefWidth, mDefHeight);
            }
        }
        mVideoView.setLayoutParams(layoutParams);
        // Stored last so the next toggle event takes the opposite branch.
        this.isLandscape = landscape;
    }

    /**
     * Stops playback directly, then clears the dismiss listener before dismissing so onDestroy is
     * not run a second time.
     */
    public void dismissPop() {
        onDestroy();
        if (null != mPopupWindow) {
            mPopupWindow.setOnDismissListener(null);
            mPopupWindow.dismiss();
        }
    }

    /**
     * Never null after construction, since the field is final and set in the constructor.
     */
    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        if (null == mVideoView) {
            return;
        }
        // State 6 returns early in both onResume and onPause, so neither touches the player.
        if (mVideoView.getState() == 6) { //播放完成
            return;
        }
        // A player in playback state resumes where it was unless the user paused it; any other
        // state replays from position 0.
        if (mVideoView.isInPlaybackState()) { //处于播放状态
            if (!userPause) {
                mVideoView.resume(); //恢复播放
            }

        } else {
            mVideoView.rePlay(0);  //重播
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        if (null == mVideoView) {
            return;
        }
        if (mVideoView.getState() == 6) {
            return;
        }
        if (mVideoView.isInPlaybackState()) {
            // pause() runs whether or not the video was playing, but the flag is cleared only when
            // it was playing.
            if (mVideoView.isPlaying()) {
                userPause = false;
            }
            mVideoView.pause();
        } else {
            // Outside playback state the player is stopped, so the next onResume replays it from
            // 0.
            mVideoView.stop();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        if (null != mVideoView) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            // Only this code is handled. If a callback and the video data are present, a progress
            // message with protocol 100129, call type 3 and the source URL is turned into JSON and
            // passed to the callback; with no callback set, nothing is sent.
            case -99016:
                HmLog.i(TAG, "onPlayerEvent: 视频正常播放完成");
                if (null != mEgretMessageHandler && null != videoMessage) {
                    HmEgretVideoProgress playerMessage = new HmEgretVideoProgress();
                    playerMessage.setProtocol(100129);
                    HmEgretVideoProgress.VideoProgress data1 = new HmEgretVideoProgress.VideoProgress();
                    data1.setCallType(3);
                    data1.setUrl(videoMessage.getData().getUrl());
                    playerMessage.setData(data1);
                    mEgretMessageHandler.egretMessage(HmGsonUtils.beanToJson(playerMessage));
                }
                break;
        }
    }

    /**
     * Can be set at any time after construction, because it is read only when the completion event
     * arrives.
     */
    public void setMessageCallback(IEgretMessageCallback messageHandler) {
        this.mEgretMessageHandler = messageHandler;
    }
}
