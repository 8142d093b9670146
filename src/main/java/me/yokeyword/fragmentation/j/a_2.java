package me.yokeyword.fragmentation.j;

import androidx.fragment.app.FragmentManager;

/**
 * Base for queued tasks; a() holds the work and runs on the handler's thread unless a type 4 task
 * runs at once.
 */
public abstract class a_2 {

    // task kind; 1 waits for the top fragment's exit animation, 3 is skipped behind a 1, 4 may run at once
    public int b = 0;
    // delay in milliseconds before the next queued task runs
    public long c = 0L;
    /**
     * Its saved state decides whether queued tasks still run, and its top fragment sets a type 1
     * task's delay.
     */
    public FragmentManager a;

    public a_2(int type) {
        this.b = type;

    }

    public a_2(FragmentManager fragmentManager) {
        this.a = fragmentManager;
    }

    public a_2(int type, FragmentManager fragmentManager) {
        this(type);
        this.a = fragmentManager;
    }

    public abstract void a();

}
