/*
 * Turns touch gestures on the video into control actions. The first scroll of each gesture fixes
 * its direction. A horizontal drag only stores a seek target, which onEndGesture sends as one
 * requestSeek. A vertical drag on the right half changes the music stream volume in whole steps as
 * it goes. onDown resets this per-gesture state.
 */
package com.fendadex.obberen.pad.ui.video;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.kk.taurus.playerbase.touch.OnTouchGestureListener;

/**
 * The gesture cover of the video view: a tap shows or hides the controller's top and bottom
 * bars, a horizontal drag seeks (the whole width is 100 s) and a vertical drag on the right half
 * changes the music volume.
 */
public class GestureCover extends BaseCover implements OnTouchGestureListener {

    /**
     * The full view width stands for 100000 ms, so a drag across half the width moves 50 s.
     */
    private static final int SEEK_RANGE_MS = 100_000;

    private final View topContainer;
    private final View bottomContainer;
    private final AudioManager audioManager;
    /**
     * horizontal is chosen once per gesture, when decided is false, from which of the first
     * scroll's distances is larger; ties count as horizontal.
     */
    private boolean horizontal;
    private boolean decided;
    /**
     * -1 means no seek is pending.
     */
    private int seekTarget = -1;
    /**
     * Keeps the fractional part of volume changes, so slow drags still add up to whole steps.
     */
    private float volumeAcc;

    public GestureCover(Context context, View topContainer, View bottomContainer) {
        super(context);
        this.topContainer = topContainer;
        this.bottomContainer = bottomContainer;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public View onCreateCoverView(Context context) {
        return new View(context);
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int volume) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The value is clamped to 0..max; flags 0 changes the volume without showing the system
        // volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, volume)), 0);
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
        // The top bar's visibility decides the new state for both bars, which keeps them in step.
        int visibility = topContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        topContainer.setVisibility(visibility);
        bottomContainer.setVisibility(visibility);
    }

    @Override
    public void onDoubleTap(MotionEvent event) {
    }

    @Override
    public void onDown(MotionEvent event) {
        // Resets the per-gesture state, so each drag picks its own direction and no seek carries
        // over.
        decided = false;
        seekTarget = -1;
        volumeAcc = 0;
    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        View view = getView();
        // A zero size would divide by zero below; a null start event gives no reference point.
        if (e1 == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (!decided) {
            horizontal = Math.abs(distanceX) >= Math.abs(distanceY);
            decided = true;
        }
        if (horizontal) {
            PlayerStateGetter state = getPlayerStateGetter();
            if (state == null) {
                return;
            }
            // Measured from the gesture's start point: on a 1000 px wide view, a 250 px drag right
            // gives 0.25 × 100000 = 25000 ms.
            int delta = (int) ((e2.getX() - e1.getX()) / view.getWidth() * SEEK_RANGE_MS);
            // Added to the current position and clamped to 0..duration, so a drag past either end
            // seeks to the start or the end.
            seekTarget = Math.max(0, Math.min(state.getDuration(), state.getCurrentPosition() + delta));
        } else if (e1.getX() > view.getWidth() / 2f) {
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // distanceY is positive when the finger moves up, so moving up raises the volume. With
            // a height of 500 and max 15, a 20 px move adds 0.6 and a second one brings it to 1.2;
            // one step is applied and 0.2 is kept.
            volumeAcc += distanceY / view.getHeight() * max;
            if (Math.abs(volumeAcc) >= 1) {
                setVolume(getVolume() + (int) volumeAcc);
                volumeAcc -= (int) volumeAcc;
            }
        }
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public void onEndGesture() {
        // Only a horizontal drag sets a target, so taps and vertical drags send no seek.
        if (seekTarget >= 0) {
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_data", seekTarget);
            requestSeek(bundle);
            seekTarget = -1;
        }
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public int getCoverLevel() {
        return levelLow(0);
    }
}
