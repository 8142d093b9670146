// Stand-in for Log4a (me.pqpo:librarylog4a, not on Maven Central): an output that takes messages
// from its level up that no interceptor drops.
package me.pqpo.librarylog4a.appender;

import java.util.ArrayList;
import java.util.List;

import me.pqpo.librarylog4a.interceptor.Interceptor;

public abstract class AbsAppender implements Appender {

    private int level;
    private final List<Interceptor> interceptors = new ArrayList<>();

    public void setLevel(int level) {
        this.level = level;
    }

    public void addInterceptor(List<Interceptor> list) {
        if (list != null) {
            interceptors.addAll(list);
        }
    }

    @Override
    public void append(int priority, String tag, String msg) {
        if (priority < level) {
            return;
        }
        for (Interceptor interceptor : interceptors) {
            if (!interceptor.intercept(priority, tag, msg)) {
                return;
            }
        }
        doAppend(priority, tag, msg);
    }

    protected abstract void doAppend(int priority, String tag, String msg);

    @Override
    public void flush() {
    }
}
