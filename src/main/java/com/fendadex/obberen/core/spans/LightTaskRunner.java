/*
 * Runs delayed Runnables on its own background HandlerThread, started in the constructor; quit
 * stops the thread and drops pending tasks, after which postDelayed does nothing.
 */
package com.fendadex.obberen.core.spans;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

public class LightTaskRunner {

    private Handler handler;
    private HandlerThread thread;

    public LightTaskRunner() {
        thread = new HandlerThread("LightTaskThread");
        // The thread must be started before getLooper, which would otherwise give null; on API 28
        // and up an asynchronous Handler is used so posts are not held back by synchronization
        // barriers.
        thread.start();
        if (Build.VERSION.SDK_INT >= 28) {
            handler = Handler.createAsync(thread.getLooper());
        } else {
            handler = new Handler(thread.getLooper());
        }
    }

    public void postDelayed(Runnable runnable, long delay) {
        if (handler != null) {
            handler.postDelayed(runnable, delay);
        }
    }

    public void quit() {
        if (thread != null) {
            thread.quit();
            thread = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

}
