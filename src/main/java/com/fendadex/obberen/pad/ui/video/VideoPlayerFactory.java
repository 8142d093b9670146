/*
 * Builds a VideoPlayer for a chosen PlayerType, picking between the platform VideoView player and
 * the playerbase player.
 */
package com.fendadex.obberen.pad.ui.video;

import android.app.Activity;

public class VideoPlayerFactory {

    public enum PlayerType {
        VIDEO_VIEW_PLAYER,
        BASE_VIDEO_PLAYER
    }

    /**
     * Each constructor builds its view immediately. A null type throws NullPointerException from
     * the switch, and null is returned only for an enum value with no case.
     */
    public static VideoPlayer create(Activity activity, PlayerType type) {
        switch (type) {
            case VIDEO_VIEW_PLAYER:
                return new VideoViewPlayer(activity);
            case BASE_VIDEO_PLAYER:
                return new BaseVideoPlayer(activity);
            default:
                break;
        }
        return null;
    }
}
