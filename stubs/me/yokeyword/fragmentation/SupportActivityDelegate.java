// Stand-in for Fragmentation (me.yokeyword:fragmentationx, not on Maven Central): fragment
// navigation on the plain androidx FragmentManager back stack. Runs work after the pending fragment transactions.
package me.yokeyword.fragmentation;

import android.os.Handler;
import android.os.Looper;

public class SupportActivityDelegate {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SupportActivity activity;

    public SupportActivityDelegate(SupportActivity activity) {
        this.activity = activity;
    }

    public void pop() {
        activity.pop();
    }

    /** Runs the task on the main thread after the transactions queued so far. */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
