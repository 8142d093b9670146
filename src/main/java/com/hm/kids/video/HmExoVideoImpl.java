/*
 * Wraps a playerbase BaseVideoView behind IVideoBridge, turning commands that carry
 * HmEgretVideoPlayer messages into view calls for position, visibility, volume and playback. The
 * constructor registers this object as the view's event listener and event handler, installs a
 * receiver group from ReceiverGroupManager, and subscribes to the controller cover's timer ticks.
 * Player events come back through onPlayerEvent, which reports completion as JSON with protocol
 * 100129 and callType 3 to the IEgretMessageCallback and then forwards each event to the two
 * optional listeners. onTimerUpdate sends progress messages with callType 2 while the video is
 * active. start plays whatever source setDataSource last set, and no message leaves this class
 * until setMessageCallback has been called.
 */
package com.hm.kids.video;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.hm.kids.bean.HmBaseEgretMessage;
import com.hm.kids.bean.HmCourseLinkEnterQuitEvent;
import com.hm.kids.bean.HmEgretVideoPlayer;
import com.hm.kids.bean.HmEgretVideoProgress;
import com.hm.kids.egret.IEgretMessageCallback;
import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.HmLog;
import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.kk.taurus.playerbase.widget.BaseVideoView;

import java.io.File;
import java.util.List;

/**
 * 封装 {@link com.kk.taurus.playerbase.widget.BaseVideoView}
 */
public class HmExoVideoImpl extends OnVideoViewEventHandler
        implements IVideoBridge, OnPlayerEventListener, ControllerCover.IOnTimerCallBack {
    private static final String TAG = "->>HmExoVideoImpl";

    /**
     * Serializes the progress messages in onTimerUpdate. Completion messages use HmGsonUtils
     * instead.
     */
    private Gson mGson = new Gson();


    /**
     * Taken from the receiver group under "gesture_cover". When it is absent, changeVolume does
     * nothing and getVideoVolume returns 0.
     */
    private HmGestureCover mGestureCover;
    /**
     * Set to true in onAssistHandle on event code -66001.
     */
    private boolean userPause;

    /**
     * Receives every player event after onPlayerEvent has handled it.
     */
    public interface MyOnPlayerEventListener extends OnPlayerEventListener {
        /**
         * 播放事件
         *
         * @param bundle kv信息
         */
        @Override
        void onPlayerEvent(int eventCode, Bundle bundle);

    }

    /**
     * Same forwarding as MyOnPlayerEventListener, but it also passes the source instance, so one
     * listener can serve several players.
     */
    public interface GodPlayerEventListener {
        /**
         * 增加播放器参数
         * 播放事件
         *
         * @param hmExoVideo 事件来源播放器
         * @param bundle kv信息
         */
        void onPlayerEvent(HmExoVideoImpl hmExoVideo,int eventCode, Bundle bundle);

    }

    private MyOnPlayerEventListener myPlayerEventListener;
    private GodPlayerEventListener godPlayerEventListener;

    @Override
    public void setMyPlayerEventListener(MyOnPlayerEventListener myPlayerEventListener) {
        this.myPlayerEventListener = myPlayerEventListener;
    }
    public void setGodPlayerEventListener(GodPlayerEventListener godPlayerEventListener) {
        this.godPlayerEventListener = godPlayerEventListener;
    }

    private BaseVideoView mVideoView;


    /**
     * mVideoView is assigned before the null check. With a null context the view is kept but never
     * wired: it gets no listener, handler or receiver group, and mGestureCover stays null.
     */
    public HmExoVideoImpl(Context context, BaseVideoView videoView) {

        mVideoView = videoView;

        if (context == null || mVideoView == null) { return; }

        mVideoView.setAspectRatio(AspectRatio.AspectRatio_FIT_PARENT);
        //设置事件回调
        mVideoView.setOnPlayerEventListener(this);
        //设置事件处理
        mVideoView.setEventHandler(this);

        // The controller cover in this group drives onTimerUpdate through setOnTimerCallBack.
        ReceiverGroup group = ReceiverGroupManager.get().getReceiverGroup(context);

        ControllerCover controllerCover = (ControllerCover) group.getReceiver("controller_cover");
        if (controllerCover != null) {
            controllerCover.setOnTimerCallBack(this);
        }
        //开启 顶部容器通过发送事件
        group.getGroupValue().putBoolean("controller_top_enable", true);
        mVideoView.setReceiverGroup(group);
        mGestureCover = (HmGestureCover) group.getReceiver("gesture_cover");

    }

    /**
     * Runs the parent handling first, then adds a stop for code -111 and records the user pause
     * for code -66001.
     */
    @Override
    public void onAssistHandle(BaseVideoView player, int eventCode, Bundle bundle) {
        super.onAssistHandle(player, eventCode, bundle);

        HmLog.i(TAG, "onAssistHandle: " + eventCode);

        switch (eventCode) {
            case -111:
                mVideoView.stop();
                break;
            case -66001:
                userPause = true;
                break;
        }
    }

    /**
     * videoRect holds x, y, width and height in that order. For example, [100, 50, 640, 360] gives
     * a 640x360 view with a left margin of 100 and a top margin of 50. Any list whose size is not
     * 4 is ignored. The layout change is posted to the view's thread, and the cast requires the
     * view's parent to be a FrameLayout.
     */
    @Override
    public void changeVideoSize(List<Integer> videoRect, HmEgretVideoPlayer videoMessage) {
        if (videoRect == null) { return; }

        HmLog.i(TAG, "changeVideoSize: 视频位置信息 " + videoRect.toString());

        if (videoRect.size() != 4) { return; }

        if (mVideoView != null) {
            mVideoView.post(() -> {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
                params.width = videoRect.get(2);
                params.height = videoRect.get(3);
                params.leftMargin = videoRect.get(0);
                params.topMargin = videoRect.get(1);

                mVideoView.setLayoutParams(params);


                // A fitMode of 1 scales the video to fit inside the view. Any other value uses
                // FILL_PARENT to fill it.
                if (1 != videoMessage.getData().getFitMode()) {
                    mVideoView.setAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
                } else {
                    mVideoView.setAspectRatio(AspectRatio.AspectRatio_FIT_PARENT);
                }
                mVideoView.setVisibility(View.VISIBLE);
            });
        }
    }

    @Override
    public void changeVolume(float volume) {
        if (mGestureCover != null) {
            HmLog.i(TAG, "changeVolume: 修改音量 " + volume);
            mGestureCover.setVolume(volume);
        }
    }

    @Override
    public int getState() {
        return mVideoView.getState();
    }

    /**
     * Applies the same value to both channels and ignores videoMessage.
     */
    @Override
    public void setVolume(float left, HmEgretVideoPlayer videoMessage) {
        if (mVideoView != null) {
            mVideoView.setVolume(left, left);
        }
    }


    /**
     * True from start until stop or release, and pause leaves it unchanged. onTimerUpdate sends
     * progress only while it is true.
     */
    private boolean mVideoActive = false;
    public boolean isVideoActive() {
        return mVideoActive;
    }

    /**
     * 开始播放并显示
     */
    @Override
    public void start(HmEgretVideoPlayer position) {
        start(0, position);
    }

    @Override
    public void rePlay(int position) {
        if (mVideoView != null) {
            mVideoView.rePlay(position);
        }
    }

    @Override
    public void start(int msec, HmEgretVideoPlayer videoMessage) {
        if (mVideoView != null) {
            mVideoActive = true;
            mVideoView.start(msec);
            mVideoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public float getVideoVolume() {
        if (mGestureCover != null) {
            return mGestureCover.getVolume();
        } else {
            return 0;
        }
    }

    /**
     * Clears the active flag even when the view is null, then stops the video and hides it with
     * GONE.
     */
    @Override
    public void stop(HmEgretVideoPlayer videoMessage) {
        mVideoActive = false;
        if (mVideoView != null) {
            HmLog.i("视频停止，gone");
            mVideoView.stop();
            mVideoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void stopPlayback() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    /**
     * Stops playback and clears the active flag but leaves visibility unchanged.
     */
    @Override
    public void release(HmEgretVideoPlayer videoMessage) {
        mVideoActive = false;
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    public void hideVideo(HmEgretVideoPlayer videoMessage) {
        if (mVideoView != null) {
            mVideoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void pause(HmEgretVideoPlayer videoMessage) {
        if (mVideoView == null) { return; }
        int state = mVideoView.getState();
        // 6: 播放完成
        if (state == 6) {
            HmLog.i("pause 视频播放完成 return");
            return;
        }
        // Outside a playback state, pause is not applicable, so the view is stopped instead.
        if (!mVideoView.isInPlaybackState()) {
            HmLog.i("视频stop");
            mVideoView.stop();
        } else {
            HmLog.i("视频pause");
            mVideoView.pause();
        }
    }

    /**
     * Resumes only in a playback state. A completed video (state 6) stays as it is.
     */
    @Override
    public void resume(HmEgretVideoPlayer videoMessage) {
        if (mVideoView == null) { return; }
        int state = mVideoView.getState();
        if (state == 6) {
            return;
        }
        if (mVideoView.isInPlaybackState()) {
            HmLog.i("视频resume");
            mVideoView.resume();
        }
    }

    @Override
    public void seekTo(int msec, HmEgretVideoPlayer videoMessage) {
        if (mVideoView != null) {
            mVideoView.seekTo(msec);
        }
    }

    @Override
    public boolean isInPlaybackState() {
        if (mVideoView != null) {
            return mVideoView.isInPlaybackState();
        }
        return false;
    }

    @Override
    public void setEventHandler(OnVideoViewEventHandler eventHandler) {
        if (mVideoView != null) {
            mVideoView.setEventHandler(eventHandler);
        }
    }

    @Override
    public void setReceiverGroup(ReceiverGroup receiverGroup) {
        if (mVideoView != null) {
            mVideoView.setReceiverGroup(receiverGroup);
        }
    }

    /**
     * URL from the last setDataSource call, which may be empty. onTimerUpdate reports it in
     * progress messages.
     */
    private String mVideoUrl;
    /**
     * 设置播放url
     *
     * @param videoMessage 视频协议
     */
    @Override
    public void setDataSource(HmEgretVideoPlayer videoMessage) {
        if (mVideoView != null && videoMessage.getData() != null) {
            mVideoUrl = videoMessage.getData().getUrl();
            HmLog.i(TAG, "videoUrl: " + mVideoUrl);
            if (TextUtils.isEmpty(mVideoUrl)) { return; }

            //本地mp4
            if (mVideoUrl.contains("file://")) {
                String realLocalUrl = mVideoUrl.replace("file://", "");
                HmLog.i(TAG, "本地mp4 setDataSource: " + realLocalUrl);

                File file = new File(realLocalUrl);
                if (file.exists()) {
                    com.kk.taurus.playerbase.entity.DataSource data = new com.kk.taurus.playerbase.entity.DataSource(realLocalUrl);
                    data.setTitle("");
                    mVideoView.setDataSource(data);
                } else { // 文件不存在
                    Log.e("file>>", "file not found");
                }
            } else { // 远程mp4
                com.kk.taurus.playerbase.entity.DataSource data = new com.kk.taurus.playerbase.entity.DataSource(mVideoUrl);
                data.setTitle("");
                mVideoView.setDataSource(data);
            }

            this.videoMessage = videoMessage;
        }
    }

    /**
     * 视频铺满全屏
     *
     */
    @Override
    public void videoSizeFullScreen() {
        if (mVideoView != null) {
            mVideoView.post(() -> {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.leftMargin = 0;
                params.topMargin = 0;

                mVideoView.setLayoutParams(params);
            });
        }

    }



    /**
     * Message from the last setDataSource call that got past the empty-URL check. The completion
     * report reads its URL from here, not from mVideoUrl.
     */
    private HmEgretVideoPlayer videoMessage;
    /**
     * 播放事件回调
     *
     * @param eventCode
     * @param bundle
     */
    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {

        switch (eventCode) {
            case -99052:
                HmLog.e(TAG, "视频播放发生错误：PLAYER_EVENT_ON_PROVIDER_DATA_ERROR");
                break;
            case -99028:
                HmLog.e(TAG, "视频播放发生错误：PLAYER_EVENT_ON_TIMED_TEXT_ERROR");
                break;
            case -99007:
                HmLog.i(TAG, "onPlayerEvent: 停止");
                break;
            case -99005:
                HmLog.i(TAG, "onPlayerEvent: 暂停视频");
                break;
            case -99016: //播放完成 这里需要发出回调
                HmLog.i(TAG, "onPlayerEvent: 视频正常播放完成");
                if (mEgretMessageHandler != null && videoMessage != null) {
                    HmBaseEgretMessage<HmEgretVideoProgress.VideoProgress> message = new HmEgretVideoProgress();
                    message.setProtocol(100129);
                    HmEgretVideoProgress.VideoProgress data = new HmEgretVideoProgress.VideoProgress();
                    data.setCallType(3); //播放完成
                    data.setUrl(videoMessage.getData().getUrl());
                    message.setData(data);
                    mEgretMessageHandler.egretMessage(HmGsonUtils.beanToJson(message));
                }
                // 通知机构课程外链结束
                HmCourseLinkEnterQuitEvent.quitLink();
                break;
            case -99017: // 视频尺寸变化
                // The new dimensions are read from the bundle keys int_arg1 and int_arg2 and only
                // logged.
                int width = bundle.getInt("int_arg1");
                int height = bundle.getInt("int_arg2");
                HmLog.i(TAG, "onPlayerEvent w: " + width);
                HmLog.i(TAG, "onPlayerEvent h: " + height);

                break;
        }

        if (myPlayerEventListener != null) {
            myPlayerEventListener.onPlayerEvent(eventCode, bundle);
        }
        if (godPlayerEventListener != null) {
            godPlayerEventListener.onPlayerEvent(this, eventCode, bundle);
        }
    }

    private boolean mSendDuration = false;
    /**
     * 根据播放状态 派发当前播放进度
     *  @param currentTime
     * @param duration
     */
    @Override
    public void onTimerUpdate(int currentTime, int duration) {
        if (mVideoView == null) { return; }
        switch (mVideoView.getState()) {
            case -2:
                HmLog.i("end");
                break;
            case -1:
                HmLog.i("error");
                break;
            case 4:
                HmLog.i("paused");
                break;
            case 5:
                HmLog.i("stopped");
                return;
            case 6:
                HmLog.i("complete");
                break;
            default:
                if (mEgretMessageHandler != null && isVideoActive()) {
                    HmBaseEgretMessage<HmEgretVideoProgress.VideoProgress> message = null;
                    message = new HmEgretVideoProgress();
                    message.setProtocol(100129);
                    HmEgretVideoProgress.VideoProgress data = new HmEgretVideoProgress.VideoProgress();
                    data.setCurrentTime(currentTime);
                    HmLog.d("视频,2进度更新");
                    data.setCallType(2);
                    data.setDuration(duration);
                    data.setUrl(mVideoUrl);
                    message.setData(data);
                    mEgretMessageHandler.egretMessage(mGson.toJson(message));
                }
                break;
        }
    }


    /**
     * Receives the outgoing JSON messages. While it is null, both completion and progress reports
     * are skipped.
     */
    private IEgretMessageCallback mEgretMessageHandler;
    public void setMessageCallback(IEgretMessageCallback mEgretMessageHandler) {
        this.mEgretMessageHandler = mEgretMessageHandler;
    }


}
