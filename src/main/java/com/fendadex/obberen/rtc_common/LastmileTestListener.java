package com.fendadex.obberen.rtc_common;

/**
 * Told when the network (last-mile) test has finished.
 */
public interface LastmileTestListener {

    void onFinish();
}
