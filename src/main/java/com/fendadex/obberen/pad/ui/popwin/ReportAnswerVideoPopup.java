/*
 * Shows a video in a floating XToast window of 640x368 dp. The window loads a cover image and
 * clicks its own play button one second after construction, then reports playback start and finish
 * through ReportVideoCallback. Player events show or hide the play button and cover, and the
 * view's assist events either stop playback or switch between full screen and a small window. A
 * touch listener on the root and video views steps scaleIndex through playbackScales. The same
 * index sets the small-window size when full screen is left, so both paths share that state.
 * cancel removes the pending auto-play before it stops the player.
 */
package com.fendadex.obberen.pad.ui.popwin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hjq.xtoast.draggable.BaseDraggable;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.kk.taurus.playerbase.widget.BaseVideoView;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.ui.video.ControllerCover;
import com.fendadex.obberen.pad.ui.video.GestureCover;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import me.jessyan.autosize.utils.AutoSizeUtils;

public class ReportAnswerVideoPopup extends com.hjq.xtoast.XToast<ReportAnswerVideoPopup> implements View.OnClickListener {
    private Context context;
    private String videoUrl;
    private RelativeLayout rootLayout;
    private BaseVideoView videoView;
    private FrameLayout videoLayout;
    private ImageView playButton;
    private ImageView albumCover;
    private TextView flagView;
    private ImageView exitButton;
    ControllerCover controllerCover;
    private boolean isFullScreen;
    private GestureCover gestureCover;
    private ReportVideoCallback callback;
    /**
     * These are size factors for the window, not speeds: adjustScale and the full-screen exit
     * multiply the 640x368 dp base by the entry at scaleIndex, so index 0 gives 320x184 dp and
     * index 4 gives 960x552 dp.
     */
    private Float[] playbackScales = {0.5f, 0.8f, 1.0f, 1.2f, 1.5f};
    /**
     * Starts at 2, the 1.0 factor, which matches the size set in the constructor; adjustScale
     * keeps it within 0..4, the bounds of the array.
     */
    private int scaleIndex = 2;
    /**
     * True while the window is in full screen; only the -104 assist event flips it.
     */
    private boolean fullScreenActive;
    /**
     * Held in a field so cancel can remove the same instance that loadCoverImage posted.
     */
    private final Runnable autoPlayRunnable = this::clickPlayButton;

    public ReportAnswerVideoPopup setCallback(ReportVideoCallback callback) {
        this.callback = callback;
        return this;
    }

    public ReportAnswerVideoPopup(Activity activity, String videoUrl) {
        super(activity);
        // setView must run before initViews, which looks up its views in this layout.
        setView(R.layout.report_answer_window_video);
        this.context = activity;
        // The dp sizes are converted to pixels with the display density and truncated by the int
        // cast.
        setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 640, getContext().getResources().getDisplayMetrics()));
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 368, getContext().getResources().getDisplayMetrics()));
        this.videoUrl = videoUrl;
        initViews();
        loadCoverImage();
    }

    protected void loadCoverImage() {
        Glide.with(getContext())
                .load(R.drawable.icon_launch)
                .into(albumCover);
        // The auto-play runs one second later on the video view; if the popup is cancelled first,
        // cancel removes it so play is not clicked on a stopped player.
        videoView.postDelayed(autoPlayRunnable, 1000);
    }

    private void clickPlayButton(){
        // Going through callOnClick makes the auto-play take the same path as a tap in onClick,
        // including the paused check and the click tracking.
        findViewById(R.id.iv_play).callOnClick();
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initViews() {
        videoView = (BaseVideoView) findViewById(R.id.baseVideoView);
        playButton = findViewById(R.id.iv_play);
        albumCover = findViewById(R.id.iv_album);
        flagView = findViewById(R.id.tv_flag);
        exitButton = findViewById(R.id.iv_exitVideo);
        videoLayout = findViewById(R.id.cv_video_layout);
        rootLayout = findViewById(R.id.rl_root);
        exitButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        isFullScreen = false;
        //receiver and player
        ReceiverGroup receiverGroup = new ReceiverGroup(null);
        // The gesture cover is built from the controller cover's top and bottom containers, so the
        // controller must be created first.
        receiverGroup.addReceiver("controller_cover", controllerCover = new ControllerCover(getContext()));
        receiverGroup.addReceiver("gesture_cover", gestureCover = new GestureCover(getContext(),
                controllerCover.getTopContainer(), controllerCover.getBottomContainer()));
        // Always false here; the full-screen switch below keeps its own state in fullScreenActive
        // and does not update this group value.
        receiverGroup.getGroupValue().putBoolean("is_full_screen", isFullScreen);
        // The listener reports a previous and a current length; adjustScale only compares the two
        // and moves one step per report.
        BaseDraggable touchListener = new ScaleTouchListener(context, (previousLength, currentLength) -> {
            adjustScale(previousLength, currentLength);
        });
        touchListener.start(this);
        // The root layout and the video view share one listener, so touches on either resize the
        // window.
        rootLayout.setOnTouchListener(touchListener);
        videoView.setOnTouchListener(touchListener);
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
                        // Leaving full screen restores the size for the current scaleIndex, not
                        // the construction size. For example, index 3 gives 768x441.6 dp,
                        // truncated to whole pixels.
                        if (fullScreenActive) {
                            float factor = playbackScales[scaleIndex];
                            ReportAnswerVideoPopup.this.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 640 * factor, ReportAnswerVideoPopup.this.getContext().getResources().getDisplayMetrics()));
                            ReportAnswerVideoPopup.this.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 368 * factor, ReportAnswerVideoPopup.this.getContext().getResources().getDisplayMetrics()));
                            // go small window
                            fullScreenActive = false;
                        } else {
                            // Entering full screen leaves scaleIndex as it is, so leaving again
                            // returns to that scaled size.
                            ReportAnswerVideoPopup.this.setWidth(-1);
                            ReportAnswerVideoPopup.this.setHeight(-1);
                            // go full screen
                            fullScreenActive = true;
                        }
                        // The cast requires the video layout's parent to be a LinearLayout.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
                        if (fullScreenActive){
                            params.setMargins(0, 0,
                                    0, 0);
                            videoLayout.setPadding(0, 0,
                                    0, 0);
                        }else{
                            // In the small window the video sits 60 dp below the top with 10 dp
                            // padding on each side; full screen sets both to zero and hides the
                            // flag and exit views.
                            params.setMargins(0, AutoSizeUtils.dp2px(context, 60),
                                    0, 0);
                            videoLayout.setPadding(AutoSizeUtils.dp2px(context, 10), AutoSizeUtils.dp2px(context, 10),
                                    AutoSizeUtils.dp2px(context, 10), AutoSizeUtils.dp2px(context, 10));
                        }
                        videoLayout.setLayoutParams(params);
                        flagView.setVisibility(fullScreenActive ? View.GONE : View.VISIBLE);
                        exitButton.setVisibility(fullScreenActive ? View.GONE : View.VISIBLE);
                        // update pushes the changed width and height to the window that is already
                        // shown.
                        ReportAnswerVideoPopup.this.update();
                        break;
                }

            }
        });
        videoView.setOnPlayerEventListener(new com.kk.taurus.playerbase.event.OnPlayerEventListener() {
            @Override
            public void onPlayerEvent(int eventCode, Bundle bundle) {
                switch (eventCode) {
                    // onPlayFinish is called only here; the case then falls into -99007, so the
                    // play button is shown again.
                    case -99016:
                        if (callback != null) {
                            callback.onPlayFinish();
                        }
                        // fall through
                    case -99007:
                        playButton.setVisibility(View.VISIBLE);
                        break;
                    // These codes hide the play button and the cover without touching the
                    // callback; -99004 does the same after it calls onPlayStart.
                    case -99015:
                    case -99006:
                        playButton.setVisibility(View.GONE);
                        albumCover.setVisibility(View.GONE);
                        break;
                    case -99004:
                        if (callback != null) {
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
            // Playback is stopped before the superclass call, so the exit button, which calls cancel(),
            // stops the player first.
            videoView.removeCallbacks(autoPlayRunnable);
            videoView.stopPlayback();
        }
        super.cancel();
    }

    /**
     * Moves scaleIndex one step per call: up when the length grew, down otherwise, including equal
     * lengths. At either end it returns without resizing. For example, index 2 with a growing
     * length becomes 3, factor 1.2, which gives 768x441.6 dp.
     */
    private void adjustScale(double previousLength, double currentLength) {
        if (currentLength - previousLength > 0) {
            if (scaleIndex >= 4) {
                return;
            } else {
                scaleIndex++;
            }
        } else {
            if (scaleIndex <= 0) {
                return;
            } else {
                scaleIndex--;
            }
        }
        float factor = playbackScales[scaleIndex];
        setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 640 * factor, getContext().getResources().getDisplayMetrics()));
        setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 368 * factor, getContext().getResources().getDisplayMetrics()));
        update();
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
        // Every click, on either view, is reported once to the analytics helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * The owner sets this through setCallback; its calls are skipped while no callback is set.
     */
    public interface ReportVideoCallback {
        void onPlayStart();

        void onPlayFinish();
    }

}
