/*
 * Plays a video inside a layer placed over an anchor view. On each activate the layer restores the
 * completion callback and sizes and moves the frame onto the anchor. It then creates a fresh
 * player and puts its view into the frame in place of any earlier one. deactivate clears the
 * callback and destroys the player. Playback controls act only when a player exists. Pause,
 * resume, start and stop also need playback enabled, which setVideoVisible turns on and off. The
 * callback fires when the player reports completion.
 */
package com.fendadex.obberen.pad.ui.eyeprotect;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.ui.laya2.BaseLayer;
import com.fendadex.obberen.pad.ui.video.VideoPlayer;
import com.fendadex.obberen.pad.ui.video.VideoPlayerFactory;
import com.fendadex.obberen.pad.helper2.OrientationHelper;

public class VideoMaskView extends BaseLayer {

    private VideoPlayer player;
    private boolean playbackEnabled = true;
    private CompletionCallback finishCallback;
    /**
     * Kept so activate can restore finishCallback after deactivate has set it to null.
     */
    private final CompletionCallback initialFinishCallback;
    private RelativeLayout container;
    private View anchorView;
    private Activity activity;

    public VideoMaskView(Activity activity, View anchorView, CompletionCallback finishCallback) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.finishCallback = finishCallback;
        this.initialFinishCallback = finishCallback;
    }

    @Override
    public void activate() {
        super.activate();
        finishCallback = initialFinishCallback;

        // Place the video exactly over the anchor view
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);

        // The frame's layout params must be FrameLayout params, so its parent in the layout has to
        // be a FrameLayout; otherwise the cast throws.
        FrameLayout.LayoutParams l= (FrameLayout.LayoutParams) container.getLayoutParams();
        l.width = anchorView.getWidth();
        l.height = anchorView.getHeight();
        container.setLayoutParams(l);

        container.setX(location[0]+ OrientationHelper.getActivityRotationOffset(activity));
        container.setY(location[1]);

        // A new player is created on each activate; deactivate destroys the current one.
        player = VideoPlayerFactory.create(activity, VideoPlayerFactory.PlayerType.BASE_VIDEO_PLAYER);

        player.setListener(new VideoPlayer.OnStateChangeListener() {
            @Override
            public void onStateChanged(VideoPlayer.State state) {
                // Only the COMPLETED state is acted on; other state changes are ignored.
                if(state == VideoPlayer.State.COMPLETED){
                    if(finishCallback != null){
                        finishCallback.onFinish();
                    }
                }
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // With MATCH_PARENT and alignment to all four parent edges, the player view fills the
        // frame.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Drops the view of any earlier player before adding the new one.
        container.removeAllViews();
        container.addView(player.getView(), params);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Cleared so a completion after deactivate is not reported. It is restored on the next
        // activate.
        finishCallback = null;
        if(player != null){
            player.destroyPlayer();
        }
    }

    @Override
    protected View createView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_mask_video, null);
        container = contentView.findViewById(R.id.rl_content);
        return contentView;
    }

    /**
     * 暂停播放视频
     */
    public void pausePlayback() {
        LogUtil.logInfo("live_video", "pause");
        if (player != null&&playbackEnabled) {
            player.pausePlay();
        }
    }

    /**
     * 继续播放视频
     */
    public void resumePlayback() {
        LogUtil.logInfo("live_video", "resume");
        if (player != null&&playbackEnabled) {
            player.resumePlay();
        }
    }

    /**
     * 重新设置视频资源
     *
     * @param videoUri:视频地址
     */
    public void setVideoUri(Uri videoUri) {
        // videoUri must be non-null, since its path is logged before the player check. This call
        // is not gated by the visibility flag.
        LogUtil.logInfo("live_video", "setVideoUri->videoUri:" + videoUri.getPath());
        if (player != null) {
            player.setVideoPath(videoUri);
        }
    }

    /**
     * 开始播放视频
     *
     * @param time:播放位置
     */
    public void startPlayback(int time) {
        LogUtil.logInfo("live_video", "start->time:" + time);
        if (player != null&&playbackEnabled) {
            // A negative time skips the seek, so startPlayback(-1) starts from the player's
            // current position; 0 or more seeks first.
            if (time >= 0) {
                player.seekTo(time);
            }
            player.startPlay();
        }
    }

    /**
     * 停止播放视频
     */
    public void stopPlayback() {
        LogUtil.logInfo("live_video", "stop");
        if (player != null&&playbackEnabled) {
            player.stopPlay();
        }
    }

    /**
     * 视频显示/隐藏
     *
     * @param isShow:是否显示
     */
    public void setVideoVisible(boolean isShow) {
        LogUtil.logInfo("live_video", "videoShowOrHide->isShow:" + isShow);
        // The flag is stored even when no player exists, so later pause, resume, start and stop
        // calls stay blocked until it is set true again.
        this.playbackEnabled = isShow;
        if (container != null && player != null) {
            if (!isShow) {
                // Hiding stops playback; showing only makes the frame visible and does not restart
                // it.
                player.stopPlay();
            }
            container.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public interface CompletionCallback {
        void onFinish();
    }
}
