package com.fendadex.common.device;

import com.fendadex.common.util.DeviceUtils2;

/**
 * 设备检查: 课堂声音按平板调优, 平板即为优化设备
 */
public class DeviceChecker {

    public static boolean isOptimized() {
        return DeviceUtils2.isPad();
    }
}
