/*
 * Plays a video in a draggable XToast window that starts at 640x368 dp, shows a cover image and
 * clicks its own play button one second after construction. Player events show or hide the play
 * button and cover, and report start and finish through VideoPopupCallback. The -104 assist event
 * enters full screen at offset 0,0. Leaving full screen returns to the saved offset and to either
 * the custom size or 800x450 dp. Dragging can be turned off through the constructor or
 * setTouchEnabled. cancel removes the pending auto-play before it stops the player.
 */
package com.fendadex.obberen.pad.ui.popwin;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hjq.xtoast.draggable.BaseDraggable;
import com.hjq.xtoast.draggable.MovingDraggable;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.kk.taurus.playerbase.widget.BaseVideoView;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.ui.video.ControllerCover;
import com.fendadex.obberen.pad.ui.video.GestureCover;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VideoPopup  extends com.hjq.xtoast.XToast<VideoPopup> implements View.OnClickListener {
    private String videoUrl;
    BaseVideoView videoView;
    ImageView playButton;
    ImageView albumCover;
    ControllerCover controllerCover;
    private boolean isFullScreen;
    private GestureCover gestureCover;
    private VideoPopupCallback callback;
    /**
     * The window offset saved on entering full screen and applied again on leaving it.
     */
    private int savedX = 0;
    private int savedY = 0;
    /**
     * True while in full screen; only the -104 assist event flips it.
     */
    private boolean windowExpanded;
    /**
     * Zero means no custom size; the full-screen exit uses these only when both are nonzero.
     */
    private int customWidth = 0;
    private int customHeight = 0;
    private boolean touchEnabled;
    private boolean readyToPlay;
    /**
     * Kept so cancel can remove the pending auto-play; autoPlay assigns it from the constructor.
     */
    private Runnable autoPlayRunnable;

    public VideoPopup setCallback(VideoPopupCallback callback) {
        this.callback = callback;
        return this;
    }

    public VideoPopup(Activity activity, String videoUrl) {
        // Dragging is on by default.
        this(activity, videoUrl, true);
    }

    public VideoPopup(Activity activity, String videoUrl, boolean touchEnabled) {
        super(activity);
        setView(R.layout.window_video);
        setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 640, getContext().getResources().getDisplayMetrics()));
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 368, getContext().getResources().getDisplayMetrics()));
        addWindowFlags(8);
        this.videoUrl = videoUrl;
        this.touchEnabled = touchEnabled;
        // initViews needs the layout from setView, and autoPlay needs the views that initViews
        // finds.
        initViews();
        autoPlay();
    }

    /**
     * Sets the window size in pixels at once and keeps it for the full-screen exit. For example,
     * setCustomSize(1000, 0) resizes now, but leaving full screen uses 800x450 dp because one
     * value is zero.
     */
    public VideoPopup setCustomSize(int width, int height){
        customWidth = width;
        customHeight = height;
        setWidth(width);
        setHeight(height);
        return this;
    }

    protected void autoPlay() {
        Glide.with(getContext())
                .load(R.drawable.icon_launch)
                .into(albumCover);
        videoView.postDelayed(autoPlayRunnable = new Runnable() {
            @Override
            public void run() {
                // Clicking through the view reuses onClick, so the auto-play goes through the
                // paused check and is tracked like a tap.
                findViewById(R.id.iv_play).callOnClick();
            }
        }, 1000);
    }

    protected void initViews() {
        videoView = (BaseVideoView) findViewById(R.id.baseVideoView);
        playButton = findViewById(R.id.iv_play);
        albumCover = findViewById(R.id.iv_album);
        playButton.setOnClickListener(this);
        findViewById(R.id.iv_exitVideo).setOnClickListener(this);
        isFullScreen = false;
        //receiver and player
        ReceiverGroup receiverGroup = new ReceiverGroup(null);
        receiverGroup.addReceiver("controller_cover", controllerCover = new ControllerCover(getContext()));
        receiverGroup.addReceiver("gesture_cover", gestureCover = new GestureCover(getContext(),
                controllerCover.getTopContainer(), controllerCover.getBottomContainer()));
        // Always false here; the full-screen switch keeps its state in windowExpanded instead.
        receiverGroup.getGroupValue().putBoolean("is_full_screen", isFullScreen);
        // Runs after videoView has been found, so the null check in setTouchEnabled passes here.
        setTouchEnabled(touchEnabled);
//播放控制操作
        videoView.setReceiverGroup(receiverGroup);
        //事件分发
        videoView.setEventHandler(new com.kk.taurus.playerbase.assist.OnVideoViewEventHandler() {
            @Override
            public void onAssistHandle(BaseVideoView assist, int eventCode, Bundle bundle) {
                super.onAssistHandle(assist, eventCode, bundle);
                switch (eventCode) {
                    case -111://停止播放
                        videoView.stop();
                        break;
                    case -104://切换全屏
                        if (windowExpanded) {
                            // Leaving full screen uses the custom size only if both sides are
                            // nonzero; otherwise it uses 800x450 dp, which is larger than the
                            // 640x368 dp set in the constructor.
                            if (customWidth != 0 && customHeight != 0){
                                VideoPopup.this.setWidth(customWidth);
                                VideoPopup.this.setHeight(customHeight);
                            }else{
                                VideoPopup.this.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 800, VideoPopup.this.getContext().getResources().getDisplayMetrics()));
                                VideoPopup.this.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 450, VideoPopup.this.getContext().getResources().getDisplayMetrics()));
                            }
                            // Puts the window back at the offset saved on entry.
                            VideoPopup.this.setXOffset(savedX);
                            VideoPopup.this.setYOffset(savedY);
                            // go small window
                            windowExpanded = false;
                        } else {
                            VideoPopup.this.setWidth(-1);
                            VideoPopup.this.setHeight(-1);
                            WindowManager.LayoutParams params = VideoPopup.this.getWindowParams();
                            // Read before setXOffset(0) and setYOffset(0) below, so the saved values are the
                            // position from before full screen.
                            savedX = params.x;
                            savedY = params.y;
                            // go full screen
                            VideoPopup.this.setXOffset(0);
                            VideoPopup.this.setYOffset(0);
                            windowExpanded = true;
                        }
                        // Pushes the new size and offsets to the window that is already shown.
                        VideoPopup.this.update();
                        break;
                    case -66001:
                        readyToPlay = true;
                        break;
                }

            }
        });
        videoView.setOnPlayerEventListener(new com.kk.taurus.playerbase.event.OnPlayerEventListener() {
            @Override
            public void onPlayerEvent(int eventCode, Bundle bundle) {
                switch (eventCode) {
                    // Calls onPlayFinish and then falls into -99007, so the play button shows
                    // again.
                    case -99016:
                        if (callback != null){
                            callback.onPlayFinish();
                        }
                        // fall through
                    case -99007:
                        playButton.setVisibility(View.VISIBLE);
                        break;
                    case -99015:
                    case -99006:
                        playButton.setVisibility(View.GONE);
                        albumCover.setVisibility(View.GONE);
                        break;
                    // onPlayStart is called only here; the play button and cover are then hidden
                    // as for -99015 and -99006.
                    case -99004:
                        if (callback != null){
                            callback.onPlayStart();
                        }
                        playButton.setVisibility(View.GONE);
                        albumCover.setVisibility(View.GONE);
                        break;
                    case -99005:
                        playButton.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * When touchEnabled is true, each call attaches a new MovingDraggable to the video view; when
     * it is false, the touch listener is removed. Before videoView is set, the call changes
     * nothing.
     */
    public VideoPopup setTouchEnabled(boolean touchEnabled){
        if (videoView != null){
            if (touchEnabled) {
                BaseDraggable touchListener = new MovingDraggable();
                touchListener.start(this);
                videoView.setOnTouchListener(touchListener);
            }else{
                videoView.setOnTouchListener(null);
            }
        }
        return this;
    }

    public void resumeVideo() {
        if (videoView != null) {
            videoView.resume();
        }
    }

    public void pauseVideo() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void cancel() {
        if (videoView != null) {
            // Removing the posted click first keeps a pending auto-play from starting playback
            // after cancel; the player is stopped before super.cancel runs.
            videoView.removeCallbacks(autoPlayRunnable);
            videoView.stopPlayback();
        }
        super.cancel();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_play) {
            // 4: paused
            if (4 == videoView.getState()) {
                videoView.resume();
            } else {
                // Any other state, including after playback has finished, sets a fresh data source
                // from videoUrl and starts from the beginning.
                com.kk.taurus.playerbase.entity.DataSource dataSource = new
                        com.kk.taurus.playerbase.entity.DataSource(videoUrl);
                videoView.setDataSource(dataSource);
                videoView.start();
            }
        }else if (viewId == R.id.iv_exitVideo){
            cancel();
        }
        // Each click, on either view, is reported once to the analytics helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * The owner sets this through setCallback; its calls are skipped while no callback is set.
     */
    public interface VideoPopupCallback {
        void onPlayStart();

        void onPlayFinish();
    }
}
