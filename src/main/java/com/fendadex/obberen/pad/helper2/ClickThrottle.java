package com.fendadex.obberen.pad.helper2;

/**
 * 点击限流
 */
public class ClickThrottle {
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
}
