// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): debug log through android.util.Log.
package com.kk.taurus.playerbase.log;

import android.util.Log;

public final class PLog {
    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
}
