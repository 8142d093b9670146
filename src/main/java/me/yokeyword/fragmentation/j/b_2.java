package me.yokeyword.fragmentation.j;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.Queue;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportHelper;

/**
 * Serial queue where the head task runs, stays queued until its delay passes, then is polled so
 * the next one runs.
 */
public class b_2 {

    private Queue<a_2> a = new LinkedList<>();
    private Handler b;

    public b_2(Handler handler) {
        this.b = handler;
    }

    private void e(a_2 task) {
        a.add(task);
        // Only a task entering an empty queue starts the chain; later tasks wait for the head's
        // delayed poll.
        if (a.size() == 1) {
            g();
        }
    }

    private void f(final a_2 task) {
        if (task.b == 1) {
            ISupportFragment supportFragment = SupportHelper.getTopFragment(task.a);
            // Uses the top fragment's exit animation time, or 300 ms when there is no fragment.
            task.c = supportFragment == null ? 300L : supportFragment.getSupportDelegate().getExitAnimDuration();
        }
        b.postDelayed(new Runnable() {
            @Override
            public void run() {
                a.poll();
                g();
            }
        }, task.c);
    }

    private void g() {
        if (a.isEmpty()) {
            return;
        }

        a_2 topTask = a.peek();
        if (topTask != null && !topTask.a.isStateSaved()) {
            topTask.a();
            f(topTask);
        } else {
            // Once state is saved every pending task is dropped, not postponed.
            a.clear();
        }
    }

    private boolean h(a_2 task) {
        boolean result = false;
        // A type 3 task is discarded while a type 1 task is at the head.
        if (task.b == 3) {
            a_2 topTask = a.peek();
            if (topTask != null && topTask.b == 1) {
                result = true;
            }
        }
        return result;
    }

    public void d(final a_2 task) {
        if (h(task)) {
            return;
        }
        // Type 4 runs synchronously only on the main thread with nothing queued; otherwise it is
        // queued like any other task.
        if (task.b == 4 && a.isEmpty() && Thread.currentThread() == Looper.getMainLooper().getThread()) {
            task.a();
            return;
        }
        b.post(new Runnable() {
            @Override
            public void run() {
                e(task);
            }
        });
    }
}
