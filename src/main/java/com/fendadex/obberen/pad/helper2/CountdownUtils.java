package com.fendadex.obberen.pad.helper2;

/**
 * Time left on a countdown.
 */
public final class CountdownUtils {

    private CountdownUtils() {
    }

    /**
     * Whole hours, rounded up, from now until the deadline (seconds since the epoch); 0 once it
     * has passed.
     */
    public static long getRemainingHours(long deadlineSeconds) {
        long left = deadlineSeconds - System.currentTimeMillis() / 1000;
        return left <= 0 ? 0 : (left + 3599) / 3600;
    }

    /**
     * Seconds left of a countdown of totalSeconds started at startMillis (epoch milliseconds);
     * negative once it is over.
     */
    public static int remainingSeconds(long startMillis, int totalSeconds) {
        return totalSeconds - (int) ((System.currentTimeMillis() - startMillis) / 1000);
    }
}
