// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): a FrameLayout that plays a
// DataSource with android.widget.VideoView (MediaPlayer), lays the group's covers over it, sends them
// the player events, timer ticks and touch gestures, and hands their requests to the event handler.
package com.kk.taurus.playerbase.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.OnTimerUpdateListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiver;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.kk.taurus.playerbase.render.IRender;
import com.kk.taurus.playerbase.touch.OnTouchGestureListener;

import java.util.IdentityHashMap;
import java.util.Map;

public class BaseVideoView extends FrameLayout implements PlayerStateGetter {
    public static final int STATE_END = -2, STATE_ERROR = -1, STATE_IDLE = 0, STATE_INITIALIZED = 1,
            STATE_PREPARED = 2, STATE_STARTED = 3, STATE_PAUSED = 4, STATE_STOPPED = 5, STATE_PLAYBACK_COMPLETE = 6;

    private final VideoView videoView;
    private final FrameLayout coverContainer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;
    private final Map<View, Integer> coverLevels = new IdentityHashMap<>();
    private MediaPlayer mediaPlayer;
    private DataSource dataSource;
    private boolean sourceLoaded, renderStarted, buffering;
    private int state = STATE_IDLE, videoWidth, videoHeight;
    private float volumeLeft = 1f, volumeRight = 1f;
    private AspectRatio aspectRatio = AspectRatio.AspectRatio_FIT_PARENT;
    private IReceiverGroup receiverGroup;
    private OnVideoViewEventHandler eventHandler;
    private OnPlayerEventListener onPlayerEventListener;
    private OnErrorEventListener onErrorEventListener;

    private final Runnable timer = new Runnable() {
        @Override public void run() {
            if (state != STATE_STARTED) return;
            int pos = getCurrentPosition(), duration = getDuration(), buffer = getBufferPercentage();
            forEachReceiver(r -> { if (r instanceof OnTimerUpdateListener) ((OnTimerUpdateListener) r).onTimerUpdate(pos, duration, buffer); });
            Bundle b = BundlePool.obtain();
            b.putInt("int_arg1", pos);
            b.putInt("int_arg2", duration);
            b.putInt("int_arg3", buffer);
            dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_TIMER_UPDATE, b);
            handler.postDelayed(this, 1000);
        }
    };

    private final IReceiverGroup.OnReceiverGroupChangeListener groupChangeListener = new IReceiverGroup.OnReceiverGroupChangeListener() {
        @Override public void onReceiverAdd(String key, IReceiver receiver) { attachReceiver(receiver); }
        @Override public void onReceiverRemove(String key, IReceiver receiver) { detachReceiver(receiver); }
    };

    public BaseVideoView(Context context) { this(context, null); }

    public BaseVideoView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        coverContainer = new FrameLayout(context);
        addView(coverContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(this::onPrepared);
        videoView.setOnCompletionListener(mp -> {
            updateState(STATE_PLAYBACK_COMPLETE);
            dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE, null);
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            updateState(STATE_ERROR);
            Bundle b = BundlePool.obtain();
            b.putInt("int_arg1", what);
            b.putInt("int_arg2", extra);
            forEachReceiver(r -> r.onErrorEvent(OnErrorEventListener.ERROR_EVENT_COMMON, b));
            if (onErrorEventListener != null) onErrorEventListener.onErrorEvent(OnErrorEventListener.ERROR_EVENT_COMMON, b);
            return true;
        });
        videoView.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) { buffering = true; dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_START, null); }
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) { buffering = false; dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING_END, null); }
            else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) onRenderStart();
            return false;
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) { forEachGesture(g -> g.onDown(e)); return true; }
            @Override public boolean onSingleTapUp(MotionEvent e) { forEachGesture(g -> g.onSingleTapUp(e)); return true; }
            @Override public boolean onDoubleTap(MotionEvent e) { forEachGesture(g -> g.onDoubleTap(e)); return true; }
            @Override public void onLongPress(MotionEvent e) { forEachGesture(g -> g.onLongPress(e)); }
            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) { forEachGesture(g -> g.onScroll(e1, e2, dx, dy)); return true; }
        });
    }

    private void onPrepared(MediaPlayer mp) {
        mediaPlayer = mp;
        mp.setVolume(volumeLeft, volumeRight);
        mp.setOnSeekCompleteListener(p -> dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE, null));
        mp.setOnVideoSizeChangedListener((p, w, h) -> onVideoSize(w, h));
        if (state == STATE_INITIALIZED) updateState(STATE_PREPARED);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED, null);
        onVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
        if (state == STATE_STARTED) onRenderStart();
    }

    private void onRenderStart() {
        if (renderStarted) return;
        renderStarted = true;
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START, null);
    }

    private void onVideoSize(int w, int h) {
        if (w <= 0 || h <= 0 || (w == videoWidth && h == videoHeight)) return;
        videoWidth = w;
        videoHeight = h;
        Bundle b = BundlePool.obtain();
        b.putInt("int_arg1", w);
        b.putInt("int_arg2", h);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_SIZE_CHANGE, b);
        applyAspectRatio();
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        loadSource();
        Bundle b = BundlePool.obtain();
        b.putSerializable("serializable_data", dataSource);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET, b);
    }

    private void loadSource() {
        mediaPlayer = null;
        renderStarted = false;
        sourceLoaded = dataSource != null && dataSource.getData() != null;
        if (sourceLoaded) videoView.setVideoPath(dataSource.getData());
        updateState(sourceLoaded ? STATE_INITIALIZED : STATE_IDLE);
    }

    public void start() {
        if (dataSource == null) return;
        if (!sourceLoaded) loadSource();
        videoView.start();
        updateState(STATE_STARTED);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_START, null);
        if (mediaPlayer != null) onRenderStart();
        startTimer();
    }

    public void start(int msc) {
        start();
        if (msc > 0) seekTo(msc);
    }

    public void rePlay(int msc) {
        if (dataSource == null) return;
        sourceLoaded = false;
        start(msc);
    }

    public void pause() {
        if (state != STATE_STARTED && state != STATE_PREPARED) return;
        videoView.pause();
        updateState(STATE_PAUSED);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE, null);
    }

    public void resume() {
        if (state != STATE_PAUSED) return;
        videoView.start();
        updateState(STATE_STARTED);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_RESUME, null);
        startTimer();
    }

    public void seekTo(int msc) {
        if (!sourceLoaded) return;
        videoView.seekTo(msc);
        Bundle b = BundlePool.obtain();
        b.putInt("int_data", msc);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_TO, b);
    }

    public void stop() {
        if (!sourceLoaded) return;
        videoView.stopPlayback();
        sourceLoaded = false;
        mediaPlayer = null;
        updateState(STATE_STOPPED);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STOP, null);
    }

    public void stopPlayback() {
        videoView.stopPlayback();
        sourceLoaded = false;
        mediaPlayer = null;
        handler.removeCallbacks(timer);
        updateState(STATE_END);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DESTROY, null);
    }

    public void setVolume(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
        if (mediaPlayer != null) mediaPlayer.setVolume(left, right);
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio != null ? aspectRatio : AspectRatio.AspectRatio_FIT_PARENT;
        applyAspectRatio();
    }

    /** VideoView letterboxes (fit); the other ratios scale it so the picture fills the width, height or both. */
    private void applyAspectRatio() {
        if (videoWidth <= 0 || videoHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) return;
        float sx = getWidth() / (float) videoWidth, sy = getHeight() / (float) videoHeight, fit = Math.min(sx, sy);
        float scaleX = 1f, scaleY = 1f;
        switch (aspectRatio) {
            case AspectRatio_MATCH_PARENT: scaleX = sx / fit; scaleY = sy / fit; break;
            case AspectRatio_FILL_PARENT: scaleX = scaleY = Math.max(sx, sy) / fit; break;
            case AspectRatio_FILL_WIDTH: scaleX = scaleY = sx / fit; break;
            default: break;
        }
        videoView.setScaleX(scaleX);
        videoView.setScaleY(scaleY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyAspectRatio();
    }

    /**
     * Each call wraps the inner VideoView in a new IRender, unlike PlayerBase, whose render is a
     * separate SurfaceView or TextureView render picked with setRenderType.
     */
    public IRender getRender() { return () -> videoView; }

    public void setReceiverGroup(IReceiverGroup group) {
        if (receiverGroup == group) return;
        if (receiverGroup != null) {
            receiverGroup.removeOnReceiverGroupChangeListener(groupChangeListener);
            forEachReceiver(this::detachReceiver);
        }
        receiverGroup = group;
        if (group != null) {
            group.forEach(this::attachReceiver);
            group.addOnReceiverGroupChangeListener(groupChangeListener);
        }
    }

    private void attachReceiver(IReceiver receiver) {
        receiver.bindStateGetter(this);
        receiver.bindReceiverEventListener(this::onReceiverEvent);
        if (receiver instanceof BaseCover) {
            BaseCover cover = (BaseCover) receiver;
            View view = cover.getView();
            if (view == null) return;
            int index = coverContainer.getChildCount();
            for (int i = 0; i < coverContainer.getChildCount(); i++) {
                Integer level = coverLevels.get(coverContainer.getChildAt(i));
                if (level != null && level > cover.getCoverLevel()) { index = i; break; }
            }
            coverLevels.put(view, cover.getCoverLevel());
            coverContainer.addView(view, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            cover.dispatchCoverAttached(true);
        }
    }

    private void detachReceiver(IReceiver receiver) {
        receiver.bindReceiverEventListener(null);
        if (receiver instanceof BaseCover && ((BaseCover) receiver).getView() != null) {
            coverContainer.removeView(((BaseCover) receiver).getView());
            coverLevels.remove(((BaseCover) receiver).getView());
            ((BaseCover) receiver).dispatchCoverAttached(false);
        }
    }

    private void onReceiverEvent(int eventCode, Bundle bundle) {
        if (eventHandler != null) eventHandler.onAssistHandle(this, eventCode, bundle);
    }

    public void setEventHandler(OnVideoViewEventHandler eventHandler) { this.eventHandler = eventHandler; }
    public void setOnPlayerEventListener(OnPlayerEventListener listener) { onPlayerEventListener = listener; }
    public void setOnErrorEventListener(OnErrorEventListener listener) { onErrorEventListener = listener; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) forEachGesture(OnTouchGestureListener::onEndGesture);
        return handled || super.onTouchEvent(event);
    }

    @Override public int getState() { return state; }
    @Override public int getCurrentPosition() { return sourceLoaded ? videoView.getCurrentPosition() : 0; }
    @Override public int getDuration() { return sourceLoaded ? Math.max(0, videoView.getDuration()) : 0; }
    @Override public int getBufferPercentage() { return sourceLoaded ? videoView.getBufferPercentage() : 0; }
    @Override public boolean isBuffering() { return buffering; }
    public boolean isPlaying() { return sourceLoaded && videoView.isPlaying(); }

    public boolean isInPlaybackState() {
        return state != STATE_ERROR && state != STATE_END && state != STATE_IDLE && state != STATE_INITIALIZED && state != STATE_STOPPED;
    }

    private void updateState(int newState) {
        if (state == newState) return;
        state = newState;
        if (newState != STATE_STARTED) handler.removeCallbacks(timer);
        Bundle b = BundlePool.obtain();
        b.putInt("int_data", newState);
        dispatchPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STATUS_CHANGE, b);
    }

    private void startTimer() {
        handler.removeCallbacks(timer);
        handler.post(timer);
    }

    private void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        forEachReceiver(r -> r.onPlayerEvent(eventCode, bundle));
        if (onPlayerEventListener != null) onPlayerEventListener.onPlayerEvent(eventCode, bundle);
    }

    private void forEachReceiver(IReceiverGroup.OnLoopListener l) {
        if (receiverGroup != null) receiverGroup.forEach(l);
    }

    private interface GestureCall { void call(OnTouchGestureListener g); }

    private void forEachGesture(GestureCall call) {
        forEachReceiver(r -> { if (r instanceof OnTouchGestureListener) call.call((OnTouchGestureListener) r); });
    }
}
