/*
 * A playerbase cover that turns vertical drags into the music stream volume and shows it as a
 * percentage while the finger moves. onDown records the volume at touch. Each scroll sets that
 * start volume plus the drag's share of the height, and onEndGesture clears the record and hides
 * the label. setVolume and getVolume convert between the stream's index and a fraction from 0 to
 * 1.
 */
package com.hm.kids.video;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.touch.OnTouchGestureListener;

/**
 * Volume over the video: sliding up or down changes the music volume, a full height of the video
 * being the whole range, and the course sets or reads it as a fraction. The video's size comes through updateRectInfo whenever the
 * player window changes size.
 */
public class HmGestureCover extends BaseCover implements OnTouchGestureListener {

    private TextView mVolumeView;
    private AudioManager mAudioManager;
    private int mWidth;
    private int mHeight;
    /**
     * -1 means no drag is in progress or there is no AudioManager, and onScroll then does nothing.
     */
    private int mStartVolume = -1;

    public HmGestureCover(Context context) {
        super(context);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void updateRectInfo(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** The music volume as a fraction of its maximum, 0 to 1, as the course sends it. */
    public void setVolume(float volume) {
        if (mAudioManager == null) {
            return;
        }
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Rounded and clamped, e.g. 0.5 of a maximum of 15 gives round(7.5) = 8, and 1.3 stays at
        // 15.
        int index = Math.max(0, Math.min(max, Math.round(volume * max)));
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    /** The music volume as a fraction of its maximum, 0 to 1. */
    public float getVolume() {
        if (mAudioManager == null) {
            return 0;
        }
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A zero maximum gives 0 instead of dividing by zero; 7 of 15 gives about 0.47.
        return max > 0 ? mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1f / max : 0;
    }

    @Override
    public View onCreateCoverView(Context context) {
        FrameLayout root = new FrameLayout(context);
        mVolumeView = new TextView(context);
        mVolumeView.setTextColor(Color.WHITE);
        mVolumeView.setBackgroundColor(Color.parseColor("#99000000"));
        mVolumeView.setPadding(24, 12, 24, 12);
        mVolumeView.setVisibility(View.GONE);
        root.addView(mVolumeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onDown(MotionEvent event) {
        // Taken once per gesture, so each scroll works from the start volume and the total drag,
        // not from summed steps.
        mStartVolume = mAudioManager != null ? mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : -1;
    }

    @Override
    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Falls back to the cover's own height until updateRectInfo has given a size.
        int height = mHeight > 0 ? mHeight : getView().getHeight();
        if (mStartVolume < 0 || height <= 0 || e1 == null || e2 == null) {
            return;
        }
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Upward drags give a positive share: 300 px up on a 600 px video is 0.5, which adds
        // round(7.5) = 8 steps to a maximum of 15.
        float delta = (e1.getY() - e2.getY()) / height;
        int volume = Math.max(0, Math.min(max, mStartVolume + Math.round(delta * max)));
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // Integer percent, e.g. 8 of 15 shows 53%.
        mVolumeView.setText("音量 " + (max > 0 ? volume * 100 / max : 0) + "%");
        mVolumeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEndGesture() {
        // Cleared so a stray scroll without a new onDown changes nothing.
        mStartVolume = -1;
        mVolumeView.setVisibility(View.GONE);
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
    }

    @Override
    public void onDoubleTap(MotionEvent event) {
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public int getCoverLevel() {
        return levelMedium(0);
    }
}
