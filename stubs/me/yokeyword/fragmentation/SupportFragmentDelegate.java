// Stand-in for Fragmentation (me.yokeyword:fragmentationx, not on Maven Central): fragment
// navigation on the plain androidx FragmentManager back stack. Per-fragment helper.
package me.yokeyword.fragmentation;

import android.os.Handler;
import android.os.Looper;

public class SupportFragmentDelegate {

    /** No transition animation runs here, so the exit animation lasts no time. */
    private static final long EXIT_ANIM_DURATION = 0L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SupportFragment fragment;

    public SupportFragmentDelegate(SupportFragment fragment) {
        this.fragment = fragment;
    }

    public void pop() {
        fragment.pop();
    }

    public long getExitAnimDuration() {
        return EXIT_ANIM_DURATION;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
