package com.fendadex.common.throttle;

import com.fendadex.obberen.pad.helper2.ClickThrottle;

/**
 * 点击限流, 同 ClickThrottle
 */
public class ClickLimiter extends ClickThrottle {

    public ClickLimiter(long delay) {
        super(delay);
    }
}
