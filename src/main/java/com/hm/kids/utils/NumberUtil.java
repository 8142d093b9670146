package com.hm.kids.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number formatting for the course events.
 */
public class NumberUtil {

    /**
     * A duration in milliseconds as seconds with two decimals, e.g. 1234 gives 1.23.
     */
    public static double formatEventTime(long millis) {
        return new BigDecimal(millis).divide(new BigDecimal(1000), 2, RoundingMode.HALF_UP).doubleValue();
    }
}
