/*
 * Stores a delay in milliseconds that is set at construction and can be changed later; the field
 * is protected so subclasses can read it.
 */
package com.fendadex.common.util;

/**
 * 限流: 两次通过之间至少间隔 delay 毫秒
 */
public class Throttle {

    protected long delay;

    public Throttle(long delay) {
        this.delay = delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
