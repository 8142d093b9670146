/*
 * Holds one lazily built value using double-checked locking. get reads the volatile field once
 * without a lock, and it only locks to call create when the value is still null. reset clears the
 * value so that the next get builds a new one.
 */
package com.fendadex.common.util;

/**
 * 懒加载的值: 第一次 get 时 create, 之后返回同一个值, reset 后重新创建
 */
public abstract class LazyValue<T> {

    private volatile T value;

    protected abstract T create();

    public T get() {
        T result = value;
        if (result == null) {
            synchronized (this) {
                result = value;
                // If create returns null nothing is cached, and the next get calls create again.
                if (result == null) {
                    result = create();
                    value = result;
                }
            }
        }
        return result;
    }

    public synchronized void reset() {
        value = null;
    }
}
