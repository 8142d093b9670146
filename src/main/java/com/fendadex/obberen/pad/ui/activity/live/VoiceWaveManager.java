/*
 * Process-wide singleton that sets microphone icons per user id. setup supplies the ImageView map
 * and a scale that picks the normal or "max" drawable set. updateVoiceState adds or removes a user
 * in speakingStates and refreshes the icon. updateVolume then swaps wave frames, but only for
 * users currently in that map. Until setup is called, icon updates do nothing.
 */
package com.fendadex.obberen.pad.ui.activity.live;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fendadex.common.aop.LogTag;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.config.VersionHelper;

import java.util.HashMap;

public class VoiceWaveManager {

    /**
     * Only key presence is read; a present uid counts as speaking, whatever the value.
     */
    public HashMap<Integer, Boolean> speakingStates = new HashMap<>();

    /**
     * Filled by setLayout and emptied by clearStates; the code shown doesn't read it.
     */
    public HashMap<Integer, FrameLayout> frameLayouts = new HashMap<>();

    private HashMap<Integer, ImageView> volumeImageViews;

    public static final int[] waveResIds = new int[] {
            R.drawable.ic_live_microphone_wave1, R.drawable.ic_live_microphone_wave2,
            R.drawable.ic_live_microphone_wave3, R.drawable.ic_live_microphone_wave4,
            R.drawable.ic_live_microphone_wave5, R.drawable.ic_live_microphone_wave6,
            R.drawable.ic_live_microphone_wave7
    };

    public static final int[] waveMaxResIds = new int[] {
            R.drawable.ic_live_microphone_wave1_max, R.drawable.ic_live_microphone_wave2_max,
            R.drawable.ic_live_microphone_wave3_max, R.drawable.ic_live_microphone_wave4_max,
            R.drawable.ic_live_microphone_wave5_max, R.drawable.ic_live_microphone_wave6_max,
            R.drawable.ic_live_microphone_wave7_max
    };

    private float scale;
    /**
     * The holder class is initialised on first call, so the instance is created lazily once by JVM
     * class initialisation.
     */
    public static VoiceWaveManager getInstance() {
        return VoiceWaveManager.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static VoiceWaveManager instance = new VoiceWaveManager();
    }

    private void updateImage(int uid) {
        // Shows the first wave frame for a user in the map, otherwise the closed icon; scale below
        // VersionHelper.primaryScale selects the normal set, and anything else selects the "max"
        // set.
        boolean state = speakingStates.get(uid) != null;
        if(volumeImageViews != null) {
            ImageView image = volumeImageViews.get(uid);
            if(image != null) {
                if(scale < VersionHelper.primaryScale) {
                    image.setImageResource(state ? R.drawable.ic_live_microphone_wave1 : R.drawable.ic_live_microphone_close);
                } else {
                    image.setImageResource(state ? R.drawable.ic_live_microphone_wave1_max : R.drawable.ic_live_microphone_close_max);
                }
            }
        }


    }

    /**
     * Does not clear volumeImageViews or scale, so a later setup is not needed just to keep
     * updating icons.
     */
    public void clearStates() {
        speakingStates.clear();
        frameLayouts.clear();
    }

    public void reset() {
        clearStates();
    }

    public void setLayout(int uid, FrameLayout layout) {
        frameLayouts.remove(uid);
        frameLayouts.put(uid, layout);
    }

    public void setup(HashMap<Integer, ImageView> volumeImageViews, float scale) {
        this.volumeImageViews = volumeImageViews;
        this.scale = scale;
    }

    /**
     * Never adds the uid, even when speaking is true; only updateVoiceState puts users into the
     * map, so true here just refreshes the icon.
     */
    public void setSpeaking(int uid, boolean speaking) {
        // update StateMap

        if(!speaking)  {
            speakingStates.remove(uid);
        }
        updateImage(uid);
    }


    public void updateVolume(int uid, int volume) {
        // 更新音量
        if(volumeImageViews != null) {
            ImageView image = volumeImageViews.get(uid);
            // A zero or negative volume, or a user not marked speaking, leaves the current icon
            // unchanged.
            if(image != null && speakingStates.get(uid) != null && volume > 0) {
                // Splits volume into 7 equal bands of 255/7 ≈ 36.4; e.g. volume 100 gives 100 /
                // 36.43 = 2.74, truncated to index 2, the third frame. Volume 255 or more gives 7
                // or above and fails the bound check, leaving the image unchanged.
                int newVolume = (int)(volume/(255f/waveResIds.length));
                if(newVolume >= 0 && newVolume < waveResIds.length) {
                    if(scale < VersionHelper.primaryScale) {
                        image.setImageResource(waveResIds[newVolume]);
                    } else {
                        image.setImageResource(waveMaxResIds[newVolume]);
                    }
                }
            }
        }
    }

    @LogTag(tag = "course")
    public void updateVoiceState(boolean isAudioOpen, int uid) {
        if(isAudioOpen) {
            speakingStates.put(uid, true);
            updateImage(uid);
        }
        // Exactly one of the two branches runs; each updates the map first so updateImage sees the
        // new state.
        if(!isAudioOpen) {
            speakingStates.remove(uid);
            updateImage(uid);
        }
    }


}
