package me.yokeyword.fragmentation.queue;

import androidx.fragment.app.FragmentManager;

/**
 * Base for queued tasks; run() holds the work and runs on the handler's thread unless a type 4 task
 * runs at once.
 */
public abstract class Action {

    // task kind; 1 waits for the top fragment's exit animation, 3 is skipped behind a 1, 4 may run at once
    public int action = 0;
    // delay in milliseconds before the next queued task runs
    public long duration = 0L;
    /**
     * Its saved state decides whether queued tasks still run, and its top fragment sets a type 1
     * task's delay.
     */
    public FragmentManager fragmentManager;

    public Action(int type) {
        this.action = type;

    }

    public Action(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public Action(int type, FragmentManager fragmentManager) {
        this(type);
        this.fragmentManager = fragmentManager;
    }

    public abstract void run();

}
