/*
 * Shows course videos in one app-wide overlay: a RelativeLayout container added directly to the
 * activity's WindowManager, placed at the window position and size of an anchor view. attach must
 * run first; it creates the container and layout params and adds the container hidden. showVideo
 * makes the container visible, builds a fresh player from VideoPlayerFactory, and adds a
 * VideoControlBar only when the player's view is a VideoView. Playback methods forward to the
 * player and keep the controller's playing flag in step, and updateLayout keeps the overlay on the
 * anchor. hideVideo stops and hides but keeps the window, removeVideoView and release take it
 * down, and syncResume saves and restores progress around leaving.
 */
package com.fendadex.obberen.pad.coursevideo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.aop.LogTag;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.ui.activity.live.VideoControlBar;
import com.fendadex.obberen.pad.ui.video.VideoPlayer;
import com.fendadex.obberen.pad.ui.video.VideoPlayerFactory;
import com.fendadex.obberen.pad.helper2.OrientationHelper;

import java.io.File;

/**
 * 默认使用windowManager直接添加videoView到窗口上的方案。
 */
public class CourseVideoViewInstance {
    private Activity activity;
    private RelativeLayout container;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View anchorView;
    private VideoControlBar controller;
    private VideoPlayer player;
    /**
     * Uri string of the video on screen; showVideo ignores a repeat of it. reset clears it to "",
     * but only when a player exists.
     */
    private String currentUrl = "";
    /**
     * Set by showVideo and cleared by reset and release; COMPLETED calls onCompleted, and the
     * close and skip buttons call onClose.
     */
    private OnVideoCompletion completionListener;
    public interface OnVideoCompletion {
        void onCompleted();
        void onClose();
    }

    /**
     * Acts only when both windowManager and container exist. The controller is released and the
     * children removed before the container leaves the window. A failing removeView is printed and
     * ignored so that reset and player teardown still run. Nulling layoutParams makes showVideo
     * return early until attach runs again.
     */
    private synchronized void removeVideoView() {
        if (windowManager != null && container != null) {
            if (controller != null) {
                controller.release();
                controller = null;
            }
            container.removeAllViews();
            try {
                windowManager.removeView(container);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            reset();
            if (player != null) {
                player.destroyPlayer();
            }
            layoutParams = null;
        }
    }

    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * lazily and thread-safely through class initialization.
     */
    private static class SingletonHolder {
        private static CourseVideoViewInstance instance = new CourseVideoViewInstance();
    }

    public static CourseVideoViewInstance getInstance() {
        return CourseVideoViewInstance.SingletonHolder.instance;
    }

    /**
     * Clears resumeOnShow, takes the overlay out of the window, then drops every reference
     * including the activity, so attach is needed before the next showVideo.
     */
    public void release() {
        resumeOnShow = false;

        removeVideoView();
        if (player != null) {
            player.destroyPlayer();
            container = null;
        }
        container = null;
        windowManager = null;
        layoutParams = null;
        player = null;
        anchorView = null;
        activity = null;
        completionListener = null;
    }

    /**
     * Returns 0 when no player has been created yet or after release.
     */
    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    /**
     * Stops playback through reset, drops the controller and the player view, and sets the
     * container GONE while leaving it in the window with its layoutParams. A later showVideo can
     * therefore reuse the window without another attach.
     */
    public void hideVideo() {
        reset();
        if (controller != null) {
            controller.release();
            controller = null;
        }
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }

        if (player != null) {
            player.destroyPlayer();
        }
    }

    public void attach(Activity activity, View view) {
        this.activity = activity;
        anchorView = view;
        container = new RelativeLayout(view.getContext());
        int[] position = new int[2];
        // Window coordinates combined with START|TOP gravity put the overlay's top-left corner on
        // the anchor's top-left corner.
        anchorView.getLocationInWindow(position);

        if (windowManager == null) {
            windowManager = activity.getWindowManager();
        }
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = position[0];
        layoutParams.y = position[1];
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.alpha = 1.0f;
        // The overlay takes no touches or focus, so input reaches the window below it; showVideo
        // clears NOT_TOUCHABLE only when a visible control bar needs taps.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 不在刘海区域内布局
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
        // Size is copied from the anchor now, which is 0 by 0 if the anchor has not been laid out
        // yet; showVideo and updateLayout copy it again later.
        layoutParams.width = anchorView.getWidth();
        layoutParams.height = anchorView.getHeight();
        windowManager.addView(container, layoutParams);
        // Added hidden; showVideo makes the container visible.
        container.setVisibility(View.GONE);
    }

    public void attach(Fragment fragment, View view) {
        // The fragment must be attached to an activity, because attach uses that activity's
        // WindowManager when none is cached yet.
        attach(fragment.getActivity(), view);
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public void seekNext() {
        if (!StringUtils.isEmpty(currentUrl) && controller != null) {
            // syncResume(false) runs first so that any saved progress is back in the controller
            // before getProgress is read.
            syncResume(false);
            // 如果是播放状态，则跳到进度条指定位置并播放，否则跳到进度条位置加一处
            if (controller.playing) {
                player.seekTo(controller.getProgress());
                player.startPlay();

                if (controller != null) {
                    controller.setPlaying(true);
                }
            } else {
                // When paused, the seek goes one past the bar's progress without starting
                // playback; for example, progress 40 seeks to 41.
                player.seekTo(controller.getProgress() + 1);
            }
        }
    }

    public void pause() {
        if (player != null) {
            // Saved before pausing, while controller.playing is still true, so syncResume records
            // the position and arms resumeOnShow.
            syncResume(true);

            player.pausePlay();
            if (controller != null) {
                controller.setPlaying(false);
            }
        }
    }

    public void play() {
        if (player != null) {
            player.startPlay();
            if (controller != null) {
                controller.setPlaying(true);
            }
        }
    }

    public void updateLayout() {
        // Runs only for a visible container that is attached to the window, since updateViewLayout
        // needs a view that the WindowManager holds.
        if (anchorView != null
                && container != null &&container.getVisibility()== View.VISIBLE &&

            windowManager != null && container.isAttachedToWindow()) {
            // 根据顶部view的位置来调整
            int[] position = new int[2];
            anchorView.getLocationInWindow(position);
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            // Adds OrientationHelper's rotation offset to x, as showVideo does, so both compute
            // the same position.
            layoutParams.x = position[0] + OrientationHelper.getRotationOffset(windowManager);
            layoutParams.y = position[1];
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.alpha = 1.0f;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.width = anchorView.getWidth();
            layoutParams.height = anchorView.getHeight();
            windowManager.updateViewLayout(container, layoutParams);
        }
    }

    public void resume() {
        if (player != null) {
            player.resumePlay();
            if (controller != null) {
                controller.setPlaying(true);
            }
        }
    }

    /**
     * Index 0 installs a replay button that seeks to 0 and starts playback; any other index passes
     * a null listener.
     */
    public void setTitleButton(String text, int index) {
        if (controller != null) {
            controller.setAgainButton(text, index == 0 ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekTo(0);
                }
            } : null);
        }
    }

    public void setLeftButton(int index) {
        if (controller != null) {
            controller.setCloseListener(index == 0 ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onClose is called before hideVideo because hideVideo's reset sets
                    // completionListener to null.
                    if (completionListener != null) {
                        completionListener.onClose();
                    }
                    hideVideo();
                }
            } : null);
        }
    }

    public void setResumeOnShow(boolean resumeOnShow) {
        this.resumeOnShow = resumeOnShow;
    }

    public void setBackButton(int index) {
        if (controller != null) {
            controller.setSkipListener(index == 0 ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onClose is called before hideVideo because hideVideo's reset sets
                    // completionListener to null.
                    if (completionListener != null) {
                        completionListener.onClose();
                    }
                    hideVideo();
                }
            } : null);
        }
    }

    /**
     * Armed by syncResume(true) while playing and consumed by the next syncResume(false); release
     * clears it.
     */
    public boolean resumeOnShow = false;
    public int savedPosition = 0;

    @LogTag
    public void showVideo(int playerType, Uri uri, boolean isStart, boolean isControlBarUsed, OnVideoCompletion completion) {
        // Re-showing the same Uri is a no-op. A null layoutParams means attach was never called or
        // the view has been removed.
        if (currentUrl.equals(uri.toString())) {
            return;
        }
        if (layoutParams == null) {
            return;
        }

        // The storage, permission and file checks only log a message; playback setup goes on
        // either way.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LogUtil.logNativeVerbose("showVideo#sd卡不可用!");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Utils.getApp().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                LogUtil.logNativeVerbose("无外部存储读取权限");
            }
        }
        if (uri.getPath() != null && !new File(uri.getPath()).exists()) {
            LogUtil.logNativeVerbose("video path !exists ->"+uri.toString());
        }

        // The listener and URL are stored before the view is built so that completion callbacks
        // from the new player can reach them.
        currentUrl = uri.toString();
        completionListener = completion;
        container.setVisibility(View.VISIBLE);

        int[] position = new int[2];
        anchorView.getLocationInWindow(position);
        // Position and size are read again because the anchor may have moved or been laid out
        // since attach.
        layoutParams.x = position[0] + OrientationHelper.getRotationOffset(windowManager);
        layoutParams.y = position[1];
        layoutParams.width = anchorView.getWidth();
        layoutParams.height = anchorView.getHeight();
        windowManager.updateViewLayout(container, layoutParams);

        // Any previous controller and player are torn down first, so only the new player fills the
        // container.
        if (controller != null) {
            controller.release();
            controller = null;
        }
        if (player != null) {
            player.destroyPlayer();
        }
        // 这里根据配置获取播放器类型
        player = VideoPlayerFactory.create(activity, KLConfigs.getVideoPlayerType());
        player.setListener(new VideoPlayer.OnStateChangeListener() {
            @Override
            public void onStateChanged(VideoPlayer.State state) {
                // On COMPLETED the replay button is shown first, then the caller is notified.
                if (state == VideoPlayer.State.COMPLETED) {
                    if (controller != null) {
                        controller.showAgainButton();
                    }
                    if (completionListener != null) {
                        completionListener.onCompleted();
                    }
                }
            }
        });

        // MATCH_PARENT together with all four parent-align rules makes the player view fill the
        // container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        container.removeAllViews();
        container.addView(player.getView(), params);
        // Only VideoView-based players get a controller. With other players, controller stays
        // null, so seekNext and the button setters do nothing.
        if (player.getView() instanceof VideoView) {
            if (isControlBarUsed) {
                // With a visible control bar, NOT_TOUCHABLE is dropped so the bar can receive
                // taps; the window stays not focusable.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                windowManager.updateViewLayout(container, layoutParams);
            }

            controller = new VideoControlBar(anchorView.getContext(), (VideoView) player.getView(), isControlBarUsed);
            container.addView(controller.getControlBar(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            // The controller exists in both cases; when the bar is not used it is only hidden, so
            // progress tracking and setPlaying still work.
            if (isControlBarUsed) {
                controller.getControlBar().setVisibility(View.VISIBLE);
            } else {
                controller.getControlBar().setVisibility(View.GONE);
            }
        }

        // The source is set after the views are in place; with isStart false the video is loaded
        // but does not start.
        player.setVideoPath(uri);
        player.getView().requestFocus();
        if (isStart) {
            player.startPlay();
            if (controller != null) {
                controller.setPlaying(true);
            }
        }
        container.invalidate();
    }

    public void playVideo(Uri uri, boolean isStart, boolean isControlBarUsed, OnVideoCompletion completion) {
        // Always passes 0 as the player type.
        showVideo(0, uri, isStart, isControlBarUsed, completion);
    }

    public void seekTo(int secs) {
        if (player != null) {
            // A negative value skips the seek but still starts playback, so seekTo(-1) continues
            // from the current position.
            if (secs >= 0) {
                player.seekTo(secs);
            }
            player.startPlay();
            if (controller != null) {
                controller.setPlaying(true);
            }
        }
    }

    public void reset() {
        // Acts only when a player exists. Clearing currentUrl lets the same Uri be shown again,
        // and dropping the listener stops callbacks from reaching the old caller.
        if (player != null) {
            currentUrl = "";
            completionListener = null;
            player.stopPlay();
            if (controller != null) {
                controller.setPlaying(false);
            }
        }
    }

    /**
     * Leaving while playing stores the player position and arms resumeOnShow; returning with
     * resumeOnShow marks the controller as playing, restores that progress and clears resumeOnShow,
     * so only the return right after that leave restores savedPosition.
     */
    public void syncResume(boolean isLeaving) {
        // The restore branch runs before the save branch, so a return marks the controller as
        // playing. Example: leaving while playing at 12000 stores savedPosition 12000 and sets
        // resumeOnShow. The next syncResume(false) puts 12000 back on the bar and clears the flag.
        if (controller != null) {
            if (!isLeaving && resumeOnShow) {
                resumeOnShow = false;
                controller.playing = true;
                controller.setProgress(savedPosition);
            }
            if (controller.playing && isLeaving) {
                resumeOnShow = true;
                savedPosition = player.getCurrentPosition();
                controller.setProgress(savedPosition);
            }
        }
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private CourseVideoViewInstance() {
    }
}
