// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): library init; the player is Android's MediaPlayer (via VideoView), so only the context is kept.
package com.kk.taurus.playerbase.config;

import android.content.Context;

public final class PlayerLibrary {
    private static Context appContext;

    public static void init(Context context) { appContext = context.getApplicationContext(); }
    public static Context getAppContext() { return appContext; }
}
