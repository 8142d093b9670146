package com.fendadex.obberen.pad.helper2;

import com.fendadex.common.util.Throttle;

/**
 * 点击限流
 */
public class ClickThrottle extends Throttle {
    private static final int MIN_DELAY_TIME = 1000;// 两次点击间隔不能少于1000ms
    /**
     * Shared by all callers. Every call records its time, even a rejected one, so taps at 0, 800
     * and 1600 ms let only the first through: each later tap is 800 ms after the one before.
     */
    private static long lastClickTime;

    public static boolean isNotFastClick() {
        return isNotFastClick(MIN_DELAY_TIME);
    }

    public static boolean isNotFastClick(int minDelayTime) {
        // Zero or negative delays fall back to 1000 ms.
        if (minDelayTime <= 0){
            minDelayTime = MIN_DELAY_TIME;
        }
        long currentTime = System.currentTimeMillis();
        boolean flag = currentTime - lastClickTime >= minDelayTime;
        lastClickTime = currentTime;
        return flag;
    }

    /** Time of the last call this instance let through; 0 before the first. */
    private long lastPassTime;

    public ClickThrottle(long delay) {
        super(delay);
    }

    /**
     * True when at least delay ms have passed since the last call that was let through; only a
     * call let through restarts the window.
     */
    public boolean canClick() {
        long now = System.currentTimeMillis();
        if (lastPassTime != 0 && now - lastPassTime < delay) {
            return false;
        }
        lastPassTime = now;
        return true;
    }

    /** The next call is let through. */
    public void reset() {
        lastPassTime = 0;
    }
}
