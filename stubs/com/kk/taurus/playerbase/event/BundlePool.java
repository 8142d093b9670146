// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): a fresh Bundle for an event.
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public final class BundlePool {
    public static Bundle obtain() { return new Bundle(); }
}
