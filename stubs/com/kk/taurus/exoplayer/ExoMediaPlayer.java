// Stand-in for PlayerBase's ExoPlayer plugin (not on Maven Central): the stand-in BaseVideoView plays
// with Android's MediaPlayer, so there is no decoder to register; init only checks the library is set up.
package com.kk.taurus.exoplayer;

import android.content.Context;

import com.kk.taurus.playerbase.config.PlayerLibrary;

public final class ExoMediaPlayer {
    public static void init(Context context) {
        if (PlayerLibrary.getAppContext() == null) PlayerLibrary.init(context);
    }
}
