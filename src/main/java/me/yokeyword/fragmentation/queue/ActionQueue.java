/*
 * Runs queued fragment tasks one at a time on the handler's thread, each followed by its delay
 * before the next one starts. A type 3 task is dropped while a type 1 task heads the queue. A type
 * 4 task runs at once on the main thread when the queue is empty.
 */
package me.yokeyword.fragmentation.queue;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.Queue;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportHelper;

public class ActionQueue {

    private Queue<Action> mQueue = new LinkedList<>();
    private Handler mMainHandler;

    public ActionQueue(Handler handler) {
        this.mMainHandler = handler;
    }

    private void enqueueAction(Action task) {
        mQueue.add(task);
        // Size 1 means no chain is running; otherwise the pending delayed poll will reach this
        // task.
        if (mQueue.size() == 1) {
            handleAction();
        }
    }

    private void executeNextAction(final Action task) {
        if (task.action == 1) {
            ISupportFragment supportFragment = SupportHelper.getTopFragment(task.fragmentManager);
            // A type 1 task waits for the top fragment's exit animation, or 300 ms when there is
            // no top fragment.
            task.duration = supportFragment == null ? 300L : supportFragment.getSupportDelegate().getExitAnimDuration();
        }
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The finished task stays at the head until now, so tasks added meanwhile do not
                // start a second chain.
                mQueue.poll();
                handleAction();
            }
        }, task.duration);
    }

    private void handleAction() {
        if (mQueue.isEmpty()) {
            return;
        }

        Action topTask = mQueue.peek();
        // Once the fragment manager has saved its state, the head and every waiting task are
        // dropped.
        if (topTask != null && !topTask.fragmentManager.isStateSaved()) {
            topTask.run();
            executeNextAction(topTask);
        } else {
            mQueue.clear();
        }
    }

    private boolean isThrottleBACK(Action task) {
        boolean result = false;
        if (task.action == 3) {
            Action topTask = mQueue.peek();
            if (topTask != null && topTask.action == 1) {
                result = true;
            }
        }
        return result;
    }

    public void enqueue(final Action task) {
        if (isThrottleBACK(task)) {
            return;
        }
        if (task.action == 4 && mQueue.isEmpty() && Thread.currentThread() == Looper.getMainLooper().getThread()) {
            task.run();
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                enqueueAction(task);
            }
        });
    }
}
